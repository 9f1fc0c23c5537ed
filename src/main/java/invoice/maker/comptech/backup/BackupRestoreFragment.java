/*
 * Backs up and restores the app's SQLite database file, either as a date-named copy in a Backups
 * folder on external storage or as a file in the app's Dropbox folder. The buttons wired in
 * onCreateView start each path: local backup runs BackupTask; local restore goes from
 * showLocalRestoreDialog to restoreLocalBackup to RestoreTask; Dropbox backup hands the database
 * file to FileUploadTask; Dropbox restore lists files with DownloadTask, then calls
 * showDropboxBackups and confirmDropboxRestore. The background tasks share the fragment's db
 * field: each closes it before touching the file and reopens it afterwards. Settings are written
 * from shared preferences into the database when the view is created. If a restore happened, they
 * are read back into preferences when the view is destroyed.
 */
package invoice.maker.comptech.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.storage.FileUploadTask;
import invoice.maker.comptech.storage.InvoiceDatabase;

public class BackupRestoreFragment extends Fragment {
	/**
	 * Mirrors the link state last shown on screen; toggleDropboxLink reads it to choose between
	 * unlinking and starting sign-in.
	 */
	private boolean linked;

	/**
	 * Date format index read from preferences in onCreateView; backupPrefix formats today's date
	 * with it to name backup files.
	 */
	int dateFormat;

	TextView statusText;
	View rootView;

	/**
	 * Shared by the fragment and every task. It is null while a backup or restore has the file
	 * closed and open otherwise.
	 */
	InvoiceDatabase db;

	/**
	 * Set by RestoreTask after a completed copy; onDestroyView then loads the restored database's
	 * settings into preferences.
	 */
	boolean dataRestored = false;

	/**
	 * Built in onCreateView from the stored token pair, if any; every Dropbox call in this class
	 * goes through this session.
	 */
	private DropboxAPI<AndroidAuthSession> dropboxApi;

	/**
	 * App-folder access, so a path such as "/" refers to the app's own folder in Dropbox rather
	 * than the whole account.
	 */
	private static final Session.AccessType accessType =
			Session.AccessType.APP_FOLDER;

