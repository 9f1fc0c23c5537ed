/*
 * Shows the stored products as rows grouped under first-letter headers, with paging and a search
 * box. Every load goes through ProductSearchTask: the background step fills a private list via
 * loadProducts, then onPostExecute appends it to products and calls showProducts. Each fresh load
 * (resume or search edit) first clears products, the row views, page, offset and lastInitial,
 * since showProducts only appends. Tapping a row opens AddInvProduct for that product; the menu's
 * add item opens it with no product.
 */
package invoice.maker.comptech.backup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvProduct;
import invoice.maker.comptech.dataholder.Totals;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.util.ArrayList;

public class ProductListFragment extends android.support.v4.app.Fragment {

	/**
	 * Opened in onCreateView and reopened in onResume when null; onDestroyView closes it and sets
	 * it to null.
	 */
	InvoiceDatabase db;
	/**
	 * Every row loaded since the last reset, across all pages; showProducts draws only the part
	 * from offset onward.
	 */
	ArrayList<Totals> products;
	boolean hasMore;

	/**
	 * Appends one page to rows and never clears it, so callers reset the list before a fresh
	 * search. hasMore ends false for a short page, an empty result or an unpaged load (mode -1).
	 * Exactly 20 rows keep hasMore true, so the next page can come back empty.
	 */
	private void loadProducts(String query, int mode, ArrayList<Totals> rows){
		hasMore = true;
		Cursor cursor = db.queryProducts(query,20,mode);
		
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.getCount() < 20 || mode == -1){
				hasMore = false;
			}
			while (cursor.moveToNext()) {
				Totals product = new Totals();

				// getColumnIndexOrThrow throws when a column is missing; loadInBackground catches
				// it, leaving the rows read so far in rows.
				product.setId(cursor.getInt(cursor.getColumnIndexOrThrow("pro_id")));
				product.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("pro_desc")));
				product.setUnitCost(cursor.getFloat(cursor.getColumnIndexOrThrow("pro_unit_cost")));
				product.setTaxable(cursor.getInt(cursor.getColumnIndexOrThrow("pro_is_tax")));
				product.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("pro_notes")));
				
				rows.add(product);
				
			}
		}else{
			hasMore = false;
		}
		if(cursor!= null){
			cursor.close();
		}
	}
	
	/**
	 * Initial of the last header drawn; it persists across pages, so a page that continues the
	 * same letter adds no new header, and each fresh load resets it to '\0' so the first row gets
	 * one.
	 */
	char lastInitial = '\0';

	private void showProducts (int mode){

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);

		// Starting at offset skips rows drawn by earlier pages: after the second page loads,
		// offset is 20 and only products 20 onward are added. A search runs with offset 0 after
		// products was cleared.
		for (int i = offset; i < products.size(); i++) {

			View row = LayoutInflater.from(getActivity()).inflate(R.layout.product_row_comp, null);

			row.setBackgroundColor(Color.WHITE);

			TextView tv = (TextView) row.findViewById(R.id.productTxt);

			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			tv.setText(products.get(i).getDescription());
			tv = (TextView) row.findViewById(R.id.unitCostTxt);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setText(AppUtils.formatAmount(products.get(i).getUnitCost()));

			// firstLetter lowercases the initial, so "Apple" and "apple" share the header "a".
			char c = firstLetter(products.get(i).getDescription());
			
			// section header whenever the initial letter changes
			if(lastInitial != c){
				lastInitial = c;
				TextView tvChar = new TextView(getActivity());
				tvChar.setText(""+c);
				tvChar.setTextColor(Color.DKGRAY);
				tvChar.setPadding(5, 5, 5, 5);
				tvChar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				rowsLayout.addView(tvChar, rowParams);
			}
			
			final View line = new View(getActivity());
			line.setBackgroundColor(Color.LTGRAY);

			row.setTag(products.get(i));
			rowsLayout.addView(row);
			rowsLayout.addView(line,lineParams);

			// Passes the product's id and fields with IS_UPDATE set to true.
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Totals product = (Totals) row.getTag();
					Intent intent = new Intent();
					intent.putExtra("IS_UPDATE",true);
					intent.putExtra("PRODUCT_ID", product.getId());
					intent.putExtra("PRODUCT_DESC", product.getDescription());
					intent.putExtra("PRODUCT_UNIT_COST", product.getUnitCost());
					intent.putExtra("PRODUCT_IS_TAXABLE", product.getTaxable());
					intent.putExtra("PRODUCT_NOTES", product.getNotes());

					intent.setClass(getActivity(), AddInvProduct.class);

					startActivity(intent);
					
				}
			});

		}

		// Unpaged search results (mode -1) and short pages get no show-more link.
		if(mode != -1 && hasMore){
			TextView tvMore = new TextView(getActivity());
			tvMore.setText(getString(R.string.show_more)+"...");
			tvMore.setTextColor(Color.DKGRAY);
			tvMore.setPadding(20, 20, 20, 20);
			tvMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tvMore.setGravity(Gravity.CENTER_HORIZONTAL);
			rowsLayout.addView(tvMore, rowParams);

			tvMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removed first so the link does not stay between this page's rows and the
					// next page's.
					if(tvMore != null)
						rowsLayout.removeView(tvMore);					
					// Example: on page 0 a tap makes page 1 and offset 20; the offset string
					// becomes the task's mode, so the next load fetches with mode 20 and
					// showProducts(20) draws from products index 20.
					page++;
					offset = page * 20;
					new ProductSearchTask().execute(new String[]{"",""+offset});
				}
			});
		}
	}

	LinearLayout rowsLayout;
	EditText searchBox;
	/**
	 * Does not load products; onResume, which follows, starts the first load.
	 * setHasOptionsMenu(true) is needed for onCreateOptionsMenu to be called.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.list, container, false);
		setHasOptionsMenu(true);
		db = new InvoiceDatabase(getActivity());
		db.open();

		products = new ArrayList<Totals>();
		rowsLayout = (LinearLayout) resultView.findViewById(R.id.row);
		searchBox = (EditText) resultView.findViewById(R.id.searchView);

		searchBox.setVisibility(View.VISIBLE);

		searchBox.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Each text change discards all loaded rows and views and resets paging before the
				// new load.
				if(products != null){
					products.clear();
				}

				if(rowsLayout != null){
					rowsLayout.removeAllViews();
				}
				page = 0;
				offset = 0;
				lastInitial = '\0';
				// query comes from onTextChanged, which runs before afterTextChanged, so it holds
				// the current text. Blank text returns to paged browsing; anything else loads
				// every match at once with mode -1.
				if(query == null || query.toString().trim().equals("")){
					new ProductSearchTask().execute(new String[]{"",""+0});
				}else{
					new ProductSearchTask().execute(new String[]{query.toString().trim(),"-1"});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				query = s;
			}});

		return resultView;
	}

	/**
	 * Reuses the save/cancel menu with cancel hidden and the save item given the new-item icon, so
	 * it acts as an add button.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save_cancel_menu, menu);
		menu.findItem(R.id.cancelBtn).setVisible(false);
		menu.findItem(R.id.saveBtn).setIcon(R.drawable.ic_action_new);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.saveBtn:					
					Intent intent = new Intent(getActivity(), AddInvProduct.class);					
					startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	char firstLetter(String label){
		return Character.toLowerCase(label.charAt(0));
	}
	/**
	 * page counts show-more taps since the last reset; offset is page * 20, the index in products
	 * of the first row not yet drawn.
	 */
	int page,offset;
	CharSequence query;

	/**
	 * The latest search; the next one cancels it, so rows of an older search never reach products.
	 */
	ProductSearchTask searchTask;

	/**
	 * Declared with the raw AsyncTask type. execute gets a String[], which Java passes as the
	 * varargs Object[] itself, so the String[] casts in doInBackground succeed; params[0] is the
	 * query and params[1] the mode.
	 */
	class ProductSearchTask extends AsyncTask{
		private ProgressDialog pd;
		/**
		 * Stays -1 if parsing fails, which showProducts treats as unpaged.
		 */
		int mode=-1;
		// Filled in the background; finishLoad appends them to products on the UI thread.
		ArrayList<Totals> rows = new ArrayList<Totals>();
		/**
		 * Any exception, including a non-numeric mode, is only logged. finishLoad still renders
		 * whatever was appended.
		 */
		protected String loadInBackground(String... params) {
			try {
				mode = Integer.parseInt(params[1]);
				loadProducts(params[0], mode, rows);				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void finishLoad(String result) {			
			if(pd!=null && pd.isShowing()){
				pd.dismiss();
				pd=null;
			}
			products.addAll(rows);
			showProducts(mode);
		}

		@Override
		protected void onCancelled() {
			if(pd!=null){
				pd.dismiss();
			}
		}

		protected void updateProgress(String... progress) {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadInBackground((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoad((String)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(searchTask!=null){
				searchTask.cancel(true);
			}
			searchTask = this;
			// Modal progress dialog, dismissed by finishLoad or onCancelled.
			pd = ProgressDialog.show(getActivity(),
					"",
					getString(R.string.loading)+"....",
					true); 
			pd.setCancelable(true);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((String[])values);
		}
	}
	@Override
	public void onResume() {		
		super.onResume();
		// Reopens the database if onDestroyView() released it and set db to null.
		if(db==null){
			db = new InvoiceDatabase(getActivity());
			db.open();
		}
		// Every resume clears and reloads page 0 of unfiltered products, rebuilding the list after
		// returning from another screen.
		if(products != null){
			products.clear();
		}

		if(rowsLayout != null){
			rowsLayout.removeAllViews();
		}

		page = 0;
		offset = 0;
		lastInitial = '\0';

		new ProductSearchTask().execute(new String[]{"","0"});
	}

	@Override
	public void onDestroyView() {		
		// Released with the view; onResume reopens it when the fragment returns.
		if(db!=null){
			db.close();
			db=null;
		}
		super.onDestroyView();
	}

}
