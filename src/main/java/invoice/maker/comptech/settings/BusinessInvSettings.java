/*
 * Loads each business field from the "myPref" preferences into the form when the screen opens, and
 * writes them all back, trimmed, when Save is chosen. The logo exists only as a JPEG file: picking
 * an image scales it and writes it there, and the cancel icon deletes the file at once without
 * waiting for Save. IS_FIRST_TIME is read before it is cleared, so the screen knows whether it
 * must start MainActivity itself.
 */
package invoice.maker.comptech.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Business details, payment options and logo that every invoice and estimate shows, and the way
 * to the signature pad. Saving ends the first run and then opens MainActivity.
 */
public class BusinessInvSettings extends AppCompatActivity {

	/**
	 * Each field of the shared business/client layout and the preference key it is stored under.
	 */
	final int[] fieldIds = { R.id.nameET, R.id.regisNoET, R.id.addressLine1ET, R.id.addressLine2ET,
			R.id.addressLine3ET, R.id.phoneET, R.id.mobileET, R.id.faxET, R.id.emailET, R.id.webET,
			R.id.paypalET, R.id.checkET, R.id.bankTransferET, R.id.otherET };
	/**
	 * Parallel to fieldIds: entry i of one array pairs with entry i of the other. Both must keep
	 * the same order and length, or a field is loaded from and saved to the wrong key.
	 */
	final String[] fieldKeys = { "BUSINESS_NAME", "BUSINESS_REGIS_NO", "BUSINESS_ADDRESS_1",
			"BUSINESS_ADDRESS_2", "BUSINESS_ADDRESS_3", "BUSINESS_PHONE", "BUSINESS_MOBILE",
			"BUSINESS_FAX", "BUSINESS_EMAIL", "BUSINESS_WEBSITE", "BUSINESS_PAYPAL",
			"BUSINESS_CHECK", "BUSINESS_BANK_TRANSFER", "BUSINESS_OTHER" };

	ImageView logoView, cancelLogo;

	// The file InvoiceHtml and PreviewActivityComp read the logo from.
	File logoFile = new File(AppUtils.externalPath + File.separator + "Invoice" + File.separator + "logo.jpg");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_setting);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Sets the shared static preferences before anything reads them, so later reads through
		// AppUtils.prefs, here and on other screens, use the same file.
		AppUtils.prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);

		for (int i = 0; i < fieldIds.length; i++) {
			EditText field = (EditText) findViewById(fieldIds[i]);
			// A key that was never saved shows as an empty field.
			field.setText(AppUtils.prefs.getString(fieldKeys[i], ""));
		}
		// The registration number and the signature belong to the business only; the client
		// screen leaves them hidden.
		findViewById(R.id.regisNoET).setVisibility(View.VISIBLE);
		View signatureTV = findViewById(R.id.signatureTV);
		signatureTV.setVisibility(View.VISIBLE);
		signatureTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(BusinessInvSettings.this, SignatureActivity.class));
			}
		});

		logoView = (ImageView) findViewById(R.id.logo);
		cancelLogo = (ImageView) findViewById(R.id.cancel_logo);
		// Only the file's presence decides whether a logo and its cancel icon are shown.
		if (logoFile.exists()) {
			logoView.setImageBitmap(BitmapFactory.decodeFile(logoFile.getAbsolutePath()));
			cancelLogo.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.logoLay).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setType("image/*");
				// Request code 100 ties the picker's answer to onActivityResult below.
				startActivityForResult(pickIntent, 100);
			}
		});

		cancelLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logoView.setImageResource(android.R.drawable.ic_menu_camera);
				cancelLogo.setVisibility(View.GONE);
				// The file is removed immediately; choosing Cancel afterwards does not bring it
				// back.
				logoFile.delete();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code of the logo picker; the picked image is written to logoFile.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			try {
				// Reads the picked image through its content Uri. Any failure while reading,
				// writing or compressing lands in the catch below.
				Bitmap logo = AppUtils.loadBitmap(this, data.getData(), 256);
				// The Invoice folder may not exist on first use; mkdirs creates it and any missing
				// parents.
				logoFile.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(logoFile);
				// Quality 100 is the highest setting the JPEG encoder accepts.
				logo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				logoView.setImageBitmap(logo);
				cancelLogo.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_cancel_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.saveBtn:
			// Read before the editor below clears it; on the very first save the default true
			// applies.
			boolean isFirstTime = AppUtils.prefs.getBoolean("IS_FIRST_TIME", true);
			SharedPreferences.Editor editor = AppUtils.prefs.edit();
			for (int i = 0; i < fieldIds.length; i++) {
				EditText field = (EditText) findViewById(fieldIds[i]);
				// Trimmed, so a value made only of spaces is stored empty.
				editor.putString(fieldKeys[i], field.getText().toString().trim());
			}
			editor.putBoolean("IS_FIRST_TIME", false);
			// commit writes synchronously, so the values are on disk before MainActivity starts.
			editor.commit();
			// From Settings, MainActivity is still below this screen.
			if (isFirstTime)
				startActivity(new Intent(this, MainActivity.class));
			// Both save paths finish this screen, so Back never returns to it.
			finish();
			return true;
		case R.id.cancelBtn:
			// Cancel discards typed fields, but a logo picked or removed meanwhile has already
			// changed on disk.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
