/*
 * Edits one product or invoice line, chosen by two boolean extras. Together they pick one of four
 * saves: insert or update, on either the product table or the line table. The database is opened
 * in onCreate and closed in onDestroy, and every listener uses it in between. In line mode the
 * choose button starts ListPopupActivity with request 1002, and onActivityResult copies the picked
 * product's fields into the form. Save checks the description, writes, and finishes. In update
 * mode the second button confirms and deletes by PRODUCT_ID.
 */
package invoice.maker.comptech.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import invoice.maker.comptech.R;
import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.storage.InvoiceDatabase;

/**
 * Screen that adds or, with IS_UPDATE, edits or deletes a saved product. With FROM_INVOICE it
 * edits a line of the invoice INVOICE_ID instead, and the line can be filled from a saved product.
 */
public class AddInvProduct extends FragmentActivity{
	
	EditText descEdit;
	EditText quantityEdit;
	EditText unitCostEdit;
	EditText discountEdit;
	EditText taxEdit;
	CheckBox taxableCheck;
	EditText notesEdit;
	
	/**
	 * Valid from onCreate until onDestroy closes it and sets it to null.
	 */
	InvoiceDatabase dbHelper;
	/**
	 * Both are read once from the intent in onCreate and reused by every listener.
	 */
	boolean fromInvoice, isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_product_comp);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		dbHelper = new InvoiceDatabase(this);
        dbHelper.open();
        
        fromInvoice = getIntent().getBooleanExtra("FROM_INVOICE", false);
        isUpdate = getIntent().getBooleanExtra("IS_UPDATE", false);
        
        descEdit = (EditText) findViewById(R.id.descET);
        quantityEdit = (EditText) findViewById(R.id.quantityET);
        unitCostEdit = (EditText) findViewById(R.id.unitCostET);
        discountEdit = (EditText) findViewById(R.id.discountET);
        taxEdit = (EditText) findViewById(R.id.taxET);
        taxableCheck = (CheckBox) findViewById(R.id.is_taxableChk);
        notesEdit = (EditText) findViewById(R.id.notesET);
        Button chooseBtn = (Button) findViewById(R.id.chooseProductBtn);
        
        if(isUpdate){
        	descEdit.setText(getIntent().getStringExtra("PRODUCT_DESC"));
        	// Shown through formatDecimal so that parseAmount can read the same text on save. A
        	// cost of 12.5 appears as "12.5".
        	unitCostEdit.setText(AppUtils.formatDecimal(getIntent()
        			.getFloatExtra("PRODUCT_UNIT_COST", 0)));
        	// Stored as an int, where 1 means taxable. Any other value leaves the box unchecked.
        	taxableCheck.setChecked(getIntent().getIntExtra("PRODUCT_IS_TAXABLE", 0) == 1);
        	notesEdit.setText(getIntent().getStringExtra("PRODUCT_NOTES"));
        }
        
        if(fromInvoice){
        	// A new line starts at quantity 1 and no per-line discount or tax.
        	quantityEdit.setText(AppUtils.formatDecimal(getIntent()
        			.getFloatExtra("PRODUCT_QUANTITY", 1)));
        	discountEdit.setText(AppUtils.formatDecimal(getIntent()
        			.getFloatExtra("PRODUCT_DISCOUNT", 0)));
        	taxEdit.setText(AppUtils.formatDecimal(getIntent()
        			.getFloatExtra("PRODUCT_TAX", 0)));
        	// Per-line percentages count only under the invoice's per-item type (1).
        	if(getIntent().getIntExtra("INVOICE_DISCOUNT_TYPE", 0) != 1){
        		// Hiding does not clear the field. Its prefilled text is still parsed and saved.
        		discountEdit.setVisibility(View.GONE);
        	}
        	if(getIntent().getIntExtra("INVOICE_TAX_TYPE", 0) != 1){
        		taxEdit.setVisibility(View.GONE);
        	}
        	chooseBtn.setOnClickListener(new View.OnClickListener() {
        		
        		public void onClick(View v) {
        			Intent intent = new Intent(AddInvProduct.this, ListPopupActivity.class);
        			intent.putExtra("IS_RUN", 1);
        			// The request code 1002 must match the check in onActivityResult, or the pick
        			// is ignored.
        			startActivityForResult(intent, 1002);
        		}
        	});
        } else {
        	// In product mode the line-only fields are hidden and never read on save.
        	chooseBtn.setVisibility(View.GONE);
        	quantityEdit.setVisibility(View.GONE);
        	discountEdit.setVisibility(View.GONE);
        	taxEdit.setVisibility(View.GONE);
        }
        
        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			
    			String desc = descEdit.getText().toString().trim();
    			String notes = notesEdit.getText().toString().trim();
    			// Text that is not a number is saved as a cost of 0.
    			float unitCost = AppUtils.parseAmount(unitCostEdit.getText().toString().trim());
    			int isTaxable = taxableCheck.isChecked() ? 1 : 0;
    			
    			// A description is required; the screen stays open.
    			if(desc.equals("")){
    				descEdit.setError(getString(R.string.missing_input));
    				return;
    			}
    			
    			// Defaults to -1 when absent. It is used only by the update calls, not by the
    			// inserts.
    			int id = getIntent().getIntExtra("PRODUCT_ID", -1);
    			if(fromInvoice){
    				int invoiceId = getIntent().getIntExtra("INVOICE_ID", -1);
    				float quantity = AppUtils.parseAmount(quantityEdit.getText().toString().trim());
    				// Discount and tax are read even when their fields are hidden, so the values
    				// passed in the intent are written back as they were.
    				float discount = AppUtils.parseAmount(discountEdit.getText().toString().trim());
    				float tax = AppUtils.parseAmount(taxEdit.getText().toString().trim());
    				// A new invoice's lines are stored under INVOICE_ID -1 until the invoice is saved.
    				if(isUpdate){
    					dbHelper.updateItem(invoiceId, id, desc, unitCost, isTaxable, notes,
    							quantity, discount, tax);
    				} else {
    					dbHelper.insertItem(invoiceId, desc, unitCost, isTaxable, notes,
    							quantity, discount, tax);
    				}
    			} else {
    				if(isUpdate){
    					dbHelper.updateProduct(id, desc, unitCost, isTaxable, notes);
    				} else {
    					dbHelper.insertProduct(desc, unitCost, isTaxable, notes);
    				}
    			}
    			// The screen closes only after a successful write, never after a failed
    			// validation.
    			finish();
    		}
    	});
        
        // When editing, the second button deletes the product or line after a confirmation.
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        if(isUpdate){
        	// In update mode the second button becomes Delete. Otherwise it just closes without
        	// saving.
        	cancelBtn.setText(getString(R.string.delete));
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			if(isUpdate){
    				showDeleteDialog();
    			} else {
    				finish();
    			}
    		}
    	});
    }
    
    private void showDeleteDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The title is the description as passed in, not the text currently in the field.
		alert.setTitle(getIntent().getStringExtra("PRODUCT_DESC"))
				.setMessage(getString(R.string.delete_confirmation))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int id = getIntent().getIntExtra("PRODUCT_ID", -1);
								if(fromInvoice){
									// In line mode PRODUCT_ID holds the line's id, so deleteItem
									// removes that line rather than a saved product.
									dbHelper.deleteItem(id);
								} else {
									dbHelper.deleteProduct(id);
								}
								finish();
							}
						})
				.setNegativeButton(android.R.string.cancel, null);
		alert.create().show();
	}
    
    /**
     * A product picked in ListPopupActivity fills the line's product fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled pick leaves the form unchanged. Quantity, discount and tax are never
    	// overwritten by a pick.
    	if(requestCode == 1002 && resultCode == Activity.RESULT_OK){
    		descEdit.setText(data.getStringExtra("PRODUCT_DESC"));
    		unitCostEdit.setText(AppUtils.formatDecimal(data
    				.getFloatExtra("PRODUCT_UNIT_COST", 0)));
    		taxableCheck.setChecked(data.getIntExtra("PRODUCT_IS_TAXABLE", 0) == 1);
    		notesEdit.setText(data.getStringExtra("PRODUCT_NOTES"));
    	}
    }
    
    @Override
	public void onDestroy(){
		
		super.onDestroy();
		// The null check and reset keep close from running twice on the same helper.
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		
	}
}
