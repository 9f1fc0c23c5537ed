/*
 * Shows one ranked list on the dashboard, chosen by the integer given to newInstance: mode 0 lists
 * customers who owe money, mode 1 top customers and any other value top products, the last two
 * over the past twelve months. onCreateView reads the mode, opens the database, allocates only the
 * list for that mode and starts LoadListTask. Its onPreExecute clears state and sets the date
 * range, doInBackground fills the list through loadCustomers or loadProducts, and onPostExecute
 * adds the layout from buildListView. Each row pairs a label with a formatted amount, and only
 * positive amounts are kept.
 */
package invoice.maker.comptech.dashboard;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.dataholder.TaxRate;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class TopListFragment extends Fragment{
	
	InvoiceDatabase db;
	LinearLayout container;
	
	/**
	 * Only the list that matches mode is allocated; the other two stay null.
	 */
	ArrayList<TaxRate> topCustomers,topProducts,owingCustomers;
	
	/**
	 * The code reads 0 as owing customers, 1 as top customers and any other value as top products.
	 */
	int mode;
	//1---Top Cus, 2--Top Prod

	String startDate,endDate,rangeLabel;

	class LoadListTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try{
				// Owing customers are loaded with no date range and the ascending flag; the other
				// modes use the twelve-month range from initDates.
				if(mode==0)
					loadCustomers(true, null, null);
				else if(mode==1){
					loadCustomers(false, startDate, endDate);
				}
				else
					loadProducts(startDate, endDate);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values){
		}
		@Override
		protected void onPostExecute(String result) {
			if(mode==0)
				container.addView(buildListView(owingCustomers));
			else if(mode==1)
				container.addView(buildListView(topCustomers));
			else
				container.addView(buildListView(topProducts));
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			// Each list is checked for null, because onCreateView allocates only one of them.
			if(owingCustomers!=null)
				owingCustomers.clear();
			if(topCustomers!=null)
				topCustomers.clear();
			
			if(topProducts!=null)
				topProducts.clear();
			
			if(container!=null)
				container.removeAllViews();

			rangeLabel=null;
			endDate=null;
			startDate=null;

			// The date fields are set here, before doInBackground reads them.
			initDates();
		}
	}
	
	/**
	 * build List View as LinearLayout
	 */
	private LinearLayout buildListView(ArrayList<TaxRate> list){
		LinearLayout lay=new LinearLayout(getActivity());
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		params.setMargins(0, 15, 0, 0);
		lay.setLayoutParams(params);
		lay.setOrientation(LinearLayout.VERTICAL);
			
		RelativeLayout.LayoutParams backParams=new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		//title
		TextView titleTV=new TextView(getActivity());
		titleTV.setPadding(20, 20, 0, 0);
		// The mode 0 title has no range line, because that query takes no dates.
		if(mode==0){
			titleTV.setText(titleFor(mode));
			titleTV.setTextColor(Color.parseColor("#ffffff"));
		}
		else{
			titleTV.setText(Html.fromHtml("<font color='#ffffff'>"+titleFor(mode)+
					"</font><br><font color='#ffffff'><small>"+rangeLabel+"</small></font>"));
		}
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			
		lay.addView(titleTV);
		//divider
		View divView=new View(getActivity());
		divView.setBackgroundColor(Color.parseColor("#9dd76f"));
		LinearLayout.LayoutParams divParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
		divParams.setMargins(20,10,20,10);
		lay.addView(divView,divParams);
			
		if(list!=null && list.size()>0){
			// In mode 0 each amount gets the owed suffix; in other modes the suffix stays empty.
			String owedStr="";
			float maxAmt=0,currAmt;
			DisplayMetrics metrics=AppUtils.getDisplayMetrics(getActivity());
			int w=metrics.widthPixels;
			
			TextView label,amtTV;
			
			// The size starts at 20, so rows get 20, 18, 16 and 14 sp, and the fifth row onward
			// gets 12.
			int amtColor,size=20;
			amtColor=Color.parseColor("#ffffff");

			if(mode==0){
				amtColor=Color.parseColor("#ffffff");
				owedStr=" "+getString(R.string.owed);
			}
				
			// Rows are added in cursor order, so the ranking follows the order the query returns.
			for(int i=0;i<list.size();i++){
				if(i==0)
					maxAmt=list.get(i).getAmount();
					
				label=new TextView(getActivity());
				label.setId(1);
					
				label.setText(list.get(i).getLabel());
				label.setTextColor(Color.DKGRAY);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

				label.setSingleLine(true);
				label.setEllipsize(TextUtils.TruncateAt.END);
				lay.addView(label);

				amtTV=new TextView(getActivity());
				amtTV.setId(2);
				amtTV.setText(AppUtils.formatAmount(list.get(i).getAmount())+owedStr);
				amtTV.setTextColor(amtColor);
				amtTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
					
				lay.addView(amtTV);
					
				if(maxAmt>0 && list.get(i).getAmount()>0){
					currAmt=list.get(i).getAmount();

				}
					
				// text shrinks by 2sp per row down to 12sp
				if(size!=12)
					size-=2;
				else
					size=12;
			}
		}
		else{
			// This is shown when the list is null or empty, for example when no amount above zero
			// came back.
			TextView emptyTV=new TextView(getActivity());
			emptyTV.setPadding(20, 20, 0, 0);

			emptyTV.setText(getString(R.string.no_record));
			emptyTV.setTextColor(Color.WHITE);
			emptyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

			lay.addView(emptyTV);
		}

		return lay;
	}

	/**
	 * Query from db
	 */
	private void loadProducts(String startDate,String endDate){
		Cursor cur=db.queryItemTotalsByDate(startDate, endDate);
		if(cur!=null && cur.getCount()>0){
			TaxRate prod;
			// A new cursor sits before its first row, so moveToNext visits every row, the first
			// one included.
			while(cur.moveToNext()){
				prod=new TaxRate();
				prod.setLabel(cur.getString(0));

				float amount=cur.getFloat(1);
				prod.setAmount(amount);

				// Rows with a zero or negative amount are dropped.
				if(amount>0)
					topProducts.add(prod);
			}
		}

		if(cur!=null)
			cur.close();
	}

	/**
	 *  query customer totals from db
	 */
	private void loadCustomers(boolean sortAsc,String startDate,String endDate){
		Cursor cur=db.queryClientTotals(sortAsc, startDate, endDate);
		if(cur!=null && cur.getCount()>0){
			TaxRate customer;
			while(cur.moveToNext()){
				customer=new TaxRate();

				String cusStr=cur.getString(0);
				// A null or empty customer name is shown as the no_client string.
				if(cusStr==null || cusStr.equals(""))
					cusStr=getString(R.string.no_client);

				customer.setLabel(cusStr);
				float amount=cur.getFloat(1);
				customer.setAmount(amount);

				// sortAsc also picks the target list: true fills owingCustomers and false fills
				// topCustomers, matching the one list allocated for modes 0 and 1.
				if(amount>0)
					if(sortAsc)
						owingCustomers.add(customer);
					else
						topCustomers.add(customer);
			}
		}

		if(cur!=null)
			cur.close();
	}
	
	/**
	 *  Set Start-end dates
	 */
	private void initDates(){
		// This builds the same twelve-month range as the monthly chart: the start is 11 months
		// back, and day suffixes 01 and 31 are added after the label is built.
		endDate=AppUtils.currentYearMonth();

		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.MONTH,-11);
		startDate=AppUtils.twoDigits(cal.get(Calendar.YEAR))+
				AppUtils.twoDigits(cal.get(Calendar.MONTH)+1);

		rangeLabel=AppUtils.formatYearMonth(getActivity(), startDate)+" - "+AppUtils.formatYearMonth(getActivity(), endDate);

		startDate+="01";
		endDate+="31";
	}
	
	/**
     * Create a new instance of TopListFragment, providing "num"
     * as an argument.
     */
    public static TopListFragment newInstance(int num) {
    	TopListFragment f = new TopListFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // The key "VAL" must match the key read back in onCreateView().
        args.putInt("VAL", num);
        f.setArguments(args);

        return f;
    }
    
    private String titleFor(int mode){
    	// Mode 0 maps to the owing title, 1 to top customers, and any other value to top products.
    	return getString(mode==0?R.string.top_owing_cus:mode==1?R.string.top_cus:R.string.top_products);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState)
	{
		View v=inflater.inflate(R.layout.dashboard, root,false);
		
		db=new InvoiceDatabase(getActivity());
		db.open();
		
		// The mode is the VAL argument that newInstance stores.
		mode=getArguments().getInt("VAL");
		
		container=(LinearLayout)v.findViewById(R.id.rowLay);
		// Only the list for this mode is created, which is the one the task fills and shows.
		if(mode==0)
			owingCustomers=new ArrayList<TaxRate>();
		else if(mode==1)
			topCustomers=new ArrayList<TaxRate>();
		else
			topProducts=new ArrayList<TaxRate>();
		
		//load the list on a background thread
		new LoadListTask().execute("");
		
	
		
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The field is set to null after closing, so a later call skips the close.
		if(db!=null){
			db.close();
			db=null;
		}
	}

}
