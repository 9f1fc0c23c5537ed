/*
 * Records a payment against an invoice, either marking it fully paid or adding a partial amount
 * with a date and a note, and lists the invoice's earlier partial payments with a remove button on
 * each row. onCreate opens the database, fills the form from intent extras and starts
 * PaymentLoadTask. The task reads the rows off the UI thread into its own list, then swaps that
 * list into paidRecords and rebuilds the row views. Removing a row deletes it from the database
 * and runs the task again. Saving updates the existing full payment when the screen was opened on
 * one, and otherwise inserts a new payment, then finishes.
 */
package invoice.maker.comptech.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.R;
import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.backup.DatePickerFragment;
import invoice.maker.comptech.dataholder.LineItem;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class PaidInvInfo extends AppCompatActivity { 
	
	EditText partialEdit;
	Button dateButton;
	EditText noteEdit;
	LinearLayout rowContainer;
	CheckBox fullyPaidCheck;
	
	/**
	 * The invoice's partial payments; date holds the paid date as stored.
	 */
	ArrayList<LineItem> paidRecords;
	
	/**
	 * Opened in onCreate, then closed and set to null in onDestroy.
	 */
	InvoiceDatabase dbHelper;
	/**
	 * Held as the year followed by twoDigits of the month and day, and passed unchanged to
	 * insertPayment or updatePayment.
	 */
	String paidDate;
	/**
	 * Read from preferences once and passed to AppUtils.formatDate for every date this screen
	 * shows.
	 */
	int dateFormat;

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
           
            // The picker's month is zero-based, hence the +1; for example, monthOfYear 0 becomes
            // twoDigits(1).
            paidDate = String.valueOf(year)  
                   + AppUtils.twoDigits(monthOfYear + 1) + AppUtils.twoDigits(dayOfMonth);
            dateButton.setText(AppUtils.formatDate(PaidInvInfo.this, paidDate, dateFormat));
        }
    };
    
    /**
     * Fills the given list from the database for this invoice; the id is -1 if the extra is
     * absent. A null or empty cursor leaves the list empty. This runs from PaymentLoadTask's
     * background step, into the task's own list.
     */
    private void loadPaidRecords(ArrayList<LineItem> records) {
		
		// Cleared first so the list holds only this load's rows.
		records.clear();
		
		Cursor c = dbHelper.queryPartialPaymentsByInvoice(getIntent().getIntExtra("INVOICE_ID", -1));
        if (c != null && c.getCount() > 0) {
        	while(c.moveToNext()){
        		LineItem item = new LineItem();
        		// getColumnIndexOrThrow throws if the query lacks the column, and loadRecords
        		// catches that exception.
        		item.setId(c.getInt(c.getColumnIndexOrThrow("paid_id")));
                item.setDate(c.getString(c.getColumnIndexOrThrow("paid_date")));
                item.setAmount(c.getFloat(c.getColumnIndexOrThrow("paid_partial_amt")));
        		item.setNotes(c.getString(c.getColumnIndexOrThrow("paid_notes")));
        		records.add(item);
        	}
        }
        if (c != null) {
            c.close();
        }
        
		
	}
	
	private void showPaidRecords() {
		
		// Cleared first so that each reload replaces the rows instead of appending to them.
		rowContainer.removeAllViews();
		ImageButton remove;
		// A full-width divider one pixel high, added after each row.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The heading is added only when at least one payment exists, so an invoice with none
		// shows an empty container.
		if(paidRecords.size() > 0){
			TextView historyTxt = new TextView(this);
			historyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			historyTxt.setText(getString(R.string.paid_history));
			historyTxt.setBackgroundColor(Color.parseColor("#EDEDED"));
			historyTxt.setPadding(10, 10, 10, 10);
			rowContainer.addView(historyTxt, headerParams);
		}
		
		for (int i = 0; i < paidRecords.size(); i++) {
			
			// Inflated without a parent, so the row takes the container's default layout params
			// when it is added below.
			final View row = LayoutInflater.from(this)
	        		.inflate(R.layout.product_row_comp, null);
			
			TextView itemName = (TextView) row.findViewById(R.id.productTxt);
			itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			itemName.setText(AppUtils.formatDate(this, paidRecords.get(i).getDate(), dateFormat));
			TextView itemDesc = (TextView) row.findViewById(R.id.productNoteTxt);
			itemDesc.setVisibility(View.VISIBLE);
			itemDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			itemDesc.setTypeface(null, Typeface.ITALIC);
			itemDesc.setText(paidRecords.get(i).getNotes());
			TextView amountTxt = (TextView) row.findViewById(R.id.unitCostTxt);
			amountTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			amountTxt.setText(AppUtils.formatAmount(paidRecords.get(i).getAmount()));
			remove = (ImageButton) row.findViewById(R.id.moreOption);
			remove.setVisibility(View.VISIBLE);
			remove.setImageResource(R.drawable.ic_action_cancel);
			
			View horizontalLine = new View(this);
			horizontalLine.setBackgroundColor(Color.LTGRAY);
			// The record is stored as the row's tag so that the remove listener reads the payment
			// its own row shows.
			row.setTag(paidRecords.get(i));
			remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					LineItem item = (LineItem) row.getTag();
					// Deletes by the record's database id, then reloads the whole list from the
					// database instead of removing only this row's views.
					dbHelper.deletePayment(item.getId());
					new PaymentLoadTask().execute(new String[]{""});
				}
			});
			rowContainer.addView(row);
			rowContainer.addView(horizontalLine, dividerParams);
		}
	}
    
    /**
     * Opens on today's date rather than on paidDate; the chosen date reaches dateSetListener.
     */
    private void showDatePicker(){
        DatePickerFragment date = new DatePickerFragment();
        /**
        * Set Up Current Date Into dialog
        */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
        * Set Call back to capture selected date
        */
        date.setDateSetListener(dateSetListener);
        date.show(getSupportFragmentManager(), "Date Picker");
 }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paid_comp);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        dbHelper = new InvoiceDatabase(this);
        dbHelper.open();
        
		// This screen does not assign AppUtils.prefs itself, so it must already be set
		// before this point.
		dateFormat = AppUtils.prefs.getInt("DateFormat", 0);
        
        partialEdit = (EditText) findViewById(R.id.partial_paid_ET);
        rowContainer = (LinearLayout) findViewById(R.id.row);
        dateButton = (Button) findViewById(R.id.dateBtn);
        noteEdit = (EditText) findViewById(R.id.note_ET);
        fullyPaidCheck = (CheckBox) findViewById(R.id.is_FullyPaidChk);
        final TextView partialLabel = (TextView) findViewById(R.id.partialTV);
        paidRecords = new ArrayList<LineItem>();
  
        // When checked, the partial field is disabled but keeps its text; saving ignores that
        // text.
        fullyPaidCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					partialLabel.setVisibility(View.GONE);
					partialEdit.setEnabled(false);						
				}else{
					partialLabel.setVisibility(View.VISIBLE);
					partialEdit.setEnabled(true);
				}
			}
		});
        
        // Defaults to today; the picker or the PAID_DATE extra below replaces it.
        paidDate = AppUtils.getCurrentDate();
        
        dateButton.setText(AppUtils.formatDate(PaidInvInfo.this, paidDate, dateFormat));
		
        dateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDatePicker();
            }
        });
        
        // Pre-filled with the invoice's balance extra, or 0 when the extra is missing; a fully
        // paid save stores the same extra.
        partialEdit.setText(AppUtils.formatDecimal(getIntent()
				.getFloatExtra("INVOICE_PAID_BALANCE", 0)));
        
        // When the screen opens on an existing full payment, the checkbox, the date (shown and
        // saved) and note are restored from the extras.
        if(getIntent().getIntExtra("PAID_IS_FULLY", 0) == 1){
        	fullyPaidCheck.setChecked(true);
        	partialLabel.setVisibility(View.GONE);
			partialEdit.setEnabled(false);
			paidDate = getIntent().getStringExtra("PAID_DATE");
        	dateButton.setText(AppUtils.formatDate(PaidInvInfo.this, 
        			getIntent().getStringExtra("PAID_DATE"), dateFormat));
        	noteEdit.setText(getIntent().getStringExtra("PAID_NOTE"));
        }
        // Started after the form is filled, so the progress dialog covers the first load of the
        // list.
        new PaymentLoadTask().execute(new String[]{""});
    }
    
    /**
     * Load Asynctask
     * */

    class PaymentLoadTask extends AsyncTask {

        /**
         * Shown in onPreExecute, then dismissed and set to null in onLoadFinished; because it is
         * cancelable, the back key can close it while the load goes on.
         */
        private ProgressDialog progressDialog;
        // This task's rows; shown in place of paidRecords when the task finishes.
        private ArrayList<LineItem> rows = new ArrayList<LineItem>();

        
        protected String loadRecords(String... args) {
             // An exception while reading is printed and swallowed, and the list then shows
             // whatever rows were added before it.
             try {
            	 loadPaidRecords(rows);
             }
             catch(Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PaidInvInfo.this, "",getString(R.string.loading)+"....", true);
            progressDialog.setCancelable(true);
        }

        protected void onProgressText(String... progressMessage) {
        }

        

        @Override
        protected void onPostExecute(Object result) {
            // loadRecords always returns null, and onLoadFinished does not read the result.
            onLoadFinished((String) result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            onProgressText((String[]) values);
        }

        protected void onLoadFinished(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The task's finished list replaces paidRecords in a single assignment on the UI
            // thread, so showPaidRecords never sees a list that is still filling.
            paidRecords = rows;
            showPaidRecords();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread. execute is given a String[], which Java passes directly as
            // the varargs array, so the cast back to String[] succeeds.
            return loadRecords((String[]) params);
        }
    }
        
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_cancel_menu, menu);
        // In update mode the cancel item shows the discard icon; either icon only finishes the
        // screen.
        if(getIntent().getBooleanExtra("IS_UPDATE", false)){
        	menu.findItem(R.id.cancelBtn).setIcon(R.drawable.ic_action_discard);
        }
        return true;
    }
    
    @Override
	public void onDestroy(){
		
		// The helper is set to null after closing, so the field never points at a closed helper.
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

    		case R.id.saveBtn:
    			float paid_balance = 0;
    			String note = noteEdit.getText().toString().trim();
    			int isFullyPaid;
    			// A fully paid save stores the INVOICE_PAID_BALANCE extra, not the text in the
    			// partial field.
    			if(fullyPaidCheck.isChecked()){
    				isFullyPaid = 1;
    				paid_balance = getIntent().getFloatExtra("INVOICE_PAID_BALANCE", 0);
    			} else {
    				isFullyPaid = 0;
    				String balance = partialEdit.getText().toString().trim();
	    			// Empty text leaves paid_balance at 0, which the check below rejects.
	    			if(balance != null && !balance.equals("")){
	    				paid_balance = AppUtils.parseAmount(balance);
	    			}
    			}
    			// For example, an unchecked box with a blank field or "0" gives 0, which shows the
    			// error and keeps the screen open; a checked box always saves, even when the
    			// balance extra is 0.
    			if(isFullyPaid != 1 && paid_balance == 0){
    				partialEdit.setError(getString(R.string.missing_input));
    			} else {
    				// Opened on a full payment, it updates the row given by PAID_ID; otherwise it
    				// inserts a payment for INVOICE_ID. A missing id defaults to -1.
    				if(getIntent().getIntExtra("PAID_IS_FULLY", 0) == 1){
    	    			dbHelper.updatePayment(getIntent().getIntExtra
    	    					("PAID_ID", -1), isFullyPaid, paid_balance, paidDate, note);
	    			} else {
	    				dbHelper.insertPayment(getIntent().getIntExtra
	    						("INVOICE_ID", -1), isFullyPaid, paid_balance, paidDate, note);
	    				
	    			}
	    			
	    	    	finish();
    			}
    			// The item is reported as handled whether the save succeeded or the error was
    			// shown.
    			return true;

    		case R.id.cancelBtn:
    			finish();
                return true;

    		default:
                return super.onOptionsItemSelected(item);
        }
    }
}
