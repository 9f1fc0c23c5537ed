/*
 * Lets the user choose an invoice's tax type, rate and inclusive flag, and hands them back to the
 * calling screen as a result instead of writing them to the database. The spinner position is the
 * tax type: 1 shows the inclusive controls without the rate, 2 shows both the rate and the
 * inclusive controls, and any other value hides both. onCreate restores the type, rate and flag
 * from extras. Save returns INV_TAX_TYPE, INV_TAX_INCLUSIVE and INV_TAX_RATE with RESULT_OK.
 */
package invoice.maker.comptech.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import invoice.maker.comptech.R;
import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.storage.InvoiceDatabase;

public class TaxInvInfo extends FragmentActivity{
	
	EditText rateEdit;
	CheckBox inclusiveCheck;
	TextView inclusiveInfo;
	Spinner typeSpinner;
	
	InvoiceDatabase dbHelper;
	/**
	 * Holds the spinner position directly and is returned unchanged as INV_TAX_TYPE.
	 */
	int taxType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tax_comp);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		dbHelper = new InvoiceDatabase(this);
        dbHelper.open();
        
        rateEdit = (EditText) findViewById(R.id.rateET);
        inclusiveCheck = (CheckBox) findViewById(R.id.is_inclusiveChk);
        inclusiveInfo = (TextView) findViewById(R.id.inclu_info);
        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        
        rateEdit.setText(AppUtils.formatDecimal(getIntent()
        			.getFloatExtra("INV_TAX_RATE", 0)));
        
        // The flag arrives as INV_TAX_IS_INCLUSIVE; 0 or a missing extra unchecks the box, and any
        // other value checks it.
        if(getIntent().getIntExtra("INV_TAX_IS_INCLUSIVE", 0)
        		== 0){
        	inclusiveCheck.setChecked(false);
        }else{
        	inclusiveCheck.setChecked(true);
        }
        final LinearLayout rateLayout = (LinearLayout) findViewById(R.id.rateLay);
        
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.tax_options_array));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				// For example, choosing position 2 shows the rate row, and position 0 hides all
				// three controls.
				taxType = position;
				if(taxType == 1){
					inclusiveCheck.setVisibility(View.VISIBLE);
					inclusiveInfo.setVisibility(View.VISIBLE);
					rateLayout.setVisibility(View.GONE);
				} else if(taxType == 2){
					rateLayout.setVisibility(View.VISIBLE);
					inclusiveCheck.setVisibility(View.VISIBLE);
					inclusiveInfo.setVisibility(View.VISIBLE);
				} else {
					rateLayout.setVisibility(View.GONE);
					inclusiveCheck.setVisibility(View.GONE);
					inclusiveInfo.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        // The switch below applies the matching visibility at once, without waiting for the
        // spinner's selection callback.
        taxType = getIntent().getIntExtra("INV_TAX_TYPE", 0);
        typeSpinner.setSelection(taxType);
        
        switch (taxType) {
		case 1:
			inclusiveCheck.setVisibility(View.VISIBLE);
			inclusiveInfo.setVisibility(View.VISIBLE);
			break;
		case 2:
			rateLayout.setVisibility(View.VISIBLE);
			inclusiveCheck.setVisibility(View.VISIBLE);
			inclusiveInfo.setVisibility(View.VISIBLE);
			break;
		default:
			rateLayout.setVisibility(View.GONE);
			inclusiveCheck.setVisibility(View.GONE);
			inclusiveInfo.setVisibility(View.GONE);
			break;
		}
        
        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			
    			String rate = rateEdit.getText().toString().trim();
    			float taxRate = 0;
    			// A blank rate is sent as 0.
    			if(rate != null && !rate.equals("")){
    				taxRate = AppUtils.parseAmount(rate);
    			}
    			
    			int taxInclusive = 0;
    			if(inclusiveCheck.isChecked()){
    				taxInclusive = 1;
    			}
    			// The rate is sent whatever the type; with type 1 the rate row is hidden, yet its
    			// parsed value is still returned.
    			Intent taxIntent = new Intent();
    			taxIntent.putExtra("INV_TAX_TYPE", taxType);
    			taxIntent.putExtra("INV_TAX_INCLUSIVE", taxInclusive);
    			taxIntent.putExtra("INV_TAX_RATE", taxRate);
    			
    			TaxInvInfo.this.setResult(RESULT_OK, taxIntent);
    			finish();
    		}
    	});
        
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			// Finishing without setResult gives the caller RESULT_CANCELED, so nothing
    			// changes.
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
