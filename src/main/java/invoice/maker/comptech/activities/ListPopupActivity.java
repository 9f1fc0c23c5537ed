/*
 * Shows a searchable list of either clients or products from InvoiceDatabase and hands the tapped
 * row back to the caller through setResult, then finishes. The IS_RUN extra (0 clients, 1
 * products) picks the title, the query and the row builder. LoadTask runs one query off the UI
 * thread into its own lists. On the main thread it appends those rows to the shared products or
 * clients list and calls showClients or showProducts, which draw rows starting at the field
 * offset. The paging fields page, offset, hasMore and lastLetter are reset by onResume and by
 * every search edit before a new task starts, and a "show more" row moves them forward one page.
 */
package invoice.maker.comptech.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.dataholder.Totals;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.util.ArrayList;

public class ListPopupActivity extends FragmentActivity{


	/**
	 * Index of the first list row the next show call draws, and the query offset of the next page:
	 * always page*20, or 0 after a reset.
	 */
	int offset;
	int page;
	/**
	 * Written by loadClients or loadProducts; it is false when the last query gave fewer than 20
	 * rows, no rows, or was a search (offset -1).
	 */
	boolean hasMore;
	InvoiceDatabase dbHelper;

	/**
	 * Letter of the last header added; it carries across pages, so a page that continues the same
	 * letter adds no second header. 0 means no header yet.
	 */
	char lastLetter = 0;

	LinearLayout rowContainer;
	EditText searchView;
	/**
	 * Latest field text, set in onTextChanged and read in afterTextChanged, which runs after it.
	 */
	CharSequence search;
	ArrayList<Totals> products;
	ArrayList<ClientItem> clients;
	// The load task that started last; a new one cancels it.
	LoadTask loadTask;

	/**
	 * Values of the IS_RUN extra; an intent without the extra reads as 0 and so lists clients.
	 */
	private final int clientsRun = 0;
	private final int productsRun = 1;


	/**
	 * Holds the client_id, client_name and client_img values of one row; it is set as the row's
	 * tag and copied into the result intent.
	 */
	private class ClientItem {

		String name;
		int id;
		String image;

		public void setName(String clientName) {
			name = clientName;
		}
		
		public void setId(int clientId) {
			id = clientId;
		}
		
		public String getName() {
			return name;
		}
		
		public int getId() {
			return id;
		}
		
		public void setImage(String clientImage) {
			image = clientImage;
		}
		
		public String getImage() {
			return image;
		}
		
	}

	/**
	 * Runs on the task's background thread and appends up to 20 products from offset to rows. With
	 * offset 40, 20 returned rows keep hasMore true, while 7 rows set it false. Offset -1 always
	 * sets it false, so a search never gets a load-more row. A missing column makes
	 * getColumnIndexOrThrow throw, which doInBackground catches.
	 */
	private void loadProducts(String search, int offset, ArrayList<Totals> rows) {

		hasMore = true;
		// The limit of 20 has to match page*20 in the load-more handlers, or pages would skip or
		// repeat rows.
		Cursor mCursor = dbHelper.queryProducts(search, 20, offset);

		if (mCursor != null && mCursor.getCount()>0) {

			if (mCursor.getCount() < 20 || offset==-1) {
				hasMore = false;
			}
			Totals itemDet;
			while (mCursor.moveToNext()) {
				itemDet = new Totals();
				itemDet.setId(mCursor.getInt((mCursor.getColumnIndexOrThrow("pro_id"))));
				itemDet.setDescription(mCursor.getString(mCursor.getColumnIndexOrThrow("pro_desc")));
				itemDet.setUnitCost(mCursor.getFloat(mCursor.getColumnIndexOrThrow("pro_unit_cost")));
				itemDet.setTaxable(mCursor.getInt(mCursor.getColumnIndexOrThrow("pro_is_tax")));
				itemDet.setNotes(mCursor.getString(mCursor.getColumnIndexOrThrow("pro_notes")));
				rows.add(itemDet);
			}

		} else {
			hasMore = false;
		}
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

	}


