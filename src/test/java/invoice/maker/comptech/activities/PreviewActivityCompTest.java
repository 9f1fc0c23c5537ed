/*
 * Checks PreviewActivityComp, which lays out an invoice or an estimate from the extras AddInvoice
 * sends and, when FROM_INVOICE is set, also writes it as a PDF under AppUtils.externalPath.
 * IS_EMAIL_SHARE_PREVIEW_OPEN then chooses what happens to the file: 0 emails it, 1 shares it and
 * 3 opens it in a viewer. The tests read every TextView in the preview layout, read the written
 * files, and inspect the next intent the activity started. The last test uses the activity's
 * pageHeight, marginY and usedHeight fields to check that a page break leaves the final rows above
 * the bottom edge.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.dataholder.BusinessInfo;
import invoice.maker.comptech.dataholder.Totals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityCompTest {
    /**
     * A fresh temporary folder serves as external storage and is deleted after each test.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        AppUtils.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // With currency index 0 and the custom symbol "$", amounts are expected as "$37.50";
        // email_cc holds two addresses separated by ";", which the email test expects as a
        // two-element CC array.
        AppUtils.prefs.edit().putString("BUSINESS_NAME", "Acme Works").putInt("CurrencyIndex", 0)
                .putString("CustomCurrencySymbol", "$").putString("BUSINESS_PAYPAL", "pay@acme.example")
                .putString("email_cc", "a@example.com;b@example.com").putString("email_msg", "See attached").commit();
        AppUtils.externalPath = storage.getRoot().getPath();
        // MainActivity makes these folders at start
        new File(storage.getRoot(), "Invoice/invoices_pdf").mkdirs();
        new File(storage.getRoot(), "Invoice/estimates_pdf").mkdirs();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // the extras of AddInvoice.openPreview
    static Intent document(int isInvoice) {
        // The single item is 3 at 12.50, which matches the 37.50 subtotal and total, and with 10
        // paid the invoice shows a balance due of 27.50.
        BusinessInfo client = new BusinessInfo();
        client.setName("Jane Buyer");
        client.setEmail("jane@example.com");
        client.setShipName("Jane's Warehouse");
        Totals item = new Totals();
        item.setDescription("Widget");
        item.setNotes("blue");
        item.setQuantity(3);
        item.setUnitCost(12.5f);
        ArrayList<Totals> items = new ArrayList<Totals>();
        items.add(item);
        return new Intent().putExtra("IS_INV", isInvoice).putExtra("INV_PREFIX", "INV").putExtra("INV_NO", 7)
                .putExtra("INV_DATE", "Jan 15, 2024").putExtra("INV_DUE_DATE", "Feb 14, 2024")
                .putExtra("INV_NOTE", "Thanks").putExtra("ClientData", client).putExtra("ItemsArrayList", items)
                .putExtra("INV_SUBTOTAL", 37.5f).putExtra("INV_TOTAL", 37.5f).putExtra("INV_PAID", 10f);
    }

    static PreviewActivityComp open(Intent intent) {
        PreviewActivityComp screen = Robolectric.buildActivity(PreviewActivityComp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Depth-first, each TextView (and so each Button) adds its text and a newline, each ViewGroup
     * adds its children's text in order, and any other view adds nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Each line only has to end some view's text, because contains(line + "\n") is a suffix match,
     * not an exact one.
     */
    static void assertShows(String shown, String... lines) {
        for (String line : lines) {
            assertTrue(line + " in:\n" + shown, shown.contains(line + "\n"));
        }
    }

    @Test
    public void invoiceAndEstimatePreviewsShowTheirData() {
        // Without FROM_INVOICE the screen only previews and writes no PDF.
        PreviewActivityComp screen = open(document(1));
        String shown = texts(screen.findViewById(R.id.previewLay));
        assertShows(shown, "Acme Works", "Invoice", "INV 7", "Date: Jan 15, 2024", "Due date: Feb 14, 2024",
                "Bill to", "Jane Buyer", "jane@example.com", "Ship to", "Jane's Warehouse", "Widget", "blue",
                "3", "$12.50", "$37.50", "Thanks", "Payment options", "pay@acme.example", "Subtotal: $37.50",
                "Total: $37.50", "Paid: $10.00", "Balance due: $27.50");
        assertFalse(new File(storage.getRoot(), "Invoice/invoices_pdf/INV7.pdf").exists());

        // The estimate shows the same items and total but no paid or balance lines.
        shown = texts(open(document(0)).findViewById(R.id.previewLay));
        assertShows(shown, "Estimate", "INV 7", "Widget", "Total: $37.50");
        assertFalse(shown.contains("Balance due"));
        assertFalse(shown.contains("Paid:"));
    }

    static File written(File pdf) throws Exception {
        // A file that was never written makes readAllBytes throw, so this fails either way unless
        // a file with a PDF header exists.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
        return pdf;
    }

    @Test
    public void emailShareAndOpenWriteThePdfAndSendIt() throws Exception {
        // Mode 0 names the file from the prefix and number with no space (INV7.pdf), although the
        // preview shows "INV 7".
        PreviewActivityComp screen = open(document(1).putExtra("FROM_INVOICE", true)
                .putExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 0));
        File pdf = written(new File(storage.getRoot(), "Invoice/invoices_pdf/INV7.pdf"));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // a send-to intent carries no attachment; its mailto selector keeps the choice to email apps
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("mailto", email.getSelector().getData().getScheme());
        assertEquals("application/pdf", email.getType());
        // The recipient is the client's email, the CC list is the email_cc preference split on
        // ";", the subject is the file name and the body is email_msg.
        assertArrayEquals(new String[] {"jane@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, email.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("INV7.pdf", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See attached", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(pdf), email.getParcelableExtra(Intent.EXTRA_STREAM));
        // Once the email is handed off, the activity finishes itself.
        assertTrue(screen.isFinishing());

        // An estimate (IS_INV 0) is written under estimates_pdf, even for the same prefix and
        // number.
        screen = open(document(0).putExtra("FROM_INVOICE", true).putExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 1));
        pdf = written(new File(storage.getRoot(), "Invoice/estimates_pdf/INV7.pdf"));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals(Uri.fromFile(pdf), share.getParcelableExtra(Intent.EXTRA_STREAM));

        screen = open(document(1).putExtra("FROM_INVOICE", true).putExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 3));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(written(new File(storage.getRoot(), "Invoice/invoices_pdf/INV7.pdf"))), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aPdfThatCannotBeWrittenIsNotSent() {
        // With the folder removed the write fails: nothing is started and the error toast is
        // shown.
        new File(storage.getRoot(), "Invoice/invoices_pdf").delete();
        PreviewActivityComp screen = open(document(1).putExtra("FROM_INVOICE", true)
                .putExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 0));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Error in writing file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsThatFillAPageEndAboveItsBottomEdge() {
        Intent intent = document(1);
        // The list is changed in place: the intent keeps this same unparcelled list in its extras,
        // so every later open sees the extra rows, each one the same Totals object.
        ArrayList<Totals> items = (ArrayList<Totals>) intent.getSerializableExtra("ItemsArrayList");
        int oneRow = open(intent).usedHeight;
        items.add(items.get(0));
        PreviewActivityComp screen = open(intent);
        // The difference between the two-row and the one-row layouts is the height of one item
        // row.
        int rowHeight = screen.usedHeight - oneRow;
        // just enough rows that the totals under them end within marginY of the page's bottom edge
        for (int room = screen.pageHeight - screen.marginY - screen.usedHeight; room >= 0; room -= rowHeight) {
            items.add(items.get(0));
        }
        screen = open(intent);
        // each page's canvas starts marginY down the page
        assertTrue(screen.marginY + screen.usedHeight <= screen.pageHeight);
    }
}
