/*
 * Robolectric tests that build invoice HTML through InvoiceHtml.buildHtml and check it for exact
 * HTML fragments. setUp points the static AppUtils.prefs and AppUtils.externalPath at a private
 * preference file and a per-test temporary folder, and fills one item row. build then passes that
 * row with fixed amounts, so each test varies only the parties, shipping, tax column mode,
 * discount, paid amount and preferences. The logo and signature appear only when their files exist
 * under that folder.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.dataholder.BusinessInfo;
import invoice.maker.comptech.dataholder.Client;
import invoice.maker.comptech.dataholder.Totals;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvoiceHtmlTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    Context context;
    ArrayList<Totals> items = new ArrayList<Totals>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppUtils.prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // The logo and signature are looked up under this path, which is why the first test
        // creates them in an "Invoice" folder inside the temporary root.
        AppUtils.externalPath = storage.getRoot().getPath();
        // an item row as AddInvoice.loadItems fills it: balance unit cost, tax quantity, total tax %
        Totals item = new Totals();
        item.setDescription("Widget");
        item.setNotes("blue");
        item.setUnitCost(12.5f);
        item.setQuantity(3);
        item.setTaxRate(10);
        items.add(item);
    }

    /**
     * The amounts are fixed and fit the item row: 12.5 × 3 = 37.5 subtotal, 10% of that gives 3.75
     * tax, and 37.5 + 7.5 shipping + 3.75 − 2 discount = 46.75. The total is passed in and never
     * recomputed, so it stays 46.75 even when a test passes no discount.
     */
    String build(BusinessInfo party, Client shipping, int taxColumnMode, float discount, float paidAmount, int paid) throws Exception {
        return new InvoiceHtml(context, items, party, shipping, "INV", 12, "Dec 31, 2013", "30 days", "Jan 30, 2014",
                37.5f, discount, 7.5f, taxColumnMode, 3.75f, 46.75f, paidAmount, "Thanks", paid).buildHtml();
    }

    /**
     * The date is given as "20131231", year then month then day, and the DateFormat preference
     * decides how it is shown.
     */
    Client shipping(String date) {
        Client shipping = new Client();
        shipping.setDate(date);
        shipping.setVia("Courier");
        shipping.setTracking("TR-9");
        shipping.setFob("Origin");
        return shipping;
    }

    @Test
    public void invoiceHtmlShowsBusinessPartiesShippingLinesTotalsPaymentAndSignature() throws Exception {
        // DateFormat index 1 gives "12/31/2013" in the ship-date cell, the same entry
        // datesFollowTheChosenFormatIndex checks.
        AppUtils.prefs.edit().putString("BUSINESS_NAME", "Acme Ltd").putString("BUSINESS_REGIS_NO", "R-42")
                .putString("BUSINESS_PHONE", "555-1000").putString("BUSINESS_PAYPAL", "pay@acme.test")
                .putString("BUSINESS_BANK_TRANSFER", "IBAN 1").putInt("DateFormat", 1).commit();
        File dir = storage.newFolder("Invoice");
        File logo = new File(dir, "logo.jpg");
        File signature = new File(dir, "signature.jpg");
        // createNewFile returns true only when the file did not exist before. Empty files are
        // enough because the checks look only at the image URL.
        assertTrue(logo.createNewFile() && signature.createNewFile());
        // the client as AddInvoice.loadClient fills it, with the ship-to fields
        BusinessInfo party = new BusinessInfo();
        party.setName("Jane Client");
        party.setAddress1("1 Main St");
        party.setPhone("555-2000");
        party.setShipName("Jane Receiver");
        party.setShipAddress1("9 Dock Rd");

        // Tax column mode 1 adds the "(10.0%)" rate to the line row. With paid set to 1 and 20
        // paid, the balance due is 46.75 − 20 = 26.75.
        String html = build(party, shipping("20131231"), 1, 2, 20, 1);

        assertTrue(html.contains("<font size='6'>Acme Ltd</font><br><br><img src='" + logo.toURI().toURL() + "'"));
        assertTrue(html.contains("Registration No.: R-42<br>P: 555-1000"));
        assertTrue(html.contains("<font size='4'>Invoice</font><br>INV 12<br>Date: Dec 31, 2013<br>Due date: Jan 30, 2014"));
        assertTrue(html.contains("<font size='4'>Bill to</font><br>Jane Client<br>1 Main St<br>P: 555-2000"));
        assertTrue(html.contains("<font size='4'>Ship to</font><br>Jane Receiver<br>9 Dock Rd"));
        // The 7.5 in this row is the shipping amount from build.
        assertTrue(html.contains("<td>12/31/2013</td><td>7.5</td><td>Courier</td><td>TR-9</td><td>Origin</td>"));
        assertTrue(html.contains("<td>1</td><td>Widget<br><small>blue</small></td><td align='right'>3</td>"
                + "<td align='right'>$12.50</td><td align='right'>$37.50</td><td align='right'>$3.75(10.0%)</td>"));
        assertTrue(html.contains("Subtotal: $37.50<br><br><br>Discount: $2.00<br>Shipping: $7.50<br>Tax: $3.75<br>"
                + "Total: $46.75<br>Paid: $20.00<br><br>Balance due: $26.75"));
        assertTrue(html.contains("<font size='3'>Payment options</font><br><font color='#515151'>PayPal</font><br>pay@acme.test"
                + "<br><font color='#515151'>Bank transfer</font><br>IBAN 1"));
        assertTrue(html.contains("<div align='right'><img src='" + signature.toURI().toURL() + "'"));
    }

    @Test
    public void invoiceHtmlLeavesOutWhatIsMissing() throws Exception {
        // No parties, no shipping, zero discount and paid, and no image files, so every optional
        // block must be left out.
        String html = build(null, null, 0, 0, 0, 0);

        assertFalse(html.contains("<img"));
        assertFalse(html.contains("Bill to") || html.contains("Ship to") || html.contains("Ship date"));
        assertFalse(html.contains("Discount:") || html.contains("Paid:") || html.contains("Payment options"));
        assertFalse(html.contains("(10.0%)"));
        assertTrue(html.contains("<br><br>Total: $46.75"));
    }

    @Test
    public void datesFollowTheChosenFormatIndex() throws Exception {
        String[] shown = { "Dec 31, 2013", "12/31/2013", "31/12/2013", "2013/12/31", "2013-12-31", "Dec-31-2013",
                "12-31-2013", "31-12-2013", "12.31.2013", "31.12.2013", "2013.12.31" };
        // Ties this table to AppUtils.getDateFormats, so adding a format makes the test fail until
        // its expected text is added here.
        assertEquals(shown.length, AppUtils.getDateFormats().length);
        for (int i = 0; i < shown.length; i++) {
            AppUtils.prefs.edit().putInt("DateFormat", i).commit();
            assertTrue(shown[i], build(null, shipping("20131231"), 0, 0, 0, 0).contains("<td>" + shown[i] + "</td>"));
        }
    }

    @Test
    public void amountsCarryThePhonesOrTheChosenCurrency() throws Exception {
        // With no currency preference stored, the symbol is "$" under the test runtime's default
        // locale.
        assertTrue(build(null, null, 0, 0, 0, 0).contains("Total: $46.75"));

        // Currency index 3 makes the amounts use the stored custom symbol instead.
        AppUtils.prefs.edit().putInt("CurrencyIndex", 3).putString("CustomCurrencySymbol", "\u20ac").commit();
        assertTrue(build(null, null, 0, 0, 0, 0).contains("Total: \u20ac46.75"));
    }
}
