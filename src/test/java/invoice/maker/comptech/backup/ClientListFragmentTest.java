/*
 * Checks the clients page: alphabetical rows under letter headers, a first page of 20 with a "Show
 * more..." row that loads the rest, a search box where only the newest query's results are kept,
 * and opening the client editor to add or edit. Pages are attached to a bare Activity through the
 * static `host` helper, which CalendarFragmentTest also uses. Background loads run inline unless a
 * test holds them in a list to control their order.
 */
package invoice.maker.comptech.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvClient;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ClientListFragmentTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    InvoiceDatabase db;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the static `AppUtils.prefs` before any page is created, since the page is hosted
        // outside MainActivity.
        AppUtils.prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new InvoiceDatabase(app).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    // MainActivity's clients page, in a plain host activity
    static ActivityController<Activity> host(android.app.Fragment page) {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // `commitNow` attaches the fragment right away, and the idle call runs the loads it posts.
        // The controller is returned so tests can pause and resume the host.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * Only children with a tag count as client rows. Letter headers, dividers and the show-more
     * row carry none, so they are skipped.
     */
    static List<View> rows(ClientListFragment page) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < page.listLayout.getChildCount(); i++) {
            if (page.listLayout.getChildAt(i).getTag() != null) {
                rows.add(page.listLayout.getChildAt(i));
            }
        }
        return rows;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.client_txt)).getText().toString();
    }

    @Test
    public void clientsPageWithLetterHeadersSearchAndShowMore() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // The `%02d` names ("Acme 01" to "Acme 25") sort in the same order as their numbers.
            db.insertClient(String.format("Acme %02d", i), "", "", "", "", "", "", "", "", "", "", "", "", "");
        }
        File photo = storage.newFile("zenith.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Sorts after every "Acme", so it lands on the second page as row 26. It is given a real
        // PNG so its picture can load.
        db.insertClient("Zenith", photo.getPath(), "", "", "", "", "", "", "", "", "", "", "", "");

        ClientListFragment page = new ClientListFragment();
        host(page);
        assertEquals(20, rows(page).size());
        // The header shows the first letter in lower case.
        assertEquals("a", ((TextView) page.listLayout.getChildAt(0)).getText().toString());

        TextView more = (TextView) page.listLayout.getChildAt(page.listLayout.getChildCount() - 1);
        assertEquals("Show more...", more.getText().toString());
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> all = rows(page);
        // One show-more load adds the last 6 rows to the first 20.
        assertEquals(26, all.size());
        assertEquals("Zenith", name(all.get(25)));
        assertTrue(((ImageView) all.get(25).findViewById(R.id.clientImg)).getDrawable() instanceof BitmapDrawable);
        // a short page ends the list: it ends with the last row's divider, no show-more row
        assertFalse(page.listLayout.getChildAt(page.listLayout.getChildCount() - 1) instanceof TextView);

        page.searchView.setText("zen");
        shadowOf(Looper.getMainLooper()).idle();
        // "zen" matches only Zenith, so one row remains.
        assertEquals(1, rows(page).size());
        assertEquals("Zenith", name(rows(page).get(0)));
    }

    @Test
    public void quickTypingShowsOnlyTheLatestSearch() {
        db.insertClient("Acme", "", "", "", "", "", "", "", "", "", "", "", "", "");
        db.insertClient("Apex", "", "", "", "", "", "", "", "", "", "", "", "", "");
        ClientListFragment page = new ClientListFragment();
        host(page);
        // the searches wait in the background until both letters are typed
        List<Runnable> waiting = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        // Typing "a" alone would match both clients. Its held search runs first, and its result
        // must not remain.
        page.searchView.setText("a");
        page.searchView.setText("ap");
        waiting.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(page).size());
        assertEquals("Apex", name(rows(page).get(0)));
    }

    @Test
    public void addingAndEditingAClientGoThroughTheClientEditor() {
        // The assertions below tie argument positions to extras, for example "Dock 4" arrives as
        // `CLIENT_SHIPPING_NAME` and "2 Pier Rd" as `CLIENT_SHIP_ADDRESS_1`.
        int id = (int) db.insertClient("Ann", "", "1 Main St", "", "", "Dock 4", "2 Pier Rd", "", "", "555",
                "", "", "ann@example.com", "");
        ClientListFragment page = new ClientListFragment();
        ActivityController<Activity> host = host(page);

        // Clicking the host's `saveBtn` menu item opens the editor with `IS_UPDATE` false, for a
        // new client.
        shadowOf(host.get()).clickMenuItem(R.id.saveBtn);
        Intent add = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(AddInvClient.class.getName(), add.getComponent().getClassName());
        assertFalse(add.getBooleanExtra("IS_UPDATE", false));

        rows(page).get(0).performClick();
        Intent edit = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(AddInvClient.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IS_UPDATE", false));
        assertEquals(id, edit.getIntExtra("CLIENT_ID", -1));
        assertEquals("1 Main St", edit.getStringExtra("CLIENT_ADDRESS_1"));
        assertEquals("Dock 4", edit.getStringExtra("CLIENT_SHIPPING_NAME"));
        assertEquals("2 Pier Rd", edit.getStringExtra("CLIENT_SHIP_ADDRESS_1"));
        assertEquals("555", edit.getStringExtra("CLIENT_PHONE"));
        assertEquals("ann@example.com", edit.getStringExtra("CLIENT_EMAIL"));

        // The editor is built from the very intent the row click produced, and it shows the
        // shipping name in `paypalET`.
        AddInvClient editor = Robolectric.buildActivity(AddInvClient.class, edit).setup().get();
        assertEquals("Dock 4", ((TextView) editor.findViewById(R.id.paypalET)).getText().toString());
        ((TextView) editor.findViewById(R.id.nameET)).setText("Ann Lee");
        shadowOf(editor).clickMenuItem(R.id.saveBtn);
        assertTrue(editor.isFinishing());

        // back on the clients page, it reloads
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(page).size());
        assertEquals("Ann Lee", name(rows(page).get(0)));
    }
}
