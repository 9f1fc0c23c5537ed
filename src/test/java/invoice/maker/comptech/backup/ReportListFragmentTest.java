/*
 * Checks each entry of the report list: clicking it must start ReportViewActivity with the
 * report's index and a comma-separated column list of known length. The last one opened, report 0,
 * must then show its label as the report screen's title.
 */
package invoice.maker.comptech.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import invoice.maker.comptech.activities.ReportViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ReportListFragmentTest {

    @Test
    public void eachReportOpensTheReportScreenWithItsColumns() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReportListFragment page = new ReportListFragment();
        Activity host = ClientListFragmentTest.host(page).get();
        // a row and a divider per report
        assertEquals(20, page.container.getChildCount());
        int[] columns = { 5, 6, 6, 5, 7, 6, 4, 3, 6, 5 };
        Intent opened = null;
        // Walking from 9 down to 0 leaves report 0's intent in opened; report rows sit at the even
        // indexes 2 * i.
        for (int i = 9; i >= 0; i--) {
            page.container.getChildAt(2 * i).performClick();
            opened = shadowOf(host).getNextStartedActivity();
            assertEquals(ReportViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(i, opened.getIntExtra("SELECTED_REPORT", -1));
            assertEquals(columns[i], opened.getStringExtra("COLUMN_STRING").split(",").length);
        }
        assertEquals("Year,Sales,Paid,owed,#", opened.getStringExtra("COLUMN_STRING"));

        // The screen is built from that intent, and its action bar title must match the row's
        // label.
        ReportViewActivity report = Robolectric.buildActivity(ReportViewActivity.class, opened).setup().get();
        assertEquals("Sales by year", ((TextView) page.container.getChildAt(0)).getText().toString());
        assertEquals("Sales by year", report.getActionBar().getTitle());
    }
}
