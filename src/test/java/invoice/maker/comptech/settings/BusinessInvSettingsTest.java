/*
 * Robolectric tests of the business settings screen, reached on first launch and from Settings,
 * with launching and following started screens done through PasswordActivityTest helpers. setUp
 * runs AsyncTask work inline and points AppUtils.externalPath at a temporary folder, so the saved
 * logo and signature files can be checked there and are removed after each test. pickLogo answers
 * the screen's gallery request with a real PNG. The second test follows the saved details through
 * a new invoice's preview, whose texts and pictures shown() collects.
 */
package invoice.maker.comptech.settings;

import static invoice.maker.comptech.settings.PasswordActivityTest.follow;
import static invoice.maker.comptech.settings.PasswordActivityTest.launch;
import static invoice.maker.comptech.settings.PasswordActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvoice;
import invoice.maker.comptech.activities.MainActivity;
import invoice.maker.comptech.activities.PreviewActivityComp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BusinessInvSettingsTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A static path, set before any screen starts so every file written lands under the rule's
        // folder.
        AppUtils.externalPath = storage.getRoot().getPath();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    // the gallery hands back an image for the logo request
    void pickLogo(Activity screen) throws Exception {
        screen.findViewById(R.id.logoLay).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 600 × 400 PNG on disk, so the screen can decode the picked image from its file
        // URI.
        File image = storage.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file's URI as the answer to the pick request recorded above.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void firstRunFillsBusinessSettingsWithALogoThenOpensTheMainScreen() throws Exception {
        Activity first = launch();
        // On first launch the start screen finishes at once and hands over to the business
        // settings.
        assertTrue(first.isFinishing());
        BusinessInvSettings settings = follow(first, BusinessInvSettings.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.regisNoET).getVisibility());
        // Padded with spaces to check that the saved name is trimmed.
        type(settings, R.id.nameET, " Acme Ltd ");
        pickLogo(settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cancel_logo).getVisibility());
        shadowOf(settings).clickMenuItem(R.id.saveBtn);

        assertTrue(settings.isFinishing());
        assertFalse(prefs.getBoolean("IS_FIRST_TIME", true));
        assertEquals("Acme Ltd", prefs.getString("BUSINESS_NAME", ""));
        // The logo is stored as Invoice/logo.jpg under the external path; its height of 400
        // matches the picked 600 × 400 image.
        Bitmap logo = BitmapFactory.decodeFile(new File(storage.getRoot(), "Invoice/logo.jpg").getPath());
        assertEquals(400, logo.getHeight());
        // After the first-run settings are saved, the main screen is started next.
        MainActivity main = follow(settings, MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals("Home", title(main));
    }

    @Test
    public void businessSettingsWithLogoAndSignatureReachTheInvoice() throws Exception {
        // With the first-run flag cleared and a name stored, launch gives the main screen
        // directly, and settings opens already filled in.
        prefs.edit().putBoolean("IS_FIRST_TIME", false).putString("BUSINESS_NAME", "Acme Ltd").commit();
        MainActivity main = (MainActivity) launch();
        String root = AppUtils.externalPath;
        BusinessInvSettings settings = follow(PasswordActivityTest.openSettings(main, 1), BusinessInvSettings.class);
        assertEquals("Acme Ltd", ((EditText) settings.findViewById(R.id.nameET)).getText().toString());
        type(settings, R.id.regisNoET, "R-42");
        type(settings, R.id.addressLine1ET, "1 Main St");
        type(settings, R.id.paypalET, "pay@acme.test");
        pickLogo(settings);

        settings.findViewById(R.id.signatureTV).performClick();
        SignatureActivity pad = follow(settings, SignatureActivity.class);
        View signature = pad.signatureView.signaturePad;
        // One down and one up event draw a stroke for the pad to save.
        SignatureActivityTest.touch(signature, MotionEvent.ACTION_DOWN, 20, 50);
        SignatureActivityTest.touch(signature, MotionEvent.ACTION_UP, 100, 50);
        pad.signatureView.saveButton.performClick();
        assertTrue(pad.isFinishing());

        // Clears earlier recorded starts, such as the pad, so the check below sees only what
        // saving starts.
        shadowOf(settings).clearNextStartedActivities();
        shadowOf(settings).clickMenuItem(R.id.saveBtn);
        assertTrue(settings.isFinishing());
        // from Settings, MainActivity is still below
        assertNull(shadowOf(settings).getNextStartedActivity());

        // a new invoice's preview shows them
        AddInvoice invoice = Robolectric.buildActivity(AddInvoice.class, new Intent().putExtra("IS_INVOICE", 1))
                .setup().get();
        shadowOf(invoice).clickMenuItem(R.id.previewBtn);
        PreviewActivityComp preview = follow(invoice, PreviewActivityComp.class);
        View page = preview.findViewById(R.id.previewLay);
        StringBuilder shown = new StringBuilder();
        // The preview must hold two bitmap images, the logo and the signature, and each typed line
        // as a whole text.
        assertEquals(2, shown(page, shown));
        for (String line : new String[] { "Acme Ltd", "Registration No.: R-42", "1 Main St", "pay@acme.test" }) {
            // The bars around each text make the check match a whole TextView's text, not part of
            // one.
            assertTrue(line + " in " + shown, shown.indexOf("|" + line + "|") >= 0);
        }
        assertTrue(new File(root, "Invoice/signature.jpg").exists());
    }

    // the texts shown, each between bars; returns the count of pictures shown
    static int shown(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append("|").append(((TextView) view).getText()).append("|");
        }
        // Only ImageViews holding a BitmapDrawable count; other drawables, or none, add 0, and the
        // counts of children are summed up the tree.
        int n = view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += shown(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return n;
    }
}
