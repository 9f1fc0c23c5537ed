package invoice.maker.comptech.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvoiceDatabaseTest {
    private InvoiceDatabase db;

    @Before
    public void setUp() {
        db = new InvoiceDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private int invoice(int no, String date, int clientId, float total, float balance, int isInvoice, int paid) {
        return (int) db.insertInvoice(no, "INV", date, 9, date, clientId, "", "", 0, 0, 0, 0, 1,
                total, balance, isInvoice, paid);
    }

    private int client(String name) {
        return (int) db.insertClient(name, "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    private static float firstFloat(Cursor c, int column) {
        c.moveToFirst();
        float f = c.getFloat(column);
        c.close();
        return f;
    }

    @Test
    public void deleteInvoiceRemovesItsItemsPaymentsAndShippingOnly() {
        int inv = invoice(1, "20261201", -1, 100, 60, 1, 0);
        int other = invoice(2, "20261202", -1, 50, 50, 1, 0);
        db.insertItem(inv, "Desk", 50, 1, "", 2, 0, 0);
        db.insertItem(other, "Chair", 50, 0, "", 1, 0, 0);
        db.insertPayment(inv, 0, 40, "20261203", "");
        db.insertShipping(inv, 5, "20261204", "Post", "T1", "");

        assertEquals(1, count(db.queryItemsByInvoice(inv)));
        assertEquals(40f, firstFloat(db.querySumPartialPaymentsByInvoice(inv), 0), 0.001);
        assertEquals(1, count(db.queryShippingByInvoice(inv)));

        assertTrue(db.deleteInvoice(inv));
        assertEquals(0, count(db.queryItemsByInvoice(inv)));
        assertEquals(0, count(db.queryPartialPaymentsByInvoice(inv)));
        assertEquals(0, count(db.queryShippingByInvoice(inv)));
        assertEquals(1, count(db.queryItemsByInvoice(other)));
        assertFalse(db.deleteInvoice(inv));
    }

    @Test
    public void attachHandsRowsSavedBeforeTheInvoiceToIt() {
        db.insertItem(-1, "Desk", 50, 1, "", 2, 0, 0);
        db.insertPayment(-1, 1, 100, "20261203", "");
        db.insertShipping(-1, 5, "20261204", "Post", "T1", "");
        int inv = invoice(1, "20261201", -1, 100, 0, 1, 1);

        assertTrue(db.attachWaitingItems(inv));
        assertTrue(db.attachWaitingPayments(inv));
        assertTrue(db.attachWaitingShipping(inv));
        assertEquals(1, count(db.queryItemsByInvoice(inv)));
        assertEquals(1, count(db.queryFullPaymentsByInvoice(inv)));
        assertEquals(1, count(db.queryShippingByInvoice(inv)));
        // Nothing is left waiting, so a second hand-over reports false.
        assertFalse(db.attachWaitingItems(inv));
        assertFalse(db.attachWaitingPayments(inv));
        assertFalse(db.attachWaitingShipping(inv));
    }

    @Test
    public void copyMakesNewRowsAndLeavesTheOldOnes() {
        int oldInv = invoice(1, "20261201", -1, 100, 60, 0, 0);
        db.insertItem(oldInv, "Desk", 50, 1, "", 2, 0, 0);
        db.insertPayment(oldInv, 0, 40, "20261203", "");
        db.insertShipping(oldInv, 5, "20261204", "Post", "T1", "");
        int newInv = invoice(2, "20261205", -1, 100, 60, 1, 0);

        db.copyItems(oldInv, newInv);
        db.copyPayments(oldInv, newInv);
        db.copyShipping(oldInv, newInv);

        for (int inv : new int[]{oldInv, newInv}) {
            Cursor items = db.queryItemsByInvoice(inv);
            assertEquals(1, items.getCount());
            items.moveToFirst();
            assertEquals("Desk", items.getString(items.getColumnIndexOrThrow("item_desc")));
            items.close();
            assertEquals(40f, firstFloat(db.querySumPartialPaymentsByInvoice(inv), 0), 0.001);
            assertEquals(1, count(db.queryShippingByInvoice(inv)));
        }
        Cursor a = db.queryItemsByInvoice(oldInv);
        Cursor b = db.queryItemsByInvoice(newInv);
        a.moveToFirst();
        b.moveToFirst();
        assertTrue(a.getInt(0) != b.getInt(0));
        a.close();
        b.close();
    }

    @Test
    public void reportQueriesSumAndGroupByClient() {
        int ann = client("Ann");
        int bob = client("Bob");
        int i1 = invoice(1, "20261201", ann, 100, 100, 1, 0);
        int i2 = invoice(2, "20261210", ann, 50, 0, 1, 1);
        int i3 = invoice(3, "20261215", bob, 30, 30, 1, 0);
        invoice(4, "20261215", bob, 999, 999, 0, 0); // an estimate counts nowhere
        invoice(5, "20261101", bob, 80, 80, 1, 0);   // outside the range
        db.insertItem(i1, "Desk", 50, 1, "", 2, 0, 0);
        db.insertItem(i3, "Desk", 30, 1, "", 1, 0, 0);
        db.insertItem(i2, "Pen", 5, 0, "", 10, 0, 0);
        db.insertPayment(i2, 1, 50, "20261211", "");
        db.insertPayment(i1, 0, 20, "20261212", "");

        Cursor sum = db.queryInvoiceSummaryRange("20261201", "20261231");
        sum.moveToFirst();
        assertEquals(3, sum.getInt(0));
        assertEquals(180f, sum.getFloat(1), 0.001);
        assertEquals(130f, sum.getFloat(2), 0.001);
        sum.close();

        Cursor clients = db.queryClientSummaryRange("20261201", "20261231");
        assertEquals(2, clients.getCount());
        clients.moveToFirst();
        assertEquals("Ann", clients.getString(3));
        assertEquals(2, clients.getInt(0));
        assertEquals(150f, clients.getFloat(1), 0.001);
        clients.close();

        Cursor items = db.queryItemSummaryRange("20261201", "20261231");
        items.moveToFirst();
        assertEquals("Desk", items.getString(3));
        assertEquals(3f, items.getFloat(1), 0.001);
        assertEquals(40f, items.getFloat(2), 0.001);
        items.close();

        Cursor paid = db.queryPaymentSummaryRange("20261201", "20261231");
        paid.moveToFirst();
        assertEquals(2, paid.getInt(0));
        assertEquals(70f, paid.getFloat(1), 0.001);
        paid.close();

        Cursor owing = db.queryClientTotals(true, null, null);
        owing.moveToFirst();
        assertEquals("Bob", owing.getString(0));
        assertEquals(110f, owing.getFloat(1), 0.001);
        owing.moveToNext();
        assertEquals("Ann", owing.getString(0));
        assertEquals(100f, owing.getFloat(1), 0.001);
        owing.close();

        Cursor products = db.queryItemTotalsByDate("20261201", "20261231");
        products.moveToFirst();
        assertEquals("Desk", products.getString(0));
        assertEquals(130f, products.getFloat(1), 0.001);
        products.close();

        Cursor unpaid = db.queryUnpaidSummary();
        unpaid.moveToFirst();
        assertEquals(3, unpaid.getInt(0));
        assertEquals(100f, unpaid.getFloat(1), 0.001);
        assertEquals(210f, unpaid.getFloat(2), 0.001);
        unpaid.close();

        assertEquals(180f, firstFloat(db.queryInvoiceTotalsByDateRange("20261201", "20261231"), 0), 0.001);
        assertEquals(130f, firstFloat(db.queryBalanceByDueDate("20261201"), 0) + firstFloat(db.queryBalanceByDueDate("20261215"), 0), 0.001);
        assertEquals(0, count(db.queryInvoicePaid("20261213")));
    }
}
