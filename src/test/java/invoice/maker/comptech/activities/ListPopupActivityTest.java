/*
 * Robolectric tests for ListPopupActivity as a client picker (IS_RUN 0) and as a product picker
 * (IS_RUN 1), over rows inserted into a real InvoiceDatabase. setUp opens the database before each
 * test and tearDown closes it. AsyncTasks run inline, and the main looper is idled after each
 * action, so the list is complete before it is checked. A pick must finish the screen with
 * RESULT_OK and the record's fields as intent extras.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ListPopupActivityTest {
    InvoiceDatabase db;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        AppUtils.prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // AsyncTasks run on the calling thread, so background loading is done by the time execute
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new InvoiceDatabase(app).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    static ListPopupActivity open(int run) {
        ListPopupActivity screen = Robolectric.buildActivity(ListPopupActivity.class,
                new Intent().putExtra("IS_RUN", run)).setup().get();
        // Runs messages posted to the main looper, such as post-execute callbacks, before the
        // screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // the picked rows carry their record as tag; letter headers, dividers and "show more" do not
    static List<View> rows(ListPopupActivity screen) {
        List<View> rows = new ArrayList<View>();
        LinearLayout list = screen.rowContainer;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    @Test
    public void clientPickerSearchesPagesAndReturnsThePick() {
        // 25 clients plus Zenith gives 26 rows. The first page shows 20, and "show more" must
        // bring in the other 6.
        for (int i = 1; i <= 25; i++) {
            db.insertClient(String.format("Acme %02d", i), "", "", "", "", "", "", "", "", "", "", "", "", "");
        }
        // The insert returns a long row id, narrowed here to compare with the int CLIENT_ID extra.
        int zenith = (int) db.insertClient("Zenith", "zenith.jpg", "", "", "", "", "", "", "", "", "", "", "", "");
        ListPopupActivity screen = open(0);
        assertEquals(20, rows(screen).size());

        // The "show more" control is the container's last child, after the first page of rows.
        View showMore = screen.rowContainer.getChildAt(screen.rowContainer.getChildCount() - 1);
        showMore.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, rows(screen).size());

        // "zen" must match "Zenith", so the search ignores letter case.
        screen.searchView.setText("zen");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(screen).size());
        rows(screen).get(0).performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(zenith, result.getIntExtra("CLIENT_ID", -1));
        assertEquals("Zenith", result.getStringExtra("CLIENT_NAME"));
        assertEquals("zenith.jpg", result.getStringExtra("CLIENT_IMAGE"));
    }

    @Test
    public void productPickerReturnsTheProduct() {
        db.insertProduct("Anchor", 3f, 0, "");
        int bolt = (int) db.insertProduct("Bolt", 0.25f, 1, "zinc");
        ListPopupActivity screen = open(1);
        assertEquals(2, rows(screen).size());
        // Rows come in the order Anchor, Bolt, so index 1 is the taxable Bolt with notes.
        rows(screen).get(1).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(bolt, result.getIntExtra("PRODUCT_ID", -1));
        assertEquals("Bolt", result.getStringExtra("PRODUCT_DESC"));
        assertEquals(0.25f, result.getFloatExtra("PRODUCT_UNIT_COST", 0), 0);
        assertEquals(1, result.getIntExtra("PRODUCT_IS_TAXABLE", -1));
        assertEquals("zinc", result.getStringExtra("PRODUCT_NOTES"));
    }
}
