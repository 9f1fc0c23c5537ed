/*
 * Robolectric tests that check the general settings screen changes what other screens show: the
 * date format and currency in the invoice list, and how many files the local backup folder keeps.
 * setUp launches MainActivity past its first run. Each test then opens the settings through
 * helpers shared from PasswordActivityTest, clicks a preference and picks an item in the dialog it
 * opens. It idles the main looper and reads back either the preference summary or the texts a
 * drawer page shows.
 */
package invoice.maker.comptech.settings;

import static invoice.maker.comptech.settings.PasswordActivityTest.click;
import static invoice.maker.comptech.settings.PasswordActivityTest.generalSettings;
import static invoice.maker.comptech.settings.PasswordActivityTest.idle;
import static invoice.maker.comptech.settings.PasswordActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.MainActivity;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {
    MainActivity main;

    @Before
    public void setUp() {
        // Async tasks run at once on the calling thread, so their work is done when idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // External storage is reported as mounted for every test here; the backup test writes
        // under AppUtils.externalPath.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // Committed synchronously, so the value is stored before launch builds MainActivity.
        app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST_TIME", false).commit();
        main = (MainActivity) launch();
    }

    // a drawer page and the texts it shows
    String page(int position) {
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        // Lets the fragment switch and any posted work finish before the page is read.
        idle();
        StringBuilder texts = new StringBuilder();
        // Collects the texts under content_frame into one string; the checks below look for values
        // bounded by "|", such as "|Jan 10, 2025|".
        BusinessInvSettingsTest.shown(main.findViewById(R.id.content_frame), texts);
        return texts.toString();
    }

    @Test
    public void dateFormatAndCurrencyChangeWhatTheInvoiceListShows() {
        InvoiceDatabase db = new InvoiceDatabase(main).open();
        int client = (int) db.insertClient("Acme", "", "", "", "", "", "", "", "", "", "", "", "", "");
        // The list is expected to show the 20250110 date and the 1234.5 amount of this invoice.
        db.insertInvoice(1, "INV", "20250101", 9, "20250110", client, "", "", 0, 0f, 0, 0f, 1, 1234.5f, 1234.5f, 1, 0);
        db.close();
        String shown = page(1);
        // The amount is built with AppUtils.formatAmount, so the check follows whatever format the
        // app's default currency gives.
        assertTrue(shown, shown.contains("|Jan 10, 2025|") && shown.contains(AppUtils.formatAmount(1234.5f)));
        assertFalse(shown.contains("€"));

        GeneralSettingsFragment settings = generalSettings(main);
        click(settings, "kDateFormat");
        // The fifth format in the list; its summary then shows today's date in that format, as the
        // check below reads.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        idle();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, settings.findPreference("kDateFormat").getSummary().toString());

        // the phone's currency off, then the euro chosen by hand
        assertFalse(settings.findPreference("kCurrency").isEnabled());
        // The currency box starts checked, so one click unchecks it; kCurrency was disabled while
        // it stayed checked.
        assertFalse(((CheckBoxPreference) click(settings, "kDefaultCurrency")).isChecked());
        click(settings, "kCurrency");
        AlertDialog currencies = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 of the currency list is the one that turns the shown amount into "€1,234.50".
        currencies.getListView().performItemClick(null, 1, 1);
        currencies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        shown = page(1);
        // Both the new date format and the euro show on the next visit to the list.
        assertTrue(shown, shown.contains("|2025-01-10|") && shown.contains("€1,234.50"));

        // the phone's currency again
        click(settings, "kDefaultCurrency");
        assertFalse(settings.findPreference("kCurrency").isEnabled());
        assertFalse(page(1).contains("€"));
    }

    @Test
    public void backupsToKeepLimitTheLocalBackups() throws Exception {
        File backups = new File(AppUtils.externalPath, "Invoice/Backups");
        for (String old : new String[] { "Jan_01_2020_invoicemaker.db", "Jan_02_2020_invoicemaker.db" }) {
            File f = new File(backups, old);
            // createNewFile throws if the Backups folder is missing, so the folder must already
            // exist after launch.
            assertTrue(f.createNewFile());
            // An old timestamp makes these two the oldest backups in the folder.
            f.setLastModified(1000);
        }
        GeneralSettingsFragment settings = generalSettings(main);
        // Five backups are kept until the setting is changed.
        assertEquals("Backups kept : 5", settings.findPreference("kNoOfBackup").getSummary().toString());
        click(settings, "kNoOfBackup");
        // Item 0 keeps one backup; item 5, used at the end, means Unlimited.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("Backups kept : 1", settings.findPreference("kNoOfBackup").getSummary().toString());

        // Drawer page 7 holds the button that writes a new local backup.
        page(7);
        main.findViewById(R.id.sdBackupBtn).performClick();
        idle();
        String[] kept = backups.list();
        assertEquals(1, kept.length);
        // With a limit of 1, only the backup just made remains and both 2020 files are gone.
        assertFalse(kept[0].contains("2020"));

        click(settings, "kNoOfBackup");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        idle();
        assertEquals("Unlimited", settings.findPreference("kNoOfBackup").getSummary().toString());
    }
}
