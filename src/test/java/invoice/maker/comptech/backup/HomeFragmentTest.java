/*
 * Robolectric tests of the main screen's home pager, driven through a real MainActivity over a
 * seeded InvoiceDatabase. setUp makes AsyncTask work run inline and clears the first-run flag, and
 * someInvoices writes a fixed set of invoices before the activity is opened, so every page reads
 * them on its first load. Pages are changed by synthetic swipes or the drawer. Each check reads
 * the pager's texts, the checked radio that tracks the page, or the bars the month chart draws
 * onto a bitmap-backed canvas. Every step that posts work is followed by idle() so the main looper
 * has drained before assertions read the views.
 */
package invoice.maker.comptech.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvClient;
import invoice.maker.comptech.activities.AddInvProduct;
import invoice.maker.comptech.activities.AddInvoice;
import invoice.maker.comptech.activities.DataActivity;
import invoice.maker.comptech.activities.MainActivity;
import invoice.maker.comptech.activities.MainActivityTest;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    Context app;
    MainActivity main;
    /**
     * Pinned to the 10th before stepping back, so it lands in the month two before the current
     * one; the chart test expects that month at bar index 9 of 12.
     */
    Calendar twoMonthsAgo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs every AsyncTask's background work on the calling thread at once, so loads finish
        // within the looper idling that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // commit() writes synchronously, so the flag is stored before MainActivityTest.open starts
        // the activity.
        app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST_TIME", false).commit();
        twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.set(Calendar.DAY_OF_MONTH, 10);
        twoMonthsAgo.add(Calendar.MONTH, -2);
    }

    // Acme owes 300 of this month's invoice and has paid another of 50; Bolt owes 40 of 100 from two
    // months ago; an estimate counts nowhere
    void someInvoices() {
        InvoiceDatabase db = new InvoiceDatabase(app).open();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
        String earlier = new SimpleDateFormat("yyyyMMdd", Locale.US).format(twoMonthsAgo.getTime());
        int acme = (int) db.insertClient("Acme", "", "", "", "", "", "", "", "", "", "", "", "", "");
        int bolt = (int) db.insertClient("Bolt", "", "", "", "", "", "", "", "", "", "", "", "", "");
        // The trailing arguments, in the order InvoiceListFragmentTest's helper names them, are
        // total, balance, invoice flag (1 invoice, 0 estimate) and paid flag; this one's items add
        // up to 300, as 2 × 100 plus 1 × 100.
        int inv = (int) db.insertInvoice(1, "INV", today, 0, today, acme, "", "", 0, 0f, 0, 0f, 1, 300f, 300f, 1, 0);
        db.insertItem(inv, "Widget", 100f, 0, "", 2f, 0f, 0f);
        db.insertItem(inv, "Gadget", 100f, 0, "", 1f, 0f, 0f);
        // Fully paid, with total 50, balance 0 and paid flag 1, so it counts in sales and the top
        // lists but not in the outstanding or owing figures.
        inv = (int) db.insertInvoice(2, "INV", today, 0, today, acme, "", "", 0, 0f, 0, 0f, 1, 50f, 0f, 1, 1);
        db.insertItem(inv, "Widget", 50f, 0, "", 1f, 0f, 0f);
        inv = (int) db.insertInvoice(3, "INV", earlier, 0, earlier, bolt, "", "", 0, 0f, 0, 0f, 1, 100f, 40f, 1, 0);
        db.insertItem(inv, "Gadget", 25f, 0, "", 4f, 0f, 0f);
        // Estimate flag 0, so its 999 must show in no figure below, where any leak would stand
        // out.
        inv = (int) db.insertInvoice(1, "EST", today, 0, today, bolt, "", "", 0, 0f, 0, 0f, 1, 999f, 999f, 0, 0);
        db.insertItem(inv, "Gadget", 999f, 0, "", 1f, 0f, 0f);
        db.close();
    }

    static void idle() {
        // With the paused looper, posted UI work only runs when the test idles the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View pager() {
        return main.findViewById(R.id.viewPager);
    }

    String shown() {
        return CalendarFragmentTest.texts(pager());
    }

    int checkedPage() {
        RadioGroup radios = main.findViewById(R.id.radiogroup);
        // The checked radio button's position among the group's children is the index of the page
        // the indicator marks.
        return radios.indexOfChild(radios.findViewById(radios.getCheckedRadioButtonId()));
    }

    // a finger drawn across the pager, to the left (next page) or to the right
    void swipe(boolean toNext) {
        long t = SystemClock.uptimeMillis();
        // All four events share down time t and sit 10 ms apart, with a midpoint move between
        // start and end, so the motion is a 280-pixel drag rather than a tap.
        float from = toNext ? 300 : 20;
        float to = toNext ? 20 : 300;
        View pager = pager();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, 100, 0));
        // Idling afterwards lets the work the gesture posts finish before callers read checkedPage
        // or shown.
        idle();
    }

    static GraphicalView chart(View view) {
        // Depth-first search returning the first GraphicalView found; non-group views fail the
        // loop condition at once, and null means no chart in that subtree.
        if (view instanceof GraphicalView) {
            return (GraphicalView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GraphicalView chart = chart(((ViewGroup) view).getChildAt(i));
            if (chart != null) {
                return chart;
            }
        }
        return null;
    }

    @Test
    public void outstandingFiguresOfUnpaidInvoices() {
        someInvoices();
        main = MainActivityTest.open();
        // Page 0 is the outstanding summary. The unpaid invoices total 300 and 100, so the total
        // is 400, the average 400 / 2 = 200 and the largest 300. Bolt's 100 counts in full though
        // only 40 is owed, and the paid invoice and the estimate are left out.
        assertEquals(0, checkedPage());
        // count, total and largest are taken over the unpaid invoices' totals
        assertEquals("2 Invoices\nOutstanding Total\n$400.00 Average\n$200.00 Largest\n$300.00", shown());
        // again after another page and Back
        MainActivityTest.drawer(main, 1);
        // Back from the drawer page must land on page 0 again and rebuild the same figures.
        main.onBackPressed();
        idle();
        assertEquals(0, checkedPage());
        assertEquals("2 Invoices\nOutstanding Total\n$400.00 Average\n$200.00 Largest\n$300.00", shown());
    }

    @Test
    public void swipesShowTheMonthChartAndTheTopLists() {
        someInvoices();
        main = MainActivityTest.open();
        swipe(true);
        assertEquals(1, checkedPage());
        String[] months = app.getResources().getStringArray(R.array.monthStr);
        Calendar first = Calendar.getInstance();
        // Eleven months back plus the current one gives the twelve-month span the page titles
        // show.
        first.add(Calendar.MONTH, -11);
        // the last twelve months
        String range = months[first.get(Calendar.MONTH)] + " " + first.get(Calendar.YEAR) + " - "
                + months[Calendar.getInstance().get(Calendar.MONTH)] + " " + Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("Monthly sales\n" + range, shown());

        // the chart's twelve bars, oldest month first, read back from their drawn heights
        GraphicalView chart = chart(pager());
        // The chart is given an explicit 1200 × 600 layout so its bars get real pixel sizes when
        // drawn into the bitmap canvas.
        chart.layout(0, 0, 1200, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // One rectangle per month, in drawing order, which is oldest month first.
        assertEquals(12, drawn.getRectPaintHistoryCount());
        double[] values = new double[12];
        String[] labels = new String[12];
        for (int i = 0; i < 12; i++) {
            ShadowCanvas.RectPaintHistoryEvent bar = drawn.getDrawnRect(i);
            // the y range runs from 0 to 100 above the largest month
            values[i] = Math.round((bar.bottom - bar.top) / bar.bottom * 450);
            labels[i] = drawn.getDrawnTextEvent(i).text;
        }
        // Index 9 is two months ago, Bolt's 100; index 11 is this month, Acme's 300 plus 50 = 350;
        // the estimate's 999 is absent.
        assertArrayEquals(new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 350}, values, 0);
        assertEquals(months[twoMonthsAgo.get(Calendar.MONTH)], labels[9]);
        assertEquals(months[Calendar.getInstance().get(Calendar.MONTH)], labels[11]);

        swipe(true);
        assertEquals(2, checkedPage());
        // Owing is by balance, largest first: Acme 300 (its paid invoice owes 0) and Bolt 40.
        assertEquals("Top owing customers Acme $300.00 owed Bolt $40.00 owed", shown());
        swipe(true);
        assertEquals(3, checkedPage());
        // Customers are ranked by invoice totals in the range: Acme 300 + 50 = 350, Bolt 100.
        assertEquals("Top customers\n" + range + " Acme $350.00 Bolt $100.00", shown());
        swipe(true);
        assertEquals(4, checkedPage());
        // Products are ranked by item amounts: Widget 2 × 100 + 50 = 250, Gadget 100 + 4 × 25 =
        // 200; the estimate's Gadget line is excluded.
        assertEquals("Top products\n" + range + " Widget $250.00 Gadget $200.00", shown());
        // no page beyond the last; back to the right goes to the previous one
        swipe(true);
        assertEquals(4, checkedPage());
        swipe(false);
        assertEquals(3, checkedPage());
        assertTrue(shown().startsWith("Top customers"));
    }

    @Test
    public void withoutInvoicesThePagesShowNothingOwed() {
        main = MainActivityTest.open();
        // With no rows every figure is zero, and the count is worded in the singular.
        assertEquals("0 Invoice\nOutstanding Total\n$0.00 Average\n$0.00 Largest\n$0.00", shown());
        // Two swipes reach page 2, the owing list, which shows its empty-state text.
        swipe(true);
        swipe(true);
        assertEquals("Top owing customers No records", shown());
    }

    @Test
    public void dataEntryStartsTheEditors() {
        main = MainActivityTest.open();
        main.findViewById(R.id.enter_data).performClick();
        // The click only records a started intent; DataActivity is built from it next so its own
        // buttons can be clicked.
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), entry.getComponent().getClassName());

        DataActivity data = Robolectric.buildActivity(DataActivity.class, entry).setup().get();
        int[] buttons = {R.id.newInvoiceBtn, R.id.newEstimateBtn, R.id.newClientBtn, R.id.newProductBtn};
        // Paired by index with buttons; the invoice and estimate buttons both open AddInvoice.
        Class<?>[] editors = {AddInvoice.class, AddInvoice.class, AddInvClient.class, AddInvProduct.class};
        for (int i = 0; i < buttons.length; i++) {
            data.findViewById(buttons[i]).performClick();
            Intent editor = shadowOf(data).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            // The two AddInvoice starts differ only by IS_INVOICE, 1 for invoices and 0 for
            // estimates; the client and product editors get no extras at all.
            if (i < 2) {
                assertEquals(i == 0 ? 1 : 0, editor.getIntExtra("IS_INVOICE", -1));
            } else {
                assertEquals(null, editor.getExtras());
            }
        }
    }
}
