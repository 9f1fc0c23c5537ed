/*
 * Tests ShippingInvInfo, the form that stores one shipping row for an invoice id. Opened with just
 * INVOICE_ID it inserts a new row; opened with IS_UPDATE and the stored values, as AddInvoice
 * sends them, it edits that row in place. The date comes from a DatePickerDialog, and the tests
 * check each saved column through queryShippingByInvoice. The main looper is idled only after
 * clicks that show or close the picker.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import invoice.maker.comptech.R;
import invoice.maker.comptech.storage.InvoiceDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShippingInvInfoTest {
    /**
     * The test's own handle on the database, used to read back what the screen saved.
     */
    InvoiceDatabase db;

    @Before
    public void setUp() {
        db = new InvoiceDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    static ShippingInvInfo open(Intent intent) {
        return Robolectric.buildActivity(ShippingInvInfo.class, intent).setup().get();
    }

    @Test
    public void shippingSavedForAnInvoiceAndEditedAgain() {
        // No invoice row exists for id 4; the shipping row is saved against the id anyway.
        ShippingInvInfo screen = open(new Intent().putExtra("INVOICE_ID", 4));
        screen.shipCostEdit.setText("7.5");
        screen.shipViaEdit.setText("Courier");
        screen.dateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so this is January 15; the button shows it as "Jan 15, 2024"
        // and the database stores "20240115".
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jan 15, 2024", screen.dateButton.getText().toString());
        // Here save is a view clicked by id, not a menu item as in the payment screen.
        screen.findViewById(R.id.saveBtn).performClick();
        assertTrue(screen.isFinishing());

        Cursor c = db.queryShippingByInvoice(4);
        assertTrue(c.moveToFirst());
        // The generated ship_id is passed back as SHIP_ID so the second open updates this row
        // instead of adding one.
        int shipId = c.getInt(c.getColumnIndexOrThrow("ship_id"));
        assertEquals(7.5f, c.getFloat(c.getColumnIndexOrThrow("ship_amount")), 0);
        assertEquals("20240115", c.getString(c.getColumnIndexOrThrow("ship_date")));
        assertEquals("Courier", c.getString(c.getColumnIndexOrThrow("ship_via")));
        c.close();

        // AddInvoice hands the stored row back for editing
        screen = open(new Intent().putExtra("INVOICE_ID", 4).putExtra("IS_UPDATE", true)
                .putExtra("SHIP_ID", shipId).putExtra("SHIP_COST", 7.5f).putExtra("SHIP_DATE", "20240115")
                .putExtra("SHIP_VIA", "Courier"));
        assertEquals("Jan 15, 2024", screen.dateButton.getText().toString());
        assertEquals("7.5", screen.shipCostEdit.getText().toString());
        // cancelDateBtn clears the date, which is then stored as null, while the unchanged via
        // value is kept.
        screen.findViewById(R.id.cancelDateBtn).performClick();
        screen.trackingEdit.setText("TR-9");
        screen.findViewById(R.id.saveBtn).performClick();

        c = db.queryShippingByInvoice(4);
        // A count of 1 shows the row was updated rather than duplicated.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertNull(c.getString(c.getColumnIndexOrThrow("ship_date")));
        assertEquals("TR-9", c.getString(c.getColumnIndexOrThrow("ship_tracking")));
        assertEquals("Courier", c.getString(c.getColumnIndexOrThrow("ship_via")));
        c.close();
    }

    @Test
    public void anEmptyFormClosesWithoutSaving() {
        // A save with every field empty still closes the screen but writes no row.
        ShippingInvInfo screen = open(new Intent().putExtra("INVOICE_ID", 5));
        screen.findViewById(R.id.saveBtn).performClick();
        assertTrue(screen.isFinishing());
        Cursor c = db.queryShippingByInvoice(5);
        assertEquals(0, c.getCount());
        c.close();
    }
}
