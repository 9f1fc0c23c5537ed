/*
 * Home-screen launcher for new records. Each button starts AddInvoice, AddInvClient or
 * AddInvProduct in add mode, and the only extra passed is IS_INVOICE for the two AddInvoice
 * buttons.
 */
package invoice.maker.comptech.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import invoice.maker.comptech.R;

/**
 * Data entry from the home screen: starts a new invoice, estimate, client or product, with the
 * same extras the lists use for a new one.
 */
public class DataActivity extends BaseAdActivity implements View.OnClickListener {

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayoutId());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		findViewById(R.id.newInvoiceBtn).setOnClickListener(this);
		findViewById(R.id.newEstimateBtn).setOnClickListener(this);
		findViewById(R.id.newClientBtn).setOnClickListener(this);
		findViewById(R.id.newProductBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.newInvoiceBtn:
			intent = new Intent(this, AddInvoice.class);
			// IS_INVOICE 1 opens an invoice and 0 an estimate. InvoiceInfo also reads 0 as an
			// estimate and hides payment terms.
			intent.putExtra("IS_INVOICE", 1);
			startActivity(intent);
			break;
		case R.id.newEstimateBtn:
			intent = new Intent(this, AddInvoice.class);
			intent.putExtra("IS_INVOICE", 0);
			startActivity(intent);
			break;
		case R.id.newClientBtn:
			startActivity(new Intent(this, AddInvClient.class));
			break;
		case R.id.newProductBtn:
			// No extras are passed, so AddInvProduct opens in plain product add mode, with both of
			// its flags false.
			startActivity(new Intent(this, AddInvProduct.class));
			break;
		}
	}
}
