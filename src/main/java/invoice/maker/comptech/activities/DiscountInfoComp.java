/*
 * Edits a discount type and value passed in as INV_DISCOUNT_TYPE and INV_DISCOUNT_VAL. The spinner
 * listener keeps discountType in step with the selection and calls showValue to show or hide the
 * value field. Save returns both extras with RESULT_OK. Cancel returns nothing, and the caller
 * must apply the result itself.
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
import android.widget.EditText;
import android.widget.Spinner;

import invoice.maker.comptech.R;
import invoice.maker.comptech.AppUtils;

/**
 * Screen that edits an invoice's discount and returns it to the caller as an activity result
 * rather than saving it.
 */
public class DiscountInfoComp extends FragmentActivity{
	
	EditText valueEdit;
	Spinner typeSpinner;
	/**
	 * Spinner position from discount_options_array: 0 none, 1 per item (each line's own percent),
	 * 2 a percentage of the subtotal and 3 a fixed amount. Only 2 and 3 show the value.
	 */
	int discountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_comp);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        valueEdit = (EditText) findViewById(R.id.valueET);
        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        
        // Filled for every type, even types that hide the field. Save returns whatever the field
        // holds, so a type 0 result can still carry the old value.
        valueEdit.setText(AppUtils.formatDecimal(getIntent()
        			.getFloatExtra("INV_DISCOUNT_VAL", 0)));
        
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.discount_options_array));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        // showValue is also called directly below, so the field's visibility is right before any
        // selection callback arrives.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				discountType = position;
				showValue();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        // A missing extra selects type 0.
        discountType = getIntent().getIntExtra("INV_DISCOUNT_TYPE", 0);
        typeSpinner.setSelection(discountType);
        showValue();
        
        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			
    			String value = valueEdit.getText().toString().trim();
    			float discountValue = 0;
    			// An empty value returns 0.
    			if(!value.equals("")){
    				// parseAmount turns text that is not a number, such as "12abc", into 0 instead
    				// of failing.
    				discountValue = AppUtils.parseAmount(value);
    			}
    			Intent discountIntent = new Intent();
    			discountIntent.putExtra("INV_DISCOUNT_TYPE", discountType);
    			discountIntent.putExtra("INV_DISCOUNT_VAL", discountValue);
    			
    			// Only Save sets RESULT_OK; Cancel leaves the caller's discount as it was.
    			DiscountInfoComp.this.setResult(RESULT_OK, discountIntent);
    			finish();
    		}
    	});
        
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			// Finishing without setResult gives the caller RESULT_CANCELED.
    			finish();
    		}
    	});
    }
    
    private void showValue(){
    	// Types 2 and 3 share one field. Only the hint tells a percentage from an amount.
    	if(discountType == 2){
    		valueEdit.setHint(getString(R.string.percentage));
    		valueEdit.setVisibility(View.VISIBLE);
    	} else if(discountType == 3){
    		valueEdit.setHint(getString(R.string.amount));
    		valueEdit.setVisibility(View.VISIBLE);
    	} else {
    		valueEdit.setVisibility(View.GONE);
    	}
    }
}
