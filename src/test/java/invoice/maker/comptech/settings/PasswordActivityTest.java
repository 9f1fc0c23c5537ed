/*
 * Robolectric tests for the passcode lock, set up through the general settings. The class also
 * holds the static helpers other settings tests import to launch MainActivity, follow started
 * screens, open the settings and click preferences. From settings, kPass leads to
 * PasscodeInvScreen; its checkbox starts PasswordActivity for a new code, then
 * ConfirmInvPasswordActivity. PASSCODE is stored only when the two codes match. From then on,
 * launching MainActivity finishes it and starts PasswordActivity. That screen opens MainActivity
 * on the right code or the right security answer.
 */
package invoice.maker.comptech.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // the first run is over
        prefs.edit().putBoolean("IS_FIRST_TIME", false).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the screen that `from` started last, with the Intent it put
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next started Intent, so successive calls step through the screens in the order
        // they were started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return screen;
    }

    // MainActivity as the launcher starts it: its main screen, or the screen it hands over to
    static Activity launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // Once a passcode is stored, MainActivity finishes during create and hands over to
        // PasswordActivity; the rest of its lifecycle is then skipped.
        if (main.get().isFinishing()) {
            return main.get();
        }
        // Brings the activity to visible, so its views are laid out and can be clicked.
        main.start().postCreate(null).resume().visible();
        idle();
        return main.get();
    }

    // Settings in the drawer, then the settings list's row
    static Activity openSettings(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 8, 8);
        idle();
        ((LinearLayout) main.findViewById(R.id.row)).getChildAt(2 * row).performClick();
        return main;
    }

    static GeneralSettingsFragment generalSettings(MainActivity main) {
        GeneralInvSettingsActivity screen = follow(openSettings(main, 0), GeneralInvSettingsActivity.class);
        // The settings screen puts its fragment in android.R.id.content.
        return (GeneralSettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static Preference click(PreferenceFragment page, String key) {
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        // Scans the rows the list shows; a key not among them ends in an AssertionError that names
        // it.
        for (int i = 0; i < list.getCount(); i++) {
            Preference p = (Preference) list.getItemAtPosition(i);
            if (key.equals(p.getKey())) {
                // The click gets a row view built by the adapter instead of null.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return p;
            }
        }
        throw new AssertionError(key);
    }

    static void type(Activity keypad, String digits) {
        int[] keys = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
                R.id.btn8, R.id.btn9 };
        for (char c : digits.toCharArray()) {
            // Each digit indexes the button table, so only the characters 0 to 9 are allowed; the
            // tests always type four digits, after which the keypad finishes or resets.
            keypad.findViewById(keys[c - '0']).performClick();
        }
    }

    static String title(Activity main) {
        return ((MainActivity) main).getSupportActionBar().getTitle().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // the passcode screen reached from the general settings, with the lock turned on
    ActivityController<PasscodeInvScreen> passcodeScreen() {
        // Returns the controller and not the activity, so a test can pause and resume the screen
        // to refresh it.
        MainActivity main = (MainActivity) launch();
        GeneralSettingsFragment page = generalSettings(main);
        click(page, "kPass");
        // The settings activity, not MainActivity, starts the passcode screen.
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(PasscodeInvScreen.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PasscodeInvScreen.class, next).setup();
    }

    PasswordActivity setPasscode(PasscodeInvScreen screen, String code) {
        // Checking the lock box starts the keypad for a new code.
        screen.findViewById(R.id.passcodeCheckBtn).performClick();
        PasswordActivity keypad = follow(screen, PasswordActivity.class);
        assertEquals(keypad.getString(R.string.enter_new_passcode), text(keypad, R.id.titleTV));
        type(keypad, code);
        assertTrue(keypad.isFinishing());
        return keypad;
    }

    @Test
    public void passcodeSetThroughSettingsLocksTheAppUntilTheCodeOrTheSecurityAnswer() {
        ActivityController<PasscodeInvScreen> controller = passcodeScreen();
        PasscodeInvScreen screen = controller.get();
        assertFalse(((CheckBox) screen.findViewById(R.id.passcodeCheckBtn)).isChecked());
        ConfirmInvPasswordActivity confirm = follow(setPasscode(screen, "0427"), ConfirmInvPasswordActivity.class);
        assertEquals(confirm.getString(R.string.confirm_passcode), text(confirm, R.id.titleTV));
        type(confirm, "0427");
        assertTrue(confirm.isFinishing());
        // The code is stored only after the confirmation matched.
        assertEquals("0427", prefs.getString("PASSCODE", ""));

        // back on the passcode screen: the lock is on; the security question and answer are saved
        controller.pause().resume();
        assertTrue(((CheckBox) screen.findViewById(R.id.passcodeCheckBtn)).isChecked());
        ((EditText) screen.findViewById(R.id.security_Q_ET)).setText("First pet?");
        screen.findViewById(R.id.saveBtn).performClick();
        // A question alone is not saved; the screen stays open until the answer is filled too.
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.security_A_ET)).setText(" Rex ");
        screen.findViewById(R.id.saveBtn).performClick();
        assertTrue(screen.isFinishing());

        // the next start asks for the passcode: a wrong one is refused, the right one lets in
        PasswordActivity keypad = follow(launch(), PasswordActivity.class);
        assertEquals(keypad.getString(R.string.enter_your_passcode), text(keypad, R.id.titleTV));
        // A wrong code keeps the keypad open, shows the mismatch text and empties the last digit
        // box.
        type(keypad, "1234");
        assertFalse(keypad.isFinishing());
        assertEquals(keypad.getString(R.string.wrong_passcode), text(keypad, R.id.mismatchTV));
        assertEquals("", text(keypad, R.id.pass4));
        type(keypad, "0427");
        MainActivity main = follow(keypad, MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals("Home", title(main));

        // the forgotten passcode: the security question, a wrong then the right answer
        keypad = follow(launch(), PasswordActivity.class);
        // The forgotten-passcode link opens a dialog whose message is the saved question and whose
        // view is the answer field.
        keypad.findViewById(R.id.forgetPassTV).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("First pet?", shadowOf(question).getMessage().toString());
        EditText answer = (EditText) shadowOf(question).getView();
        answer.setText("Max");
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(keypad.isFinishing());
        // A wrong answer keeps the keypad and clears the field for another try.
        assertEquals("", answer.getText().toString());
        keypad.findViewById(R.id.forgetPassTV).performClick();
        question = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(question).getView()).setText("Rex");
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        main = follow(keypad, MainActivity.class);
        assertEquals("Home", title(main));
    }

    @Test
    public void mismatchedConfirmationStartsOverAndClearingTheLockOpensTheAppDirectly() {
        ActivityController<PasscodeInvScreen> controller = passcodeScreen();
        PasscodeInvScreen screen = controller.get();
        ConfirmInvPasswordActivity confirm = follow(setPasscode(screen, "1111"), ConfirmInvPasswordActivity.class);
        type(confirm, "2222");
        // A mismatched confirmation goes back to a fresh keypad with the mismatch text, and
        // nothing is stored.
        PasswordActivity again = follow(confirm, PasswordActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.mismatchTV).getVisibility());
        assertEquals(again.getString(R.string.passcode_mismatch), text(again, R.id.mismatchTV));
        assertFalse(prefs.contains("PASSCODE"));
        type(again, "3333");
        confirm = follow(again, ConfirmInvPasswordActivity.class);
        type(confirm, "3333");
        assertEquals("3333", prefs.getString("PASSCODE", ""));
        controller.pause().resume();
        // With a code stored, launch now ends at once on a finishing MainActivity.
        assertTrue(launch().isFinishing());

        // unchecking the lock clears the passcode
        screen.findViewById(R.id.passcodeCheckBtn).performClick();
        assertFalse(prefs.contains("PASSCODE"));
        Activity main = launch();
        assertFalse(main.isFinishing());
        assertEquals("Home", title(main));
    }
}
