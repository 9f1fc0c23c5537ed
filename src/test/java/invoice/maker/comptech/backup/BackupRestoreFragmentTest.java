/*
 * Drives the Backup / Restore page inside a real MainActivity. It backs up to a folder on mocked
 * external storage and to a Dropbox folder redirected to a temporary directory. Each test seeds
 * the product database and shared preferences, presses the page's buttons and the two-step restore
 * dialogs, then checks that restoring brings back both the products and the settings as they were
 * at backup time. Background tasks run inline unless a test swaps the executor to hold them, and
 * toasts and dialog messages are read back through Robolectric shadows.
 */
package invoice.maker.comptech.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.MainActivity;
import invoice.maker.comptech.activities.MainActivityTest;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreFragmentTest {
    /**
     * Holds the Dropbox folder. JUnit makes it fresh and deletes it for every test.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    Context app;
    File backups;
    File dropbox;
    SharedPreferences prefs;
    /**
     * Built lazily by `open()` and kept for the rest of the test, so leaving the page and opening
     * it again reuses the same activity and its state.
     */
    ActivityController<MainActivity> host;
    MainActivity main;
    BackupRestoreFragment screen;

    @Before
    public void setUp() throws Exception {
        // The page checks for mounted storage, so each test starts with it mounted.
        // `nothingToRestoreAndNoCard` later removes it to reach the no-card branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backups = new File(Environment.getExternalStorageDirectory(), "Invoice/Backups");
        backups.mkdirs();
        dropbox = storage.newFolder("Dropbox");
        // Points the `dropbox.folder` system property at the temporary folder. The Dropbox tests
        // then list that folder to find what was uploaded.
        System.setProperty("dropbox.folder", dropbox.getPath());
        // `AsyncTask` work runs on the calling thread as soon as it is executed, so one
        // main-looper idle is enough to see its results. Tests that need to hold tasks back
        // replace this executor later.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Written before MainActivity is built, so the activity starts with this flag already
        // stored as false.
        prefs.edit().putBoolean("IS_FIRST_TIME", false).commit();
    }

    // the drawer's Backup / Restore page
    void open() {
        if (host == null) {
            host = Robolectric.buildActivity(MainActivity.class).setup();
            main = host.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        MainActivityTest.drawer(main, 7);
        screen = (BackupRestoreFragment) MainActivityTest.page(main);
    }

    // Back to the home page
    void leave() {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        screen.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts on whichever dialog was shown last, so each call must come right after the click that
     * opened the dialog it means to answer.
     */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void addProduct(String name) {
        // Opens and closes its own database handle, so nothing stays open between steps or across
        // a restore.
        InvoiceDatabase db = new InvoiceDatabase(app).open();
        db.insertProduct(name, 5f, 0, "");
        db.close();
    }

    /**
     * Returns the `pro_desc` of each product, each followed by ";", in the order the query yields
     * them. Two products give, for example, "Gadget;Widget;" and an empty table gives "".
     */
    String products() {
        InvoiceDatabase db = new InvoiceDatabase(app).open();
        Cursor c = db.queryProducts("", 20, -1);
        String names = "";
        while (c.moveToNext()) {
            names += c.getString(c.getColumnIndexOrThrow("pro_desc")) + ";";
        }
        c.close();
        db.close();
        return names;
    }

    @Test
    public void localBackupKeepsTheNewestAndRestoreBringsBackDataAndSettings() throws Exception {
        // Two stale backups with an old modification time. With `NumberOfBackupToKeep` set to 0
        // below, the test expects a new backup to leave only itself behind.
        for (String old : new String[] {"Jan_01_2020_invoicemaker.db", "Jan_02_2020_invoicemaker.db"}) {
            File f = new File(backups, old);
            f.createNewFile();
            f.setLastModified(1000);
        }
        addProduct("Widget");
        prefs.edit().putString("BUSINESS_NAME", "Old name").putInt("NumberOfBackupToKeep", 0).commit();
        open();
        leave();
        // a later visit stores the changed settings over the first ones
        prefs.edit().putString("BUSINESS_NAME", "Acme").commit();
        open();
        click(R.id.sdBackupBtn);
        String[] kept = backups.list();
        assertEquals(1, kept.length);
        assertTrue(kept[0].endsWith("_invoicemaker.db"));
        // The surviving file carries the current date, so lacking "2020" shows that both seeded
        // files were removed.
        assertFalse(kept[0].contains("2020"));

        // Changes made after the backup, which the restore must undo: the "Gadget" product and the
        // "Changed" name.
        addProduct("Gadget");
        prefs.edit().putString("BUSINESS_NAME", "Changed").commit();
        click(R.id.sdRestoreBtn);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, list.getListView().getCount());
        assertEquals(kept[0], list.getListView().getItemAtPosition(0));
        // The first positive press picks the only listed backup. The second answers the
        // confirmation whose text is checked just below.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Restoring replaces all invoices, clients, products and settings with those of the backup. Continue?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        leave();
        assertEquals("Widget;", products());
        // "Acme" rather than "Old name" shows that the backup holds the settings stored on the
        // second visit.
        assertEquals("Acme", prefs.getString("BUSINESS_NAME", ""));
        // The default of 2 would show if the key were missing, so reading 0 proves the restored
        // settings include this key.
        assertEquals(0, prefs.getInt("NumberOfBackupToKeep", 2));
    }

    @Test
    public void dropboxLinkBackupRestoreAndUnlink() {
        addProduct("Widget");
        prefs.edit().putString("BUSINESS_NAME", "Acme").commit();
        open();
        TextView status = screen.getView().findViewById(R.id.text);
        View dropboxButtons = screen.getView().findViewById(R.id.displayLay);
        assertTrue(status.getText().toString().contains("Tap to link your Dropbox account"));
        assertEquals(View.GONE, dropboxButtons.getVisibility());

        // linking goes away to the sign-in and finishes when the page comes back
        status.performClick();
        // Pausing and resuming stands in for leaving to sign in and coming back. The page finishes
        // linking on resume.
        host.pause().resume();
        assertTrue(status.getText().toString().contains("Linked. Tap to unlink Dropbox"));
        assertEquals(View.VISIBLE, dropboxButtons.getVisibility());

        click(R.id.backupBtn);
        assertEquals("Successfully uploaded", ShadowToast.getTextOfLatestToast());
        String[] uploaded = dropbox.list();
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].endsWith("_invoicemaker.db"));

        addProduct("Gadget");
        prefs.edit().putString("BUSINESS_NAME", "Changed").commit();
        click(R.id.restoreBtn);
        // The restore list offers the file that the backup just put in the Dropbox folder.
        assertEquals(uploaded[0], ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        leave();
        assertEquals("Widget;", products());
        assertEquals("Acme", prefs.getString("BUSINESS_NAME", ""));

        // the stored keys keep the link on the next visit, until unlinked
        open();
        status = screen.getView().findViewById(R.id.text);
        assertTrue(status.getText().toString().contains("Linked"));
        status.performClick();
        assertTrue(status.getText().toString().contains("Tap to link your Dropbox account"));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.displayLay).getVisibility());
        // Unlinking leaves the `acc_prefs` store empty, so the next visit starts unlinked.
        assertTrue(app.getSharedPreferences("acc_prefs", 0).getAll().isEmpty());
    }

    @Test
    public void dropboxRestoreRunsInTheBackgroundAndAFailedOneKeepsTheData() {
        addProduct("Widget");
        open();
        screen.getView().findViewById(R.id.text).performClick();
        host.pause().resume();
        click(R.id.backupBtn);
        addProduct("Gadget");

        // the backup goes away before the restore is confirmed
        File backup = dropbox.listFiles()[0];
        File moved = new File(storage.getRoot(), "moved");
        click(R.id.restoreBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        // The backup file is moved after it was chosen but before the restore is confirmed, so the
        // restore runs against a file that is no longer there.
        backup.renameTo(moved);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Restore failed.  Try again.", ShadowToast.getTextOfLatestToast());
        // The failed restore left both products in place.
        assertEquals("Gadget;Widget;", products());

        moved.renameTo(backup);
        click(R.id.restoreBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        List<Runnable> background = new ArrayList<Runnable>();
        // From here on, background tasks are collected instead of run. The override stays in force
        // for the rest of this test.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        press(DialogInterface.BUTTON_POSITIVE);
        // The restore has been confirmed but its task has not run, so the database still holds
        // both products.
        assertEquals("Gadget;Widget;", products());
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the held task runs and its result is posted back, only the product from the backup
        // remains.
        assertEquals("Widget;", products());
    }

    @Test
    public void aFailedLocalBackupIsToldAndRestoreMakesMissingFolders() throws Exception {
        // a file where the backups folder belongs: no backup can be written there
        backups.delete();
        // With a plain file where the backups folder belongs, nothing can be written inside it.
        backups.createNewFile();
        open();
        click(R.id.sdBackupBtn);
        assertEquals("Backup failed.  Try again.", ShadowToast.getTextOfLatestToast());

        // no Invoice folder at all (the main screen made it, with empty folders in it)
        for (File folder : backups.getParentFile().listFiles()) {
            folder.delete();
        }
        // `File.delete` removes only files and empty folders, so this assertion also checks that
        // every folder removed in the loop above was empty.
        assertTrue(backups.getParentFile().delete());
        click(R.id.sdRestoreBtn);
        // With no Invoice folder, the local restore reports that no backups exist, in a dialog.
        assertEquals("No backup files found",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void nothingToRestoreAndNoCard() {
        open();
        screen.getView().findViewById(R.id.text).performClick();
        host.pause().resume();
        click(R.id.restoreBtn);
        // For Dropbox, an empty folder is reported by a toast, whereas the local restore below
        // uses a dialog.
        assertEquals("No backup files found", ShadowToast.getTextOfLatestToast());

        click(R.id.sdRestoreBtn);
        assertEquals("No backup files found",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With storage unmounted, the local backup stops at once with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.sdBackupBtn);
        assertEquals("Storage is not available", ShadowToast.getTextOfLatestToast());
    }
}
