/*
 * Robolectric tests of the products page, added to a plain Activity with the framework
 * FragmentManager. Product rows are the tagged children of rowsLayout; the untagged ones are the
 * letter headers and the trailing item that loads more. Searches and loads go through AsyncTask,
 * which setUp runs inline, and their results appear once the main looper is idled. Adding and
 * editing go through AddInvProduct, built from the intent the host records, and the list shows the
 * change only after the host is paused and resumed.
 */
package invoice.maker.comptech.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvProduct;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProductListFragmentTest {
    InvoiceDatabase db;
    ActivityController<Activity> host;
    ProductListFragment list;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        AppUtils.prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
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

    // the products page as the main screen shows it
    void open() {
        host = Robolectric.buildActivity(Activity.class).setup();
        list = new ProductListFragment();
        // commitNow attaches the page at once; idling then lets the first load fill the list.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        idle();
    }

    // the product rows (they carry their product as tag)
    List<View> rows() {
        List<View> rows = new ArrayList<View>();
        LinearLayout layout = list.rowsLayout;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getTag() != null) {
                rows.add(layout.getChildAt(i));
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    AddInvProduct follow() {
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        // Builds the started screen from the recorded intent so its fields and save button can be
        // used directly.
        AddInvProduct screen = Robolectric.buildActivity(AddInvProduct.class, started).setup().get();
        idle();
        return screen;
    }

    @Test
    public void productsListSearchesAndPages() {
        for (int i = 1; i <= 25; i++) {
            // Names are zero-padded so they sort in numeric order, and each price equals its
            // number, so Bolt 01 costs 1.
            db.insertProduct(String.format("Bolt %02d", i), i, 0, "");
        }
        db.insertProduct("Zinc plate", 7.5f, 1, "");
        open();
        // The first load stops at 20 products, leaving five Bolts and the Zinc plate for later.
        assertEquals(20, rows().size());
        assertEquals("Bolt 01", text(rows().get(0), R.id.productTxt));
        assertEquals(AppUtils.formatAmount(1), text(rows().get(0), R.id.unitCostTxt));
        // letter header "b" first, "show more" last
        assertEquals("b", ((TextView) list.rowsLayout.getChildAt(0)).getText().toString());
        LinearLayout layout = list.rowsLayout;
        // The trailing item loads the remaining six, bringing the rows to 26.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        idle();
        assertEquals(26, rows().size());
        // The "z" header is third from the end, followed by the Zinc row and the trailing item.
        assertEquals("z", ((TextView) layout.getChildAt(layout.getChildCount() - 3)).getText().toString());

        ((EditText) list.getView().findViewById(R.id.searchView)).setText("zin");
        // Setting the text alone starts the search, and the lower-case query still finds "Zinc
        // plate".
        idle();
        assertEquals(1, rows().size());
        assertEquals("Zinc plate", text(rows().get(0), R.id.productTxt));
    }

    @Test
    public void quickTypingShowsOnlyTheLatestSearch() {
        db.insertProduct("Bolt", 1, 0, "");
        db.insertProduct("Bracket", 2, 0, "");
        open();
        // the searches wait in the background until both letters are typed
        List<Runnable> waiting = new ArrayList<Runnable>();
        // Queued tasks are held in the list instead of running, so both searches are pending
        // together.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        EditText search = list.getView().findViewById(R.id.searchView);
        search.setText("b");
        search.setText("br");
        // Running them in typing order means the stale "b" search, which matches both products,
        // completes as well; only the "br" result may stay shown.
        waiting.forEach(Runnable::run);
        idle();
        assertEquals(1, rows().size());
        assertEquals("Bracket", text(rows().get(0), R.id.productTxt));
    }

    @Test
    public void productsAreAddedAndEditedThroughTheList() {
        open();
        assertEquals(0, rows().size());
        shadowOf(host.get()).clickMenuItem(R.id.saveBtn);
        AddInvProduct screen = follow();
        // Opened from the products page, the editor hides the quantity field.
        assertEquals(View.GONE, screen.findViewById(R.id.quantityET).getVisibility());
        ((EditText) screen.findViewById(R.id.descET)).setText("Hinge");
        ((EditText) screen.findViewById(R.id.unitCostET)).setText("3.25");
        screen.findViewById(R.id.saveBtn).performClick();
        assertTrue(screen.isFinishing());
        // Pausing and resuming the host is what makes the list reload after the editor finishes.
        host.pause().resume();
        idle();
        assertEquals(1, rows().size());
        assertEquals(AppUtils.formatAmount(3.25f), text(rows().get(0), R.id.unitCostTxt));

        rows().get(0).performClick();
        screen = follow();
        assertEquals("Hinge", ((EditText) screen.findViewById(R.id.descET)).getText().toString());
        // The editor opens filled with the product's stored name and unit cost.
        assertEquals("3.25", ((EditText) screen.findViewById(R.id.unitCostET)).getText().toString());
        ((EditText) screen.findViewById(R.id.unitCostET)).setText("4");
        screen.findViewById(R.id.saveBtn).performClick();
        host.pause().resume();
        idle();
        assertEquals(1, rows().size());
        assertEquals(AppUtils.formatAmount(4), text(rows().get(0), R.id.unitCostTxt));
        // A single row after saving shows that the edit updated the product rather than adding
        // another.
        Cursor c = db.queryProducts("", 20, 0);
        assertEquals(1, c.getCount());
        c.close();
    }
}
