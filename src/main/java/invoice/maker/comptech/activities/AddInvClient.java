/*
 * Adds a new client or, when the starting intent carries IS_UPDATE, edits or deletes an existing
 * one. It reuses a settings layout whose payment rows are relabelled as a shipping address.
 * onCreate opens the client database, fills the fields from intent extras in edit mode, and wires
 * the photo area to a pick-and-crop request. onActivityResult handles that request's result by
 * writing the bitmap to a per-screen JPEG through savePhoto. savedPhotoPath and removedPhotoPath
 * carry the photo state from the picker result and the remove button to the save action in
 * onOptionsItemSelected, which inserts or updates the row and then finishes; the database stays
 * open from onCreate until onDestroy.
 */
package invoice.maker.comptech.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The content view comes from getContentLayoutId, which onCreate passes to setContentView before
 * any findViewById call.
 */
public class AddInvClient extends BaseAdActivity {

	AutoCompleteTextView nameField;
	EditText addressLine1Field, addressLine2Field, addressLine3Field;
	EditText emailField, mobileField, webField, phoneField, faxField,
			shippingNameField, shipAddress1Field, shipAddress2Field,
			shipAddress3Field;

	ImageView logoView, cancelLogo;

	/**
	 * Opened in onCreate and closed and nulled in onDestroy; the save and delete handlers use it
	 * only between those two points.
	 */
	InvoiceDatabase clientDb;

