/*
 * Robolectric tests for MainActivity's navigation drawer, its settings page and what Back does.
 * setUp stores IS_FIRST_TIME false in the "myPref" file and makes AsyncTasks run inline before
 * opening the screen, so the first-run flow is skipped. The static open, drawer and page helpers
 * are public so other tests can drive the same screen. Drawer picks swap fragments in
 * content_frame and start no activity. Only settings rows and Back on the home page start other
 * screens.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import invoice.maker.comptech.R;
import invoice.maker.comptech.backup.BackupRestoreFragment;
import invoice.maker.comptech.backup.CalendarFragment;
import invoice.maker.comptech.backup.ClientListFragment;
import invoice.maker.comptech.backup.HomeFragment;
import invoice.maker.comptech.backup.InvoiceListFragment;
import invoice.maker.comptech.backup.ProductListFragment;
import invoice.maker.comptech.backup.ReportListFragment;
import invoice.maker.comptech.backup.SettingsListFragment;
import invoice.maker.comptech.settings.BusinessInvSettings;
import invoice.maker.comptech.settings.GeneralInvSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity main;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_FIRST_TIME", false).commit();
        main = open();
    }

    // the main screen after the first run and the permissions granted, as the launcher starts it
    public static MainActivity open() {
        // Permissions are granted before the activity is built, so setup runs without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // opens the drawer with the home button and taps its row
    public static void drawer(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.list_slidermenu);
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Builds a fresh row view for the adapter position. performItemClick is then given that
        // position as the item id as well.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
        assertEquals(View.GONE, list.getVisibility());
    }

    public static Fragment page(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    String title() {
        return main.getActionBar().getTitle().toString();
    }

    @Test
    public void eachDrawerRowShowsItsPageAndBackReturnsHome() {
        // Rows 1 and 2 both open InvoiceListFragment. They differ only in the IS_INVOICE argument,
        // 1 for invoices and 0 for estimates.
        Class<?>[] pages = {HomeFragment.class, InvoiceListFragment.class, InvoiceListFragment.class,
                CalendarFragment.class, ReportListFragment.class, ProductListFragment.class, ClientListFragment.class,
                BackupRestoreFragment.class, SettingsListFragment.class};
        String[] titles = {"Home", "Invoices", "Estimates", "Calendar", "Reports", "Products", "Clients",
                "Backup / Restore", "Settings"};
        assertEquals(HomeFragment.class, page(main).getClass());
        assertEquals("Home", title());
        ListView list = main.findViewById(R.id.list_slidermenu);
        assertEquals(9, list.getAdapter().getCount());
        // Starts at 1 because row 0, the home page, is already showing when the screen opens.
        for (int i = 1; i < pages.length; i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            assertEquals(titles[i], row.getText().toString());
            drawer(main, i);
            assertEquals(pages[i], page(main).getClass());
            assertEquals(titles[i], title());
            if (i <= 2) {
                assertEquals(i == 1 ? 1 : 0, page(main).getArguments().getInt("IS_INVOICE"));
            }
            // one page after another: Back still leads to the home page
            drawer(main, i == 1 ? 8 : i - 1);
            // For i = 1 the detour goes to row 8 and back. Otherwise it goes to the row before and
            // back. Back must still land on home, never on the page before.
            drawer(main, i);
            main.onBackPressed();
            idle();
            assertEquals(HomeFragment.class, page(main).getClass());
            assertEquals("Home", title());
        }
        // Picking row 0 from another page must bring home back without pressing Back.
        drawer(main, 5);
        drawer(main, 0);
        assertEquals(HomeFragment.class, page(main).getClass());
        assertEquals("Home", title());
        // Every move above swapped fragments only, so no activity was started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsPageRowsOpenTheirScreens() {
        drawer(main, 8);
        // The children alternate between rows and dividing lines, so the three rows sit at indexes
        // 0, 2 and 4.
        ViewGroup rows = page(main).getView().findViewById(R.id.row);
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // a row, then its dividing line
            rows.getChildAt(2 * i).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop step reads only
            // the screen that row opened.
            opened[i] = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(GeneralInvSettingsActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(opened[0].getBooleanExtra("GEN_SETTING", false));
        assertEquals(BusinessInvSettings.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(GeneralInvSettingsActivity.class.getName(), opened[2].getComponent().getClassName());
        // The default is true, so reading false shows the extra was set to false, not left out.
        assertEquals(false, opened[2].getBooleanExtra("GEN_SETTING", true));
        assertEquals("Invoice Settings", opened[2].getStringExtra("Title"));
    }

    @Test
    public void backOnTheHomePageReachesTheLeavingScreen() {
        // Back on the home page starts BackActivity instead of closing the main screen at once.
        main.onBackPressed();
        idle();
        Intent leaving = shadowOf(main).getNextStartedActivity();
        assertEquals(BackActivity.class.getName(), leaving.getComponent().getClassName());

        // Built from the captured intent, so BackActivity starts as the main screen launched it.
        BackActivity back = Robolectric.buildActivity(BackActivity.class, leaving).setup().get();
        back.findViewById(R.id.rateBtn).performClick();
        Intent rate = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + back.getPackageName()), rate.getData());
        // Opening the store page must leave the leaving screen open. Only the exit button finishes
        // it.
        assertTrue(!back.isFinishing());

        back.findViewById(R.id.exitBtn).performClick();
        assertTrue(back.isFinishing());
    }
}
