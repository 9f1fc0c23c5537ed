/*
 * Lays out a vertical panel with a button bar above a freehand drawing pad. The constructor builds
 * the bar and adds the pad. When signature.jpg already exists under the Invoice folder, it hides
 * the pad and shows the decoded file in an ImageView instead. Both buttons report to onClick
 * through their tag: tag 2 first swaps the stored image for the pad and, on later presses, wipes
 * the pad's path. saveBitmap writes a bitmap over the stored file as a JPEG, and
 * SignaturePad.getBitmap renders the pad's current drawing into one.
 */
package invoice.maker.comptech.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A view that contains a signature pad and allows user to
 * draw a signature, and save the signature.
 */
public class SignatureView extends LinearLayout implements View.OnClickListener {

	/**
	 * Computed when the view is constructed, so AppUtils.externalPath must already be set by then.
	 */
	String invoiceDir = AppUtils.externalPath+File.separator+"Invoice";
	File signatureFile;
	SignaturePad signaturePad;
	LinearLayout buttonBar;
	Button saveButton;
	ImageView signatureImage;
	
	public SignatureView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Resolved once here, so the file path follows invoiceDir as computed when this view was
		// constructed.
		signatureFile = new File(invoiceDir,"signature.jpg");
		// Created before createButtonBar, which styles this button and adds it to the bar.
		saveButton = new Button(getContext());
		saveButton.setId(1);
		buttonBar = createButtonBar();
		signaturePad = new SignaturePad(context);
		addView(buttonBar);
		addView(signaturePad);
		
		// check if we have signature to show?
		if(signatureFile.exists()){
			signaturePad.setVisibility(View.GONE);
			signatureImage = new ImageView(context);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			signatureImage.setLayoutParams(layoutParams);
			addView(signatureImage);
			signatureImage.setImageBitmap(BitmapFactory.decodeFile(signatureFile.getAbsolutePath()));
		}
	}
	
	private LinearLayout createButtonBar(){
		
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setBackgroundColor(Color.WHITE);
		Button clearButton  = new Button(getContext());
		linearLayout.setOrientation(HORIZONTAL);
		saveButton.setText(getContext().getString(R.string.save));
		
		saveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_accept, 0, 0, 0);
		saveButton.setBackgroundResource(R.drawable.button_selector_white);
		saveButton.setCompoundDrawablePadding(10);

		saveButton.setTextColor(Color.BLACK);
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		
		// Tags 1 and 2 identify the buttons in onClick, which casts the tag to Integer, so every
		// view given this listener needs an Integer tag.
		saveButton.setTag(1);
		saveButton.setOnClickListener(this);
		
		clearButton.setText(getContext().getString(R.string.clear));
		clearButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_cancel, 0, 0, 0);
		clearButton.setCompoundDrawablePadding(10);
		clearButton.setBackgroundResource(R.drawable.button_selector_white);

		clearButton.setTextColor(Color.BLACK);
		clearButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		
		clearButton.setTag(2);
		clearButton.setOnClickListener(this);
		
		linearLayout.addView(saveButton);
		linearLayout.addView(clearButton);
		return linearLayout;
	}

	/**
	 * Save signature as a bitmap
	 * @param signature
	 */
	final void saveBitmap(Bitmap signature) {
		// Creates the Invoice folder when missing and removes the old file before writing. The
		// stream is closed in finally, and any error is printed and swallowed, so callers get no
		// sign of failure.
		File file_dir = new File(invoiceDir);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}

		// Delete existing signature file.
		if (signatureFile.exists())
			signatureFile.delete();

		try {
			// save the new signature image.
			FileOutputStream out = new FileOutputStream(signatureFile);
			try {
				// JPEG at quality 90; JPEG keeps no transparency, which matches the opaque RGB_565
				// bitmap that getBitmap produces.
				signature.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Signature view
	 */
	class SignaturePad extends View {
		private Paint paint = new Paint();
		private Path path = new Path();

		/**
		 * Last touch point, used by updateBounds to start each dirty rectangle at the previous
		 * sample.
		 */
		private float lastX, lastY;
		private final RectF strokeBounds = new RectF();

		public SignaturePad(Context context){
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(5f);
			setBackgroundColor(Color.WHITE);
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		/**
		 * Grows the dirty rectangle to include a batched point; else-if is enough because a point
		 * left of the box cannot also be right of it while left stays at or below right.
		 */
		private void expandBounds(float x, float y) {
			if (x < strokeBounds.left) {
				strokeBounds.left = x;
			} else if (x > strokeBounds.right) {
				strokeBounds.right = x;
			}

			if (y < strokeBounds.top) {
				strokeBounds.top = y;
			} else if (y > strokeBounds.bottom) {
				strokeBounds.bottom = y;
			}
		}
		
		private void clear() {
			path.reset();
			invalidate();
		}
		
		/**
		 * Resets the rectangle to just the segment from the last point to the new one. For
		 * example, last (10,20) and new (40,5) give left 10, right 40, top 5 and bottom 20, which
		 * invalidate below pads to (7,2,42,22).
		 */
		private void updateBounds(float x, float y) {
			strokeBounds.left = Math.min(lastX, x);
			strokeBounds.right = Math.max(lastX, x);
			strokeBounds.top = Math.min(lastY, y);
			strokeBounds.bottom = Math.max(lastY, y);
		}

		Bitmap getBitmap() {
			// Needs a laid-out view, since a zero width or height makes createBitmap throw. draw
			// paints the white background and then the path, so the image is opaque.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			draw(canvas);
			return bitmap;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			  // Returning true on down is what makes the view receive the following move and up
			  // events; any other action returns false.
			  case MotionEvent.ACTION_DOWN:
			    path.moveTo(x, y);
			    lastX = x;
			    lastY = y;
			    return true;

			  case MotionEvent.ACTION_UP:
			  // Up is handled like move, so the lift-off point ends the stroke. Batched historical
			  // points are added first, in order, so fast strokes keep their shape.
			  case MotionEvent.ACTION_MOVE:
			  	updateBounds(x, y);
			    final int historySize = event.getHistorySize();
			    for (int i = 0; i < historySize; i++) {
			      float historicalX = event.getHistoricalX(i);
			      float historicalY = event.getHistoricalY(i);
			      expandBounds(historicalX, historicalY);
			      path.lineTo(historicalX, historicalY);
			    }
			    path.lineTo(x, y);

			    // redraw only the touched area, padded by half the stroke width
			    invalidate((int) (strokeBounds.left - 2.5f), (int) (strokeBounds.top - 2.5f), (int) (strokeBounds.right + 2.5f), (int) (strokeBounds.bottom + 2.5f));
			    lastX = x;
			    lastY = y;
			    return true;
			}
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer)v.getTag();
		switch(tag){
		case 2:
			// The first press on a stored signature only swaps back to the pad and drops the image
			// reference, so the next press takes the else branch and clears the drawn path.
			if(signatureImage!=null){
				signatureImage.setVisibility(View.GONE);
				signaturePad.setVisibility(View.VISIBLE);
				signatureImage = null;
			}else{
				signaturePad.clear();
			}
			break;
		}
	}
	
}
