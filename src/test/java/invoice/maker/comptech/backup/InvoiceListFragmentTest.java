/*
 * Robolectric tests of the invoice and estimate list page, hosted through
 * ClientListFragmentTest.host, with IS_INVOICE choosing which of the two it lists. Each test
 * writes rows straight into InvoiceDatabase, which is opened in setUp and closed in tearDown, then
 * opens the page and reads it back. rows() walks the grouped layout for tagged row views,
 * headers() and bottom() collect the group and footer totals, and options() then choose() drive a
 * row's option dialog. Changes the page makes are checked through the database with column() and
 * count(), and through the intents the host records. AppUtils.prefs is assigned in setUp because
 * the page's spinner choices and the invoice counter are read from it.
 */
package invoice.maker.comptech.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvoice;
import invoice.maker.comptech.dataholder.InvoiceRecord;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InvoiceListFragmentTest {
    Context app;
    InvoiceDatabase db;
    InvoiceListFragment page;
    Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static field, so it must point at the app's preferences before any page opens; the
        // assertions read the same object.
        AppUtils.prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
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

    int invoice(int no, int client, String date, String due, float total, float balance, int paid, int isInvoice) {
        String prefix = app.getString(isInvoice == 1 ? R.string.invoice_no : R.string.estimate_no);
        // The new row id is narrowed to int, which is how the page's intents and column() compare
        // it.
        return (int) db.insertInvoice(no, prefix, date, 9, due, client, "", "", 0, 0f, 0, 0f, 1, total, balance,
                isInvoice, paid);
    }

    int client(String name) {
        return (int) db.insertClient(name, "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    // MainActivity's invoices (1) or estimates (0) page
    void open(int isInvoice) {
        page = new InvoiceListFragment();
        Bundle args = new Bundle();
        args.putInt("IS_INVOICE", isInvoice);
        page.setArguments(args);
        // The host activity is kept so tests can click its menu items and collect the intents it
        // starts.
        host = ClientListFragmentTest.host(page).get();
    }

    List<View> rows() {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < page.rowLayout.getChildCount(); i++) {
            View group = page.rowLayout.getChildAt(i);
            // Children of rowLayout are either headers, found by their header_title, or group
            // containers; only tagged children of a container count as invoice rows, in layout
            // order.
            if (group.findViewById(R.id.header_title) == null && group instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) group).getChildCount(); j++) {
                    if (((ViewGroup) group).getChildAt(j).getTag() != null) {
                        rows.add(((ViewGroup) group).getChildAt(j));
                    }
                }
            }
        }
        return rows;
    }

    // each group header's title and total, and its balance when shown
    List<String> headers() {
        List<String> headers = new ArrayList<String>();
        for (int i = 0; i < page.rowLayout.getChildCount(); i++) {
            View header = page.rowLayout.getChildAt(i);
            if (header.findViewById(R.id.header_title) != null) {
                String text = text(header, R.id.header_title) + " | " + text(header, R.id.header_total);
                // Estimate headers hide their balance, so their strings end after the total.
                if (header.findViewById(R.id.header_bal).getVisibility() == View.VISIBLE) {
                    text += " | " + text(header, R.id.header_bal);
                }
                headers.add(text);
            }
        }
        return headers;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    String bottom() {
        View root = page.rootView;
        // The footer's three labels, then its total, and its balance only while visible; estimates
        // hide it.
        return text(root, R.id.tv1) + " " + text(root, R.id.tv2) + " " + text(root, R.id.tv3) + " | "
                + text(root, R.id.totalTV)
                + (root.findViewById(R.id.balanceTV).getVisibility() == View.VISIBLE ? " | " + text(root, R.id.balanceTV) : "");
    }

    /**
     * Expected strings use the app's own formatters so they match whatever currency and date
     * format it applies.
     */
    static String money(float amount) {
        return AppUtils.formatAmount(amount);
    }

    String day(String key) {
        return AppUtils.formatDate(app, key, 0);
    }

    // the row's options dialog: its labels, then the chosen one
    String[] options(View row) {
        // Opens the dialog and leaves it showing, so choose() must follow while it is still the
        // latest dialog.
        row.findViewById(R.id.moreOption).performClick();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = items[i].toString();
        }
        return labels;
    }

    void choose(int option) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // Idling runs the refresh the chosen action starts before the test reads rows or the
        // database.
        idle();
    }

    int column(int invId, String name) {
        // Scans every invoice row for the given id and keeps the last match; -1 means no such row,
        // which the delete check relies on.
        Cursor c = db.queryInvoices(null, 0, 1, false);
        int value = -1;
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndexOrThrow("inv_id")) == invId) {
                value = c.getInt(c.getColumnIndexOrThrow(name));
            }
        }
        c.close();
        return value;
    }

    int count(Cursor c) {
        int n = c.getCount();
        // Closes the cursor once counted so no query is left open when tearDown closes the
        // database.
        c.close();
        return n;
    }

    @Test
    public void invoicesAreFilteredByTypeGroupedAndTotalled() {
        int acme = client("Acme");
        int bolt = client("Bolt");
        invoice(1, acme, "20250101", "20250110", 100f, 100f, 0, 1);
        invoice(2, bolt, "20250102", "20250110", 50f, 20f, 0, 1);
        invoice(3, acme, "20250103", "20250120", 80f, 0f, 1, 1);
        // Invoices 1 and 2 are unpaid and due on 10 January; invoice 3 is paid and due on 20
        // January.
        open(1);

        // outstanding, grouped by due date
        assertEquals(2, rows().size());
        // The default type lists outstanding invoices grouped by due date: one header for the
        // 10th, with total 100 + 50 = 150 and balance 100 + 20 = 120.
        assertEquals(List.of(day("20250110") + " | Total: " + money(150f) + " | Balance due: " + money(120f)), headers());
        assertEquals("2 Outstanding Invoices | Total:  " + money(150f) + " | Balance due:  " + money(120f), bottom());
        assertEquals("Acme", text(rows().get(0), R.id.productTxt));
        assertEquals("INV1", text(rows().get(0), R.id.productNoteTxt));
        // Bolt's row shows its balance of 20, not its total of 50.
        assertEquals(money(20f), text(rows().get(1), R.id.totalCostTxt));

        // Type 2 lists all invoices; a paid row shows "Paid" in place of an amount, and the footer
        // covers 100 + 50 + 80 = 230 with 120 still due.
        page.typeSpinner.setSelection(2);
        idle();
        assertEquals(3, rows().size());
        assertEquals(List.of(day("20250110") + " | Total: " + money(150f) + " | Balance due: " + money(120f),
                day("20250120") + " | Total: " + money(80f) + " | Balance due: " + money(0f)), headers());
        assertEquals("Paid", text(rows().get(2), R.id.totalCostTxt));
        assertEquals("3 All Invoices | Total:  " + money(230f) + " | Balance due:  " + money(120f), bottom());

        // Group-by 2 groups by client: Acme 100 + 80 = 180 with 100 due, and Bolt 50 with 20 due.
        page.groupBySpinner.setSelection(2);
        idle();
        assertEquals(List.of("Acme | Total: " + money(180f) + " | Balance due: " + money(100f),
                "Bolt | Total: " + money(50f) + " | Balance due: " + money(20f)), headers());
        // under a client header the rows show their due dates
        assertEquals(day("20250110"), text(rows().get(0), R.id.productTxt));
        // Both spinner choices are saved under these keys as they change.
        assertEquals(2, AppUtils.prefs.getInt("INV_TYPE_VAL", 0));
        assertEquals(2, AppUtils.prefs.getInt("INV_GROUP_BY_VAL", 0));

        // Type 1 leaves only the paid invoice, so the one header is Acme's with 80 total and 0
        // due.
        page.typeSpinner.setSelection(1);
        idle();
        assertEquals(List.of("Acme | Total: " + money(80f) + " | Balance due: " + money(0f)), headers());
    }

    @Test
    public void estimatesRegroupByClientAndByCreationDate() {
        int acme = client("Acme");
        int bolt = client("Bolt");
        invoice(1, acme, "20250101", "20250110", 10f, 10f, 0, 0);
        invoice(2, bolt, "20250102", "20250105", 20f, 20f, 0, 0);
        invoice(3, acme, "20250103", "20250120", 30f, 30f, 0, 0);
        open(0);
        // On the estimates page group-by 1 is by client: Acme 10 + 30 = 40 and Bolt 20, with no
        // balance shown.
        page.groupBySpinner.setSelection(1);
        idle();
        assertEquals(List.of("Acme | Total: " + money(40f), "Bolt | Total: " + money(20f)), headers());
        // Group-by 0 follows creation dates, so the headers run 1, 2, 3 January, while the due
        // dates 10, 5 and 20 January would order them differently.
        page.groupBySpinner.setSelection(0);
        idle();
        assertEquals(List.of(day("20250101") + " | Total: " + money(10f), day("20250102") + " | Total: " + money(20f),
                day("20250103") + " | Total: " + money(30f)), headers());
    }

    @Test
    public void anInvoiceRowOpensTheEditorAndIsMarkedSentDuplicatedPaidAndDeleted() {
        int acme = client("Acme");
        int id = invoice(1, acme, "20250101", "20250110", 100f, 100f, 0, 1);
        db.insertItem(id, "Widget", 25f, 1, "", 4f, 0f, 0f);
        // The next invoice number is set to 2, so the duplicate below is numbered INV2 and the
        // counter moves to 3.
        AppUtils.prefs.edit().putInt("inv_auto_inc_no", 2).commit();
        open(1);

        // The menu's save item starts a blank AddInvoice of this page's type rather than editing
        // anything.
        shadowOf(host).clickMenuItem(R.id.saveBtn);
        Intent add = shadowOf(host).getNextStartedActivity();
        assertEquals(AddInvoice.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("IS_INVOICE", -1));

        // Clicking a row opens the editor in update mode with the invoice's stored fields in its
        // extras.
        rows().get(0).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(AddInvoice.class.getName(), edit.getComponent().getClassName());
        assertEquals(true, edit.getBooleanExtra("IS_UPDATE", false));
        assertEquals(id, edit.getIntExtra("INVOICE_ID", -1));
        assertEquals("INV", edit.getStringExtra("INVOICE_PREFIX"));
        assertEquals(1, edit.getIntExtra("INVOICE_NO", -1));
        assertEquals("20250101", edit.getStringExtra("INVOICE_DATE"));
        assertEquals(acme, edit.getIntExtra("INVOICE_CLIENT_ID", -1));
        assertEquals("Acme", edit.getStringExtra("INVOICE_CLIENT_NAME"));
        assertEquals(100f, edit.getFloatExtra("INVOICE_BALANCE", -1f), 0f);
        assertEquals(1, edit.getIntExtra("IS_INVOICE", -1));

        assertArrayEquals(new String[] { "Edit", "Delete", "Mark as paid", "Mark as sent", "Duplicate" }, options(rows().get(0)));
        // Option 3 marks the row sent: the column flips to 1, the row gains a right-hand compound
        // drawable (index 2), and the label turns into its opposite.
        choose(3);
        assertEquals(1, column(id, "inv_is_sent"));
        assertNotNull(((TextView) rows().get(0).findViewById(R.id.productTxt)).getCompoundDrawables()[2]);
        assertEquals("Mark as not sent", options(rows().get(0))[3]);
        // Option 0 opens the editor for the same invoice.
        choose(0);
        assertEquals(id, shadowOf(host).getNextStartedActivity().getIntExtra("INVOICE_ID", -1));

        options(rows().get(0));
        // Duplicate adds a new invoice with the next number and a copy of its one item, and
        // advances the counter.
        choose(4);
        assertEquals(2, rows().size());
        assertEquals("INV2", text(rows().get(1), R.id.productNoteTxt));
        int copy = ((InvoiceRecord) rows().get(1).getTag()).getId();
        assertEquals(1, count(db.queryItemsByInvoice(copy)));
        assertEquals(3, AppUtils.prefs.getInt("inv_auto_inc_no", 0));

        options(rows().get(0));
        // Marking paid sets the fully-paid column and records one payment of the whole 100
        // balance, dated today. The original then leaves the outstanding list, so only the copy
        // and its 100 balance remain in view and in the footer.
        choose(2);
        assertEquals(1, column(id, "inv_is_fully_paid"));
        Cursor paid = db.queryFullPaymentsByInvoice(id);
        paid.moveToFirst();
        assertEquals(100f, paid.getFloat(paid.getColumnIndexOrThrow("paid_partial_amt")), 0f);
        assertEquals(AppUtils.getCurrentDate(), paid.getString(paid.getColumnIndexOrThrow("paid_date")));
        paid.close();
        assertEquals(1, rows().size());
        assertEquals("1 Outstanding Invoices | Total:  " + money(100f) + " | Balance due:  " + money(100f), bottom());

        options(rows().get(0));
        // Delete asks first; confirming removes the copy and its items, so column() finds no row
        // and the item count is 0.
        choose(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows().size());
        assertEquals(-1, column(copy, "inv_id"));
        assertEquals(0, count(db.queryItemsByInvoice(copy)));
    }

    @Test
    public void anEstimateIsMadeIntoAnInvoiceAndClosed() {
        int acme = client("Acme");
        // One open estimate of 4 × 15 = 60, and a second estimate that is closed below, which the
        // default type must hide.
        int estimate = invoice(1, acme, "20250105", "20250105", 60f, 60f, 0, 0);
        db.insertItem(estimate, "Widget", 15f, 1, "", 4f, 0f, 0f);
        int closed = invoice(2, acme, "20250106", "20250106", 30f, 30f, 0, 0);
        db.updateInvoiceClosed(closed, 1);
        AppUtils.prefs.edit().putInt("inv_auto_inc_no", 5).commit();
        open(0);

        assertEquals(1, rows().size());
        assertEquals(List.of(day("20250105") + " | Total: " + money(60f)), headers());
        // Only the open estimate counts; the closed one's 30 is left out.
        assertEquals("1 Open Estimates | Total:  " + money(60f), bottom());
        shadowOf(host).clickMenuItem(R.id.saveBtn);
        // On the estimates page the save item starts the editor with IS_INVOICE 0.
        assertEquals(0, shadowOf(host).getNextStartedActivity().getIntExtra("IS_INVOICE", -1));

        assertEquals("Make invoice", options(rows().get(0))[2]);
        // Make invoice uses the counter value 5, copies the estimate's item into a new invoice
        // row, advances the counter to 6 and opens that invoice in the editor.
        choose(2);
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(AddInvoice.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("IS_INVOICE", -1));
        assertEquals("INV", edit.getStringExtra("INVOICE_PREFIX"));
        assertEquals(5, edit.getIntExtra("INVOICE_NO", -1));
        int made = edit.getIntExtra("INVOICE_ID", -1);
        assertEquals(5, column(made, "inv_no"));
        assertEquals(1, count(db.queryItemsByInvoice(made)));
        assertEquals(6, AppUtils.prefs.getInt("inv_auto_inc_no", 0));

        // The estimate is no longer open, so the default list is empty; type 1 then lists two
        // rows, the earlier closed estimate and the converted one.
        assertEquals(0, rows().size());
        page.typeSpinner.setSelection(1);
        idle();
        assertEquals(2, rows().size());
        // Changing the type starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
