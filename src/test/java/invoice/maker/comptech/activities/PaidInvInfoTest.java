/*
 * Drives the PaidInvInfo payment screen through Robolectric, using the intent that a payment for
 * invoice 3 with 100 owed would arrive with. Each test opens the screen, edits its fields, taps
 * the save menu item, then reopens it or queries InvoiceDatabase directly to see what was stored.
 * Background tasks run inline, so idling the main looper after opening or deleting is enough for
 * their results to reach the views. JUnit builds a new instance for each test, so the extras that
 * one test adds to the intent field never reach another.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PaidInvInfoTest {
    /**
     * A second handle on the application's database, used only to check the rows the screen writes
     * and to seed rows before it opens.
     */
    InvoiceDatabase db;
    // as AddInvoice starts it for invoice 3 with 100 still owed
    Intent intent = new Intent().putExtra("INVOICE_ID", 3).putExtra("INVOICE_PAID_BALANCE", 100f);

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // AppUtils.prefs is static and shared across the run, so each setUp points it at the
        // application's myPref store before any screen opens.
        AppUtils.prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Async tasks then run their background work on the calling thread, but their results are
        // still posted to the main looper, which open() drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new InvoiceDatabase(app).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    PaidInvInfo open() {
        // setup() carries the activity through create, start and resume; the idle that follows
        // delivers any load posted meanwhile, so the payment rows are already in rowContainer on
        // return.
        PaidInvInfo screen = Robolectric.buildActivity(PaidInvInfo.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The id must name a TextView inside row, or the cast or the null lookup throws.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void partialPaymentRecordedListedAndDeleted() {
        PaidInvInfo screen = open();
        // The 100f balance extra arrives prefilled as "100", and no history rows exist before the
        // first save.
        assertEquals("100", screen.partialEdit.getText().toString());
        assertEquals(0, screen.rowContainer.getChildCount());
        screen.partialEdit.setText("40");
        screen.noteEdit.setText("Cheque");
        shadowOf(screen).clickMenuItem(R.id.saveBtn);
        // A valid save closes the screen, so a fresh instance is needed to see the stored payment.
        assertTrue(screen.isFinishing());

        screen = open();
        // history header, the payment, its divider
        assertEquals(3, screen.rowContainer.getChildCount());
        // Child 0 is the history header, so the payment row is at index 1.
        View row = screen.rowContainer.getChildAt(1);
        // No date was picked, so the payment carries today's date.
        assertEquals(AppUtils.formatDate(screen, AppUtils.getCurrentDate(), 0), text(row, R.id.productTxt));
        assertEquals("Cheque", text(row, R.id.productNoteTxt));
        assertEquals(AppUtils.formatAmount(40), text(row, R.id.unitCostTxt));

        // Deleting the only payment removes the header and divider as well, leaving the container
        // empty once the reload is delivered.
        row.findViewById(R.id.moreOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.rowContainer.getChildCount());
        Cursor c = db.queryPartialPaymentsByInvoice(3);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void fullPaymentTakesTheBalanceAndAnEmptyAmountIsRefused() {
        PaidInvInfo screen = open();
        screen.partialEdit.setText("");
        shadowOf(screen).clickMenuItem(R.id.saveBtn);
        // An empty amount sets the missing_input error on the field and keeps the screen open.
        assertEquals(screen.getString(R.string.missing_input), screen.partialEdit.getError().toString());
        assertFalse(screen.isFinishing());

        // Marking the invoice fully paid disables the amount field, and the save then stores the
        // whole 100 balance even though the field is empty.
        screen.fullyPaidCheck.setChecked(true);
        assertFalse(screen.partialEdit.isEnabled());
        shadowOf(screen).clickMenuItem(R.id.saveBtn);
        assertTrue(screen.isFinishing());
        Cursor c = db.queryFullPaymentsByInvoice(3);
        assertTrue(c.moveToFirst());
        assertEquals(100f, c.getFloat(c.getColumnIndexOrThrow("paid_partial_amt")), 0);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void anExistingFullPaymentKeepsItsDateWhenSaved() {
        // The arguments are invoice 3, the fully-paid flag 1, the amount, a yyyyMMdd date and a
        // note; the returned row id becomes PAID_ID so the screen edits this row.
        int paidId = (int) db.insertPayment(3, 1, 100f, "20250105", "Cash");
        intent.putExtra("PAID_ID", paidId).putExtra("PAID_IS_FULLY", 1).putExtra("PAID_DATE", "20250105")
                .putExtra("PAID_NOTE", "Cash");
        PaidInvInfo screen = open();
        // The date button shows the stored date rather than today's.
        assertEquals(AppUtils.formatDate(screen, "20250105", 0), screen.dateButton.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.saveBtn);
        Cursor c = db.queryFullPaymentsByInvoice(3);
        assertTrue(c.moveToFirst());
        // Saving the existing payment keeps its original date instead of replacing it with
        // today's.
        assertEquals("20250105", c.getString(c.getColumnIndexOrThrow("paid_date")));
        c.close();
    }
}
