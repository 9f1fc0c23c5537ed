/*
 * Manages the passcode switch and the security question and answer used for recovery. Question,
 * answer and both buttons are enabled only while the checkbox is ticked, and setting the passcode
 * itself is handed to PasswordActivity. onResume re-derives the checkbox from whether a non-empty
 * PASSCODE is stored, so if none exists when this screen comes back, the box is unticked again and
 * IS_PASSWORD_SETUP is rewritten to match.
 */
package invoice.maker.comptech.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;

public class PasscodeInvScreen extends AppCompatActivity {

    CheckBox passcodeCheckBox;
    EditText questionEdit, answerEdit;
    Button saveButton, cancelButton;
    /**
     * Editor from the most recent onResume; the click handlers open their own editors instead.
     */
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passcode_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Assigned here so every later read of AppUtils.prefs on this screen does not depend on
        // another screen having set it.
        AppUtils.prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        passcodeCheckBox = (CheckBox) findViewById(R.id.passcodeCheckBtn);
        questionEdit = (EditText) findViewById(R.id.security_Q_ET);
        answerEdit = (EditText) findViewById(R.id.security_A_ET);
        saveButton = (Button) findViewById(R.id.saveBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);

        // Only the question is prefilled; the answer field starts blank.
        if (AppUtils.prefs.contains("SEC_Q")) {
            String sec_q = AppUtils.prefs.getString("SEC_Q", "");
            questionEdit.setText(sec_q);
        }

        // Uses the layout's initial checkbox state; onResume, which runs right after onCreate,
        // replaces it from stored data.
        if (passcodeCheckBox.isChecked()) {
            setFieldsEnabled(true);
        } else {
            setFieldsEnabled(false);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String security_question = questionEdit.getText().toString().trim();
                String security_answer = answerEdit.getText().toString().trim();
                // The question is checked first, so with both blank only the question shows an
                // error; values are saved only when both are non-empty after trimming.
                if (security_question == null || security_question.equals(""))
                    questionEdit.setError(getString(R.string.missing_input));
                else if (security_answer == null || security_answer.equals(""))
                    answerEdit.setError(getString(R.string.missing_input));
                else {
                    SharedPreferences.Editor editor = AppUtils.prefs.edit();
                    editor.putString("SEC_Q", security_question);
                    editor.putString("SEC_A", security_answer);
                    editor.commit();
                    finish();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel deletes the stored question and answer and clears the fields, but keeps
                // the screen open and leaves the passcode itself untouched.
                SharedPreferences.Editor editor = AppUtils.prefs.edit();
                if (AppUtils.prefs.contains("SEC_Q"))
                    editor.remove("SEC_Q");
                if (AppUtils.prefs.contains("SEC_A"))
                    editor.remove("SEC_A");
                editor.commit();
                questionEdit.setText("");
                answerEdit.setText("");

            }
        });


        passcodeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = AppUtils.prefs.edit();
                // The flag is written on every toggle; unticking also deletes the stored passcode,
                // while ticking opens PasswordActivity to set one.
                editor.putBoolean("IS_PASSWORD_SETUP", ((CheckBox) v).isChecked());
                if (((CheckBox) v).isChecked()) {
                    setFieldsEnabled(true);
                    startActivity(new Intent(PasscodeInvScreen.this, PasswordActivity.class));
                } else {
                    setFieldsEnabled(false);
                    if (AppUtils.prefs.contains("PASSCODE"))
                        editor.remove("PASSCODE");
                }
                editor.commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isPasscodeChecked = false;
        // A stored but empty PASSCODE counts as no passcode.
        if (AppUtils.prefs.contains("PASSCODE"))
            if (!AppUtils.prefs.getString("PASSCODE", "").equals("")) {
                isPasscodeChecked = true;
            }
        passcodeCheckBox.setChecked(isPasscodeChecked);
        setFieldsEnabled(isPasscodeChecked);
        prefsEditor = AppUtils.prefs.edit();
        prefsEditor.putBoolean("IS_PASSWORD_SETUP", isPasscodeChecked);
        prefsEditor.commit();
    }

    /**
     * One switch for all four controls, so Save and Cancel cannot be used while the box is clear.
     */
    void setFieldsEnabled(boolean isEnabled) {
        questionEdit.setEnabled(isEnabled);
        answerEdit.setEnabled(isEnabled);
        saveButton.setEnabled(isEnabled);
        cancelButton.setEnabled(isEnabled);
    }
}
