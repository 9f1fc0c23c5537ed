/*
 * Edits invoice number, date, terms and PO number passed in as INV_ extras, and returns them with
 * RESULT_OK. The date is held as yyyyMMdd in date and shown in the DateFormat preference's
 * pattern. The picker and dateSetListener update both. FROM_PREF hides every field but terms, and
 * Save then returns only INV_TERMS_VAL. Cancel returns nothing.
 */
package invoice.maker.comptech.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import invoice.maker.comptech.R;
import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.backup.DatePickerFragment;

/**
 * Screen that edits an invoice's number, date, payment terms and PO number and returns them to
 * the caller as an activity result. With FROM_PREF only the default terms are edited.
 */
public class InvoiceInfo extends FragmentActivity{
	
	EditText numberEdit;
	Button dateButton;
	Spinner termsSpinner;
	EditText poNumberEdit;
	
	/** The invoice date as yyyyMMdd. */
	String date;
	/**
	 * An index into AppUtils' date patterns, read from the DateFormat preference. The default 0 is
	 * "MMM dd, yyyy".
	 */
	int dateFormat;
	
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	// DatePicker months run 0 to 11, hence the +1. January 5 becomes month "01" and day
        	// "05", giving an eight-character yyyyMMdd string.
        	date = String.valueOf(year)  
                   + AppUtils.twoDigits(monthOfYear + 1) + AppUtils.twoDigits(dayOfMonth);
            dateButton.setText(AppUtils.formatDate(InvoiceInfo.this, date, dateFormat));
        }
    };
    
    /**
     * Opens the date picker on the invoice's date; the choice comes back through dateSetListener.
     */
    private void showDatePicker(){
        DatePickerFragment picker = new DatePickerFragment();
        Bundle args = new Bundle();
        // Needs date to be at least eight digit characters. In FROM_PREF mode date stays null, but
        // the date button is hidden there, so this is never reached.
        args.putInt("year", Integer.parseInt(date.substring(0, 4)));
        args.putInt("month", Integer.parseInt(date.substring(4, 6)) - 1);
        args.putInt("day", Integer.parseInt(date.substring(6, 8)));
        picker.setArguments(args);
        picker.setDateSetListener(dateSetListener);
        picker.show(getSupportFragmentManager(), "Date Picker");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_info_comp);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Also assigns the shared AppUtils.prefs, which other AppUtils helpers read.
        AppUtils.prefs = InvoiceInfo.this.getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		dateFormat = AppUtils.prefs.getInt("DateFormat", 0);
        
        numberEdit = (EditText) findViewById(R.id.invoiceNoET);
        dateButton = (Button) findViewById(R.id.dateBtn);
        termsSpinner = (Spinner) findViewById(R.id.termsSpinner);
        poNumberEdit = (EditText) findViewById(R.id.poNumberET);
        
        // The spinner position is the terms value; 0 and 1 show their own strings.
        String[] termLabels = AppUtils.termOptions.clone();
        termLabels[0] = getString(R.string.today);
        termLabels[1] = getString(R.string.tomorrow);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, termLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        termsSpinner.setAdapter(adapter);
        // With no extra, position 9 (30 days) is selected.
        termsSpinner.setSelection(getIntent().getIntExtra("INV_TERMS_VAL", 9));
        
        // Estimates have no due date, so no terms.
        if(getIntent().getIntExtra("IS_INVOICE", 0) == 0){
        	// The hidden spinner keeps its selection, and Save still returns it.
        	termsSpinner.setVisibility(View.GONE);
        }
        
        if(getIntent().getBooleanExtra("FROM_PREF", false)){
        	numberEdit.setVisibility(View.GONE);
        	dateButton.setVisibility(View.GONE);
        	poNumberEdit.setVisibility(View.GONE);
        } else {
        	// Defaults to 1 when no number is passed.
        	numberEdit.setText(String.valueOf(getIntent().getIntExtra("INV_NO", 1)));
        	// Expected as yyyyMMdd. formatDate shows any other text unchanged, but the picker
        	// would then fail to parse it.
        	date = getIntent().getStringExtra("INV_DATE");
        	dateButton.setText(AppUtils.formatDate(InvoiceInfo.this, date, dateFormat));
        	poNumberEdit.setText(getIntent().getStringExtra("INV_PO_NUMBER"));
        }
        
        dateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDatePicker();
            }
        });
        
        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			
    			Intent infoIntent = new Intent();
    			// Terms are returned in both modes, including for estimates where the spinner is
    			// hidden.
    			infoIntent.putExtra("INV_TERMS_VAL", termsSpinner.getSelectedItemPosition());
    			
    			if(!getIntent().getBooleanExtra("FROM_PREF", false)){
    				int invoiceNo;
    				try {
    					// parseInt rejects empty text, non-digits and values outside the int
    					// range, and all of these keep the screen open.
    					invoiceNo = Integer.parseInt(numberEdit.getText().toString().trim());
    				} catch (NumberFormatException e) {
    					// A number is required; the screen stays open.
    					numberEdit.setError(getString(R.string.missing_input));
    					return;
    				}
    				infoIntent.putExtra("INV_NO", invoiceNo);
    				// Returns the passed date unless the picker changed it.
    				infoIntent.putExtra("INV_DATE", date);
    				infoIntent.putExtra("INV_PO_NUMBER", poNumberEdit.getText().toString().trim());
    			}
    			
    			InvoiceInfo.this.setResult(RESULT_OK, infoIntent);
    			finish();
    		}
    	});
        
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			// Finishing without a result gives the caller RESULT_CANCELED.
    			finish();
    		}
    	});
    }
}
