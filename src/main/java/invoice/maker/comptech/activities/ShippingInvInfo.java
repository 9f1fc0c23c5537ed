/*
 * Edits an invoice's shipping details (cost, date, ship-via, tracking number and FOB) and writes
 * them to the database on save. onCreate assigns the shared AppUtils.prefs, reads the date format
 * and, in update mode, fills the fields from intent extras. Save parses the cost. Only when the
 * date or a text field is non-empty, or the cost is non-zero, does it update the row given by
 * SHIP_ID or insert one for INVOICE_ID. The screen finishes either way.
 */
package invoice.maker.comptech.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import invoice.maker.comptech.R;
import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.backup.DatePickerFragment;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.util.Calendar;

public class ShippingInvInfo extends FragmentActivity{
	
	EditText shipCostEdit;
	Button dateButton;
	EditText shipViaEdit;
	EditText trackingEdit;
	EditText fobEdit;
	
	InvoiceDatabase dbHelper;
	/**
	 * Null means no date; the cancel icon clears it, and the picker or the SHIP_DATE extra sets
	 * it.
	 */
	String shipDate;
	int dateFormat;
	
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
           
        	// Same digit layout as the picker result elsewhere, with the zero-based month raised
        	// by one.
        	shipDate = String.valueOf(year)  
                   + AppUtils.twoDigits(monthOfYear + 1) + AppUtils.twoDigits(dayOfMonth);
            dateButton.setText(AppUtils.formatDate(ShippingInvInfo.this, shipDate, dateFormat));
        }
    };
    
    /**
     * Opens on today's date rather than on shipDate.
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
        setContentView(R.layout.shipping_info_comp);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        dbHelper = new InvoiceDatabase(this);
        dbHelper.open();
        
        // Assigns the shared AppUtils.prefs. Other screens read it without setting it.
        AppUtils.prefs = ShippingInvInfo.this.getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
        
		// Relies on the prefs assignment just above.
		dateFormat = AppUtils.prefs.getInt("DateFormat", 0);
        
        shipCostEdit = (EditText) findViewById(R.id.ship_cost_ET);
        dateButton = (Button) findViewById(R.id.dateBtn);
        shipViaEdit = (EditText) findViewById(R.id.ship_via_ET);
        trackingEdit = (EditText) findViewById(R.id.ship_tracking_ET);
        fobEdit = (EditText) findViewById(R.id.ship_fob_ET);
        
        dateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDatePicker();
            }
        });
        
        ImageView cancelDateBtn = (ImageView) findViewById(R.id.cancelDateBtn);
        
        cancelDateBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	
            	// Once cleared, save treats the date as absent; if the other fields are empty too,
            	// nothing is written.
            	shipDate = null;
            	dateButton.setText("");
            }
        });
        
        if(getIntent().getBooleanExtra("IS_UPDATE", false)){
        	shipDate = getIntent().getStringExtra("SHIP_DATE");
        	// An absent or empty stored date leaves the button blank.
        	if(shipDate != null && !shipDate.equals("")){
        		dateButton.setText(AppUtils.formatDate(ShippingInvInfo.this, shipDate, dateFormat));
        	}
        	// A missing extra shows formatDecimal(0).
        	shipCostEdit.setText(AppUtils.formatDecimal(getIntent()
        			.getFloatExtra("SHIP_COST", 0)));
        	shipViaEdit.setText(getIntent().getStringExtra("SHIP_VIA"));
        	trackingEdit.setText(getIntent().getStringExtra("SHIP_TRACKING"));
        	fobEdit.setText(getIntent().getStringExtra("SHIP_FOB"));
        }
        
        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			
    			String shipVia = shipViaEdit.getText().toString().trim();
    			String trackNo = trackingEdit.getText().toString().trim();
    			String fob = fobEdit.getText().toString().trim();
    			String cost = shipCostEdit.getText().toString().trim();
    			float shipCost = 0;
    			
    			// A blank cost stays 0.
    			if(cost != null && !cost.equals("")){
    				shipCost = AppUtils.parseAmount(cost);
    			}
    			
    			// For example, with every field blank and no date, nothing is written but the
    			// screen still closes; a cost of 5 alone is enough to save.
    			if((shipDate != null && !shipDate.equals("")) || shipCost != 0 ||
    					(shipVia != null && !shipVia.equals("")) ||
    					(trackNo != null && !trackNo.equals("")) ||
    					(fob != null && !fob.equals(""))){
    				
    				// IS_UPDATE chooses between update and insert; missing ids default to -1.
    				if(getIntent().getBooleanExtra("IS_UPDATE", false)){
    					dbHelper.updateShipping(getIntent().getIntExtra(
    							"SHIP_ID", -1), getIntent().getIntExtra
    							("INVOICE_ID", -1), shipCost, shipDate, shipVia, trackNo, fob);
    				} else {
    					dbHelper.insertShipping(getIntent().getIntExtra
    							("INVOICE_ID", -1), shipCost, shipDate, shipVia, trackNo, fob);
    				}
    			}
    			
                finish();
    			
    		}
    		
    	});
        
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			finish();
    		}
    	});
    }
    
    @Override
	public void onDestroy(){
		
		// Closed after super.onDestroy and set to null so the helper is not closed twice.
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		
	}
}