	/**
	 * Starts as the client_photo directory path; onCreate appends a millisecond timestamp and
	 * ".jpg", giving a file name such as client_photo/<millis>.jpg that is new for each creation
	 * of the screen.
	 */
	String photoPath = AppUtils.externalPath + File.separator + "Invoice"
			+ File.separator + "client_photo" + File.separator;
	/**
	 * The image path passed to insertClient or updateClient; null means the client has no photo.
	 */
	String savedPhotoPath = null;
	// In edit mode, the stored client image that the remove button took off; deleted on save.
	String removedPhotoPath = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayoutId());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		clientDb = new InvoiceDatabase(this);
		clientDb.open();

		// After this line photoPath is the file savePhoto writes to, and the one the cancel button
		// deletes.
		photoPath = photoPath + System.currentTimeMillis() + ".jpg";

		// The four payment labels are hidden, while their edit fields are reused further down for
		// the shipping name and shipping address lines.
		hidePaymentOptions();

		logoView = (ImageView) findViewById(R.id.logo);
		cancelLogo = (ImageView) findViewById(R.id.cancel_logo);

		TextView tapText = (TextView) findViewById(R.id.tap_text);
		tapText.setText(getString(R.string.tap_choose_client_photo));

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.logoLay);
		// Tapping the photo area starts the picker with request code 100, whose result comes back
		// to onActivityResult.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cropPhoto();
			}
		});

		cancelLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				logoView.setImageResource(android.R.drawable.ic_menu_camera);
				cancelLogo.setVisibility(View.GONE);

				// A photo picked here, at photoPath, is deleted now. In edit mode the stored client
				// image from the intent is deleted only when the client is saved.
				String filePath = photoPath;
				if (getIntent().getBooleanExtra("IS_UPDATE", false)) {
					removedPhotoPath = getIntent().getStringExtra("CLIENT_IMAGE");
				}
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				// No photo shows any more, so none is saved with the client.
				savedPhotoPath = null;
			}
		});

		nameField = (AutoCompleteTextView) findViewById(R.id.nameET);
		addressLine1Field = (EditText) findViewById(R.id.addressLine1ET);
		addressLine2Field = (EditText) findViewById(R.id.addressLine2ET);
		addressLine3Field = (EditText) findViewById(R.id.addressLine3ET);

		TextView paymentOptionsTV = (TextView) findViewById(R.id.payment_optionsTV);
		paymentOptionsTV.setText(getString(R.string.shipping_address));
		shippingNameField = (EditText) findViewById(R.id.paypalET);
		shipAddress1Field = (EditText) findViewById(R.id.checkET);
		shipAddress2Field = (EditText) findViewById(R.id.bankTransferET);
		shipAddress3Field = (EditText) findViewById(R.id.otherET);

		shippingNameField.setHint(getString(R.string.name));
		shipAddress1Field.setHint(getString(R.string.line1));
		shipAddress2Field.setHint(getString(R.string.line2));
		shipAddress3Field.setHint(getString(R.string.line3));

		emailField = (EditText) findViewById(R.id.emailET);
		mobileField = (EditText) findViewById(R.id.mobileET);
		webField = (EditText) findViewById(R.id.webET);
		phoneField = (EditText) findViewById(R.id.phoneET);
		faxField = (EditText) findViewById(R.id.faxET);

		if (getIntent().getBooleanExtra("IS_UPDATE", false)) {

			getSupportActionBar().setTitle(getString(R.string.edit_client));

			nameField.setText(getIntent().getStringExtra("CLIENT_NAME"));


			// The intent's path is kept even when the file no longer exists, so an update writes
			// the same path back unless a new photo or the remove button changes it.
			savedPhotoPath = getIntent().getStringExtra("CLIENT_IMAGE");
			// The preview and the remove button appear only if the stored file is still on disk.
			if (savedPhotoPath != null) {
				File file = new File(savedPhotoPath);
				if (file.exists()) {
					logoView.setImageBitmap(BitmapFactory.decodeFile(file
							.getAbsolutePath()));
					cancelLogo.setVisibility(View.VISIBLE);
				}
			}

			addressLine1Field.setText(getIntent().getStringExtra(
					"CLIENT_ADDRESS_1"));
			addressLine2Field.setText(getIntent().getStringExtra(
					"CLIENT_ADDRESS_2"));
			addressLine3Field.setText(getIntent().getStringExtra(
					"CLIENT_ADDRESS_3"));

			shippingNameField.setText(getIntent().getStringExtra(
					"CLIENT_SHIPPING_NAME"));
			shipAddress1Field.setText(getIntent().getStringExtra(
					"CLIENT_SHIP_ADDRESS_1"));
			shipAddress2Field.setText(getIntent().getStringExtra(
					"CLIENT_SHIP_ADDRESS_2"));
			shipAddress3Field.setText(getIntent().getStringExtra(
					"CLIENT_SHIP_ADDRESS_3"));

			phoneField.setText(getIntent().getStringExtra("CLIENT_PHONE"));
			faxField.setText(getIntent().getStringExtra("CLIENT_FAX"));
			emailField.setText(getIntent().getStringExtra("CLIENT_EMAIL"));
			mobileField.setText(getIntent().getStringExtra("CLIENT_MOB"));
			webField.setText(getIntent().getStringExtra("CLIENT_WEB"));

		} else {
			// In add mode savedPhotoPath stays null until a picked bitmap is written successfully.
			getSupportActionBar().setTitle(getString(R.string.add_client));
		}
	}

	@Override
	protected int getContentLayoutId() {
		// The layout supplies the logo area, the payment rows relabelled in onCreate and
		// hidePaymentOptions, and the contact fields.
		return R.layout.bus_setting;
	}

	/**
	 * INVISIBLE rather than GONE keeps each label's space, so the rows keep their layout while the
	 * labels are hidden.
	 */
	void hidePaymentOptions() {
		TextView checkTV = (TextView) findViewById(R.id.checkTV);
		TextView bankTransferTV = (TextView) findViewById(R.id.bankTransferTV);
		TextView otherTV = (TextView) findViewById(R.id.otherTV);
		TextView paypalTV = (TextView) findViewById(R.id.paypalTV);

		paypalTV.setVisibility(View.INVISIBLE);
		checkTV.setVisibility(View.INVISIBLE);
		bankTransferTV.setVisibility(View.INVISIBLE);
		otherTV.setVisibility(View.INVISIBLE);
	}

	/**
	 * Writes the bitmap as a full-quality JPEG to photoPath and inserts it into the media store.
	 * Exceptions are swallowed. When external storage is not mounted, nothing is written and a
	 * toast is shown. Returns whether the photo was written.
	 */
	private boolean savePhoto(Bitmap photo) {
		boolean written = false;
		if (AppUtils.isSdCardMounted()) {

			File photoFile = new File(photoPath);

			try {
				// createNewFile does not create the client_photo directory; if that directory is
				// missing, the resulting IOException is caught and false is returned.
				if (!photoFile.exists()) {
					photoFile.createNewFile();
				}

				OutputStream fOut = new FileOutputStream(photoFile);
				boolean compressed;
				try {
					// The bitmap is copied to a mutable ARGB_8888 bitmap and compressed at quality
					// 100; compress returns false when encoding fails, and that value becomes the
					// result.
					compressed = photo.copy(Bitmap.Config.ARGB_8888, true).compress(
							Bitmap.CompressFormat.JPEG, 100, fOut);

					fOut.flush();
				} finally {
					fOut.close();
				}
				// Written once the file is closed; the media store entry below is extra.
				written = compressed;

				// If this call throws, the catch leaves written as already set, so a file that was
				// written still counts as saved.
				MediaStore.Images.Media.insertImage(getContentResolver(),
						photoFile.getAbsolutePath(), photoFile.getName(),
						photoFile.getName());
			} catch (Exception e) {

			}
		} else {
			Toast.makeText(this, getString(R.string.sdcard_not_mounted),
					Toast.LENGTH_LONG).show();
		}
		return written;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100, the one cropPhoto uses, is handled; a result other than RESULT_OK
		// or a null data intent changes nothing.
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle extras = data.getExtras();
					// With return-data set, the picked image comes back as a bitmap in the "data"
					// extra; a result without extras brings no bitmap.
					Bitmap profilePic = extras != null ? (Bitmap) extras.getParcelable("data") : null;

					boolean saved = profilePic != null && savePhoto(profilePic);
					// The preview shows the returned bitmap even when writing it fails.
					logoView.setImageBitmap(profilePic);

					// Only a bitmap written to photoPath makes it the path stored for this client.
					if (saved) {
						savedPhotoPath = photoPath;
						cancelLogo.setVisibility(View.VISIBLE);
					} else {
						// On a failed write savedPhotoPath keeps its earlier value, so in edit
						// mode the previous stored image is still saved with the client.
						cancelLogo.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
	}

	private void cropPhoto() {
		try {
			// call the standard crop action intent (the user device may not
			// support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type
			cropIntent.setType("image/*");
			cropIntent.setAction(Intent.ACTION_PICK);
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// size of the cropped image, returned in the result data
			cropIntent.putExtra("outputX", 128);
			cropIntent.putExtra("outputY", 128);
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, 100);
		}
		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			// Reached when no installed app handles the intent; the message is a fixed English
			// string, not a resource.
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without asking and writes nothing to the database.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_cancel_menu, menu);
		// In edit mode the cancel item takes the discard icon, because in that mode it opens the
		// delete dialog.
		if (getIntent().getBooleanExtra("IS_UPDATE", false)) {
			menu.findItem(R.id.cancelBtn)
					.setIcon(R.drawable.ic_action_discard);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.saveBtn:

			String name = nameField.getText().toString().trim();

			Log.e("clientName", name);

			String address1 = addressLine1Field.getText().toString().trim();
			String address2 = addressLine2Field.getText().toString().trim();
			String address3 = addressLine3Field.getText().toString().trim();

			String shipName = shippingNameField.getText().toString().trim();
			String shipAddress_1 = shipAddress1Field.getText().toString()
					.trim();
			String shipAddress_2 = shipAddress2Field.getText()
					.toString().trim();
			String shipAddress_3 = shipAddress3Field.getText().toString()
					.trim();

			String email = emailField.getText().toString().trim();
			String mobile = mobileField.getText().toString().trim();
			String web = webField.getText().toString().trim();
			String phone = phoneField.getText().toString().trim();
			String fax = faxField.getText().toString().trim();

			// The name cannot be null after toString, so the empty test after trim is the one that
			// matters: "   " trims to "", the error is shown, and the screen stays open.
			if (name == null || name.equals("")) {

				nameField.setError(getString(R.string.missing_input));

			} else {

				if (getIntent().getBooleanExtra("IS_UPDATE", false)) {
					// The row is chosen by CLIENT_ID, which defaults to -1 when the extra is
					// absent; the removed image file is deleted only when this returns true.
					if (clientDb.updateClient(
							getIntent().getIntExtra("CLIENT_ID", -1), name,
							savedPhotoPath, address1, address2, address3,
							shipName, shipAddress_1, shipAddress_2,
							shipAddress_3, phone, mobile, fax, email, web)) {
						// The stored image that the remove button took off goes once the client
						// no longer refers to it.
						if (removedPhotoPath != null) {
							new File(removedPhotoPath).delete();
						}

						Toast.makeText(
								AddInvClient.this,
								getString(R.string.edit_client) + " '" + name
										+ "'", Toast.LENGTH_SHORT).show();
					}

				} else {

					long ret = clientDb.insertClient(name, savedPhotoPath,
							address1, address2, address3, shipName,
							shipAddress_1, shipAddress_2, shipAddress_3, phone,
							mobile, fax, email, web);

					// The toast appears only when the returned id, cast to int, is not -1.
					if ((int) ret != -1) {

						Toast.makeText(
								AddInvClient.this,
								getString(R.string.add_client) + " '" + name
										+ "'", Toast.LENGTH_SHORT).show();

					}
				}

				// Runs after both branches, so the screen also closes when the insert or update
				// fails, just without a toast.
				finish();
			}
			return true;
		case R.id.cancelBtn:

			// In edit mode cancel means delete, after confirmation; in add mode it only closes the
			// screen.
			if (getIntent().getBooleanExtra("IS_UPDATE", false)) {
				showDeleteDialog();
			} else {
				finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check and reset make a second call here do nothing.
		if (clientDb != null) {
			clientDb.close();
			clientDb = null;
		}
	}

	private void showDeleteDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The dialog is titled with the client name and is cancelable; the negative button and
		// dismissing it both leave the client untouched.
		alert.setTitle(getIntent().getStringExtra("CLIENT_NAME"))
				.setMessage(getString(R.string.delete_confirmation))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The result of deleteClient is not checked, so the image file is
								// deleted and the screen closed either way; an empty or null
								// CLIENT_IMAGE skips the file step.
								clientDb.deleteClient(getIntent()
										.getIntExtra("CLIENT_ID", -1));

								String clientImagePath = getIntent()
										.getStringExtra("CLIENT_IMAGE");
								if (clientImagePath != null
										&& !clientImagePath.equals("")) {
									File file = new File(clientImagePath);
									if (file.exists()) {
										file.delete();
									}
								}
								finish();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		AlertDialog dialog = alert.create();
		// The icon is set on the built dialog just before it is shown.
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.show();
	}
}
