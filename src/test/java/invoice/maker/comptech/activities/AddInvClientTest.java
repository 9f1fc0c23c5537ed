/*
 * Drives AddInvClient through Robolectric against a real InvoiceDatabase, with a temporary folder
 * used as external storage. Saving refuses an empty name, and a picked photo becomes a file under
 * Invoice/client_photo whose path is stored. The ClientListFragment extras open a record to edit
 * or delete. In edit mode a removed stored photo is deleted only on save, while a newly picked
 * photo that is removed goes at once.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddInvClientTest {
    /**
     * JUnit deletes the folder after each test, so photo files never carry over between tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    File photos;
    InvoiceDatabase db;

    @Before
    public void setUp() {
        // as MainActivity prepares the storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // externalPath is static; pointing it at the rule's folder makes the screen write photos
        // under this test's folder.
        AppUtils.externalPath = storage.getRoot().getPath();
        photos = new File(storage.getRoot(), "Invoice/client_photo");
        // Created in advance so listFiles returns an array rather than null.
        photos.mkdirs();
        // open returns the database itself, so it can be chained; tearDown closes it after each
        // test.
        db = new InvoiceDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    Cursor onlyClient() {
        // Each test stores at most one client, so this cursor holds that client or nothing.
        return db.queryClients("", 20, -1);
    }

    static String column(Cursor c, String name) {
        // getColumnIndexOrThrow makes a misspelt column fail at once instead of reading index -1.
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    @Test
    public void addingAClientNeedsItsNameAndKeepsThePickedPhoto() {
        AddInvClient activity = Robolectric.setupActivity(AddInvClient.class);
        assertEquals("Add client", activity.getActionBar().getTitle());

        // Saving with an empty name puts an error on the name field and keeps the screen open.
        shadowOf(activity).clickMenuItem(R.id.saveBtn);
        assertEquals("Missing input", activity.nameField.getError().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.logoLay).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap photo = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        // The result carries the image as a Bitmap in the "data" extra, and exactly one file is
        // written for it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        File[] saved = photos.listFiles();
        assertEquals(1, saved.length);

        // The padding around the name is trimmed before storing, as the stored client_name below
        // shows.
        activity.nameField.setText(" Ann Lee ");
        activity.addressLine1Field.setText("1 Main St");
        activity.shippingNameField.setText("Dock 4");
        activity.emailField.setText("ann@example.com");
        shadowOf(activity).clickMenuItem(R.id.saveBtn);
        assertTrue(activity.isFinishing());

        Cursor c = onlyClient();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Ann Lee", column(c, "client_name"));
        // client_img holds the path of the file written when the photo was picked.
        assertEquals(saved[0].getPath(), column(c, "client_img"));
        assertEquals("1 Main St", column(c, "client_address_1"));
        assertEquals("Dock 4", column(c, "client_ship_name"));
        assertEquals("ann@example.com", column(c, "client_email"));
        c.close();
    }

    @Test
    public void aClientOpenedFromTheListIsEditedThenDeletedWithItsPhoto() throws Exception {
        File photo = new File(photos, "1.jpg");
        photo.createNewFile();
        // insertClient returns the new row id as a long; the cast fits it into the int that the
        // CLIENT_ID extra carries.
        int id = (int) db.insertClient("Ann", photo.getPath(), "1 Main St", "", "", "Dock 4", "", "", "", "555",
                "", "", "ann@example.com", "");
        // the extras ClientListFragment puts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInvClient.class)
                .putExtra("IS_UPDATE", true).putExtra("CLIENT_ID", id).putExtra("CLIENT_NAME", "Ann")
                .putExtra("CLIENT_IMAGE", photo.getPath()).putExtra("CLIENT_ADDRESS_1", "1 Main St")
                .putExtra("CLIENT_SHIPPING_NAME", "Dock 4").putExtra("CLIENT_PHONE", "555")
                .putExtra("CLIENT_EMAIL", "ann@example.com");

        AddInvClient activity = Robolectric.buildActivity(AddInvClient.class, intent).setup().get();
        // IS_UPDATE switches the title to editing and fills the fields from the extras.
        assertEquals("Edit client", activity.getActionBar().getTitle());
        assertEquals("Dock 4", activity.shippingNameField.getText().toString());
        activity.nameField.setText("Ann Lee");
        activity.phoneField.setText("556");
        shadowOf(activity).clickMenuItem(R.id.saveBtn);
        assertTrue(activity.isFinishing());
        Cursor c = onlyClient();
        c.moveToFirst();
        assertEquals("Ann Lee", column(c, "client_name"));
        assertEquals("556", column(c, "client_phone"));
        // The photo path is kept when only text fields change.
        assertEquals(photo.getPath(), column(c, "client_img"));
        c.close();

        // A fresh instance with the same extras, because the previous one has finished.
        activity = Robolectric.buildActivity(AddInvClient.class, intent).setup().get();
        // In edit mode, cancel asks for confirmation; the positive button deletes the client and
        // its photo file.
        shadowOf(activity).clickMenuItem(R.id.cancelBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion completes only once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, onlyClient().getCount());
        assertFalse(photo.exists());
    }

    /**
     * Clicks the logo area, takes the picker Intent it started and answers it with RESULT_OK and
     * the given result.
     */
    void pick(AddInvClient activity, Intent result) {
        activity.findViewById(R.id.logoLay).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
    }

    @Test
    public void removingThePhotoInEditModeDeletesTheStoredFileOnlyOnSave() throws Exception {
        File photo = new File(photos, "1.jpg");
        photo.createNewFile();
        int id = (int) db.insertClient("Ann", photo.getPath(), "", "", "", "", "", "", "", "", "", "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInvClient.class)
                .putExtra("IS_UPDATE", true).putExtra("CLIENT_ID", id).putExtra("CLIENT_NAME", "Ann")
                .putExtra("CLIENT_IMAGE", photo.getPath());
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        // removed, then left without saving: the client keeps its photo
        AddInvClient activity = Robolectric.buildActivity(AddInvClient.class, intent).setup().get();
        activity.cancelLogo.performClick();
        // Leaving with Back keeps the stored file, because removing a stored photo takes effect
        // only on save.
        activity.onBackPressed();
        assertTrue(photo.exists());

        // a gallery that answers with a Uri alone brings no photo
        activity = Robolectric.buildActivity(AddInvClient.class, intent).setup().get();
        // No "data" extra means nothing is written, so the folder still holds only the stored
        // photo.
        pick(activity, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals(1, photos.listFiles().length);
        // a new photo picked and removed goes at once; the stored one goes with the save
        pick(activity, picked);
        activity.cancelLogo.performClick();
        // The newly picked photo was written and then deleted, so the count is back to one and the
        // stored file remains.
        assertEquals(1, photos.listFiles().length);
        assertTrue(photo.exists());
        shadowOf(activity).clickMenuItem(R.id.saveBtn);
        // Saving after the removal deletes the stored file and sets client_img to SQL NULL.
        assertFalse(photo.exists());
        Cursor c = onlyClient();
        c.moveToFirst();
        assertNull(column(c, "client_img"));
        c.close();

        // a client saved without a photo picks one and removes it
        intent.removeExtra("CLIENT_IMAGE");
        // Without CLIENT_IMAGE there is no stored photo, so a picked photo that is removed again
        // leaves the folder empty.
        activity = Robolectric.buildActivity(AddInvClient.class, intent).setup().get();
        pick(activity, picked);
        activity.cancelLogo.performClick();
        assertEquals(0, photos.listFiles().length);
    }
}
