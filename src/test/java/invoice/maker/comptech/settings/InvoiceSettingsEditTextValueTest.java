/*
 * Robolectric tests for the screen that edits one text setting, picked by the "Value" extra.
 * Opening the screen shows the stored text or its default. The save menu item writes the fields to
 * AppUtils.prefs and closes the screen; cancel closes it without writing. setUp points
 * AppUtils.prefs at the "myPref" store because the screen is built on its own, without
 * MainActivity.
 */
package invoice.maker.comptech.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvoiceSettingsEditTextValueTest {

    @Before
    public void setUp() {
        // Each test starts with empty preferences, so the first screen opened shows the default
        // texts.
        AppUtils.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    // as InvoiceSettingsFragment starts it: 0 prefixes, 1 notes, 2 message, 3 CC, 4 BCC
    static InvoiceSettingsEditTextValue open(int value) {
        // setup runs create, start and resume, so the edit fields are already filled when this
        // returns.
        return Robolectric.buildActivity(InvoiceSettingsEditTextValue.class,
                new Intent().putExtra("Value", value)).setup().get();
    }

    static void save(InvoiceSettingsEditTextValue screen) {
        shadowOf(screen).clickMenuItem(R.id.saveBtn);
        // Save closes the screen every time, even when nothing is written, as the blank-prefix
        // case shows.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void prefixesNotesAndEmailTextsAreSaved() {
        InvoiceSettingsEditTextValue screen = open(0);
        assertEquals("INV", screen.invoiceEdit.getText().toString());
        assertEquals("EST", screen.estimateEdit.getText().toString());
        screen.invoiceEdit.setText(" BILL ");
        screen.estimateEdit.setText("QUOTE");
        save(screen);
        // The padded " BILL " is stored trimmed.
        assertEquals("BILL", AppUtils.prefs.getString("invoice_prefix", null));
        assertEquals("QUOTE", AppUtils.prefs.getString("estimate_prefix", null));

        screen = open(1);
        assertEquals("Notes", screen.getActionBar().getTitle().toString());
        screen.invoiceEdit.setText("Net 30");
        save(screen);
        assertEquals("Net 30", AppUtils.prefs.getString("invoice_note", null));
        // The notes screen also saves the estimate note, as an empty string, though it was never
        // typed in.
        assertEquals("", AppUtils.prefs.getString("estimate_note", null));

        screen = open(2);
        assertEquals(screen.getString(R.string.email_msg_txt), screen.emailEdit.getText().toString());
        screen.emailEdit.setText("Hello");
        save(screen);
        assertEquals("Hello", AppUtils.prefs.getString("email_msg", null));

        screen = open(3);
        // Several addresses are stored as typed, semicolons included.
        screen.emailEdit.setText("a@example.com;b@example.com");
        save(screen);
        assertEquals("a@example.com;b@example.com", AppUtils.prefs.getString("email_cc", null));
    }

    @Test
    public void prefixesNeedBothFilledAndCancelKeepsTheOldText() {
        InvoiceSettingsEditTextValue screen = open(0);
        screen.invoiceEdit.setText("BILL");
        screen.estimateEdit.setText(" ");
        save(screen);
        // A blank estimate prefix blocks the save of both prefixes, while the screen still closes.
        assertFalse(AppUtils.prefs.contains("invoice_prefix"));

        screen = open(4);
        screen.emailEdit.setText("boss@example.com");
        shadowOf(screen).clickMenuItem(R.id.cancelBtn);
        assertTrue(screen.isFinishing());
        // Cancel closes the screen and leaves email_bcc unwritten.
        assertFalse(AppUtils.prefs.contains("email_bcc"));
    }
}
