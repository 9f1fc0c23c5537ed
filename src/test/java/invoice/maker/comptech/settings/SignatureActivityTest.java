/*
 * Robolectric tests for SignatureActivity. It draws a stroke on the pad, saves it as
 * Invoice/signature.jpg under AppUtils.externalPath and shows the saved image in place of the pad
 * the next time it opens. setUp points that path at a fresh temporary folder for each test. Native
 * graphics mode gives real pixels, so the tests check dark and light points of the saved and shown
 * bitmaps. Clear brings back an empty pad. Saving while the saved image is shown closes the screen
 * and leaves the file as it was.
 */
package invoice.maker.comptech.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import invoice.maker.comptech.AppUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        AppUtils.externalPath = storage.getRoot().getPath();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are the same; metaState 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static boolean dark(Bitmap bitmap, int x, int y) {
        // A point is dark when its red channel is below 128; only red is read.
        return Color.red(bitmap.getPixel(x, y)) < 128;
    }

    @Test
    public void signatureDrawnSavedAndShownOnNextOpening() {
        SignatureActivity activity = Robolectric.setupActivity(SignatureActivity.class);
        View pad = activity.signatureView.signaturePad;
        // The pad must be laid out larger than the stroke's coordinates.
        assertTrue(pad.getWidth() > 100 && pad.getHeight() > 100);
        // One straight stroke at y 50, from x 20 to x 100.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 50);
        touch(pad, MotionEvent.ACTION_UP, 100, 50);
        activity.signatureView.saveButton.performClick();

        assertTrue(activity.isFinishing());
        File saved = new File(storage.getRoot(), "Invoice/signature.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // The saved image keeps the pad's width.
        assertEquals(pad.getWidth(), bitmap.getWidth());
        assertTrue(dark(bitmap, 60, 50) && dark(bitmap, 90, 50));
        // Points above the line and beyond its end at x 100 stay light.
        assertTrue(!dark(bitmap, 60, 80) && !dark(bitmap, 120, 50));

        SignatureView view = Robolectric.setupActivity(SignatureActivity.class).signatureView;
        // On the next opening, the pad is hidden and the saved image is shown in its place.
        assertEquals(View.GONE, view.signaturePad.getVisibility());
        assertTrue(dark(((BitmapDrawable) view.signatureImage.getDrawable()).getBitmap(), 60, 50));
    }

    File savedSignature() throws Exception {
        // newFolder creates the Invoice folder, because this file is written before any activity
        // runs.
        File file = new File(storage.newFolder("Invoice"), "signature.jpg");
        Bitmap saved = Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565);
        saved.compress(Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(file));
        return file;
    }

    @Test
    public void clearRevealsAnEmptyPadInPlaceOfTheSavedSignature() throws Exception {
        savedSignature();
        SignatureView view = Robolectric.setupActivity(SignatureActivity.class).signatureView;
        assertNotNull(view.signatureImage);

        // Child 1 of the button bar is the clear button.
        View clear = view.buttonBar.getChildAt(1);
        clear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.signatureImage);
        assertEquals(View.VISIBLE, view.signaturePad.getVisibility());
        // After clear, the field for the saved image is null and the pad is visible and blank.
        assertTrue(!dark(view.signaturePad.getBitmap(), 20, 20));
    }

    @Test
    public void saveWithTheSavedSignatureShownKeepsItAndCloses() throws Exception {
        File file = savedSignature();
        long length = file.length();
        SignatureActivity activity = Robolectric.setupActivity(SignatureActivity.class);

        activity.signatureView.saveButton.performClick();
        assertTrue(activity.isFinishing());
        // An unchanged length is taken to mean the saved file was kept, not rewritten.
        assertEquals(length, file.length());
    }
}
