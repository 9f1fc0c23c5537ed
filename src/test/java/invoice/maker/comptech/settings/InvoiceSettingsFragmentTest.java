/*
 * A Robolectric test that sets invoice defaults in InvoiceSettingsFragment and checks that the
 * next new invoice uses them. The fragment runs inside a bare Activity. Clicking a row starts a
 * sub-screen for a result; follow builds that screen from the started Intent. After its save, the
 * test passes the sub-screen's result code and Intent to the fragment's onActivityResult itself,
 * with request codes 101 and 102. Two switch rows then change preferences, and an AddInvoice
 * screen is checked for the default terms, the tax and a full payment.
 */
package invoice.maker.comptech.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvoice;
import invoice.maker.comptech.activities.InvoiceInfo;
import invoice.maker.comptech.activities.TaxInvInfo;
import invoice.maker.comptech.storage.InvoiceDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InvoiceSettingsFragmentTest {
    Activity host;
    InvoiceSettingsFragment settings;

    static void idle() {
        // Runs every task posted to the main looper, such as the fragment's work after a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int position) {
        // android.R.id.list is the list that PreferenceFragment puts its rows in.
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        idle();
    }

    // runs the screen the settings started and hands its result back
    <T extends Activity> T follow(Class<T> type) {
        // Takes the next Intent started for a result, so each call handles the next screen in
        // order.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Built with the started Intent, so the sub-screen gets the extras the fragment put.
        T sub = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return sub;
    }

    @Test
    public void defaultsReachTheNextNewInvoice() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        settings = new InvoiceSettingsFragment();
        // commitNow attaches the fragment at once, so getView is ready for the first click.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        idle();

        click(1);
        TaxInvInfo tax = follow(TaxInvInfo.class);
        ((Spinner) tax.findViewById(R.id.typeSpinner)).setSelection(2);
        idle();
        ((EditText) tax.findViewById(R.id.rateET)).setText("8");
        ((CheckBox) tax.findViewById(R.id.is_inclusiveChk)).setChecked(false);
        tax.findViewById(R.id.saveBtn).performClick();
        settings.onActivityResult(101, shadowOf(tax).getResultCode(), shadowOf(tax).getResultIntent());

        click(2);
        InvoiceInfo terms = follow(InvoiceInfo.class);
        // Opened from the settings, the terms screen hides the invoice number and PO fields.
        assertEquals(View.GONE, terms.findViewById(R.id.invoiceNoET).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.poNumberET).getVisibility());
        ((Spinner) terms.findViewById(R.id.termsSpinner)).setSelection(12);
        terms.findViewById(R.id.saveBtn).performClick();
        settings.onActivityResult(102, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());

        click(3);
        // The switch rows flip stored ints; the getInt fallbacks are the opposite values, so each
        // check proves a write.
        assertEquals(0, AppUtils.prefs.getInt("is_show_client_photo", 1));
        click(4);
        assertEquals(1, AppUtils.prefs.getInt("is_fully_paid", 0));
        assertEquals(host.getString(R.string.fully_paid_txt), settings.findPreference("kFullyPaid").getSummary());

        InvoiceDatabase db = new InvoiceDatabase(host).open();
        // The 50 and 2 of this item make the 100 the tax and total rows are checked against.
        db.insertItem(-1, "Widget", 50f, 1, "", 2f, 0f, 0f);
        AddInvoice invoice = Robolectric.buildActivity(AddInvoice.class,
                new Intent().putExtra("IS_INVOICE", 1)).setup().get();
        idle();
        assertEquals(invoice.getString(R.string.due_in) + " 90 days",
                ((TextView) invoice.findViewById(R.id.termsTxt)).getText().toString());
        LinearLayout totals = (LinearLayout) invoice.findViewById(R.id.balRowLay);
        // tax row: 8% of 100, added to the total
        assertEquals(AppUtils.formatAmount(8),
                ((TextView) totals.getChildAt(6).findViewById(R.id.unitCostTxt)).getText().toString());
        // 100 plus 8 tax, since the tax is not inclusive.
        assertEquals(AppUtils.formatAmount(108),
                ((TextView) totals.getChildAt(8).findViewById(R.id.unitCostTxt)).getText().toString());
        // Going back stores the invoice; with fully paid on, a payment for the whole 108 is
        // recorded for invoice 1.
        invoice.onBackPressed();
        Cursor c = db.queryFullPaymentsByInvoice(1);
        c.moveToFirst();
        assertEquals(108f, c.getFloat(c.getColumnIndexOrThrow("paid_partial_amt")), 0);
        c.close();
        db.close();
    }
}
