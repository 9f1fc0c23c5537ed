/*
 * Tests the AddInvoice editor end to end with Robolectric against a real InvoiceDatabase. follow
 * builds each sub-screen the editor starts from the started Intent; the test fills it in and
 * closes it through back. back hands the result to the editor between pause and resume, as a real
 * return does. Amounts are read from the totals rows and compared with AppUtils.formatAmount, and
 * stored rows are checked through the database queries. requestCode links the two helpers: follow
 * must set it before back runs, or the test sets it to -1 when no result should be delivered.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.storage.InvoiceDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AddInvoiceTest {
    InvoiceDatabase db;
    /**
     * Controller of the editor opened last; back pauses and resumes it around each delivered
     * result.
     */
    ActivityController<AddInvoice> editor;
    AddInvoice screen;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The static preferences are set before any screen opens, because counters and prefixes
        // are read through them.
        AppUtils.prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // AsyncTask work runs inline on the calling thread, so loads and saves finish before the
        // next assertion.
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

    AddInvoice open(Intent intent) {
        // setup() runs create, start and resume; the idle that follows runs posted work so the
        // editor shows its data.
        editor = Robolectric.buildActivity(AddInvoice.class, intent).setup();
        idle();
        return screen = editor.get();
    }

    // the request code of the screen that `from` started last
    static int requestCode;

    // runs the screen that `from` started, with the extras it put
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the last startActivityForResult call made by `from` and checks that it opened the
        // expected class.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Kept static for back, which needs it to deliver the sub-screen's result.
        requestCode = started.requestCode;
        T sub = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return sub;
    }

    // the sub-screen closes: the editor gets its result, if any, and resumes
    void back(Activity sub) {
        assertTrue(sub.isFinishing());
        // Pausing before the result and resuming after it follows the order of a real return from
        // a sub-screen.
        editor.pause();
        // -1 skips delivery; it is used when the stored code belongs to a screen other than the
        // editor.
        if (requestCode != -1) {
            screen.onActivityResult(requestCode, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        }
        editor.resume();
        idle();
    }

    View totalRow(int i) {
        // Totals rows sit at even child positions of balRowLay, so row i is child 2 * i. For an
        // invoice: 0 subtotal, 1 discount, 2 shipping, 3 tax, 4 total, 5 paid, 6 balance.
        return ((LinearLayout) screen.findViewById(R.id.balRowLay)).getChildAt(2 * i);
    }

    String amount(int i) {
        return ((TextView) totalRow(i).findViewById(R.id.unitCostTxt)).getText().toString();
    }

    static float column(Cursor c, String name) {
        return c.getFloat(c.getColumnIndexOrThrow(name));
    }

    void addLine(String desc, String quantity, String unitCost) {
        screen.findViewById(R.id.addItemBtn).performClick();
        AddInvProduct line = follow(screen, AddInvProduct.class);
        line.descEdit.setText(desc);
        line.quantityEdit.setText(quantity);
        line.unitCostEdit.setText(unitCost);
        line.findViewById(R.id.saveBtn).performClick();
        back(line);
    }

    // the extras the invoice list puts for the stored record
    Intent reopen(int invId) {
        // Kind 1 reads invoices; kind 0 reads estimates.
        return reopen(invId, 1);
    }

    Intent reopen(int invId, int kind) {
        // Uses the first row; these tests keep a single record of the asked kind, so it is the one
        // with invId.
        Cursor c = db.queryInvoices(null, 0, kind, false);
        c.moveToFirst();
        // Copies the stored columns into the extras the editor reads when IS_UPDATE is true; float
        // columns go through column().
        Intent i = new Intent().putExtra("IS_UPDATE", true).putExtra("INVOICE_ID", invId)
                .putExtra("IS_INVOICE", c.getInt(c.getColumnIndexOrThrow("inv_is_invoice")))
                .putExtra("INVOICE_PREFIX", c.getString(c.getColumnIndexOrThrow("inv_prefix")))
                .putExtra("INVOICE_NO", c.getInt(c.getColumnIndexOrThrow("inv_no")))
                .putExtra("INVOICE_DATE", c.getString(c.getColumnIndexOrThrow("inv_date")))
                .putExtra("INVOICE_TERMS", c.getInt(c.getColumnIndexOrThrow("inv_terms")))
                .putExtra("INVOICE_NOTES", c.getString(c.getColumnIndexOrThrow("inv_note")))
                .putExtra("INVOICE_CLIENT_ID", c.getInt(c.getColumnIndexOrThrow("inv_client_id")))
                .putExtra("INVOICE_CLIENT_NAME", c.getString(c.getColumnIndexOrThrow("client_name")))
                .putExtra("INVOICE_DISCOUNT_TYPE", c.getInt(c.getColumnIndexOrThrow("inv_discount_type")))
                .putExtra("INVOICE_DISCOUNT_VAL", column(c, "inv_discount_val"))
                .putExtra("INVOICE_TAX_TYPE", c.getInt(c.getColumnIndexOrThrow("inv_tax_type")))
                .putExtra("INVOICE_TAX_RATE", column(c, "inv_tax_rate"))
                .putExtra("INVOICE_TAX_IS_INCLUSIVE", c.getInt(c.getColumnIndexOrThrow("inv_tax_is_inclusive")))
                .putExtra("INVOICE_TOTAL", column(c, "inv_total"))
                .putExtra("INVOICE_BALANCE", column(c, "inv_balance"));
        c.close();
        return i;
    }

    @Test
    public void newInvoiceFromItsScreensIsSavedOnBackAsShown() {
        int client = (int) db.insertClient("Acme", "", "1 Main St", "", "", "Acme Depot", "9 Dock Rd",
                "Harbour", "ZIP 1", "", "", "", "", "");
        db.insertProduct("Widget", 25f, 1, "blue");
        open(new Intent().putExtra("IS_INVOICE", 1));
        String prefix = screen.getString(R.string.invoice_no);
        // With no stored counter, the first invoice number is 1, shown after the invoice_no
        // string.
        assertEquals(prefix + "1", screen.invoiceNoTxt.getText().toString());

        screen.findViewById(R.id.invoiceInfoLay).performClick();
        InvoiceInfo info = follow(screen, InvoiceInfo.class);
        info.numberEdit.setText("20");
        info.poNumberEdit.setText("PO-7");
        // Terms index 9 is "30 days", as AppUtilsTest confirms; the due date checked below uses
        // the same index.
        info.termsSpinner.setSelection(9);
        info.findViewById(R.id.saveBtn).performClick();
        back(info);
        assertEquals(prefix + "20", screen.invoiceNoTxt.getText().toString());
        assertEquals(screen.getString(R.string.due_in) + " 30 days", screen.dueInTxt.getText().toString());

        screen.findViewById(R.id.clientLay).performClick();
        ListPopupActivity clients = follow(screen, ListPopupActivity.class);
        ListPopupActivityTest.rows(clients).get(0).performClick();
        back(clients);
        // The client name is shown with a leading space.
        assertEquals(" Acme", screen.clientNameTxt.getText().toString());

        // a line filled from the saved product
        screen.findViewById(R.id.addItemBtn).performClick();
        AddInvProduct line = follow(screen, AddInvProduct.class);
        line.findViewById(R.id.chooseProductBtn).performClick();
        ListPopupActivity products = follow(line, ListPopupActivity.class);
        ListPopupActivityTest.rows(products).get(0).performClick();
        // The line screen has no controller here, so the product result is handed in directly with
        // the popup's request code.
        line.onActivityResult(requestCode, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        assertEquals("Widget", line.descEdit.getText().toString());
        line.quantityEdit.setText("4");
        line.findViewById(R.id.saveBtn).performClick();
        // requestCode now holds the popup's code, which means nothing to the editor; -1 makes back
        // only pause and resume the editor.
        requestCode = -1;
        back(line);
        addLine("Labour", "2", "50");
        // Two lines give four children in itemsLayout.
        assertEquals(4, screen.itemsLayout.getChildCount());

        totalRow(1).performClick();
        DiscountInfoComp discount = follow(screen, DiscountInfoComp.class);
        // Type 2 takes a percentage of the subtotal; the idle lets the spinner's selection
        // callback run before the value is typed.
        discount.typeSpinner.setSelection(2);
        idle();
        discount.valueEdit.setText("10");
        discount.findViewById(R.id.saveBtn).performClick();
        back(discount);

        totalRow(2).performClick();
        ShippingInvInfo shipping = follow(screen, ShippingInvInfo.class);
        shipping.shipCostEdit.setText("5");
        shipping.findViewById(R.id.saveBtn).performClick();
        back(shipping);

        totalRow(3).performClick();
        TaxInvInfo tax = follow(screen, TaxInvInfo.class);
        // Type 2 applies one rate to the discounted subtotal; leaving inclusive unchecked adds the
        // tax on top.
        tax.typeSpinner.setSelection(2);
        idle();
        tax.rateEdit.setText("8");
        tax.inclusiveCheck.setChecked(false);
        tax.findViewById(R.id.saveBtn).performClick();
        back(tax);

        totalRow(5).performClick();
        PaidInvInfo paid = follow(screen, PaidInvInfo.class);
        paid.partialEdit.setText("50");
        shadowOf(paid).clickMenuItem(R.id.saveBtn);
        back(paid);

        // Worked from the inputs: subtotal 4 x 25 + 2 x 50 = 200; 10% off = 20; shipping 5; tax 8%
        // of 180 = 14.4, with shipping untaxed; total 180 + 5 + 14.4 = 199.4; paid 50; balance
        // 149.4.
        float[] shown = {200f, 20f, 5f, 14.4f, 199.4f, 50f, 149.4f};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(AppUtils.formatAmount(shown[i]), amount(i));
        }

        // Back alone saves the new invoice.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        Cursor c = db.queryInvoices(null, 0, 1, false);
        assertTrue(c.moveToFirst());
        int id = c.getInt(c.getColumnIndexOrThrow("inv_id"));
        assertEquals(20, c.getInt(c.getColumnIndexOrThrow("inv_no")));
        assertEquals("PO-7", c.getString(c.getColumnIndexOrThrow("inv_po_number")));
        assertEquals(client, c.getInt(c.getColumnIndexOrThrow("inv_client_id")));
        assertEquals(199.4f, column(c, "inv_total"), 0.001);
        assertEquals(149.4f, column(c, "inv_balance"), 0.001);
        // The due date is the invoice date moved by terms index 9, that is 30 days.
        assertEquals(AppUtils.addDays(AppUtils.getCurrentDate(), 9), c.getString(c.getColumnIndexOrThrow("inv_due_date")));
        c.close();
        c = db.queryItemsByInvoice(id);
        assertEquals(2, c.getCount());
        c.close();
        c = db.querySumPartialPaymentsByInvoice(id);
        c.moveToFirst();
        assertEquals(50f, c.getFloat(0), 0);
        c.close();
        c = db.queryShippingByInvoice(id);
        assertEquals(1, c.getCount());
        c.close();
        // The counter goes from 1 to 2 although the number was changed to 20: it advances by one
        // whatever number was typed.
        assertEquals(2, AppUtils.prefs.getInt("inv_auto_inc_no", 0));
    }

    // a stored invoice of Acme with one line, 4 x 25
    int saved() {
        int client = (int) db.insertClient("Acme", "", "1 Main St", "", "", "Acme Depot", "9 Dock Rd",
                "Harbour", "ZIP 1", "", "", "", "", "");
        // Number 5 with prefix "INV-", and total and balance of 100 to match the single line
        // below.
        int id = (int) db.insertInvoice(5, "INV-", "20260110", 9, AppUtils.addDays("20260110", 9), client,
                "PO-1", "Thanks", 0, 0f, 0, 0f, 1, 100f, 100f, 1, 0);
        db.insertItem(id, "Widget", 25f, 1, "blue", 4f, 0f, 0f);
        return id;
    }

    @Test
    public void reopenedInvoiceShowsItsRecordAndSavesEdits() {
        int id = saved();
        open(reopen(id));
        // On screen the prefix and number join with no space.
        assertEquals("INV-5", screen.invoiceNoTxt.getText().toString());
        assertEquals("Acme", screen.clientNameTxt.getText().toString());
        assertEquals("Thanks", screen.noteEdit.getText().toString());
        // amount(4) is the total row.
        assertEquals(AppUtils.formatAmount(100), amount(4));

        screen.itemsLayout.getChildAt(0).performClick();
        AddInvProduct line = follow(screen, AddInvProduct.class);
        assertEquals("4", line.quantityEdit.getText().toString());
        // A whole-number float shows without decimals in the line editor.
        assertEquals("25", line.unitCostEdit.getText().toString());
        line.quantityEdit.setText("6");
        line.findViewById(R.id.saveBtn).performClick();
        back(line);
        // 6 x 25 = 150; the total updates as soon as the line screen returns.
        assertEquals(AppUtils.formatAmount(150), amount(4));
        screen.noteEdit.setText("Paid by cheque");
        // Back stores both the note and the new total; the balance also becomes 150 because
        // nothing is paid.
        screen.onBackPressed();

        Cursor c = db.queryInvoices(null, 0, 1, false);
        c.moveToFirst();
        assertEquals("Paid by cheque", c.getString(c.getColumnIndexOrThrow("inv_note")));
        assertEquals(150f, column(c, "inv_total"), 0);
        assertEquals(150f, column(c, "inv_balance"), 0);
        c.close();
        c = db.queryItemsByInvoice(id);
        c.moveToFirst();
        assertEquals(6f, column(c, "item_quan"), 0);
        c.close();
    }

    @Test
    public void lineDeletedThroughItsScreenLeavesTheInvoice() {
        int id = saved();
        open(reopen(id));
        screen.itemsLayout.getChildAt(0).performClick();
        AddInvProduct line = follow(screen, AddInvProduct.class);
        line.findViewById(R.id.cancelBtn).performClick();
        // In edit mode the line screen's cancel asks to delete; the positive button deletes the
        // line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        back(line);
        assertEquals(0, screen.itemsLayout.getChildCount());
        // With no lines left the total drops to 0, and the stored item is gone as well.
        assertEquals(AppUtils.formatAmount(0), amount(4));
        Cursor c = db.queryItemsByInvoice(id);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void deletingAndMarkingSentWriteAtOnce() {
        int id = saved();
        open(reopen(id));
        // Marking as sent writes inv_is_sent at once, without Back.
        shadowOf(screen).clickMenuItem(R.id.sentBtn);
        Cursor c = db.queryInvoices(null, 0, 1, false);
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("inv_is_sent")));
        c.close();

        shadowOf(screen).clickMenuItem(R.id.deleteBtn);
        // Confirmed deletion removes the invoice and its items and closes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        c = db.queryInvoices(null, 0, 1, false);
        assertEquals(0, c.getCount());
        c.close();
        c = db.queryItemsByInvoice(id);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void printHandsTheInvoiceHtmlWithTheClientsShipToToThePrintPath() {
        open(reopen(saved()));
        shadowOf(screen).clickMenuItem(R.id.printBtn);
        WebView page = screen.printView;
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // In the printed HTML the prefix and number are separated by a space, unlike the on-screen
        // "INV-5".
        assertTrue(html.contains("INV- 5"));
        assertTrue(html.contains("Widget"));
        // The ship-to block comes from the client's shipping fields stored by insertClient.
        assertTrue(html.contains("Acme Depot") && html.contains("9 Dock Rd") && html.contains("ZIP 1"));
        // Once the page has loaded, the editor clears printView.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        idle();
        assertEquals(null, screen.printView);
    }

    @Test
    public void newEstimateHasItsOwnNumberAndNoPaymentRows() {
        open(new Intent().putExtra("IS_INVOICE", 0));
        assertEquals(screen.getString(R.string.estimate_no) + "1", screen.invoiceNoTxt.getText().toString());
        // An estimate has no due date, so that text is invisible.
        assertEquals(View.INVISIBLE, screen.dueInTxt.getVisibility());
        addLine("Design", "1", "300");
        // Ten children means five rows at even positions: an estimate has no paid or balance rows.
        assertEquals(10, ((LinearLayout) screen.findViewById(R.id.balRowLay)).getChildCount());
        assertEquals(AppUtils.formatAmount(300), amount(4));
        screen.onBackPressed();

        Cursor c = db.queryInvoices(null, 0, 0, false);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(300f, column(c, "inv_total"), 0);
        c.close();
        // Estimates count on est_auto_inc_no, separately from invoices, so the invoice counter
        // stays unset.
        assertEquals(2, AppUtils.prefs.getInt("est_auto_inc_no", 0));
        assertEquals(0, AppUtils.prefs.getInt("inv_auto_inc_no", 0));
    }

    @Test
    public void estimateMadeIntoAnInvoiceFromTheEditorsMenu() {
        // Counter 4 and prefix "INV-" decide the number the converted invoice receives.
        AppUtils.prefs.edit().putInt("inv_auto_inc_no", 4).putString("invoice_prefix", "INV-").commit();
        open(new Intent().putExtra("IS_INVOICE", 0));
        addLine("Design", "2", "85");
        // 2 x 85 + 6 x 22.50 = 170 + 135 = 305.
        addLine("Hosting", "6", "22.50");
        screen.onBackPressed();
        Cursor c = db.queryInvoices(null, 0, 0, false);
        c.moveToFirst();
        int est = c.getInt(c.getColumnIndexOrThrow("inv_id"));
        c.close();

        open(reopen(est, 0));
        // On an estimate this menu item is titled make_invoice; on an invoice it reads paid, as
        // checked at the end.
        assertEquals(screen.getString(R.string.make_invoice), shadowOf(screen).getOptionsMenu().findItem(R.id.paidBtn).getTitle());
        shadowOf(screen).clickMenuItem(R.id.paidBtn);
        assertTrue(screen.isFinishing());
        c = db.queryInvoices(null, 0, 0, false);
        c.moveToFirst();
        // The estimate stays stored but is marked closed.
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("inv_is_closed")));
        c.close();
        c = db.queryInvoices(null, 0, 1, false);
        c.moveToFirst();
        int inv = c.getInt(c.getColumnIndexOrThrow("inv_id"));
        assertEquals("INV-", c.getString(c.getColumnIndexOrThrow("inv_prefix")));
        // The new invoice takes number 4 from the counter, which then moves to 5.
        assertEquals(4, c.getInt(c.getColumnIndexOrThrow("inv_no")));
        assertEquals(305f, column(c, "inv_total"), 0);
        c.close();
        c = db.queryItemsByInvoice(inv);
        assertEquals(2, c.getCount());
        c.close();
        assertEquals(5, AppUtils.prefs.getInt("inv_auto_inc_no", 0));

        // The editor opens the new invoice itself, passing its id in INVOICE_ID.
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(inv, shown.getIntExtra("INVOICE_ID", -1));
        open(shown);
        assertEquals("INV-4", screen.invoiceNoTxt.getText().toString());
        assertEquals(AppUtils.formatAmount(305), amount(4));
        assertEquals(screen.getString(R.string.paid), shadowOf(screen).getOptionsMenu().findItem(R.id.paidBtn).getTitle());
    }

    @Test
    public void unsavedEstimateMadeIntoAnInvoiceTakesItsLinesAlong() {
        open(new Intent().putExtra("IS_INVOICE", 0));
        addLine("Design", "1", "300");
        // Converting without pressing Back first still carries the line over.
        shadowOf(screen).clickMenuItem(R.id.paidBtn);
        Cursor c = db.queryInvoices(null, 0, 1, false);
        c.moveToFirst();
        int inv = c.getInt(c.getColumnIndexOrThrow("inv_id"));
        c.close();
        c = db.queryItemsByInvoice(inv);
        assertEquals(1, c.getCount());
        c.close();
        // After the conversion no line remains stored under invoice id -1.
        c = db.queryItemsByInvoice(-1);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void discountAndTaxPerTypeInclusiveAndExclusive() {
        // A bare invoice with no client (-1); updateInvoice below replaces its discount and tax
        // settings for each case.
        int id = (int) db.insertInvoice(1, "INV-", "20260110", 9, "20260208", -1, "", "", 0, 0f, 0, 0f, 1,
                0f, 0f, 1, 0);
        // 1 x 100 at 10% off and 5% tax, 2 x 50 at no discount and 10% tax
        db.insertItem(id, "A", 100f, 1, "", 1f, 10f, 5f);
        db.insertItem(id, "B", 50f, 1, "", 2f, 0f, 10f);
        // discount type, value, tax type, rate, inclusive -> discount, tax, total
        float[][] cases = {
                {0, 0, 0, 0, 1, 0, 0, 200},
                {1, 0, 1, 0, 0, 10, 15, 205},
                {2, 10, 2, 8, 0, 20, 14.4f, 194.4f},
                {3, 15, 2, 8, 1, 15, 14.8f, 185},
                {1, 0, 2, 8, 1, 10, 15.2f, 190}};
        for (float[] k : cases) {
            // The stored record is changed directly and the editor reopened, so each case tests
            // loading as well as computing.
            db.updateInvoice(id, 1, "20260110", 9, "20260208", -1, "", "", (int) k[0], k[1], (int) k[2], k[3],
                    (int) k[4]);
            open(reopen(id));
            // The subtotal stays 200 (1 x 100 + 2 x 50) in every case.
            assertEquals(AppUtils.formatAmount(200), amount(0));
            assertEquals(AppUtils.formatAmount(k[5]), amount(1));
            assertEquals(AppUtils.formatAmount(k[6]), amount(3));
            assertEquals(AppUtils.formatAmount(k[7]), amount(4));
        }
    }

    @Test
    public void nextNumberGrowsFromTheStoredCounter() {
        AppUtils.prefs.edit().putInt("inv_auto_inc_no", 7).putString("invoice_prefix", "INV-").commit();
        open(new Intent().putExtra("IS_INVOICE", 1));
        // A stored counter of 7 shows as INV-7.
        assertEquals("INV-7", screen.invoiceNoTxt.getText().toString());
        screen.findViewById(R.id.invoiceInfoLay).performClick();
        InvoiceInfo info = follow(screen, InvoiceInfo.class);
        info.numberEdit.setText("20");
        info.findViewById(R.id.saveBtn).performClick();
        back(info);
        screen.onBackPressed();
        // The counter goes from 7 to 8, not 21: saving advances it by one regardless of the typed
        // 20.
        assertEquals(8, AppUtils.prefs.getInt("inv_auto_inc_no", 0));

        open(new Intent().putExtra("IS_INVOICE", 1));
        assertEquals("INV-8", screen.invoiceNoTxt.getText().toString());
    }

    @Test
    public void newInvoiceAutomaticallyFullyPaidIsStoredWithNoBalance() {
        // With is_fully_paid set to 1, a new invoice is saved with balance 0 even though no
        // payment was entered.
        AppUtils.prefs.edit().putInt("is_fully_paid", 1).commit();
        open(new Intent().putExtra("IS_INVOICE", 1));
        addLine("Design", "2", "50");
        screen.onBackPressed();
        Cursor c = db.queryInvoices(null, 0, 1, false);
        c.moveToFirst();
        assertEquals(100f, column(c, "inv_total"), 0);
        assertEquals(0f, column(c, "inv_balance"), 0);
        c.close();
    }
}
