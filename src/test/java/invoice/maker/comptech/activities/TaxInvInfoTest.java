/*
 * Checks the tax screen's round trip: it is opened with a type, rate and inclusive flag in its
 * intent, the test edits the fields and presses save or cancel, and then it reads the result code
 * and result intent. Each `open()` builds a fresh activity, so the three cases start from the same
 * request and share no state.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import invoice.maker.comptech.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaxInvInfoTest {

    /**
     * `setup()` carries the activity through create, start and resume. The idle call then runs any
     * work posted to the main looper, so the fields already show the intent's values when the test
     * reads them.
     */
    TaxInvInfo open() {
        // as AddInvoice starts it for an invoice taxed at 8.5% on the total, inclusive
        Intent intent = new Intent().putExtra("INV_TAX_TYPE", 2).putExtra("INV_TAX_RATE", 8.5f)
                .putExtra("INV_TAX_IS_INCLUSIVE", 1);
        TaxInvInfo screen = Robolectric.buildActivity(TaxInvInfo.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void taxScreenReturnsItsTypeRateAndInclusiveFlag() {
        TaxInvInfo screen = open();
        // The float 8.5 from `INV_TAX_RATE` is shown in the rate field as the text "8.5".
        assertEquals("8.5", screen.rateEdit.getText().toString());
        assertEquals(true, screen.inclusiveCheck.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rateLay).getVisibility());

        screen.rateEdit.setText("20");
        screen.inclusiveCheck.setChecked(false);
        // The reply names its inclusive flag `INV_TAX_INCLUSIVE`, while the request used
        // `INV_TAX_IS_INCLUSIVE`, so the assertions below read the reply's key.
        screen.findViewById(R.id.saveBtn).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, result.getIntExtra("INV_TAX_TYPE", -1));
        // A delta of 0 works because 20 is exact as a float.
        assertEquals(20f, result.getFloatExtra("INV_TAX_RATE", 0), 0);
        assertEquals(0, result.getIntExtra("INV_TAX_INCLUSIVE", -1));

        // per-item tax: the rate field goes away, the inclusive choice stays
        screen = open();
        // Spinner position 1 comes back as tax type 1 in the result. Idling lets the selection
        // listener hide the rate row before the visibility checks.
        screen.typeSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.rateLay).getVisibility());
        assertEquals(View.VISIBLE, screen.inclusiveCheck.getVisibility());
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("INV_TAX_TYPE", -1));
        // The inclusive flag from the request (1) comes back unchanged because this case never
        // touches the checkbox.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("INV_TAX_INCLUSIVE", -1));

        screen = open();
        screen.findViewById(R.id.cancelBtn).performClick();
        // Cancel ends with `RESULT_CANCELED` and sets no result intent at all, so
        // `getResultIntent()` is null rather than an empty intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