	/**
	 * Same paging and hasMore rules as loadProducts, but builds ClientItem rows from the client
	 * columns.
	 */
	private void loadClients(String search, int offset, ArrayList<ClientItem> rows) {

		hasMore = true;
		Cursor mCursor = dbHelper.queryClients(search, 20, offset);

		if (mCursor != null && mCursor.getCount()>0) {

			if (mCursor.getCount() < 20 || offset==-1) {
				hasMore = false;
			}
			ClientItem item;
			while (mCursor.moveToNext()) {
				item = new ClientItem();
				item.setId(mCursor.getInt((mCursor.getColumnIndexOrThrow("client_id"))));

				item.setName(mCursor.getString(mCursor.getColumnIndexOrThrow("client_name")));
				item.setImage(mCursor.getString(mCursor.getColumnIndexOrThrow("client_img")));

				rows.add(item);
			}

		} else {
			hasMore = false;
		}
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

	}



	/**
	 * Takes {search text, offset as a decimal string}; its result is always null.
	 */
	class LoadTask extends AsyncTask<String, String, String> {
		private ProgressDialog dialog;
		/**
		 * Stays -1 until doInBackground parses the argument, and is then passed to the show method
		 * to decide on the load-more row.
		 */
		int offset = -1;
		// This task's rows, added to the shown list when the task finishes.
		ArrayList<Totals> newProducts = new ArrayList<Totals>();
		ArrayList<ClientItem> newClients = new ArrayList<ClientItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The task before, if still running, is cancelled, so its rows are never shown.
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadTask = this;
			dialog = ProgressDialog.show(ListPopupActivity.this, "", getString(R.string.loading)+"....", true);


			// Back can dismiss the dialog, but no cancel listener is set, so the task keeps
			// running and its rows still appear.
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... sParam) {
			try {
				// A non-numeric offset throws here. The catch then leaves both lists empty, and
				// the task still finishes and shows nothing new.
				offset = Integer.parseInt(sParam[1]);



				// Any IS_RUN value other than 0 or 1 loads nothing.
				if (getIntent().getIntExtra("IS_RUN", 0) == clientsRun) {
					loadClients(sParam[0], offset, newClients);
				} else if (getIntent().getIntExtra("IS_RUN", 0) == productsRun) {
					loadProducts(sParam[0], offset, newProducts);
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... sParam) {
			updateProgress(sParam);
		}

		protected void updateProgress(String... sParam) {

		}

		@Override
		protected void onPostExecute(String result) {
			showResults(result);

		}

		/**
		 * Only closes the dialog; the rows are kept out by the task being cancelled.
		 */
		@Override
		protected void onCancelled() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * Runs on the main thread, so appending to the shared lists and adding views here cannot
		 * race the UI.
		 */
		protected void showResults(String result) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Only one of the two lists was filled by this run, so appending both is harmless.
			products.addAll(newProducts);
			clients.addAll(newClients);

			if (getIntent().getIntExtra("IS_RUN", 0) == clientsRun) {
				showClients(offset);
			} else if (getIntent().getIntExtra("IS_RUN", 0) == productsRun) {
				showProducts(offset);
			}
		}

	}


