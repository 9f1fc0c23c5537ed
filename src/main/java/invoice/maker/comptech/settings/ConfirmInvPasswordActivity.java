/*
 * Shares the password_setup layout with PasswordActivity and only changes the title. Each keypad
 * press fills the next of four fields and appends the digit to enteredPasscode; backspace undoes
 * both, so digitIndex, the fields and the string stay in step. The fourth digit ends the screen at
 * once. A match with the PASSCODE extra commits the passcode and IS_PASSWORD_SETUP; a mismatch
 * starts PasswordActivity again with PASSCODE_MISMATCH.
 */
package invoice.maker.comptech.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;

/**
 * Second pass of the passcode setup on PasswordActivity's keypad. The same four digits as the
 * PASSCODE extra store it and turn the lock on; other digits go back to PasswordActivity with
 * PASSCODE_MISMATCH.
 */
public class ConfirmInvPasswordActivity extends Activity implements View.OnClickListener {

    /**
     * These fields only display what was typed; enteredPasscode is the value that gets compared.
     */
    EditText pass1Edit, pass2Edit, pass3Edit, pass4Edit;
    /**
     * Position of the next digit: 1 to 4 name the field to fill, and 5 means all four are entered.
     */
    int digitIndex = 1;
    /**
     * enteredPasscode always holds digitIndex - 1 characters; placeholder is the text a cleared
     * field gets.
     */
    String enteredPasscode = "", placeholder = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_setup);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set here too, so the commit in enterDigit has preferences even when this is the first
        // screen opened in the process.
        AppUtils.prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(getString(R.string.confirm_passcode));

        pass1Edit = (EditText) findViewById(R.id.pass1);
        pass2Edit = (EditText) findViewById(R.id.pass2);
        pass3Edit = (EditText) findViewById(R.id.pass3);
        pass4Edit = (EditText) findViewById(R.id.pass4);

        // Every digit key and backspace route to onClick below; a key left out of this array would
        // do nothing.
        int[] keys = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
                R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnBack };
        for (int key : keys)
            findViewById(key).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn0:
                enterDigit(0);
                break;
            case R.id.btn1:
                enterDigit(1);
                break;
            case R.id.btn2:
                enterDigit(2);
                break;
            case R.id.btn3:
                enterDigit(3);
                break;
            case R.id.btn4:
                enterDigit(4);
                break;
            case R.id.btn5:
                enterDigit(5);
                break;
            case R.id.btn6:
                enterDigit(6);
                break;
            case R.id.btn7:
                enterDigit(7);
                break;
            case R.id.btn8:
                enterDigit(8);
                break;
            case R.id.btn9:
                enterDigit(9);
                break;
            case R.id.btnBack:
                // Backspace clears the field of the last entered digit.
                switch (digitIndex) {
                    case 5:
                        pass4Edit.setText(placeholder);
                        break;
                    case 4:
                        pass3Edit.setText(placeholder);
                        break;
                    case 3:
                        pass2Edit.setText(placeholder);
                        break;
                    case 2:
                        pass1Edit.setText(placeholder);
                        break;
                }
                // The guard keeps digitIndex at 1 or more and avoids substring on an empty string.
                // Example: after "12", digitIndex is 3; backspace clears pass2Edit, sets
                // digitIndex to 2 and cuts the string to "1".
                if (digitIndex > 1) {
                    digitIndex = digitIndex - 1;
                    enteredPasscode = enteredPasscode.substring(0, enteredPasscode.length() - 1);
                }
                break;
        }
    }

    /**
     * Shows the digit in the field numbered digitIndex, then advances. At 5 the guard below
     * ignores the press.
     */
    private void enterDigit(int digit) {
        switch (digitIndex) {
            case 1:
                pass1Edit.setText(String.valueOf(digit));
                break;
            case 2:
                pass2Edit.setText(String.valueOf(digit));
                break;
            case 3:
                pass3Edit.setText(String.valueOf(digit));
                break;
            case 4:
                pass4Edit.setText(String.valueOf(digit));
                break;
        }
        if (digitIndex < 5) {
            digitIndex++;
            enteredPasscode = enteredPasscode + digit;
            // All four digits entered: a match stores the passcode, anything else starts over.
            if (digitIndex == 5) {
                // Compared as strings, so a leading zero as in "0123" counts. A missing extra
                // gives null, which never matches, so that case goes back to PasswordActivity.
                if (enteredPasscode.equals(getIntent().getStringExtra("PASSCODE"))) {
                    SharedPreferences.Editor editor = AppUtils.prefs.edit();
                    editor.putString("PASSCODE", enteredPasscode);
                    editor.putBoolean("IS_PASSWORD_SETUP", true);
                    // The flag and the passcode go in one commit, so the lock flag is never stored
                    // without a passcode.
                    editor.commit();
                } else {
                    Intent i = new Intent(this, PasswordActivity.class);
                    i.putExtra("PASSCODE_MISMATCH", true);
                    // The new PasswordActivity receives PASSCODE_MISMATCH set to true; how it
                    // reacts is decided in that class.
                    startActivity(i);
                }
                // Finishes on both outcomes, so once the fourth digit is entered this screen takes
                // no more input.
                finish();
            }
        }
    }
}
