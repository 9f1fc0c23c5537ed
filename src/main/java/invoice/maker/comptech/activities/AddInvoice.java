/*
 * Edits one invoice or estimate: a new one when the intent has no IS_UPDATE flag, otherwise an
 * existing one whose header values arrive as intent extras. Each onResume starts LoadInvoiceTask,
 * which reads the line items off the UI thread; on completion loadPaidAmount and showItems rebuild
 * the item rows, and showTotals then derives subtotal, discount, shipping, tax, total, paid and
 * balance into shared fields in that order, each row using the ones before it. Header, client,
 * discount and tax screens return values through onActivityResult, while items, shipping and
 * payments are written by their own screens and picked up on the next reload. Pressing back saves:
 * changed fields and totals are updated, or a new row is inserted, waiting items, payments and
 * shipping are attached to it and the auto-number counter advances.
 */
package invoice.maker.comptech.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.dataholder.BusinessInfo;
import invoice.maker.comptech.dataholder.Client;
import invoice.maker.comptech.dataholder.LineItem;
import invoice.maker.comptech.dataholder.Totals;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class AddInvoice extends BaseAdActivity {

	/**
	 * Hands a fully loaded WebView to the system print service under a job name built from prefix,
	 * number and ".pdf", using default print attributes.
	 */
	private void printWebView(WebView webView) {
		PrintManager printManager = (PrintManager) this
				.getSystemService(Context.PRINT_SERVICE);

		String jobName = prefix + invoiceNo + ".pdf";

		PrintDocumentAdapter printAdapter = webView
				.createPrintDocumentAdapter();
		printManager.print(jobName, printAdapter, new PrintAttributes.Builder()
				.build());
	}
	/**
	 * Opened in onCreate, reopened by onResume when null, and closed and nulled in onDestroy;
	 * every load and save in this screen goes through it.
	 */
	InvoiceDatabase database;
	// tax and discount variables
	float discountAmount,discountValue,taxAmount,taxRate,subtotal,paidAmount=0.0f,total=0.0f,shippingAmount;
	WebView printView;
	ImageView clientImg;
	TextView clientNameTxt, invoiceNoTxt,dateTxt, dueInTxt;
	/**
	 * Replaced by each LoadInvoiceTask when it finishes, and empty before that, so the showTotals
	 * call in onCreate shows no lines.
	 */
	ArrayList<Totals> items;
	/**
	 * Codes as used by discountFor and taxFor: 0 none, 1 per item, 2 percentage; discounts also
	 * use 3 for a fixed amount.
	 */
	int taxType, discountType;
	/**
	 * isInvoice is 1 for an invoice and 0 for an estimate; clientId -1 means no client is chosen;
	 * isSent is flipped from the menu and picks that item's title.
	 */
	int invoiceNo, clientId=-1, isInvoice, dateFormat,isSent;
	String date, poNumber, prefix;
	/**
	 * Last full-payment row, reloaded only by showTotals row 5; an estimate shows 5 rows, so for
	 * it this stays null.
	 */
	LineItem paid=null;
	/**
	 * Reloaded by every showTotals; when no shipping row exists this is null and shippingAmount
	 * keeps its previous value, 0 at first.
	 */
	Client shipData=null;
	// item listing variables
	LinearLayout itemsLayout;
	/**
	 * taxInclusive 1 means tax is shown but not added to the total. terms is the index given to
	 * termsLabel, where 0 is today and 1 tomorrow, and it defaults to 9.
	 */
	int taxInclusive=1, terms=9;
	EditText noteEdit;
	/**
	 * Reads the sum of partial payments. When the cursor is null or empty, paidAmount keeps
	 * whatever it held before.
	 */
	private void loadPaidAmount(int invoiceId) {
		Cursor cur = database.querySumPartialPaymentsByInvoice(invoiceId);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			paidAmount = cur.getFloat(0);
		}
		if (null != cur)
			cur.close();
	}

	/**
	 * The caller's intent already carries the preview mode. This adds every value the preview
	 * needs and opens PreviewActivityComp. The client is re-read through loadClient; the money
	 * values are those left by the last showTotals.
	 */
	private void openPreview(Intent intent) {
		intent.putExtra("IS_INV", isInvoice);
		intent.putExtra("INV_NOTE", noteEdit.getText().toString().trim());
		intent.putExtra("INV_PREFIX", prefix);
		intent.putExtra("INV_NO", invoiceNo);
		intent.putExtra("INV_DATE" , AppUtils.formatDate(this, date, dateFormat));
		intent.putExtra("INV_TERMS" , termsLabel(terms));
		// The due date is date moved on by AppUtils.addDays with terms, then formatted like the
		// invoice date.
		intent.putExtra("INV_DUE_DATE" , AppUtils.formatDate(this, AppUtils.addDays(date, terms), dateFormat));
		intent.putExtra("ClientData" , loadClient(clientId));
		intent.putExtra("ShipData" , shipData);
		intent.putExtra("ItemsArrayList" , items);
		intent.putExtra("INV_SUBTOTAL" , subtotal);
		intent.putExtra("INV_DISCOUNT" , discountAmount);
		intent.putExtra("INV_SHIPPING" , shippingAmount);
		intent.putExtra("INV_TAX_TYPE" , taxType);
		intent.putExtra("INV_TAX" , taxAmount);
		intent.putExtra("INV_PAID" , paidAmount);
		intent.putExtra("INV_TOTAL" , total);
		intent.setClass(AddInvoice.this, PreviewActivityComp.class);
		startActivity(intent);
	}
	/**
	 * A LineItem holds the payment: id is paid_id, date is paid_date, isFullyPaid is
	 * paid_is_fully, notes is paid_notes and amount is paid_partial_amt. Only the last
	 * row is kept, and null means no full payment row.
	 */
	private LineItem loadPayment(int invoiceId) {
		Cursor cur = database.queryFullPaymentsByInvoice(invoiceId);
		LineItem pay=null;
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				pay = new LineItem();
				pay.setId(cur.getInt(cur
						.getColumnIndexOrThrow("paid_id")));
				pay.setDate(cur.getString(cur
						.getColumnIndexOrThrow("paid_date")));
				pay.setIsFullyPaid(cur.getInt(cur
						.getColumnIndexOrThrow("paid_is_fully")));
				pay.setNotes(cur.getString(cur
						.getColumnIndexOrThrow("paid_notes")));
				pay.setAmount(cur.getFloat(cur
						.getColumnIndexOrThrow("paid_partial_amt")));
			}
		}
		if (null != cur)
			cur.close();
		return pay;
	}
	/**
	 * A Client holds the shipping: id is ship_id, date is ship_date, amount is ship_amount, via
	 * is ship_via, tracking is ship_tracking and fob is ship_fob.
	 * Only the last row is kept.
	 */
	private Client loadShipping(int invoiceId) {
		Cursor cur = database.queryShippingByInvoice(invoiceId);
		Client client=null;
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				client = new Client();
				client.setId(cur.getInt(cur.getColumnIndexOrThrow("ship_id")));
				client.setDate(cur.getString(cur.getColumnIndexOrThrow("ship_date")));
				client.setAmount(cur.getFloat(cur.getColumnIndexOrThrow("ship_amount")));
				client.setVia(cur.getString(cur.getColumnIndexOrThrow("ship_via")));
				client.setTracking(cur.getString(cur.getColumnIndexOrThrow("ship_tracking")));
				client.setFob(cur.getString(cur.getColumnIndexOrThrow("ship_fob")));
			}
		}
		if (null != cur)
			cur.close();
		return client;
	}
	/**
	 * Fills BusinessInfo from the client columns. Returns null when the client id matches no
	 * row, including -1.
	 */
	private BusinessInfo loadClient(int clientId) {
		// Queried on every call, so preview and print both use the current client row.
		Cursor cur = database.queryClientById(clientId);
		BusinessInfo bInfo = null;
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				bInfo = new BusinessInfo();
				bInfo.setName(cur.getString(cur
						.getColumnIndexOrThrow("client_name")));
				bInfo.setAddress1(cur.getString(cur
						.getColumnIndexOrThrow("client_address_1")));
				bInfo.setAddress2(cur.getString(cur
						.getColumnIndexOrThrow("client_address_2")));
				bInfo.setAddress3(cur.getString(cur
						.getColumnIndexOrThrow("client_address_3")));
				bInfo.setPhone(cur.getString(cur
						.getColumnIndexOrThrow("client_phone")));
				bInfo.setMobile(cur.getString(cur
						.getColumnIndexOrThrow("client_mob")));
				bInfo.setFax(cur.getString(cur
						.getColumnIndexOrThrow("client_fax")));
				bInfo.setEmail(cur.getString(cur
						.getColumnIndexOrThrow("client_email")));
				bInfo.setWebsite(cur.getString(cur
						.getColumnIndexOrThrow("client_web")));
				bInfo.setShipName(cur.getString(cur.getColumnIndexOrThrow("client_ship_name")));
				bInfo.setShipAddress1(cur.getString(cur.getColumnIndexOrThrow("client_ship_address_1")));
				bInfo.setShipAddress2(cur.getString(cur.getColumnIndexOrThrow("client_ship_address_2")));
				bInfo.setShipAddress3(cur.getString(cur.getColumnIndexOrThrow("client_ship_address_3")));
			}
		}
		if (null != cur)
			cur.close();
		return bInfo;
	}
	/**
	 * Type 1 returns the per-line sum already built by showItems. Type 2 takes a percentage of the
	 * subtotal: subtotal 200 and value 15 give 30. Type 3 returns discountValue as a fixed amount.
	 * Type 0 and any other code give 0.
	 */
	private float discountFor(int discountType){
		switch (discountType) {
			case 0: // no discount
				return 0;
			case 1: // per item
				return discountAmount;
			case 2: // percentage
				return subtotal*discountValue/100f;
			case 3: // fixed
				return discountValue;
		}
		return 0;
	}
	/**
	 * Type 1 returns the per-line sum from showItems. Type 2 applies the rate after discount:
	 * subtotal 200, discount 30 and rate 10 give (200 - 30) * 10 / 100 = 17. This needs
	 * discountAmount to be final first, which showTotals ensures by handling row 1 before row 3.
	 */
	private float taxFor(int taxType){
		switch (taxType) {
			case 0: // no tax
				return 0;
			case 1: // per item
				return taxAmount;
			case 2: // percentage
				return (subtotal - discountAmount) * taxRate / 100f;
		}
		return 0;
	}
	/**
	 * The dialog is cancelable. OK deletes the invoice by id and closes the editor; Cancel leaves
	 * everything as it was.
	 */
	private void confirmDelete(final int invoiceId) {
		String msg = getString(R.string.delete_confirmation);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(prefix + invoiceNo).setMessage(msg)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						database.deleteInvoice(invoiceId);
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();

	}
	/**
	 * Runs only for a new document. An invoice takes its note, tax type, rate, inclusive flag and
	 * terms from preferences; an estimate takes only its note, so its tax and terms keep the field
	 * defaults.
	 */
	private void loadDefaults() {
		boolean isUpdate = getIntent().getBooleanExtra("IS_UPDATE", false);
		if (!isUpdate) {
			if (isInvoice == 1) {
				noteEdit.setText(AppUtils.prefs.getString("invoice_note", ""));
				taxType = AppUtils.prefs.getInt("tax_type", 0);
				taxRate = AppUtils.prefs.getFloat("tax_rate", 0f);
				taxInclusive = AppUtils.prefs.getInt("tax_is_inclusive", 1);
				terms = AppUtils.prefs.getInt("terms", 9);
			} else {
				noteEdit.setText(AppUtils.prefs.getString("estimate_note", ""));
			}
		}
	}

	/**
	 * Runs on the background thread and only fills the given list, the task's own; views are built
	 * later in showItems.
	 */
	private void loadItems(ArrayList<Totals> rows) {
			// Cleared first so the list holds only the rows from this query.
			rows.clear();
			// The id comes from the launching intent; a new document queries -1.
			Cursor cur = database.queryItemsByInvoice(getIntent().getIntExtra("INVOICE_ID", -1));
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					Totals obj = new Totals();
					obj.setId(cur.getInt(cur.getColumnIndexOrThrow("item_id")));
					obj.setDescription(cur.getString(cur.getColumnIndexOrThrow("item_desc")));
					obj.setUnitCost(cur.getFloat(cur.getColumnIndexOrThrow("item_unit_cost")));
					obj.setTaxable(cur.getInt(cur.getColumnIndexOrThrow("item_is_tax")));
					obj.setNotes(cur.getString(cur.getColumnIndexOrThrow("item_notes")));
					obj.setQuantity(cur.getFloat(cur.getColumnIndexOrThrow("item_quan")));
					obj.setDiscount(cur.getFloat(cur.getColumnIndexOrThrow("item_discount")));
					obj.setTaxRate(cur.getFloat(cur.getColumnIndexOrThrow("item_tax")));
					rows.add(obj);
				}
			}
				if(null != cur)
					cur.close();
	}
	/**
	 * Rebuilds every item row and recomputes the line sums. It must run on the UI thread after
	 * items is replaced, and it ends by redrawing the totals from those sums.
	 */
	private void showItems() {
		itemsLayout.removeAllViews();
		// Reset before summing, because this runs after every reload and would otherwise add the
		// same lines again.
		subtotal=0;taxAmount=0;discountAmount=0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		for (int i = 0; i < items.size(); i++) {
			View itemRow = LayoutInflater.from(this).inflate(R.layout.product_row_comp, null);
			TextView productTxt = (TextView) itemRow
					.findViewById(R.id.productTxt);
			productTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			productTxt.setText(items.get(i).getDescription());
			TextView productNoteTxt = (TextView) itemRow
					.findViewById(R.id.productNoteTxt);

			productNoteTxt.setVisibility(View.VISIBLE);
			productNoteTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
			productNoteTxt.setTypeface(null, Typeface.ITALIC);
			productNoteTxt.setText(items.get(i).getNotes());

			float quantity=items.get(i).getQuantity();
			float unitCost=items.get(i).getUnitCost();
			float discountPercentage=items.get(i).getDiscount();
			float taxPercentage=items.get(i).getTaxRate();
			// Line amount before discount or tax; for example, quantity 2 at unit cost 10 gives
			// 20.
			float total=quantity*unitCost;

			// Per-line percentages count only in per-item mode: a 10% line discount on 20 adds 2,
			// and a 5% line tax on 20 adds 1 to taxAmount.
			if(discountType==1){
				discountAmount +=  (total * discountPercentage / 100f);
			}
			if(taxType==1){
				taxAmount += (total * taxPercentage / 100f);

			}
			 subtotal+=total;

			TextView unitCostTxt = (TextView) itemRow
					.findViewById(R.id.unitCostTxt);
			unitCostTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			unitCostTxt.setText(AppUtils.formatQuantity(quantity) + " x "
					+ AppUtils.formatAmount(unitCost));

			TextView totalCostTxt = (TextView) itemRow
					.findViewById(R.id.totalCostTxt);
			totalCostTxt.setVisibility(View.VISIBLE);
			totalCostTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			totalCostTxt.setText(AppUtils.formatAmount(total));

			// Thin divider, given a height of 1 by lp when it is added after the row.
			View view = new View(this);
			view.setBackgroundColor(Color.LTGRAY);

			// add item row handler
			itemRow.setTag(items.get(i));
			itemsLayout.addView(itemRow);
			itemsLayout.addView(view, lp);

			// new item row clicked
			itemRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds this row's item.
					Totals dItem = (Totals) itemRow.getTag();
					Intent intent = new Intent();
					intent.putExtra("FROM_INVOICE", true);
					intent.putExtra("IS_UPDATE", true);
					intent.putExtra("INVOICE_ID", getIntent().getIntExtra("INVOICE_ID", -1));
					intent.putExtra("PRODUCT_ID", dItem.getId());
					intent.putExtra("PRODUCT_DESC", dItem.getDescription());
					intent.putExtra("PRODUCT_QUANTITY", dItem.getQuantity());
					intent.putExtra("INVOICE_DISCOUNT_TYPE", discountType);
					intent.putExtra("INVOICE_TAX_TYPE", taxType);
					intent.putExtra("PRODUCT_DISCOUNT", dItem.getDiscount());
					intent.putExtra("PRODUCT_TAX", dItem.getTaxRate());
					intent.putExtra("PRODUCT_UNIT_COST", dItem.getUnitCost());
					intent.putExtra("PRODUCT_IS_TAXABLE", dItem.getTaxable());
					intent.putExtra("PRODUCT_NOTES", dItem.getNotes());
					intent.setClass(AddInvoice.this, AddInvProduct.class);
					startActivity(intent);
				}
			});
		}

		showTotals();
	}
	/**
	 * Rebuilds the totals block. Rows are computed in index order, and each later row reads fields
	 * set by the earlier ones: discount before tax, both before total, and total before paid and
	 * balance.
	 */
	private void showTotals() {
		LinearLayout balRowLay = (LinearLayout) findViewById(R.id.balRowLay);
		balRowLay.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// Estimates stop after the total row, so paid and balance are neither computed nor shown
		// for them.
		int rowsToDisplay = isInvoice==0?5:7;
		for (int i = 0; i < rowsToDisplay; i++) {

			View totalRow = LayoutInflater.from(this).inflate(
					R.layout.product_row_comp, null);
			TextView productTxt = (TextView) totalRow
					.findViewById(R.id.productTxt);
			productTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			TextView unitCostTxt = (TextView) totalRow
					.findViewById(R.id.unitCostTxt);
			unitCostTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

			View view = new View(this);
			view.setBackgroundColor(Color.parseColor("#E0E0E0"));

			switch (i) {

			// SubTotal
			case 0:
				totalRow.setBackgroundColor(Color.parseColor("#D3D3D3"));
				productTxt.setTextColor(Color.BLACK);
				unitCostTxt.setTextColor(Color.BLACK);
				// The label counts lines: 1 gives the singular word, more than 1 the plural, and 0
				// shows the bare subtotal label.
				if (items.size() == 1)
					productTxt.setText(getString(R.string.subtotal) + " (" + items.size()
							+ " " + getString(R.string.item) + ")");
				else if (items.size() > 1)
					productTxt.setText(getString(R.string.subtotal) + " (" + items.size()
							+ " " + getString(R.string.items) + ")");
				else
					productTxt.setText(getString(R.string.subtotal));
				unitCostTxt.setText(AppUtils.formatAmount(subtotal));
				break;

			// Discount
			case 1:
				// Replaces the per-line sum with the amount for the chosen discount type; taxFor
				// type 2 reads this value in row 3.
				discountAmount = discountFor(discountType);
				productTxt.setText(getString(R.string.discount));

				unitCostTxt.setText(AppUtils.formatAmount(discountAmount));
				break;

			// Shipping
			case 2:
				// Reloaded every time, because shipping is edited in its own screen and this
				// screen only sees the change on the next showTotals.
				shipData = loadShipping(getIntent().getIntExtra("INVOICE_ID", -1));
				if(shipData!=null)
					shippingAmount=shipData.getAmount();
				productTxt.setText(getString(R.string.shipping));
				unitCostTxt.setText(AppUtils.formatAmount(shippingAmount));
				break;

			// Tax
			case 3:
				taxAmount = taxFor(taxType);
				productTxt.setText(getString(R.string.tax));
				unitCostTxt.setText(AppUtils.formatAmount(taxAmount));
				break;

			// Total
			case 4:
				// With taxInclusive 0 the tax is added: subtotal 20, discount 2, tax 0.9 and
				// shipping 3 give 20 - 2 + 0.9 + 3 = 21.9. With any other value the tax is left
				// out, giving 21.
				total = taxInclusive==0?(subtotal-discountAmount+taxAmount):(subtotal-discountAmount);
				total+=shippingAmount;
				if (isInvoice == 0) {
					totalRow.setBackgroundColor(Color.parseColor("#2A2A2A"));
					productTxt.setTextColor(Color.WHITE);
					unitCostTxt.setTextColor(Color.WHITE);

					productTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
					unitCostTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

				}
				productTxt.setText(getString(R.string.total));
				unitCostTxt.setText(AppUtils.formatAmount(total));
				break;

			// Paid
			case 5:
				paid = loadPayment(getIntent().getIntExtra("INVOICE_ID", -1));
				// A full-payment row sets the paid amount to the whole total. Otherwise the
				// partial-payment sum from loadPaidAmount is shown.
				if (paid != null && paid.getIsFullyPaid() == 1) {
					paidAmount=total;
				}
				productTxt.setText(getString(R.string.paid));
				unitCostTxt.setText(AppUtils.formatAmount(paidAmount));
				break;

			// Balance Due
			case 6:
				totalRow.setBackgroundColor(Color.parseColor("#2A2A2A"));
				productTxt.setTextColor(Color.WHITE);
				unitCostTxt.setTextColor(Color.WHITE);

				productTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				unitCostTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

				productTxt.setText(getString(R.string.bal_due));
				// Balance is total minus paid; for example, 21.9 with 10 paid shows 11.9, and a
				// fully paid invoice shows 0.
				unitCostTxt
						.setText(AppUtils.formatAmount(total- paidAmount));
				break;
			}
			// The tag holds the row index for the click handler. Index 1 opens the discount screen
			// for result 222, 2 the shipping screen, 3 the tax screen for result 333, and 5 the
			// payment screen. Rows 0, 4 and 6 do nothing.
			totalRow.setTag(i);
			totalRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int clicked = (Integer) totalRow.getTag();

					switch (clicked) {
					case 1:
						Intent intent = new Intent();
						intent.putExtra("INV_DISCOUNT_TYPE", discountType);
						intent.putExtra("INV_DISCOUNT_VAL", discountValue);
						intent.setClass(AddInvoice.this, DiscountInfoComp.class);
						startActivityForResult(intent, 222);
						break;
					case 2:
						intent = new Intent();
						intent.putExtra("INVOICE_ID", getIntent().getIntExtra("INVOICE_ID",-1));
						// With an existing shipping row its fields are passed as an update;
						// without one, only the invoice id goes, for a new entry.
						if(shipData!=null){
							intent.putExtra("IS_UPDATE", true);
							intent.putExtra("SHIP_ID", shipData.getId());
							intent.putExtra("SHIP_COST", shipData.getAmount());
							intent.putExtra("SHIP_DATE", shipData.getDate());
							intent.putExtra("SHIP_VIA",shipData.getVia());
							intent.putExtra("SHIP_TRACKING", shipData.getTracking());
							intent.putExtra("SHIP_FOB", shipData.getFob());
							intent.putExtra("INV_NO",prefix + invoiceNo);
						}
						intent.setClass(AddInvoice.this, ShippingInvInfo.class);
						AddInvoice.this.startActivity(intent);
						break;

					case 3:
						intent = new Intent();
						intent.putExtra("INV_TAX_TYPE", taxType);
						intent.putExtra("INV_TAX_RATE", taxRate);
						intent.putExtra("INV_TAX_IS_INCLUSIVE", taxInclusive);
						intent.setClass(AddInvoice.this, TaxInvInfo.class);
						startActivityForResult(intent, 333);
						break;

					case 5:
						intent = new Intent();
						intent.putExtra("INVOICE_ID", getIntent()
								.getIntExtra("INVOICE_ID", -1));
						float paidBalance;
						// An existing payment row is passed for editing with its own amount.
						// Otherwise the remaining balance is offered as the amount.
						if (paid != null) {
							intent.putExtra("PAID_ID", paid.getId());
							intent.putExtra("PAID_IS_FULLY", paid.getIsFullyPaid());
							intent.putExtra("PAID_DATE", paid.getDate());
							intent.putExtra("PAID_NOTE", paid.getNotes());
							paidBalance = paid.getAmount();
						} else {
							// new record addition if not already paid fully
							paidBalance = total - paidAmount;
						}
						intent.putExtra(
								"INVOICE_PAID_BALANCE", paidBalance);
						intent.setClass(AddInvoice.this, PaidInvInfo.class);
						startActivity(intent);
					}
				}
			});

			balRowLay.addView(totalRow);
			balRowLay.addView(view, lp);

		}
	}

	/**
	 * Builds the invoice HTML from the current fields and loads it into a WebView that is never
	 * added to the layout. Printing starts only when the page has finished loading.
	 */
	private void printInvoice() {
		String invoiceBody="";
		try {
			invoiceBody = new InvoiceHtml(this, items, loadClient(clientId),
					shipData, prefix, invoiceNo,
					AppUtils.formatDate(this, date, dateFormat),
					termsLabel(terms),
					AppUtils.formatDate(this,
							AppUtils.addDays(date, terms), dateFormat),
					subtotal, discountAmount, shippingAmount, taxType, taxAmount,
					total, paidAmount, noteEdit.getText()
					.toString().trim(), isInvoice).buildHtml();
		} catch (MalformedURLException e) {
			// On this exception invoiceBody stays an empty string, and that empty page is still
			// loaded and sent to print.
			e.printStackTrace();
		}
		WebView mWebView = new WebView(this);
		WebSettings settings = mWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		// Returning false lets the WebView load URLs itself rather than handing them elsewhere.
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The page is complete here, so the print adapter renders the finished HTML; the
				// reference in printView is then dropped.
				printWebView(view);
				printView = null;
			}

		});

		mWebView.loadDataWithBaseURL(null, invoiceBody, "text/HTML", "UTF-8",
				null);

		// Holds the WebView while its page loads; onPageFinished clears it.
		printView = mWebView;
		mWebView.setVisibility(View.GONE);
	}

	 /**
	  * 0 and 1 get the today and tomorrow strings; any other value indexes AppUtils.termOptions
	  * directly, so terms must be a valid index into that array.
	  */
	 String termsLabel(int terms) {
		 String dueIn=AppUtils.termOptions[9];
			switch (terms) {
			case 0:
				dueIn = getString(R.string.today);
				break;
			case 1:
				dueIn = getString(R.string.tomorrow);
				break;
			default:
				dueIn = AppUtils.termOptions[terms];
			}
		return dueIn;
	}
	@Override
	protected int getContentLayoutId() {
		return R.layout.add_invoice;
	}
	/**
	 * Handles the four child screens launched for a result. Android calls onResume after this,
	 * which reloads and recomputes the totals, so a new discount or tax setting shows up without
	 * an explicit redraw here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// client result
		case 1001:
			if (resultCode == Activity.RESULT_OK) {
				clientId = data.getIntExtra("CLIENT_ID", -1);
				clientNameTxt.setText(" " + data.getStringExtra("CLIENT_NAME"));
				String imgPath = data.getStringExtra("CLIENT_IMAGE");
				// A thumbnail is loaded only when a client was chosen and a non-empty image path
				// came back; on FileNotFoundException the error is printed and the old image
				// stays.
				if (clientId != -1) {
					if (imgPath != null) {
						if (!imgPath.equals("")) {
							try {
								Bitmap thumb = AppUtils.loadBitmap(AddInvoice.this, Uri
										.fromFile(new File(imgPath)), AppUtils
										.getThumbnailSize(AddInvoice.this));
								clientImg.setImageBitmap(thumb);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			break;
		case 111:
			if (resultCode == Activity.RESULT_OK) {
				// The header screen returns number, date, PO number and terms; the number text and
				// due label are refreshed at once.
				invoiceNo = data.getIntExtra("INV_NO", 1);
				invoiceNoTxt.setText(prefix + invoiceNo);
				date = data.getStringExtra("INV_DATE");
				dateTxt.setText(AppUtils.formatDate(AddInvoice.this, date, dateFormat));
				poNumber = data.getStringExtra("INV_PO_NUMBER");
				terms=data.getIntExtra("INV_TERMS_VAL", 9);
				dueInTxt.setText(getString(R.string.due_in)+" " + termsLabel(terms));
			}
			break;

		case 222:
			if (resultCode == Activity.RESULT_OK) {
				// Only stored here; the onResume that follows redraws the discount row from these
				// values.
				discountType = data.getIntExtra("INV_DISCOUNT_TYPE", 0);
				discountValue = data.getFloatExtra("INV_DISCOUNT_VAL", 0f);

			}
			break;

		case 333:
			if (resultCode == Activity.RESULT_OK) {
				taxType = data.getIntExtra("INV_TAX_TYPE", 0);
				taxRate = data.getFloatExtra("INV_TAX_RATE", 0f);
				// The returned inclusive flag defaults to 1, meaning tax is not added, when the
				// extra is absent.
				taxInclusive = data.getIntExtra("INV_TAX_INCLUSIVE", 1);
			}
			break;
		}
	}
	/**
	 * Back acts as save, then always closes the screen; there is no path that discards edits.
	 */
	@Override
	public void onBackPressed() {
		String note = noteEdit.getText().toString().trim();
		boolean isUpdate = getIntent().getBooleanExtra("IS_UPDATE", false);
		// update invoice details
		if (isUpdate) {
			// Each editable header field is compared with the value the editor was opened with,
			// and the database is written only if one differs. date and poNumber are compared only
			// when non-null, and floats are compared exactly.
			if (!(invoiceNo == getIntent().getIntExtra("INVOICE_NO", 1)) || date != null && !date.equals(getIntent().getStringExtra("INVOICE_DATE"))
					|| !(terms == getIntent().getIntExtra("INVOICE_TERMS",9)) || !(clientId == getIntent().getIntExtra("INVOICE_CLIENT_ID", -1))
					|| (poNumber != null && !poNumber.equals(getIntent().getStringExtra("INVOICE_PO_NUMBER")))
					|| (note != null && !note.equals(getIntent().getStringExtra("INVOICE_NOTES")))
					|| (!(discountType == getIntent().getIntExtra("INVOICE_DISCOUNT_TYPE", 0))
					|| !(discountValue == getIntent().getFloatExtra("INVOICE_DISCOUNT_VAL", 0f)))
					|| (!(taxType == getIntent().getIntExtra("INVOICE_TAX_TYPE", 0))
					|| !(taxRate == getIntent().getFloatExtra("INVOICE_TAX_RATE", 0f)))
					|| !(taxInclusive == getIntent().getIntExtra("INVOICE_TAX_IS_INCLUSIVE", 1))) {
				if (database.updateInvoice(getIntent().getIntExtra("INVOICE_ID", -1),
						invoiceNo, date,terms, AppUtils.addDays(date, terms), clientId, poNumber, note,
						discountType, discountValue, taxType, taxRate, taxInclusive)) {
					String msg=getString(R.string.edit_inv);
					if(isInvoice==0)
						msg=getString(R.string.edit_est);
					Toast.makeText(AddInvoice.this, msg+" '" + prefix + invoiceNo+"'", Toast.LENGTH_SHORT)
							.show();
				}
			}
			// Totals are checked separately because items, shipping and payments are edited in
			// other screens and change only the totals. They are written when total, balance or
			// the fully-paid flag differs from the launch values.
			float bal=total-paidAmount;
			float intentTotal = getIntent().getFloatExtra("INVOICE_TOTAL", 0f);
			float intentBal = getIntent().getFloatExtra("INVOICE_BALANCE", 0f);
			int paidIsFully = paid != null ? paid.getIsFullyPaid() : 0;
			int intentIsFully = getIntent().getIntExtra("INVOICE_IS_FULLY_PAID", 0);
			if (total != intentTotal || bal  != intentBal
					|| paidIsFully != intentIsFully) {
				database.updateInvoiceTotals(getIntent().getIntExtra("INVOICE_ID",-1), total, bal, paidIsFully);
			}

		} else {
			// The id is narrowed from long to int. A result of -1 suppresses the success toast,
			// while the steps below still run with it. With automatic full payment the balance is
			// stored as 0, as a full payment shows it.
			int invoiceId = (int) database.insertInvoice(invoiceNo, prefix, date,terms, AppUtils.addDays(date, terms), clientId,
					poNumber, note, discountType, discountValue, taxType,
					taxRate, taxInclusive, total,
					AppUtils.prefs.getInt("is_fully_paid", 0) == 1 ? 0 : total-paidAmount, isInvoice,
					AppUtils.prefs.getInt("is_fully_paid", 0));
			// attach the waiting items to the added invoice
			database.attachWaitingItems(invoiceId);
			database.attachWaitingPayments(invoiceId);
			database.attachWaitingShipping(invoiceId);
			// update invoice number
			SharedPreferences.Editor editor = AppUtils.prefs.edit();
			// The stored counter, not invoiceNo, is incremented. If the number was changed in the
			// header screen, say to 20 while the counter was 7, the counter still becomes 8.
			if (isInvoice == 1)
				editor.putInt("inv_auto_inc_no", AppUtils.prefs.getInt("inv_auto_inc_no",
								1) + 1);
			else
				editor.putInt("est_auto_inc_no", AppUtils.prefs.getInt("est_auto_inc_no",
								1) + 1);
			// commit writes synchronously, so the next editor opened reads the new counter.
			editor.commit();
			String msg=getString(R.string.add_inv);
			if(isInvoice==0)
				msg=getString(R.string.add_est);
			if (invoiceId != -1) {
				Toast.makeText(AddInvoice.this,
						msg+" '" + prefix + invoiceNo+"'", Toast.LENGTH_SHORT)
						.show();
			}
			// if automatically fully paid
			if (AppUtils.prefs.getInt("is_fully_paid", 0) == 1) {
				// Records the automatic full payment for the whole total, dated today, with an
				// empty note.
				database.insertPayment(invoiceId, 1, total,
								AppUtils.getCurrentDate(), "");
			}
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayoutId());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The database and AppUtils.prefs must be ready before showTotals and loadDefaults below,
		// because both read from them.
		database = new InvoiceDatabase(this);
		database.open();
		AppUtils.prefs = getSharedPreferences("myPref",
				MODE_PRIVATE);
		isInvoice = getIntent().getIntExtra("IS_INVOICE", 0);
		isSent = getIntent().getIntExtra("INVOICE_IS_SENT", 0);

		itemsLayout = (LinearLayout) findViewById(R.id.itemRowLay);
		items = new ArrayList<Totals>();

		// Runs with the still-empty item list, drawing the totals block once before the first load
		// finishes.
		showTotals();

		dateTxt = (TextView) findViewById(R.id.dateTxt);
		noteEdit = (EditText) findViewById(R.id.noteET);

		// Must follow the noteEdit lookup and come before the due label is built, so that the
		// terms from preferences are what termsLabel shows.
		loadDefaults();

		invoiceNoTxt = (TextView) findViewById(R.id.invoiceNoTxt);
		RelativeLayout invoiceInfoLay = (RelativeLayout) findViewById(R.id.invoiceInfoLay);
		LinearLayout clientLay = (LinearLayout) findViewById(R.id.clientLay);
		dueInTxt = (TextView) findViewById(R.id.termsTxt);
		// A new document takes its prefix from preferences, an update takes it from the intent;
		// either way invoiceNo starts from the counter, and an update replaces it further down.
		if (isInvoice == 1) {
			prefix = !getIntent().getBooleanExtra("IS_UPDATE", false)?AppUtils.prefs.getString("invoice_prefix", getString(R.string.invoice_no)): getIntent().getStringExtra("INVOICE_PREFIX");
			invoiceNo = AppUtils.prefs.getInt("inv_auto_inc_no", 1);
		} else {
			prefix = !getIntent().getBooleanExtra("IS_UPDATE", false)?AppUtils.prefs.getString("estimate_prefix", getString(R.string.estimate_no)):getIntent().getStringExtra("INVOICE_PREFIX");
			invoiceNo = AppUtils.prefs.getInt("est_auto_inc_no", 1);
			// Estimates get a different header colour, and their due-in label is hidden.
			int colorCode=Color.parseColor("#3399ff");
			invoiceInfoLay.setBackgroundColor(colorCode);
			clientLay.setBackgroundColor(colorCode);
			dueInTxt.setVisibility(View.INVISIBLE);
		}

		invoiceNoTxt.setText(prefix+invoiceNo);
		 String dueIn=getString(R.string.due_in)+" ";
		dueInTxt.setText(dueIn+termsLabel(terms));
		dateFormat = AppUtils.prefs.getInt("DateFormat", 0);
		// A new document is dated today; the update branch below replaces this with the stored
		// date.
		date = AppUtils.getCurrentDate();
		dateTxt.setText(AppUtils.formatDate(this, date, dateFormat));

		invoiceInfoLay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the header editor with the current values; its reply arrives in
						// onActivityResult under 111.
						Intent intent = new Intent(AddInvoice.this,InvoiceInfo.class);
						intent.putExtra("INV_NO", invoiceNo);
						intent.putExtra("INV_DATE", date);
						intent.putExtra("INV_TERMS_VAL", terms);
						intent.putExtra("INV_PO_NUMBER", poNumber);
						intent.putExtra("IS_INVOICE", isInvoice);
						AddInvoice.this.startActivityForResult(intent,
								111);
					}

				});

		clientNameTxt = (TextView) findViewById(R.id.clientTxt);
		clientImg = (ImageView) findViewById(R.id.clientImg);

		// pick client
		clientLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// client list from client activity
						Intent intent = new Intent(AddInvoice.this,
								ListPopupActivity.class);
						// The client picker replies under 1001 with the id, name and image path.
						intent.putExtra("IS_RUN", 0);
						startActivityForResult(intent, 1001);
					}
				});

		// Item insertion
		TextView addItemBtn = (TextView) findViewById(R.id.addItemBtn);
		addItemBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The new line is tied to this invoice id, or to -1 before the first save,
						// and the current discount and tax modes are passed so the product screen
						// can ask for per-line values.
						Intent intent = new Intent();
						intent.putExtra("FROM_INVOICE", true);
						intent.putExtra("INVOICE_ID", getIntent().getIntExtra(
								"INVOICE_ID", -1));
						intent.putExtra("INVOICE_DISCOUNT_TYPE", discountType);
						intent.putExtra("INVOICE_TAX_TYPE", taxType);
						intent.setClass(AddInvoice.this, AddInvProduct.class);
						startActivity(intent);
					}
				});

		// To update details of invoice
		if (getIntent().getBooleanExtra("IS_UPDATE", false)) {

			// Stored header values override the defaults set above; the labels are redrawn
			// afterwards because they were first built from those defaults.
			invoiceNo = getIntent().getIntExtra("INVOICE_NO", 1);
			poNumber = getIntent().getStringExtra("INVOICE_PO_NUMBER");
			date = getIntent().getStringExtra("INVOICE_DATE");
			terms = getIntent().getIntExtra("INVOICE_TERMS", 9);
			clientId = getIntent().getIntExtra("INVOICE_CLIENT_ID", -1);

			discountType = getIntent().getIntExtra("INVOICE_DISCOUNT_TYPE", 0);
			discountValue = getIntent()
					.getFloatExtra("INVOICE_DISCOUNT_VAL", 0f);
			taxType = getIntent().getIntExtra("INVOICE_TAX_TYPE", 0);
			taxRate = getIntent().getFloatExtra("INVOICE_TAX_RATE", 0f);
			taxInclusive = getIntent().getIntExtra("INVOICE_TAX_IS_INCLUSIVE", 1);

			clientNameTxt.setText(getIntent().getStringExtra(
					"INVOICE_CLIENT_NAME"));

			String imgPath = getIntent().getStringExtra("INVOICE_CLIENT_IMAGE");
			if (clientId != -1) {
				if (imgPath != null) {
					if (!imgPath.equals("")) {
						try {
							Bitmap thumb = AppUtils.loadBitmap(AddInvoice.this, Uri
									.fromFile(new File(imgPath)), AppUtils
									.getThumbnailSize(AddInvoice.this));
							clientImg.setImageBitmap(thumb);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}

			invoiceNoTxt.setText(prefix+invoiceNo);
			dueIn=getString(R.string.due_in)+" ";
			dueInTxt.setText(dueIn+termsLabel(terms));
			dateTxt.setText(AppUtils.formatDate(this, date, dateFormat));
			noteEdit.setText(getIntent().getStringExtra("INVOICE_NOTES"));
		}

	}
	/**
	 * Titles depend on state: for an estimate the pay item becomes the convert-to-invoice item,
	 * and the sent item shows whichever mark the flag does not hold now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		if(isInvoice==0){
			menu.findItem(R.id.paidBtn).setTitle(getString(R.string.make_invoice));
		}
		if(isSent==0){
			menu.findItem(R.id.sentBtn).setTitle(getString(R.string.mark_sent));
		}else{
			menu.findItem(R.id.sentBtn).setTitle(getString(R.string.mark_unsent));
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDestroy() {
		// Nulling the field lets onResume reopen a fresh connection.
		if(database!=null){
			database.close();
			database=null;
		}
		super.onDestroy();
	}
	/**
	 * As the Estimates list's "Make invoice": closes the estimate and stores a copy as an invoice
	 * under the next invoice number and the saved invoice prefix, with the header and totals as shown
	 * here and the estimate's lines, payments and shipping; then opens that invoice in the editor.
	 */
	private void makeInvoice() {
		int estId = getIntent().getIntExtra("INVOICE_ID", -1);
		String note = noteEdit.getText().toString().trim();
		String invPrefix = AppUtils.prefs.getString("invoice_prefix", getString(R.string.invoice_no));
		int newNo = AppUtils.prefs.getInt("inv_auto_inc_no", 1);
		int paidIsFully = paid != null ? paid.getIsFullyPaid() : 0;
		// The estimate is marked closed before the copy is inserted. The copy uses the totals from
		// the last showTotals, with the balance as total minus paidAmount.
		database.updateInvoiceClosed(estId, 1);
		int newId = (int) database.insertInvoice(newNo, invPrefix, date, terms, AppUtils.addDays(date, terms), clientId,
				poNumber, note, discountType, discountValue, taxType, taxRate, taxInclusive, total, total-paidAmount, 1,
				paidIsFully);
		// An estimate not yet stored keeps its lines, payments and shipping under -1: they move over.
		if (estId == -1) {
			database.attachWaitingItems(newId);
			database.attachWaitingPayments(newId);
			database.attachWaitingShipping(newId);
		} else {
			// A stored estimate keeps its own rows; copies are made under the new invoice id.
			database.copyItems(estId, newId);
			database.copyPayments(estId, newId);
			database.copyShipping(estId, newId);
		}
		// Advances the invoice counter; the number just used was read from it above.
		AppUtils.prefs.edit().putInt("inv_auto_inc_no", newNo + 1).commit();
		// Starts from the current intent so extras not replaced below carry over, then points
		// every invoice extra at the new row, so the next editor opens it as an update.
		Intent intent = new Intent(getIntent());
		intent.putExtra("IS_UPDATE", true);
		intent.putExtra("IS_INVOICE", 1);
		intent.putExtra("INVOICE_ID", newId);
		intent.putExtra("INVOICE_PREFIX", invPrefix);
		intent.putExtra("INVOICE_NO", newNo);
		intent.putExtra("INVOICE_DATE", date);
		intent.putExtra("INVOICE_TERMS", terms);
		intent.putExtra("INVOICE_NOTES", note);
		intent.putExtra("INVOICE_CLIENT_ID", clientId);
		intent.putExtra("INVOICE_CLIENT_NAME", clientNameTxt.getText().toString());
		intent.putExtra("INVOICE_PO_NUMBER", poNumber);
		intent.putExtra("INVOICE_DISCOUNT_TYPE", discountType);
		intent.putExtra("INVOICE_DISCOUNT_VAL", discountValue);
		intent.putExtra("INVOICE_TAX_TYPE", taxType);
		intent.putExtra("INVOICE_TAX_RATE", taxRate);
		intent.putExtra("INVOICE_TAX_IS_INCLUSIVE", taxInclusive);
		intent.putExtra("INVOICE_TOTAL", total);
		intent.putExtra("INVOICE_BALANCE", total-paidAmount);
		intent.putExtra("INVOICE_IS_FULLY_PAID", paidIsFully);
		intent.putExtra("INVOICE_IS_SENT", 0);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent ;
		switch (item.getItemId()) {
		case R.id.previewBtn:
			intent = new Intent();
			// Preview mode codes used by PreviewActivityComp: 0 email, 1 share, 2 preview, 3 open
			// in; every mode except preview also sets FROM_INVOICE.
			intent.putExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 2);
			openPreview(intent);
			return true;
		case R.id.shareBtn:
			intent = new Intent();
			intent.putExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 1);
			intent.putExtra("FROM_INVOICE", true);
			openPreview(intent);
			return true;
		case R.id.printBtn:
			printInvoice();
			return true;
		case R.id.emailBtn:
			intent = new Intent();
			intent.putExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 0);
			intent.putExtra("FROM_INVOICE", true);
			openPreview(intent);
			return true;
		case R.id.deleteBtn:
			confirmDelete(getIntent().getIntExtra("INVOICE_ID",-1));
			return true;
		case R.id.openInBtn:
			intent = new Intent();
			intent.putExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 3);
			intent.putExtra("FROM_INVOICE", true);
			openPreview(intent);
			return true;
		case R.id.sentBtn:
			// Flips between 0 and 1 and stores the new flag at once.
			if (isSent== 0)
				isSent=1;
			else
				isSent = 0;
			database.updateInvoiceSent(getIntent().getIntExtra("INVOICE_ID", -1), isSent);
			// Rebuilds the menu so onCreateOptionsMenu can re-title the sent item.
			invalidateOptionsMenu();
			return true;
		case R.id.paidBtn:
			// For an estimate this item is titled as a conversion to an invoice.
			if(isInvoice==0)
				makeInvoice();
			else{
			intent = new Intent();
			intent.putExtra("INVOICE_ID", getIntent().getIntExtra(
					"INVOICE_ID", -1));
			float paidBalance;
			if (paid != null) {
				intent.putExtra("PAID_ID", paid.getId());
				intent.putExtra("PAID_IS_FULLY", paid.getIsFullyPaid());
				intent.putExtra("PAID_DATE", paid.getDate());
				intent.putExtra("PAID_NOTE", paid.getNotes());
				paidBalance = paid.getAmount();
			} else {
				// new record addition if not already paid fully
				paidBalance = total - paidAmount;
			}
			intent.putExtra("INVOICE_PAID_BALANCE",paidBalance);
			intent.setClass(AddInvoice.this, PaidInvInfo.class);
			startActivity(intent);
			}
			return true;
		default:
			// Any other item is reported as handled after super has seen it.
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Reopens the database when onDestroy has released it.
		super.onResume();
		if (database == null) {
			database = new InvoiceDatabase(this);
			database.open();
		}
		// A new load runs every time the screen comes back, so changes saved by the item, shipping
		// and payment screens are shown.
		new LoadInvoiceTask().execute("");
	}

	// background task to fetch saved items
	class LoadInvoiceTask extends AsyncTask<String, String, String> {
		/**
		 * Shown in onPreExecute and dismissed on completion; it is cancelable, but dismissing it
		 * does not stop the task.
		 */
		private ProgressDialog progressDialog;
		// This task's items; they replace the shown ones when the task finishes.
		private ArrayList<Totals> rows = new ArrayList<Totals>();

		/**
		 * Any exception is printed and swallowed; rows then holds whatever lines were read before
		 * it, possibly none.
		 */
		protected String loadInBackground(String... params) {
			try {
				loadItems(rows);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onLoadProgress(String... progress) {
		}

		/**
		 * Runs on the UI thread, where the items and paid amount are taken in and the views are
		 * rebuilt.
		 */
		protected void onLoadFinished(String result) {
			// Checked first because the user may already have dismissed the dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The task's list becomes the shown list here, on the UI thread, so items is never
			// filled while showItems reads it.
			items = rows;
			// Loaded before showItems, because showTotals, which showItems calls, uses paidAmount
			// for the paid and balance rows.
			loadPaidAmount(getIntent().getIntExtra("INVOICE_ID", -1));
			showItems();
		}

		/**
		 * The AsyncTask callbacks only forward to the named methods above.
		 */
		protected String doInBackground(String... params) {
			return loadInBackground(params);
		}

		protected void onPostExecute(String result) {
			onLoadFinished(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AddInvoice.this, "",
					getString(R.string.loading) + "....", true);
			progressDialog.setCancelable(true);
		}

		protected void onProgressUpdate(String... values) {
			onLoadProgress(values);
		}
	}
}
