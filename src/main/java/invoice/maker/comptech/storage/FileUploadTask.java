package invoice.maker.comptech.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploads one local file to a Dropbox path in the background while a horizontal progress dialog
 * shows a percentage. When it finishes, a toast reports success or the stored error message.
 */
public class FileUploadTask extends AsyncTask<Void, Long, Boolean> {

    private Context appContext;
    private final ProgressDialog progressDialog;

    private String dropboxPath; // Path to the Dropbox file
    private File file; // File to upload
    private long fileSize; // Size of the file to upload
    private DropboxAPI<?> dropboxApi; // DropboxAPI instance used for uploading
    private DropboxAPI.UploadRequest uploadRequest; // To cancel uploads
    private String errorMessage; // Message shown when the upload fails


    public FileUploadTask(Context context, DropboxAPI<?> api, String dropboxPath, File file) {
        // We set the context this way so we don't accidentally leak activities
        appContext = context.getApplicationContext();

        // The size is read once here and divides every progress update. A file that grows during
        // the upload can therefore show more than 100 percent.
        fileSize = file.length();
        dropboxApi = api;
        this.dropboxPath = dropboxPath;
        this.file = file;

        // The dialog is built with the context passed in, not the application context, and is
        // shown as soon as the task is constructed.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setMessage("Uploading... ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If Cancel is tapped before doInBackground has assigned the request, the tap does
                // nothing.
                if (uploadRequest != null) {
                    uploadRequest.abort();
                }
            }
        });
        progressDialog.show();
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
        error.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        FileInputStream fis = null;
        try {
            // By creating a request, we get a handle to the putFile operation,
            // so we can cancel it later if we want to
            fis = new FileInputStream(file);

            uploadRequest = dropboxApi.putFileOverwriteRequest(dropboxPath, fis, file.length(),
                    new ProgressListener() {

                        @Override
                        public long progressInterval() {
                            return 500;
                        }

                        @Override
                        public void onProgress(long bytes, long total) {
                            // Only the byte count is published; the total is ignored and fileSize
                            // is used in onProgressUpdate.
                            publishProgress(bytes);
                        }
                    });

            // True is returned only when a non-null request was obtained and its upload() call
            // returned without throwing.
            if (uploadRequest != null) {
                uploadRequest.upload();
                return true;
            }

        } catch (DropboxUnlinkedException e) {
            errorMessage = "This app wasn't authenticated properly.";
        } catch (DropboxFileSizeException e) {
            // The file is too big to upload
            errorMessage = "This file is too big to upload";
        } catch (DropboxPartialFileException e) {
            // Thrown when the user cancels the upload.
            errorMessage = "Upload canceled";
        } catch (DropboxServerException e) {
            // Use the server's user-facing error, falling back to the raw error text.
            if (e.error == 401 || e.error == 403 || e.error == 404) {

            } else {

            }

            errorMessage = e.body.userError;

            if (errorMessage == null) {
                errorMessage = e.body.error;
            }
        } catch (DropboxIOException e) {
            errorMessage = "Network error.  Try again.";
        } catch (DropboxParseException e) {
            errorMessage = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            // Any other Dropbox failure
            errorMessage = "Unknown error.  Try again.";
        } catch (FileNotFoundException e) {
            // The file could not be opened
            errorMessage = "This file could not be read";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached after any caught exception, or when no request was obtained.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Runs on the UI thread and dismisses the dialog whether the upload succeeded or failed.
        progressDialog.dismiss();

        if (result) {
            showToast("Successfully uploaded");
        } else {
            showToast(errorMessage);
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounds to the nearest whole percent. 2,345 of 10,000 bytes gives 23.45 + 0.5 = 23.95,
        // which casts to 23; 2,355 bytes gives 24.
        int percent = (int) (100.0 * (double) progress[0] / fileSize + 0.5);
        progressDialog.setProgress(percent);
    }

}
