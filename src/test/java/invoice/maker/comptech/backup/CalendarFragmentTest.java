/*
 * Checks the calendar page, which shows one month in three modes picked by a spinner. Mode 0 shows
 * payments due, totalling unpaid balances by due date. Mode 1 shows payments received by payment
 * date. Mode 2 counts and totals invoices by invoice date. Each test writes invoices and payments
 * into the database for the current month and hosts the page in a plain activity. It then reads
 * the day cells, the month total and the selected day's list by walking the views' texts, and
 * checks the intents that rows start when clicked.
 */
package invoice.maker.comptech.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvoice;
import invoice.maker.comptech.activities.PaidInvInfo;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
    Context app;
    InvoiceDatabase db;
    CalendarFragment page;
    Activity host;

    /**
     * `AsyncTask` work runs inline, and each test gets its own open database handle, which
     * `tearDown` closes.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new InvoiceDatabase(app).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the texts inside a view, in order
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    sb.append(sb.length() > 0 ? " " : "").append(text);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Looks for the cell whose tag equals the key, which is the month string followed by a
     * two-digit day. It returns null when no cell matches, and `tap` would then fail with a
     * NullPointerException.
     */
    View cell(String key) {
        TableLayout table = (TableLayout) page.rootView.findViewById(R.id.calendar_view);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (key.equals(row.getChildAt(j).getTag())) {
                    return row.getChildAt(j);
                }
            }
        }
        return null;
    }

    // the day's list: its rows, and the dividers after them
    View listRow(int i) {
        // Row i is child 2i, so the second row (i = 1) is child 2.
        return page.rowContainer.getChildAt(2 * i);
    }

    String total() {
        return ((TextView) page.rootView.findViewById(R.id.totalTV)).getText().toString();
    }

    void tap(String key) {
        cell(key).performClick();
        idle();
    }

    void mode(int position) {
        page.paymentSpinner.setSelection(position);
        idle();
    }

    /**
     * Formats amounts the same way the page does, so the expected strings hold whatever the number
     * format is.
     */
    static String money(float amount) {
        return AppUtils.formatAmount(amount);
    }

    @Test
    public void theMonthShowsDuesPaymentsAndSalesAndEachDayListsItsRecords() {
        String month = AppUtils.currentYearMonth();
        String d05 = month + "05", d12 = month + "12", d20 = month + "20";
        int acme = (int) db.insertClient("Acme", "", "", "", "", "", "", "", "", "", "", "", "", "");
        int inv1 = (int) db.insertInvoice(1, "INV", d05, 9, d12, acme, "", "", 0, 0f, 0, 0f, 1, 100f, 60f, 1, 0);
        db.insertPayment(inv1, 0, 40f, d05, "deposit");
        db.insertInvoice(2, "INV", d05, 9, d12, -1, "", "", 0, 0f, 0, 0f, 1, 50f, 50f, 1, 0);
        int inv3 = (int) db.insertInvoice(3, "INV", d12, 9, d20, acme, "", "", 0, 0f, 0, 0f, 1, 80f, 0f, 1, 1);
        int paid3 = (int) db.insertPayment(inv3, 1, 80f, d20, "in full");

        page = new CalendarFragment();
        host = ClientListFragmentTest.host(page).get();
        assertEquals(AppUtils.formatYearMonth(app, month), ((TextView) page.rootView.findViewById(R.id.month)).getText().toString());
        assertEquals("Sun", ((TextView) page.rootView.findViewById(R.id.day0)).getText().toString());

        // payments due: unpaid balances by due date
        assertEquals("12 " + money(110f), texts(cell(d12)));
        assertEquals("20", texts(cell(d20)));
        assertEquals("Total: " + money(110f), total());
        tap(d12);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 12);
        // `DAY_OF_WEEK` counts from 1 for Sunday, hence the minus one to index the full weekday
        // names.
        String[] weekdays = app.getResources().getStringArray(R.array.weekFullStr);
        assertEquals(weekdays[day.get(Calendar.DAY_OF_WEEK) - 1] + ", " + AppUtils.formatDate(app, d12, 0),
                ((TextView) page.rootView.findViewById(R.id.currDate)).getText().toString());
        assertEquals("Acme INV1 " + money(60f), texts(listRow(0)));
        // INV2 was saved with client -1, and its row shows "No client".
        assertEquals("No client INV2 " + money(50f), texts(listRow(1)));
        listRow(0).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(AddInvoice.class.getName(), edit.getComponent().getClassName());
        assertEquals(true, edit.getBooleanExtra("IS_UPDATE", false));
        assertEquals(inv1, edit.getIntExtra("INVOICE_ID", -1));
        assertEquals(1, edit.getIntExtra("INVOICE_NO", -1));
        assertEquals("Acme", edit.getStringExtra("INVOICE_CLIENT_NAME"));
        assertEquals(60f, edit.getFloatExtra("INVOICE_BALANCE", -1f), 0f);
        assertEquals(1, edit.getIntExtra("IS_INVOICE", -1));

        // payments received, by payment date
        mode(1);
        assertEquals("5 " + money(40f), texts(cell(d05)));
        assertEquals("20 " + money(80f), texts(cell(d20)));
        assertEquals("Total: " + money(120f), total());
        tap(d20);
        // A payment recorded as full (the 1 passed for `inv3`) adds a "Paid" label to its row.
        assertEquals("Acme INV3 in full " + money(80f) + " Paid", texts(listRow(0)));
        listRow(0).performClick();
        Intent payment = shadowOf(host).getNextStartedActivity();
        assertEquals(PaidInvInfo.class.getName(), payment.getComponent().getClassName());
        assertEquals(inv3, payment.getIntExtra("INVOICE_ID", -1));
        assertEquals(paid3, payment.getIntExtra("PAID_ID", -1));
        assertEquals(1, payment.getIntExtra("PAID_IS_FULLY", -1));
        assertEquals(d20, payment.getStringExtra("PAID_DATE"));
        assertEquals(80f, payment.getFloatExtra("INVOICE_PAID_BALANCE", -1f), 0f);
        tap(d05);
        assertEquals("Acme INV1 deposit " + money(40f), texts(listRow(0)));
        listRow(0).performClick();
        payment = shadowOf(host).getNextStartedActivity();
        // The deposit row starts PaidInvInfo without a `PAID_ID` extra. It passes 60 as
        // `INVOICE_PAID_BALANCE`, while the full payment above passed 80.
        assertFalse(payment.hasExtra("PAID_ID"));
        assertEquals(60f, payment.getFloatExtra("INVOICE_PAID_BALANCE", -1f), 0f);

        // invoices and sales: count and total by invoice date
        mode(2);
        // In mode 2 the 5th has INV1 and INV2, which is 2 invoices worth 100 + 50 = 150. The 12th
        // has INV3 for 80, so the month reads (3) invoices and 230.
        assertEquals("5 2 " + money(150f), texts(cell(d05)));
        assertEquals("12 1 " + money(80f), texts(cell(d12)));
        assertEquals("Total: (3) " + money(230f), total());
        tap(d12);
        assertEquals("Acme INV3 " + money(80f), texts(listRow(0)));
        listRow(0).performClick();
        assertEquals(inv3, shadowOf(host).getNextStartedActivity().getIntExtra("INVOICE_ID", -1));

        page.rootView.findViewById(R.id.nextBtn).performClick();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        // `Calendar.MONTH` counts from 0, hence the +1 before padding it to two digits to build
        // the expected month label.
        assertEquals(AppUtils.formatYearMonth(app, next.get(Calendar.YEAR) + AppUtils.twoDigits(next.get(Calendar.MONTH) + 1)),
                ((TextView) page.rootView.findViewById(R.id.month)).getText().toString());
        // The next month has no records, so it shows a count of 0 and a zero total. Going back
        // restores the figures for this month.
        assertEquals("Total: (0) " + money(0f), total());
        page.rootView.findViewById(R.id.prevBtn).performClick();
        assertEquals("Total: (3) " + money(230f), total());
    }

    @Test
    public void theDayListShowsTheLatestDayAndFollowsTheMode() {
        String month = AppUtils.currentYearMonth();
        String d05 = month + "05", d12 = month + "12";
        int inv1 = (int) db.insertInvoice(1, "INV", d05, 9, d12, -1, "", "", 0, 0f, 0, 0f, 1, 100f, 60f, 1, 0);
        db.insertPayment(inv1, 0, 40f, d05, "deposit");
        db.insertInvoice(2, "INV", d05, 9, d05, -1, "", "", 0, 0f, 0, 0f, 1, 50f, 50f, 1, 0);
        page = new CalendarFragment();
        // Only mode 0 applies here. INV2 is due on the 5th with a balance of 50, and INV1 on the
        // 12th with 60.
        ClientListFragmentTest.host(page);
        // two quick taps: the first day's load is still waiting when the second starts
        List<Runnable> waiting = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        tap(d12);
        tap(d05);
        // The held tasks run in tap order, but only the list for the last tap, the 5th, is left.
        // Its single row plus divider makes the two children checked below.
        waiting.forEach(Runnable::run);
        idle();
        assertEquals("No client INV2 " + money(50f), texts(listRow(0)));
        assertEquals(2, page.rowContainer.getChildCount());

        // a new mode lists the selected day again
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mode(1);
        // Switching to payments received lists the 5th again, now showing INV1's deposit.
        assertEquals("No client INV1 deposit " + money(40f), texts(listRow(0)));
    }
}
