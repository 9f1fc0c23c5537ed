/*
 * Builds an editing screen at runtime for one group of text settings and writes the edited values
 * back to the shared preferences on save. onCreate picks the group from mode and reads the current
 * values from AppUtils.prefs. It then fills the container with rows built by createRow,
 * createTextView and createEditText. The field references it sets, invoiceEdit and estimateEdit or
 * emailEdit, are the ones onOptionsItemSelected later reads, so the keys written on save depend
 * both on mode and on which of those references are non-null.
 */
package invoice.maker.comptech.settings;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;

/**
 * Edits one group of text settings chosen by the "Value" extra: 0 invoice and estimate prefixes, 1
 * invoice and estimate notes, 2 email message, 3 email CC, 4 email BCC. It reads and writes
 * AppUtils.prefs without assigning it, so that must already be set when this screen opens.
 */
public class InvoiceSettingsEditTextValue extends AppCompatActivity {

    /**
     * Vertical host for the generated rows, taken from the list layout and emptied in onCreate
     * before any row is added.
     */
    LinearLayout container;
    /**
     * Group selector from the Value extra, kept in a field because the save handler needs it to
     * choose which keys to write.
     */
    int mode;
    /**
     * Only the fields for the current mode are created and the rest stay null; the save handler
     * relies on those null checks to pick its branch.
     */
    EditText invoiceEdit, estimateEdit, emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        container = (LinearLayout) findViewById(R.id.row);
        container.removeAllViews();
        // A missing extra falls back to 0, the prefix group.
        mode = getIntent().getIntExtra("Value", 0);

        LinearLayout row;
        switch (mode) {
            // Modes 0 and 1 share the two-row layout; prefixes default to string resources, while
            // notes default to empty.
            case 0:
            case 1:
                String title = getString(R.string.prefix);
                String invHeader = AppUtils.prefs.getString("invoice_prefix", getString(R.string.invoice_no));
                String estHeader = AppUtils.prefs.getString("estimate_prefix", getString(R.string.estimate_no));
                // Mode 1 replaces the title and both values read above, so the prefix lookups are
                // discarded in that case.
                if (mode == 1) {
                    title = getString(R.string.notes);
                    invHeader = AppUtils.prefs.getString("invoice_note", "");
                    estHeader = AppUtils.prefs.getString("estimate_note", "");
                }

                getSupportActionBar().setTitle(title);
                row = createRow();

                // The label joins the invoice string and the title with a space, so in mode 1 it
                // reads as the invoice word followed by the notes word.
                TextView invoice = createTextView(getString(R.string.invoice) + " " + title, Color.BLACK, 16f);
                row.addView(invoice);

                invoiceEdit = createEditText(invHeader);
                row.addView(invoiceEdit);
                container.addView(row);

                row = createRow();

                TextView estimate = createTextView(getString(R.string.estimate) + " " + title, Color.BLACK, 16f);
                row.addView(estimate);

                estimateEdit = createEditText(estHeader);
                row.addView(estimateEdit);
                container.addView(row);
                break;
            case 2:
            case 3:
            case 4:
                // Modes 2 to 4 each overwrite this below, so the starting value only matters if
                // that branching changes.
                String value = "";

                if (mode == 2) {
                    value = AppUtils.prefs.getString("email_msg", getString(R.string.email_msg_txt));
                }

                // Defaults to the message title; modes 3 and 4 replace it and add a grey hint,
                // while mode 2 leaves subTitleTextView null and gets no hint row.
                String subTitle = getString(R.string.email_msg);
                TextView subTitleTextView = null;
                if (mode == 3) {
                    value = AppUtils.prefs.getString("email_cc", "");
                    subTitle = getString(R.string.email_cc);
                    subTitleTextView = createTextView(getString(R.string.email_cc_txt), Color.GRAY, 12f);
                } else if (mode == 4) {
                    value = AppUtils.prefs.getString("email_bcc", "");
                    subTitle = getString(R.string.email_bcc);
                    subTitleTextView = createTextView(getString(R.string.email_cc_txt), Color.GRAY, 12f);
                }

                getSupportActionBar().setTitle(subTitle);
                row = createRow();

                emailEdit = createEditText(value);
                row.addView(emailEdit);

                if (subTitleTextView != null)
                    row.addView(subTitleTextView);
                container.addView(row);
                break;
        }
    }

    /**
     * Plain field prefilled with value, padded the same way as the labels so rows line up.
     */
    private EditText createEditText(String value) {
        EditText editText = new EditText(this);
        editText.setPadding(10, 20, 10, 10);
        editText.setText(value);
        return editText;
    }

    /**
     * Text size is in scale-independent pixels, and every label gets the same fixed light grey
     * background; callers use black 16sp for headings and grey 12sp for the email hints.
     */
    private TextView createTextView(String title, @ColorInt final int color, final float size) {
        TextView tv = new TextView(this);
        tv.setPadding(10, 20, 10, 10);
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv.setTextColor(color);
        tv.setBackgroundColor(Color.parseColor("#D3D3D3"));
        return tv;
    }

    /**
     * Each row is a vertical LinearLayout that fills the width with 20 px top and bottom margins,
     * so a label stacks above its field.
     */
    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 20);

        row.setLayoutParams(layoutParams);
        row.setOrientation(LinearLayout.VERTICAL);
        return row;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save and cancel actions; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.save_cancel_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.saveBtn:
                // Both references are set only in modes 0 and 1, so this branch runs only for
                // those.
                if (invoiceEdit != null && estimateEdit != null) {
                    String invoicePrefix = invoiceEdit.getText().toString().trim();
                    String estimatePrefix = estimateEdit.getText().toString().trim();

                    SharedPreferences.Editor editor = AppUtils.prefs.edit();
                    // Any mode other than 0 reaching here is mode 1, which stores notes even when
                    // blank. In mode 0 both trimmed prefixes must be non-empty or neither is
                    // written, e.g. invoice "INV" with a blank estimate leaves both stored
                    // prefixes unchanged.
                    if (mode != 0) {
                        editor.putString("invoice_note", invoicePrefix);
                        editor.putString("estimate_note", estimatePrefix);
                    } else {
                        if (invoicePrefix != null && !invoicePrefix.equals("") && estimatePrefix != null && !estimatePrefix.equals("")) {
                            editor.putString("invoice_prefix", invoicePrefix);
                            editor.putString("estimate_prefix", estimatePrefix);
                        }
                    }
                    // commit writes synchronously before the screen finishes; in mode 0 with a
                    // blank field it commits an empty edit.
                    editor.commit();
                }

                // emailEdit exists only in modes 2 to 4; mode picks the single key that receives
                // the trimmed text, and an empty value is stored as is, which clears CC or BCC.
                if (emailEdit != null) {
                    String email = emailEdit.getText().toString().trim();
                    SharedPreferences.Editor editor = AppUtils.prefs.edit();
                    if (mode == 2)
                        editor.putString("email_msg", email);
                    else if (mode == 3)
                        editor.putString("email_cc", email);
                    else if (mode == 4)
                        editor.putString("email_bcc", email);
                    editor.commit();
                }
                // Save closes the screen whether or not anything was written.
                finish();
                return true;
            case R.id.cancelBtn:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
