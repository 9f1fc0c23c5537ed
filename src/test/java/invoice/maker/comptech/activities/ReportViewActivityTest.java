/*
 * Runs ReportViewActivity for all ten report types against a fixed set of invoices, payments and
 * items written straight into InvoiceDatabase. Each report loads in an async task and is loaded as
 * HTML into a WebView; rows() parses that table back into pipe-joined strings for comparison. The
 * cancelBtn menu item switches between the table and a chart built from the activity's labels and
 * values, and saveBtn writes the HTML file and emails it. Other tests replace the executor or the
 * database before the activity starts to check cursor closing and that a stale load is dropped,
 * then cover aging buckets and the year and date-range controls.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportViewActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    InvoiceDatabase db;
    /**
     * Taken once when the test instance is created; every fixture date is built from it, so the
     * expected rows follow the current year.
     */
    int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() {
        AppUtils.externalPath = storage.getRoot().getPath();
        // The email test's report file is written into this folder.
        new File(storage.getRoot(), "Invoice/reports_html").mkdirs();
        // the reports load on the calling thread, their results then wait on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new InvoiceDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Dates are built in the yyyyMMdd form the fixtures store them in; a negative count gives a
     * future date, as in daysAgo(-5).
     */
    static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
    }

    /**
     * Only the number, date, due date, client, total, balance, invoice-or-estimate flag (1 or 0)
     * and paid flag vary; a client of -1 stands for an invoice without a client.
     */
    int invoice(int no, String date, String due, int client, float total, float balance, int isInvoice, int paid) {
        return (int) db.insertInvoice(no, "INV", date, 9, due, client, "", "", 0, 0, 0, 0, 1, total, balance,
                isInvoice, paid);
    }

    int client(String name) {
        return (int) db.insertClient(name, "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /** Two invoices and a payment this year, a paid invoice last year, an estimate. */
    void sales() {
        // Invoice 1 (100, 60 paid on Jan 20, 40 owed, 45 days overdue) and invoice 2 (200 owed,
        // due in 5 days) fall this year, invoice 3 (50, fully paid) falls last year, and 4 is an
        // estimate. The 999 estimate never shows up in any total.
        int ann = client("Ann");
        int bob = client("Bob");
        int first = invoice(1, year + "0115", daysAgo(45), ann, 100, 40, 1, 0);
        db.insertItem(first, "Desk", 50, 1, "", 2, 0, 0);
        db.insertPayment(first, 0, 60, year + "0120", "cash");
        int second = invoice(2, year + "0510", daysAgo(-5), bob, 200, 200, 1, 0);
        db.insertItem(second, "Chair", 50, 1, "", 4, 0, 0);
        int old = invoice(3, (year - 1) + "1201", (year - 1) + "1201", ann, 50, 0, 1, 1);
        db.insertPayment(old, 1, 50, (year - 1) + "1210", "");
        invoice(4, year + "0201", year + "0201", ann, 999, 999, 0, 0);
    }

    // the COLUMN_STRING that ReportListFragment puts for each report
    static final String[] COLUMNS = TableHtmlTest.COLUMNS;

    /**
     * An unstarted controller is returned, so a test can replace fields on the activity before
     * setup().
     */
    static ActivityController<ReportViewActivity> report(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportViewActivity.class)
                .putExtra("COLUMN_STRING", COLUMNS[type]).putExtra("SELECTED_REPORT", type);
        return Robolectric.buildActivity(ReportViewActivity.class, intent);
    }

    static ReportViewActivity open(ActivityController<ReportViewActivity> report) {
        ReportViewActivity activity = report.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    ReportViewActivity open(int type) {
        return open(report(type));
    }

    /**
     * The table is read from the last loadDataWithBaseURL call on the activity's WebView.
     */
    static String html(ReportViewActivity activity) {
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
    }

    /** The cells of each table row, joined with "|". */
    static List<String> rows(String html) {
        List<String> rows = new ArrayList<String>();
        // parts[0] holds the text before the first row and parts[1] the header of th cells, so
        // data rows start at index 2; a row with no right-aligned td would make substring(1)
        // throw.
        String[] parts = html.split("<tr");
        for (int i = 2; i < parts.length; i++) {
            Matcher m = Pattern.compile("<td align='right'>(.*?)</td>").matcher(parts[i]);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                sb.append("|").append(m.group(1));
            }
            rows.add(sb.substring(1));
        }
        return rows;
    }

    @Test
    public void eachReportTabulatesTheDataWithATotalRowAndChartsIt() {
        sales();
        String y = "" + year, last = "" + (year - 1);
        // per report: first row, total row, then for a chart its first label and the values' sum
        String[][] expected = {
                { last + "|$50.00|$50.00|$0.00|1", "|$350.00|$110.00|$240.00|3", last, "350" },
                { "Q1|" + y + "|$100.00|$60.00|$40.00|1", "||$300.00|$60.00|$240.00|2" },
                { "January|" + y + "|$100.00|$60.00|$40.00|1", "||$300.00|$60.00|$240.00|2", "January", "300" },
                { "Bob|$200.00|$0.00|$200.00|1", "|$300.00|$60.00|$240.00|2", "Bob", "300" },
                { "Ann|$40.00|$0.00|$0.00|$40.00|$0.00|$0.00", "|$240.00|$200.00|$0.00|$40.00|$0.00|$0.00",
                        "Ann", "240" },
                { "Jan 15, " + y + "|1|Ann|$100.00|$60.00|$40.00", "|||$300.00|$60.00|$240.00" },
                { "January|" + y + "|$60.00|1", "||$60.00|1", "January", "60" },
                { "Ann|$60.00|1", "|$60.00|1", "Ann", "60" },
                { "Jan 20, " + y + "|Jan 15, " + y + "|1|Ann|$60.00|cash", "||||$60.00|" },
                { "Chair|$200.00|4|$50.00|1", "|$300.00|6|$50.00|2", "Chair", "300" } };
        for (int type = 0; type < 10; type++) {
            ReportViewActivity activity = open(type);
            List<String> rows = rows(html(activity));
            assertEquals("report " + type, expected[type][0], rows.get(0));
            assertEquals("report " + type, expected[type][1], rows.get(rows.size() - 1));

            // Only reports with a chart show the chart toggle item, so its visibility must match
            // whether a label and sum are expected.
            boolean charted = expected[type].length > 2;
            assertEquals("report " + type, charted,
                    shadowOf(activity).getOptionsMenu().findItem(R.id.cancelBtn).isVisible());
            if (charted) {
                // The first toggle hides the WebView and puts a GraphicalView into graphLayout.
                shadowOf(activity).clickMenuItem(R.id.cancelBtn);
                assertEquals(View.GONE, activity.webView.getVisibility());
                assertEquals(View.VISIBLE, activity.graphLayout.getVisibility());
                assertTrue(activity.graphLayout.getChildAt(0) instanceof GraphicalView);
                assertEquals(expected[type][2], activity.labels[0]);
                double sum = 0;
                for (double value : activity.values) {
                    sum += value;
                }
                assertEquals(Double.parseDouble(expected[type][3]), sum, 0.001);
                // the doughnut reports list each slice beside it
                boolean bars = type == 0 || type == 2 || type == 6;
                // Bar charts get no legend; the other charts add one legend view for each label.
                assertEquals(bars ? 0 : activity.labels.length, activity.legendLayout.getChildCount());
                // Toggling again brings the table back.
                shadowOf(activity).clickMenuItem(R.id.cancelBtn);
                assertEquals(View.VISIBLE, activity.webView.getVisibility());
            }
        }
    }

    @Test
    public void emailActionWritesTheReportAndSendsItsFile() throws Exception {
        sales();
        ReportViewActivity activity = open(3);
        shadowOf(activity).clickMenuItem(R.id.saveBtn);
        shadowOf(Looper.getMainLooper()).idle();

        File file = new File(storage.getRoot(), "Invoice/reports_html/" + activity.fileName);
        // The saved file holds exactly the HTML the WebView shows, and its name is also the
        // subject of the email.
        assertEquals(html(activity), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // a send-to intent carries no attachment; its mailto selector keeps the choice to email apps
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        assertEquals("text/html", mail.getType());
        assertEquals(activity.fileName, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // a report that cannot be written is not sent
        file.delete();
        // The file goes first, because File.delete does not remove a folder that still has
        // entries; with the folder gone the next write fails.
        file.getParentFile().delete();
        shadowOf(activity).clickMenuItem(R.id.saveBtn);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Error in writing file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yearlyQuarterlyAndMonthlyLoadsCloseEachCursor() {
        sales();
        final List<Cursor> cursors = new ArrayList<Cursor>();
        for (int type = 0; type < 3; type++) {
            ActivityController<ReportViewActivity> report = report(type);
            // The replacement is installed before setup(), so every queryInvoiceSummaryRange
            // cursor the loads open is recorded and can be checked for closing afterwards.
            report.get().database = new InvoiceDatabase(RuntimeEnvironment.getApplication()) {
                @Override
                public Cursor queryInvoiceSummaryRange(String from, String to) {
                    Cursor cursor = super.queryInvoiceSummaryRange(from, to);
                    cursors.add(cursor);
                    return cursor;
                }
            };
            open(report);
        }
        // three years (the last one empty), four quarters, twelve months
        assertEquals(3 + 4 + 12, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aNewerLoadCancelsTheOneStillRunning() {
        sales();
        List<Runnable> loads = new ArrayList<Runnable>();
        // Queued instead of run, the loads do not start until the loop below, so this year's
        // monthly load is still pending when the year changes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ReportViewActivity activity = open(2);
        // the user dismisses the loading dialog and goes back a year while this year still loads
        activity.findViewById(R.id.prevBtn).performClick();
        // The loads run in the order they were queued, so this year's result arrives before last
        // year's.
        for (Runnable load : loads) {
            load.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = rows(html(activity));
        // Only last year's months are shown: twelve month rows plus a total with its 50 sale,
        // which means the earlier load's result was discarded.
        assertEquals(13, rows.size());
        assertEquals("||$50.00|$50.00|$0.00|1", rows.get(12));
    }

    @Test
    public void theChartShowsTheLatestLoadOnce() {
        sales();
        ReportViewActivity activity = open(3);
        for (int toggle = 0; toggle < 3; toggle++) {
            shadowOf(activity).clickMenuItem(R.id.cancelBtn);
        }
        // An odd number of toggles leaves the chart showing, and redrawing it keeps exactly one
        // chart view in graphLayout.
        assertEquals(1, activity.graphLayout.getChildCount());
        // a range with no sales has nothing to chart
        activity.startDate = "19000101";
        activity.endDate = "19001231";
        activity.findViewById(R.id.showBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.graphLayout.getChildCount());
        assertEquals(0, activity.legendLayout.getChildCount());
    }

    @Test
    public void aFailedLoadShowsItsError() {
        // An invoice with an empty due date makes the aging load fail, and the exception text
        // appears in the page instead of a table.
        invoice(1, year + "0101", "", client("Ann"), 100, 100, 1, 0);
        assertTrue(html(open(4)).contains("Exception"));
    }

    @Test
    public void agingSortsEachClientsBalancesByDaysPastDue() {
        int ann = client("Ann");
        int bob = client("Bob");
        int[] days = { 0, 15, 45, 75, 120 };
        for (int i = 0; i < days.length; i++) {
            // Ann's five invoices fall due 0, 15, 45, 75 and 120 days ago and owe 1, 2, 4, 8 and
            // 16, so each bucket's sum shows which invoices went into it.
            invoice(i + 1, daysAgo(days[i] + 30), daysAgo(days[i]), ann, 100, 1 << i, 1, 0);
        }
        invoice(6, daysAgo(40), daysAgo(10), bob, 100, 32, 1, 0);
        // Invoice 7 has no client and falls in 91+; invoice 8 is paid and owes nothing, so Bob's
        // only balance is invoice 6's 32, 10 days overdue.
        invoice(7, daysAgo(230), daysAgo(200), -1, 100, 64, 1, 0);
        invoice(8, daysAgo(230), daysAgo(200), bob, 100, 0, 1, 1);

        List<String> rows = rows(html(open(4)));
        assertEquals("No client|$64.00|$0.00|$0.00|$0.00|$0.00|$64.00", rows.get(0));
        assertEquals("Ann|$31.00|$1.00|$2.00|$4.00|$8.00|$16.00", rows.get(1));
        assertEquals("Bob|$32.00|$0.00|$32.00|$0.00|$0.00|$0.00", rows.get(2));
        // Totals: 64 + 31 + 32 = 127 overall, 2 + 32 = 34 in 1-30, and 16 + 64 = 80 in 91+.
        assertEquals("|$127.00|$1.00|$34.00|$4.00|$8.00|$80.00", rows.get(3));
    }

    @Test
    public void theYearButtonsAndTheDateRangeChooseTheRows() {
        sales();
        ReportViewActivity activity = open(2);
        // The monthly report shows the year bar, and prevBtn loads the year before.
        assertEquals(View.VISIBLE, activity.yearLayout.getVisibility());
        activity.findViewById(R.id.prevBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("" + (year - 1), activity.yearText.getText().toString());
        List<String> rows = rows(html(activity));
        assertEquals("December|" + (year - 1) + "|$50.00|$50.00|$0.00|1", rows.get(11));
        assertEquals("||$50.00|$50.00|$0.00|1", rows.get(12));

        activity = open(5);
        // The invoice details report shows the date range instead.
        assertEquals(View.VISIBLE, activity.timeLayout.getVisibility());
        activity.startDateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, Calendar.MAY, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May 01, " + year, activity.startDateButton.getText().toString());
        activity.findViewById(R.id.showBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows = rows(html(activity));
        // From May 1 onward only invoice 2 (May 10) qualifies, so the table holds its row and the
        // total.
        assertEquals(2, rows.size());
        assertEquals("May 10, " + year + "|2|Bob|$200.00|$0.00|$200.00", rows.get(0));
    }
}