	/**
	 * The loop starts at the field this.offset, not the parameter, so earlier pages' views stay
	 * and only new rows are drawn. For example, after load more, this.offset is 20 and the list
	 * holds 40, so indices 20 to 39 are added. The parameter is the task's query offset, and -1
	 * hides the load-more row.
	 */
	private void showProducts(int offset) {

		TextView textView;
		TextView charView;
		TextView unitCost;
		View mViewLine;
		char letter;
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams dividerParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		
		for (int i = this.offset; i < products.size(); i++) {
			final View mView = LayoutInflater.from(ListPopupActivity.this).inflate(R.layout.product_row_comp, null);
			mView.setBackgroundColor(Color.WHITE);
			textView = (TextView) mView.findViewById(R.id.productTxt);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

			textView.setText(products.get(i).getDescription());

			unitCost = (TextView) mView.findViewById(R.id.unitCostTxt);
			unitCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			unitCost.setText(AppUtils.formatAmount(products.get(i).getUnitCost()));

			// A header view goes in before the row whenever its first letter differs from the
			// previous row's letter.
			letter = firstLetter(products.get(i).getDescription());
			if (lastLetter != letter) {
				lastLetter = letter;
				charView = new TextView(ListPopupActivity.this);
				charView.setText(String.valueOf(letter));
				charView.setTextColor(Color.DKGRAY);
				charView.setPadding(5, 5, 5, 5);
				charView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				rowContainer.addView(charView, params);

			}

			mViewLine = new View(ListPopupActivity.this);
			mViewLine.setBackgroundColor(Color.LTGRAY);

			// The click handler reads this tag back and returns every product field as an extra
			// with RESULT_OK.
			mView.setTag(products.get(i));
			rowContainer.addView(mView);
			rowContainer.addView(mViewLine,dividerParams);

			mView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Totals data = (Totals) mView.getTag();
					Intent iMessage = new Intent();
					iMessage.putExtra("IS_UPDATE", true);
					iMessage.putExtra("PRODUCT_ID", data.getId());
					iMessage.putExtra("PRODUCT_DESC", data.getDescription());
					iMessage.putExtra("PRODUCT_UNIT_COST", data.getUnitCost());
					iMessage.putExtra("PRODUCT_IS_TAXABLE", data.getTaxable());
					iMessage.putExtra("PRODUCT_NOTES", data.getNotes());
					setResult(RESULT_OK, iMessage);
					finish();

				}
			});

		}
		//Load More..........................
		if (offset != -1 && hasMore) {
			// The row removes itself when tapped and raises page, so the field offset becomes
			// page*20 (0 then 20, 40, …). The new task is given an empty search, which fits the
			// fact that this row only appears when no search is active.
			final TextView loadMore = new TextView(ListPopupActivity.this);
			loadMore.setText(getString(R.string.show_more)+"...");
			loadMore.setTextColor(Color.DKGRAY);
			loadMore.setBackgroundColor(Color.parseColor("#F2F2F2"));
			loadMore.setPadding(20, 20, 20, 20);
			loadMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			loadMore.setGravity(Gravity.CENTER_HORIZONTAL);
			rowContainer.addView(loadMore, params);

			loadMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (loadMore != null) {
						rowContainer.removeView(loadMore);
					}
					page++;
					ListPopupActivity.this.offset = page*20;

					ListPopupActivity.LoadTask mTask = new ListPopupActivity.LoadTask();
					mTask.execute(new String[]{"", ""+ListPopupActivity.this.offset});

				}
			});

		}

	}


	/**
	 * Works like showProducts, but each row is a plain TextView with the client name, and the
	 * headers get a grey background.
	 */
	private void showClients(int offset) {

		TextView charView;
		View mViewLine;
		char letter;
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams dividerParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		
		for (int i = this.offset; i < clients.size(); i++) {


			final TextView textView = new TextView(ListPopupActivity.this);
			textView.setText(clients.get(i).getName());
			textView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.DKGRAY);
			textView.setPadding(10, 20, 10, 20);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);


			letter = firstLetter(clients.get(i).getName());
			if (lastLetter != letter) {
				lastLetter = letter;
				charView = new TextView(ListPopupActivity.this);
				charView.setText(String.valueOf(letter));
				charView.setTextColor(Color.DKGRAY);
				charView.setBackgroundColor(Color.parseColor("#F2F2F2"));
				charView.setPadding(5, 5, 5, 5);
				charView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				rowContainer.addView(charView, params);

			}

			mViewLine = new View(ListPopupActivity.this);
			mViewLine.setBackgroundColor(Color.LTGRAY);

			// Read back on click to return CLIENT_ID, CLIENT_NAME and CLIENT_IMAGE.
			textView.setTag(clients.get(i));
			rowContainer.addView(textView, params);
			rowContainer.addView(mViewLine,dividerParams);

			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					ClientItem data = (ClientItem) textView.getTag();
					Intent iMessage = new Intent();
					iMessage.putExtra("IS_UPDATE", true);
					iMessage.putExtra("CLIENT_ID", data.getId());
					iMessage.putExtra("CLIENT_NAME", data.getName());
					iMessage.putExtra("CLIENT_IMAGE", data.getImage());
					setResult(RESULT_OK, iMessage);
					finish();

				}
			});

		}
		//Load More..........................
		if (offset != -1 && hasMore) {
			// Same paging step as the product load-more row.
			final TextView loadMore = new TextView(ListPopupActivity.this);
			loadMore.setText(getString(R.string.show_more)+"...");
			loadMore.setTextColor(Color.DKGRAY);
			loadMore.setPadding(20, 20, 20, 20);
			loadMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			loadMore.setGravity(Gravity.CENTER_HORIZONTAL);
			rowContainer.addView(loadMore, params);

			loadMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (loadMore != null) {
						rowContainer.removeView(loadMore);
					}
					page++;
					ListPopupActivity.this.offset = page*20;

					ListPopupActivity.LoadTask mTask = new ListPopupActivity.LoadTask();
					mTask.execute(new String[]{"", ""+ListPopupActivity.this.offset});

				}
			});

		}

	}

	/**
	 * Lower-casing puts "Apple" and "apple" under one header. The name must be non-empty, because
	 * charAt(0) throws on an empty string.
	 */
	char firstLetter(String name)
	{
		return Character.toLowerCase(name.charAt(0));
	}


	/**
	 * Opens the database and builds the empty lists and the search listener. The first page is
	 * loaded by onResume, which always follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		if (getIntent().getIntExtra("IS_RUN", 0) == clientsRun) {
			this.setTitle(getString(R.string.clients));
		} else if (getIntent().getIntExtra("IS_RUN", 0) == productsRun) {
			this.setTitle(getString(R.string.products));
		}


		setContentView(R.layout.list);

		dbHelper = new InvoiceDatabase(this);
		dbHelper.open();

		products = new ArrayList<Totals>();

		clients = new ArrayList<ClientItem>();


		rowContainer = (LinearLayout) this.findViewById(R.id.row);
		searchView  = (EditText) this.findViewById(R.id.searchView);
		searchView.setVisibility(View.VISIBLE);

		// Every edit clears the lists and views, resets paging and starts a new task. Non-blank
		// text searches with offset -1 for all matches and no load more; blank text loads the
		// first page at offset 0.
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				search = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable e) {

				if (products != null) {
					products.clear();
				}
				if (clients != null) {
					clients.clear();
				}
				if (rowContainer!=null) {
					rowContainer.removeAllViews();
				}
				page = 0;
				ListPopupActivity.this.offset = 0;
				lastLetter = 0;

				ListPopupActivity.LoadTask mTask = null;

				if (search != null && !search.toString().trim().equals("")) {
					mTask = new ListPopupActivity.LoadTask();
					mTask.execute(new String[]{search.toString().trim(), "-1"});
				}else{
					mTask = new ListPopupActivity.LoadTask();
					mTask.execute(new String[]{search.toString().trim(), "0"});
				}
			}

		});
	}


	/**
	 * Closes the database opened in onCreate or onResume.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}




	}


	/**
	 * Reopens the database if needed, discards all rows and paging state, and reloads the first
	 * unfiltered page, even if the search field still holds text.
	 */
	@Override
	public void onResume() {
		super.onResume();


		if (dbHelper == null) {
			dbHelper = new InvoiceDatabase(this);
			dbHelper.open();
		}

		if (products != null) {
			products.clear();
		}
		if (clients != null) {
			clients.clear();
		}
		if (rowContainer!=null) {
			rowContainer.removeAllViews();
		}
		page = 0;
		offset = 0;
		lastLetter = 0;

		new ListPopupActivity.LoadTask().execute(new String[]{"", "0"});


	}


}