	/**
	 * Asks before overwriting the database with a Dropbox file. The task receives the database
	 * path plus ".download"; its restoreInBackground fetches the file there and then copies it
	 * over the database.
	 */
	private void confirmDropboxRestore( final DropboxAPI.Entry entry ) {
		final File dbFile = getActivity().getDatabasePath(DATABASE_NAME);

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
		alert.setMessage(R.string.restore_db_info);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();

				// As a local restore, in the background with the database closed; the backup is
				// first downloaded beside the database, so a failed download leaves it as it was.
				new RestoreTask(getActivity()) {
					@Override
					protected Boolean restoreInBackground(String... paths) {
						File download = new File(paths[0]);
						try {
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(download));
							try {
								// A null revision and a null listener fetch the file's current
								// version with no progress reports.
								dropboxApi.getFile(entry.path, null, bos, null);
							} finally {
								bos.close();
							}
							// Reached only after the download finished. The parent copy then
							// replaces the database with the downloaded file and sets
							// dataRestored.
							return super.restoreInBackground(paths);
						} catch (Exception e) {
							return false;
						} finally {
							// Runs on success and failure alike, so the temporary file does not
							// outlive the task.
							download.delete();
						}
					}
				}.execute(dbFile.getPath() + ".download");
			}
		});

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		alert.create().show();
	}	

	/**
	 * Copies src over dst in a single channel transfer. Opening a FileOutputStream truncates dst
	 * first. The input is opened before the try, so nothing is left open if that fails. If opening
	 * dst fails, the finally block still closes the input channel.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;
		try	{
			outChannel = new FileOutputStream(dst).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Stores the token pair in the private acc_prefs file under the names loadDropboxKeys reads.
	 * commit writes synchronously before returning.
	 */
	private void saveDropboxKeys(String key, String secret) {
		SharedPreferences.Editor edit = getActivity().getSharedPreferences(DROPBOX_ACC_PREFS, Context.MODE_PRIVATE).edit();
		edit.putString(DROPBOX_ACCESS_KEY_NAME, key);
		edit.putString(DROPBOX_ACCESS_SECRET_NAME, secret);
		edit.commit();
	}
	/**
	 * entries and names are parallel lists built by DownloadTask, so the position checked in the
	 * list also picks the entry to restore.
	 */
	private void showDropboxBackups(final ArrayList<DropboxAPI.Entry> entries,ArrayList<String> names) {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.restore_db));

		if (entries.size() > 0) {
			// Item 0 starts checked, so pressing OK without touching the list restores the first
			// listed file.
			alert.setSingleChoiceItems(names.toArray(new String[names.size()]), 0, null);
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();

					if(entries.size() > 0)
					{
						int selectedPosition = ((android.app.AlertDialog)dialog).getListView().getCheckedItemPosition();
						confirmDropboxRestore(entries.get(selectedPosition));
					}

				}
			});
		} else {
			// show no db files found
			alert.setMessage(getString(R.string.no_backup_files));
		}

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * Call this if you change the link state (link or unlinked)
	 */
	private void updateLinkState(boolean isLinked)
	{
		// Both states show the same heading, with a small second line inviting the user to
		// disconnect or connect. Tapping this text calls toggleDropboxLink. The displayLay section
		// is visible only while linked.
		linked = isLinked;

		LinearLayout layDisplay = (LinearLayout) rootView.findViewById(R.id.displayLay);
		if (linked) {
			statusText.setText(Html.fromHtml(getString(R.string.dropbox_back_restore) + "<br/><small>" + getString(R.string.disconnect_dropbox) + "</small>"));
			layDisplay.setVisibility(View.VISIBLE);
		}
		else {
			statusText.setText(Html.fromHtml(getString(R.string.dropbox_back_restore) + "<br/><small>" +	getString(R.string.connect_dropbox) + "</small>"));
			layDisplay.setVisibility(View.GONE);
		}
	}

	// dialog to restore local backups
	private void showLocalRestoreDialog() {
		// The first name starts checked. OK passes the chosen name, joined to the Backups folder
		// path, to restoreLocalBackup for a second confirmation.
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
		alert.setTitle(getString(R.string.restore_db));

		final String[] backups = listLocalBackups();
		if (backups.length > 0) {
			alert.setSingleChoiceItems(backups, 0, null);

			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();

					if(backups.length>0)
					{
						int selectedPosition = ((android.app.AlertDialog)dialog).getListView().getCheckedItemPosition();                    
						// listLocalBackups returns bare file names, so the folder path is joined
						// back on; it is the same folder BackupTask writes to.
						restoreLocalBackup(AppUtils.externalPath + "/Invoice/Backups/" + backups[selectedPosition]);
					}

				}
			});
		} else {
			// show no db files found
			alert.setMessage(getString(R.string.no_backup_files));
		}

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * Copies the database file into the Backups folder in the background. onPreExecute runs on the
	 * UI thread before doInBackground, so closing db there keeps the file unused during the copy;
	 * onBackupResult reopens it. The String parameters are passed along but never read.
	 */
	private class BackupTask extends AsyncTask<String, Void, Boolean> {

		Context context;
		private ProgressDialog progressDialog;

		public BackupTask(Context contxt) {
			context = contxt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(context,  context
					.getResources().getString(R.string.loading) + "...", "",
					true); 
			progressDialog.setCancelable(true);

			if (db != null) {
				db.close();
				db = null;
			}
		}

		protected Boolean copyDbToBackup(String...paths) {
			File currentDb = context.getDatabasePath(DATABASE_NAME);

			// Created on demand because createNewFile below fails when the folder is missing.
			File dir = new File (AppUtils.externalPath + "/Invoice/Backups", "");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The name is today's date plus the database name, so a second backup on the same day
			// writes to the same file again.
			File backupDB = new File(dir, backupPrefix() + "_" + currentDb.getName());

			try 
			{
				// Returns false without an error when the file already exists; copyFile still
				// overwrites it.
				backupDB.createNewFile();

				copyFile(currentDb, backupDB);

			}
			catch (Exception e) {
				// Any failure, including a missing database file, only yields false;
				// onBackupResult then shows the failure toast.
				return false;
			}

			return true;
		}

		/**
		 * Runs on the UI thread after the copy. deleteOldBackups runs whether or not the copy
		 * succeeded, and db is reopened last so the fragment has a usable database again.
		 */
		protected void onBackupResult(Boolean success) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (!success) {
				Toast.makeText(context, "Backup failed.  Try again.", Toast.LENGTH_LONG).show();
			}

			AppUtils.deleteOldBackups();

			// Null here because onPreExecute closed it; a fresh InvoiceDatabase is opened on the
			// same file.
			if (db == null)
			{
				db = new InvoiceDatabase(getActivity());
				db.open();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return copyDbToBackup(params);
		}

		protected void onPostExecute(Boolean result) {
			onBackupResult(result);
		}
	}

	/**
	 * Replaces the live database file with the file at paths[0]. It follows the same
	 * close-then-reopen order as BackupTask, so the file is not open while being overwritten.
	 * confirmDropboxRestore subclasses it to download the file first.
	 */
	private class RestoreTask extends AsyncTask<String, Void, Boolean> {

		Context context;
		private ProgressDialog progressDialog;

		public RestoreTask(Context contxt) {
			context = contxt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(context,  context
					.getResources().getString(R.string.loading) + "...", "",
					true); 
			progressDialog.setCancelable(true);

			if (db != null) {
				db.close();
				db = null;
			}
		}

		protected Boolean restoreInBackground(String...paths) {
			File backupDB = new File (paths[0]);
			File currentDb = context.getDatabasePath(DATABASE_NAME);

			try 
			{
				// Makes sure the target exists; copyFile then overwrites its contents.
				currentDb.createNewFile();

				copyFile(backupDB, currentDb);

				// Set only once the copy returned, so settings are reloaded only after a complete
				// copy.
				dataRestored = true;
			}
			catch (Exception e) {
				return false;
			}

			return true;
		}

		protected void onRestoreResult(Boolean success) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (!success) {
				Toast.makeText(context, "Restore failed.  Try again.", Toast.LENGTH_LONG).show();
			}

			// Reopening after the copy lets later reads see the restored data.
			if (db == null) {
				db = new InvoiceDatabase(getActivity());
				db.open();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return restoreInBackground(params);
		}

		protected void onPostExecute(Boolean result) {
			onRestoreResult(result);
		}
	}

	/**
	 * Lists the files in the Dropbox app folder without downloading any of them; the chosen file
	 * is fetched later by confirmDropboxRestore. The constructor shows the progress dialog at once
	 * on the calling thread, and onDownloadResult dismisses it and shows either the list or a
	 * toast.
	 */
	class DownloadTask extends AsyncTask<Void, Long, Boolean> {

		/**
		 * Application context for the toast, so the toast is not tied to the activity's lifetime.
		 */
		private Context appContext;

		private ProgressDialog progressDialog;

		/**
		 * Set by the dialog's cancel button on the UI thread. The background work checks it before
		 * and after the listing call, and errorMessage then stays "Canceled".
		 */
		private boolean canceled;
		private Long totalSize;
		private String errorMessage;
		private FileOutputStream outputStream;
		/**
		 * Parallel to dbNames: index i in both lists refers to the same Dropbox file.
		 */
		private ArrayList<DropboxAPI.Entry> entries;
		ArrayList<String> dbNames;

		/**
		 * Shadows the fragment's field with the session passed to the constructor.
		 */
		private DropboxAPI<?> dropboxApi;

		public DownloadTask(Context context, DropboxAPI<?> api) {
			appContext = context.getApplicationContext();
			dropboxApi = api;

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Downloading... ");
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					canceled = true;
					errorMessage = "Canceled";

					if (outputStream != null) {
						try {
							outputStream.close();
						}
						catch (IOException ex) {
						}
					}
				}
			});

			progressDialog.show();
		}


		private void showToast(String msg) {
			Toast error = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
			error.show();
		}


		/**
		 * Returns true only when the app folder root is a directory with at least one child. Every
		 * child, file or folder, is added to entries with its name in dbNames. Most other outcomes
		 * set errorMessage for the toast and return false.
		 */
		protected Boolean downloadInBackground(Void... params) {
			try {
				if (canceled) {
					return false;
				}

				// Get the metadata for a directory
				DropboxAPI.Entry existingEntries = dropboxApi.metadata("/", 1000, null, true, null);

				// Only a folder with contents holds backups
				if (existingEntries.isDir && existingEntries.contents != null) {
					entries = new ArrayList<DropboxAPI.Entry>();
					dbNames = new ArrayList<String>();

					int i = 0;
					for (DropboxAPI.Entry child : existingEntries.contents) {

						entries.add(child);
						// entries.get(i) is the child just added, so names line up with entries by
						// position.
						dbNames.add(new String(entries.get(i).fileName()));
						i++;
					}

				} else {
					// nothing to download

					// return error
					errorMessage = getString(R.string.no_backup_files);
					return false;

				}

				if (canceled) {
					return false;
				}

				// A folder that exists but is empty gets the same message as a missing listing.
				if (entries.size() == 0) 
				{
					errorMessage = getString(R.string.no_backup_files);
					return false;
				}

				return true;
			}
			catch (DropboxUnlinkedException e) {
				return false;
			}
			catch (DropboxPartialFileException e) {
				// A partial-file error is reported as a canceled download.
				errorMessage = "Download canceled";
				return false;
			}
			catch (DropboxServerException e) {
				// Check the error code to see if there was an error on Dropbox's end
				switch (e.error) {
				case 304:
				case 401:
				case 403:
				case 404:
				case 406:
				case 415:
				default:
				}
				// The server's user-facing message is preferred; when it is absent, the raw error
				// text is shown.
				errorMessage = e.body.userError;
				if (null == errorMessage) {	errorMessage = e.body.error;	}
				return false;
			}
			catch (DropboxIOException e) {
				errorMessage = "Network error.  Try again.";
				return false;
			}
			catch (DropboxParseException e) {
				errorMessage = "Dropbox error.  Try again.";
				return false;
			}
			catch (DropboxException e) { }
			// Reached only from the generic DropboxException catch, because every other path
			// returns earlier.
			errorMessage = "Unknown error.  Try again.";
			return false;
		}

		/**
		 * Updates the download progress.
		 */
		protected void onDownloadProgress(Long... progress) {
			// Percent Downloaded
			progressDialog.setProgress((int)(100*(progress[0]/(double)totalSize) + 0.5));
		}

		/**
		 * Shows the list of backups or tells the user the listing failed.
		 */
		protected void onDownloadResult(Boolean result) {
			// Dismissed first, whatever the result, before the toast or the list dialog appears.
			progressDialog.dismiss();
			if (!result) {
				showToast(errorMessage);
			} else {
				if (entries != null) {
					showDropboxBackups(entries, dbNames);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return downloadInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDownloadResult(result);
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			onDownloadProgress(values);
		}
	}

	/**
	 * Copies every setting from AppUtils.prefs into the database's preferences row, so a backup of
	 * the file carries the settings with it. The update is tried first; when it reports false, the
	 * same values are inserted as row 1. Both argument lists must stay in the same order, in step
	 * with updatePreferences, insertPreferences and the columns loadSettingsFromDb reads.
	 */
	private void saveSettingsToDb() {
		SharedPreferences prefs = AppUtils.prefs;

		// Booleans are stored as 1 or 0; loadSettingsFromDb maps 1 back to true and any other
		// value to false.
		int isFirstTime = prefs.getBoolean("IS_FIRST_TIME", true) ? 1 : 0;
		int isPasswordSetup = prefs.getBoolean("IS_PASSWORD_SETUP", false) ? 1 : 0;
		if (!db.updatePreferences(isFirstTime, isPasswordSetup,
				prefs.getString("PASSCODE", ""),
				prefs.getInt("NumberOfBackupToKeep", 2),
				prefs.getString("SEC_Q", ""),
				prefs.getString("SEC_A", ""),
				prefs.getInt("INV_TYPE_VAL", 0),
				prefs.getInt("INV_GROUP_BY_VAL", 0),
				prefs.getInt("EST_TYPE_VAL", 0),
				prefs.getInt("EST_GROUP_BY_VAL", 0),
				prefs.getInt("inv_auto_inc_no", 1),
				prefs.getInt("est_auto_inc_no", 1),
				prefs.getString("invoice_prefix", getString(R.string.invoice_no)),
				prefs.getString("estimate_prefix", getString(R.string.estimate_no)),
				prefs.getInt("tax_type", 0),
				prefs.getFloat("tax_rate", 0),
				prefs.getInt("tax_is_inclusive", 1),
				prefs.getInt("terms", 9),
				prefs.getInt("is_show_client_photo", 1),
				prefs.getInt("is_fully_paid", 0),
				prefs.getString("email_msg", getString(R.string.email_msg_txt)),
				prefs.getString("email_cc", ""),
				prefs.getString("email_bcc", ""),
				prefs.getString("invoice_note", ""),
				prefs.getString("estimate_note", ""),
				prefs.getInt("DateFormat", 0),
				prefs.getInt("CurrencyIndex", -1),
				prefs.getString("CustomCurrencySymbol", ""),
				prefs.getInt("firstDayOfWeek", 0),
				prefs.getInt("FiscalMonth", 1),
				prefs.getString("BUSINESS_NAME", ""),
				prefs.getString("BUSINESS_REGIS_NO", ""),
				prefs.getString("BUSINESS_ADDRESS_1", ""),
				prefs.getString("BUSINESS_ADDRESS_2", ""),
				prefs.getString("BUSINESS_ADDRESS_3", ""),
				prefs.getString("BUSINESS_PHONE", ""),
				prefs.getString("BUSINESS_MOBILE", ""),
				prefs.getString("BUSINESS_FAX", ""),
				prefs.getString("BUSINESS_EMAIL", ""),
				prefs.getString("BUSINESS_WEBSITE", ""),
				prefs.getString("BUSINESS_PAYPAL", ""),
				prefs.getString("BUSINESS_CHECK", ""),
				prefs.getString("BUSINESS_BANK_TRANSFER", ""),
				prefs.getString("BUSINESS_OTHER", "")))
			db.insertPreferences(1, isFirstTime, isPasswordSetup,
				prefs.getString("PASSCODE", ""),
				prefs.getInt("NumberOfBackupToKeep", 2),
				prefs.getString("SEC_Q", ""),
				prefs.getString("SEC_A", ""),
				prefs.getInt("INV_TYPE_VAL", 0),
				prefs.getInt("INV_GROUP_BY_VAL", 0),
				prefs.getInt("EST_TYPE_VAL", 0),
				prefs.getInt("EST_GROUP_BY_VAL", 0),
				prefs.getInt("inv_auto_inc_no", 1),
				prefs.getInt("est_auto_inc_no", 1),
				prefs.getString("invoice_prefix", getString(R.string.invoice_no)),
				prefs.getString("estimate_prefix", getString(R.string.estimate_no)),
				prefs.getInt("tax_type", 0),
				prefs.getFloat("tax_rate", 0),
				prefs.getInt("tax_is_inclusive", 1),
				prefs.getInt("terms", 9),
				prefs.getInt("is_show_client_photo", 1),
				prefs.getInt("is_fully_paid", 0),
				prefs.getString("email_msg", getString(R.string.email_msg_txt)),
				prefs.getString("email_cc", ""),
				prefs.getString("email_bcc", ""),
				prefs.getString("invoice_note", ""),
				prefs.getString("estimate_note", ""),
				prefs.getInt("DateFormat", 0),
				prefs.getInt("CurrencyIndex", -1),
				prefs.getString("CustomCurrencySymbol", ""),
				prefs.getInt("firstDayOfWeek", 0),
				prefs.getInt("FiscalMonth", 1),
				prefs.getString("BUSINESS_NAME", ""),
				prefs.getString("BUSINESS_REGIS_NO", ""),
				prefs.getString("BUSINESS_ADDRESS_1", ""),
				prefs.getString("BUSINESS_ADDRESS_2", ""),
				prefs.getString("BUSINESS_ADDRESS_3", ""),
				prefs.getString("BUSINESS_PHONE", ""),
				prefs.getString("BUSINESS_MOBILE", ""),
				prefs.getString("BUSINESS_FAX", ""),
				prefs.getString("BUSINESS_EMAIL", ""),
				prefs.getString("BUSINESS_WEBSITE", ""),
				prefs.getString("BUSINESS_PAYPAL", ""),
				prefs.getString("BUSINESS_CHECK", ""),
				prefs.getString("BUSINESS_BANK_TRANSFER", ""),
				prefs.getString("BUSINESS_OTHER", ""));
	}

	/**
	 * Reverse of saveSettingsToDb: reads the first row of the preferences query and writes each
	 * column back into AppUtils.prefs under the same key, committing once at the end. A null or
	 * empty cursor leaves preferences untouched. If a restored database lacks a column,
	 * getColumnIndexOrThrow throws before commit, so none of the edits are applied.
	 */
	private void loadSettingsFromDb() {
		Cursor c = db.queryPreferences();
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();

				SharedPreferences.Editor editor = AppUtils.prefs.edit();
				int isFirstTime = c.getInt(c.getColumnIndexOrThrow("IS_FIRST_TIME"));
				int isPasswordSetup = c.getInt(c.getColumnIndexOrThrow("IS_PASSWORD_SETUP"));

				if (isFirstTime == 1) {
					editor.putBoolean("IS_FIRST_TIME", true);
				}
				else {
					editor.putBoolean("IS_FIRST_TIME", false);
				}

				if (isPasswordSetup == 1) {
					editor.putBoolean("IS_PASSWORD_SETUP", true);
				}
				else {
					editor.putBoolean("IS_PASSWORD_SETUP", false);
				}

				editor.putString("PASSCODE", c.getString(c.getColumnIndexOrThrow("PASSCODE")));
				editor.putInt("NumberOfBackupToKeep", c.getInt(c.getColumnIndexOrThrow("NumberOfBackupToKeep")));

				editor.putString("SEC_Q", c.getString(c.getColumnIndexOrThrow("SEC_Q")));
				editor.putString("SEC_A", c.getString(c.getColumnIndexOrThrow("SEC_A")));

				editor.putInt("INV_TYPE_VAL", c.getInt(c.getColumnIndexOrThrow("INV_TYPE_VAL")));
				editor.putInt("INV_GROUP_BY_VAL", c.getInt(c.getColumnIndexOrThrow("INV_GROUP_BY_VAL")));
				editor.putInt("EST_TYPE_VAL", c.getInt(c.getColumnIndexOrThrow("EST_TYPE_VAL")));
				editor.putInt("EST_GROUP_BY_VAL", c.getInt(c.getColumnIndexOrThrow("EST_GROUP_BY_VAL")));
				editor.putInt("inv_auto_inc_no", c.getInt(c.getColumnIndexOrThrow("inv_auto_inc_no")));
				editor.putInt("est_auto_inc_no", c.getInt(c.getColumnIndexOrThrow("est_auto_inc_no")));
				editor.putString("invoice_prefix", c.getString(c.getColumnIndexOrThrow("invoice_prefix")));
				editor.putString("estimate_prefix", c.getString(c.getColumnIndexOrThrow("estimate_prefix")));
				editor.putInt("tax_type", c.getInt(c.getColumnIndexOrThrow("tax_type")));
				editor.putFloat("tax_rate", c.getFloat(c.getColumnIndexOrThrow("tax_rate")));
				editor.putInt("tax_is_inclusive", c.getInt(c.getColumnIndexOrThrow("tax_is_inclusive")));
				editor.putInt("terms", c.getInt(c.getColumnIndexOrThrow("terms")));
				editor.putInt("is_show_client_photo", c.getInt(c.getColumnIndexOrThrow("is_show_client_photo")));
				editor.putInt("is_fully_paid", c.getInt(c.getColumnIndexOrThrow("is_fully_paid")));
				editor.putString("email_msg", c.getString(c.getColumnIndexOrThrow("email_msg")));
				editor.putString("email_cc", c.getString(c.getColumnIndexOrThrow("email_cc")));
				editor.putString("email_bcc", c.getString(c.getColumnIndexOrThrow("email_bcc")));
				editor.putString("invoice_note", c.getString(c.getColumnIndexOrThrow("invoice_note")));
				editor.putString("estimate_note", c.getString(c.getColumnIndexOrThrow("estimate_note")));
				editor.putInt("DateFormat", c.getInt(c.getColumnIndexOrThrow("DateFormat")));
				editor.putInt("CurrencyIndex", c.getInt(c.getColumnIndexOrThrow("CurrencyIndex")));
				editor.putString("CustomCurrencySymbol", c.getString(c.getColumnIndexOrThrow("CustomCurrencySymbol")));

				editor.putInt("firstDayOfWeek", c.getInt(c.getColumnIndexOrThrow("firstDayOfWeek")));
				editor.putInt("FiscalMonth", c.getInt(c.getColumnIndexOrThrow("FiscalMonth")));

				editor.putString("BUSINESS_NAME", c.getString(c.getColumnIndexOrThrow("BUSINESS_NAME")));
				editor.putString("BUSINESS_REGIS_NO", c.getString(c.getColumnIndexOrThrow("BUSINESS_REGIS_NO")));
				editor.putString("BUSINESS_ADDRESS_1", c.getString(c.getColumnIndexOrThrow("BUSINESS_ADDRESS_1")));
				editor.putString("BUSINESS_ADDRESS_2", c.getString(c.getColumnIndexOrThrow("BUSINESS_ADDRESS_2")));
				editor.putString("BUSINESS_ADDRESS_3", c.getString(c.getColumnIndexOrThrow("BUSINESS_ADDRESS_3")));
				editor.putString("BUSINESS_PHONE", c.getString(c.getColumnIndexOrThrow("BUSINESS_PHONE")));
				editor.putString("BUSINESS_MOBILE", c.getString(c.getColumnIndexOrThrow("BUSINESS_MOBILE")));
				editor.putString("BUSINESS_FAX", c.getString(c.getColumnIndexOrThrow("BUSINESS_FAX")));
				editor.putString("BUSINESS_EMAIL", c.getString(c.getColumnIndexOrThrow("BUSINESS_EMAIL")));
				editor.putString("BUSINESS_WEBSITE", c.getString(c.getColumnIndexOrThrow("BUSINESS_WEBSITE")));
				editor.putString("BUSINESS_PAYPAL", c.getString(c.getColumnIndexOrThrow("BUSINESS_PAYPAL")));
				editor.putString("BUSINESS_CHECK", c.getString(c.getColumnIndexOrThrow("BUSINESS_CHECK")));
				editor.putString("BUSINESS_BANK_TRANSFER", c.getString(c.getColumnIndexOrThrow("BUSINESS_BANK_TRANSFER")));
				editor.putString("BUSINESS_OTHER", c.getString(c.getColumnIndexOrThrow("BUSINESS_OTHER")));

				editor.commit();
			}
		}

		// Closed whenever a cursor was returned, including when it held no rows.
		if(c != null) {
			c.close();
		}
	}

	/**
	 * Second confirmation before a local restore. path is the full path of the backup file and
	 * goes to RestoreTask unchanged.
	 */
	private void restoreLocalBackup(final String path) {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
		alert.setMessage(R.string.restore_db_info);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();

				new RestoreTask(getActivity()).execute(path);
			}
		});

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The database is opened and the settings are saved into it before any button can start a
		// backup, so backup files include the current settings.
		rootView = inflater.inflate(R.layout.backup_restore, container, false);

		// database
		db = new InvoiceDatabase(getActivity());
		db.open();

		saveSettingsToDb();

		// Permits every operation, disk and network included, on the calling UI thread from here
		// on.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The session is built from stored tokens, so a previously linked account shows as linked
		// at once.
		dropboxApi = new DropboxAPI<AndroidAuthSession>(buildDropboxSession());

		// Also sets the shared AppUtils.prefs that the settings methods and AppUtils read.
		SharedPreferences prefs = AppUtils.prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		dateFormat = prefs.getInt("DateFormat", 0);

		statusText = (TextView) rootView.findViewById(R.id.text);
		Button backupBtn = (Button) rootView.findViewById(R.id.backupBtn);
		Button restoreBtn = (Button) rootView.findViewById(R.id.restoreBtn);

		updateLinkState(dropboxApi.getSession().isLinked());

		statusText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDropboxLink();
			}
		});

		backupBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File currentDB = getActivity().getDatabasePath(DATABASE_NAME);
				// Uploads under the same date-based name as local backups, so backups made on the
				// same day share a name.
				FileUploadTask uploadTask = new FileUploadTask(getActivity(), dropboxApi, backupPrefix() + "_" + DATABASE_NAME, currentDB);
				uploadTask.execute();
			}
		});

		restoreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only lists files; restoring still needs a choice in showDropboxBackups and a
				// confirmation after that.
				new DownloadTask(getActivity(), dropboxApi).execute();
			}
		});

		Button sdRestoreBtn = (Button) rootView.findViewById(R.id.sdRestoreBtn);
		Button sdBackupBtn = (Button) rootView.findViewById(R.id.sdBackupBtn);

		sdBackupBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both local actions need mounted external storage; otherwise they only show a
				// toast.
				if(AppUtils.isSdCardMounted()) {
					new BackupTask(getActivity())
							.execute("");
				}
				else {
					Toast t = Toast.makeText(getActivity(),
							getString(R.string.sdcard_not_mounted),
							Toast.LENGTH_LONG);
					t.show();
				}
			}
		});

		sdRestoreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(AppUtils.isSdCardMounted()) {
					showLocalRestoreDialog();
				}
				else {
					Toast t = Toast.makeText(getActivity(),
							getString(R.string.sdcard_not_mounted),
							Toast.LENGTH_LONG);
					t.show();
				}
			}
		});

		return rootView;
	}
	/**
	 * Returns the bare file names in the Backups folder, creating the folder if it is missing,
	 * sorted in reverse string order. Comparison is by character, not by number, so "9_x" sorts
	 * before "10_x" because '9' is greater than '1'.
	 */
	String[] listLocalBackups() {
		File directory = new File( AppUtils.externalPath + "/Invoice/Backups" );
		if (! directory.exists()) {
			directory.mkdirs();
		}
		File[] files = directory.listFiles();
		String[] names = new String[files.length];
		for(int i=0; i < files.length;i++) {
			names[i] = files[i].getName();
		}
		Arrays.sort(names, Collections.reverseOrder());
		return names;
	}

	@Override
	public void onResume() {
		super.onResume();

		// After startAuthentication hands off to the Dropbox sign-in, the fragment resumes here.
		// authenticationSuccessful is then true, and finishAuthentication completes the link. The
		// token pair is saved so buildDropboxSession restores the link the next time the view is
		// created.
		DropboxAPI<AndroidAuthSession> mDBApi = dropboxApi;
		if(mDBApi != null)
		{
			if (mDBApi.getSession().authenticationSuccessful()) {
				try {
					// Mandatory call to complete the auth
					mDBApi.getSession().finishAuthentication();

					// Store it locally in our app for later use
					AccessTokenPair tokens = dropboxApi.getSession().getAccessTokenPair();

					saveDropboxKeys(tokens.key, tokens.secret);

					updateLinkState(true);	
				} catch (IllegalStateException e) {
					Toast.makeText(getActivity(),
							"Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(),
							Toast.LENGTH_LONG).show();
					Log.i("DbAuthLog", "Error authenticating", e);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// reload settings from the restored database
		if (dataRestored) {
			loadSettingsFromDb();
		}

		// Closed only after loadSettingsFromDb above, because that method reads through db.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Turns today's date in the chosen format into a file-name fragment. Each '/', '-', '.', space
	 * and comma becomes '_', then one pass turns '__' into '_'. For example, a comma followed by a
	 * space becomes "__" after those passes, and the last pass leaves a single '_'. The dot is
	 * escaped because replaceAll treats its pattern as a regular expression, and a bare '.' would
	 * replace every character.
	 */
	private String backupPrefix() {
		String date = AppUtils.formatDate( getActivity(), AppUtils.getCurrentDate(), dateFormat );
		if (date.contains("/")) 
		{
			date = date.replaceAll("/", "_");
		}

		if (date.contains("-")) 
		{
			date = date.replaceAll("-", "_");
		}

		if (date.contains(".")) 
		{
			date = date.replaceAll("\\.", "_");
		}

		if (date.contains(" ")) 
		{
			date = date.replaceAll(" ", "_");
		}

		if (date.contains(",")) 
		{
			date = date.replaceAll(",", "_");
		}

		if (date.contains("__")) 
		{
			date = date.replaceAll("__", "_");
		}

		return date;
	}

	/* DROPBOX FUNTIONS */
	final static private String DATABASE_NAME = "invoicemaker.db";

	final static private String DROPBOX_APP_KEY = "YOUR_APP_KEY";
	final static private String DROPBOX_APP_SECRET = "YOUR_APP_SECRET";
	/**
	 * Key names inside acc_prefs for the token pair; saveDropboxKeys and loadDropboxKeys must use
	 * the same names.
	 */
	final private static String DROPBOX_ACCESS_KEY_NAME = "ACCESS_KEY";
	final private static String DROPBOX_ACCESS_SECRET_NAME = "ACCESS_SECRET";
	/**
	 * Only the token pair is kept in this file, because clearDropboxKeys clears the whole file on
	 * unlink.
	 */
	private static final String DROPBOX_ACC_PREFS = "acc_prefs";



	/**
	 * Unlinks Dropbox when linked, otherwise starts linking it.
	 */
	private void toggleDropboxLink() {
		if (linked) {
			unlinkDropbox();
		}
		else {
			// Leaves the app for the sign-in flow; onResume picks up the result.
			dropboxApi.getSession().startAuthentication(getActivity());
		}
	}

	private void clearDropboxKeys() {
		SharedPreferences.Editor edit = getActivity().getSharedPreferences(DROPBOX_ACC_PREFS, Context.MODE_PRIVATE).edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * With a stored token pair, the session starts linked; without one, it starts unlinked and
	 * waits for toggleDropboxLink to begin sign-in.
	 */
	private AndroidAuthSession buildDropboxSession() {
		AppKeyPair appKeys = new AppKeyPair(DROPBOX_APP_KEY, DROPBOX_APP_SECRET);

		String[] stored = loadDropboxKeys();
		if (stored == null) {
			// not yet authenticated
			return new AndroidAuthSession(appKeys, accessType);
		}
		else {
			AccessTokenPair access = new AccessTokenPair(stored[0], stored[1]);
			return new AndroidAuthSession(appKeys, accessType, access);
		}
	}

	/**
	 * Returns key then secret, or null when either is missing, so a half-saved pair counts as not
	 * linked.
	 */
	private String[] loadDropboxKeys() {
		SharedPreferences prefs = getActivity().getSharedPreferences(DROPBOX_ACC_PREFS, Context.MODE_PRIVATE);
		String key = prefs.getString(DROPBOX_ACCESS_KEY_NAME, null);
		String secret = prefs.getString(DROPBOX_ACCESS_SECRET_NAME, null);
		if (key == null || secret == null) {
			return null;
		}
		else {
			return new String[]{key, secret};
		}
	}

	/**
	 * Unlinks the session and deletes the stored OAuth keys.
	 */
	private void unlinkDropbox() {
		// The session is unlinked and the stored keys are cleared before the UI is switched to the
		// unlinked state.
		dropboxApi.getSession().unlink();
		clearDropboxKeys();
		updateLinkState(false);
	}

}
