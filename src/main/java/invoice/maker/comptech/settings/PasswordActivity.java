/*
 * Shows a four-digit keypad used both to choose a new passcode and to unlock the app. Every digit
 * button and the back area route to onClick, which calls enterDigit or steps back; digitIndex
 * tracks the next box to fill and enteredPasscode collects the digits in order. When the fourth
 * digit arrives, the FROM_HOME extra decides the outcome: without it the code goes to
 * ConfirmInvPasswordActivity, with it the code is compared to the stored PASSCODE and either
 * MainActivity opens or the input resets. In unlock mode a stored security question offers a
 * second way in through showForgotPasswordDialog.
 */
package invoice.maker.comptech.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.MainActivity;

public class PasswordActivity extends Activity implements View.OnClickListener {

    /**
     * The four display boxes, filled left to right by enterDigit and cleared right to left by the
     * back button.
     */
    EditText pass1Edit, pass2Edit, pass3Edit, pass4Edit;
    /**
     * Position of the next digit: 1 means nothing entered yet, 5 means all four are in.
     */
    int digitIndex = 1;
    /**
     * enteredPasscode gains one character per digit and loses one on back; placeholder is what the
     * boxes and the collected code are reset to.
     */
    String enteredPasscode = "", placeholder = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_setup);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Assigned here so the PASSCODE and security lookups below do not depend on another screen
        // having set it.
        AppUtils.prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        // Unlock mode; the recovery link is shown only when both a question and an answer are
        // stored.
        if (getIntent().getBooleanExtra("FROM_HOME", false)) {
            titleTV.setText(getString(R.string.enter_your_passcode));
            if (!AppUtils.prefs.getString("SEC_Q", "").equals("") && !AppUtils.prefs.getString("SEC_A", "").equals("")) {
                TextView forgetPassTV = (TextView) findViewById(R.id.forgetPassTV);
                forgetPassTV.setVisibility(View.VISIBLE);
                forgetPassTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showForgotPasswordDialog();
                    }
                });
            }
        }

        // Lets the caller open this screen with the mismatch notice already visible.
        if (getIntent().getBooleanExtra("PASSCODE_MISMATCH", false))
            findViewById(R.id.mismatchTV).setVisibility(View.VISIBLE);
        pass1Edit = (EditText) findViewById(R.id.pass1);
        pass2Edit = (EditText) findViewById(R.id.pass2);
        pass3Edit = (EditText) findViewById(R.id.pass3);
        pass4Edit = (EditText) findViewById(R.id.pass4);
        Button button1 = (Button) findViewById(R.id.btn1);
        Button button2 = (Button) findViewById(R.id.btn2);
        Button button3 = (Button) findViewById(R.id.btn3);
        Button button4 = (Button) findViewById(R.id.btn4);
        Button button5 = (Button) findViewById(R.id.btn5);
        Button button6 = (Button) findViewById(R.id.btn6);
        Button button7 = (Button) findViewById(R.id.btn7);
        Button button8 = (Button) findViewById(R.id.btn8);
        Button button9 = (Button) findViewById(R.id.btn9);
        Button button0 = (Button) findViewById(R.id.btn0);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.btnBack);

        // All ten digit buttons and the back area share this activity as listener and are told
        // apart by view id in onClick.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Resets boxes, collected code and index together so they stay in step; used after a wrong
     * unlock attempt.
     */
    private void clearInputs() {
        pass1Edit.setText(placeholder);
        pass2Edit.setText(placeholder);
        pass3Edit.setText(placeholder);
        pass4Edit.setText(placeholder);
        enteredPasscode = placeholder;
        digitIndex = 1;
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
                // Clears the box holding the last entered digit: at index 5 that is box four, at
                // index 2 box one, and at index 1 nothing is cleared.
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
                // Example: after pressing 3 and 7, digitIndex is 3 and the code is "37"; back
                // clears box two, sets index 2 and trims the code to "3". At index 1 back does
                // nothing, so the index never drops below 1.
                if (digitIndex > 1) {
                    digitIndex = digitIndex - 1;
                    if (enteredPasscode.length() > 0)
                        enteredPasscode = enteredPasscode.substring(0, enteredPasscode.length() - 1);
                }
                break;
        }
    }

    private void enterDigit(int digit) {
        // Writes the digit into the box at digitIndex; at index 5 no box matches and the guard
        // below ignores the press.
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
            // All four digits entered: confirm a new passcode or check the stored one
            if (digitIndex == 5) {
                Intent i;
                // Setup mode forwards the four digits for confirmation; unlock mode compares them
                // with the stored PASSCODE.
                if (!getIntent().getBooleanExtra("FROM_HOME", false)) {
                    i = new Intent(this, ConfirmInvPasswordActivity.class);
                    i.putExtra("PASSCODE", enteredPasscode);
                } else if (enteredPasscode.equals(AppUtils.prefs.getString("PASSCODE", ""))) {
                    i = new Intent(this, MainActivity.class);
                    i.putExtra("SUCCESS", true);
                } else {
                    // Wrong code: shows the wrong-passcode message and returns before
                    // startActivity, so the keypad stays for another try.
                    TextView mismatchTV = (TextView) findViewById(R.id.mismatchTV);
                    mismatchTV.setText(getString(R.string.wrong_passcode));
                    mismatchTV.setVisibility(View.VISIBLE);
                    clearInputs();
                    return;
                }
                // finish removes the keypad from the back stack once the next screen starts.
                startActivity(i);
                finish();
            }
        }
    }

    private void showForgotPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PasswordActivity.this);
        // The stored question becomes the dialog message and a single EditText takes the answer.
        builder.setMessage(AppUtils.prefs.getString("SEC_Q", ""));
        final EditText answerEdit = new EditText(PasswordActivity.this);
        answerEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(answerEdit);
        builder.setPositiveButton(getString(android.R.string.ok),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String answer = answerEdit.getText().toString().trim();
                        // The trimmed answer must equal the stored SEC_A exactly, case included; a
                        // match opens MainActivity with SUCCESS set, just as a correct passcode
                        // does, otherwise the field is cleared, though the dialog still closes
                        // because AlertDialog buttons dismiss it.
                        if (answer.equals(AppUtils.prefs.getString("SEC_A", ""))) {
                            Intent i = new Intent(PasswordActivity.this,
                                    MainActivity.class);
                            i.putExtra("SUCCESS", true);
                            startActivity(i);
                            finish();
                        } else
                            answerEdit.setText("");
                    }
                });

        // Cancel only dismisses the dialog and leaves the keypad as it was.
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.show();
    }
}
