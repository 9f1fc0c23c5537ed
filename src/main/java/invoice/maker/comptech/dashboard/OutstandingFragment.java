/*
 * Shows summary figures for unpaid invoices: their count, total, average and largest amount.
 * onCreateView inflates the dashboard layout, opens the database and starts LoadStatsTask. Its
 * onPreExecute zeroes the figures, doInBackground fills them through loadStats, and onPostExecute
 * adds the view from buildView to the rowLay container. The four numeric fields are the state
 * these steps share.
 */
package invoice.maker.comptech.dashboard;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.storage.InvoiceDatabase;

public class OutstandingFragment extends Fragment{

	InvoiceDatabase db;
	LinearLayout container;
	int invoiceCount;
	float largestAmount;

	float averageAmount;

	float totalAmount;


	class LoadStatsTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try{
				// Any failure is printed and swallowed, so the view is still built from whatever
				// figures were set, or from the zeros set in onPreExecute.
				loadStats();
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
			container.addView(buildView());
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// These are zeroed on the UI thread, so each run starts fresh and an empty result
			// shows zeros.
			invoiceCount=0;
			largestAmount=0;
			averageAmount=0;
			totalAmount=0;
			if(container!=null)
				container.removeAllViews();

		}
	}

	/**
	 * load Stats 
	 */
	private void loadStats(){
		Cursor cur=db.queryUnpaidSummary();
		if(cur!=null && cur.getCount()>0){
			cur.moveToFirst();
			// Columns are read by position: 0 is the count, 1 the largest amount and 2 the total.
			invoiceCount=cur.getInt(0);
			largestAmount=cur.getFloat(1);
			totalAmount=cur.getFloat(2);

			// The average is computed only for a positive total and stays 0 otherwise; a total of
			// 1000 over 4 invoices gives 250.
			if(totalAmount>0){
				averageAmount=totalAmount/invoiceCount;
			}

		}
		if(cur!=null)
			cur.close();
	}

	/**
	 * View builder
	 */
	private View buildView(){
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.page_outstanding, null);
		
		//Invoices
		TextView noOfInvTV=(TextView)view.findViewById(R.id.noOfInvTV);
		TextView noOfInvVal=(TextView)view.findViewById(R.id.noOfInvVal);
		noOfInvVal.setText(""+invoiceCount);
		
		//Invoices label
		String invoiceLabel=getString(R.string.invoice);
		// The plural label is used only for counts above one, so 0 and 1 both use the singular
		// string.
		if(invoiceCount>1)
			invoiceLabel=getString(R.string.invoices);
		
		noOfInvTV.setText(Html.fromHtml(invoiceLabel+"<br><small>"+ getString(R.string.outstanding)+"</small>"));
		
		//total
		TextView totalTV=(TextView)view.findViewById(R.id.totalTV);
		// The total uses three big tags and the average and largest two, so the total shows in the
		// largest text.
		totalTV.setText(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.total)+"</font>" +
				"<br><font color='#ffffff'><big><big><big>"+ AppUtils.formatAmount(totalAmount)+"</big></big></big></font>"));
		
		//avg
		TextView avgTV=(TextView)view.findViewById(R.id.avgTV);
		avgTV.setText(Html.fromHtml("<font color='#ffffff'>"+
				getString(R.string.avg)+"</font>" +
				"<br><font color='#ffffff'><big><big>"+ AppUtils.formatAmount(averageAmount)+"</big></big></font>"));
		
		//largest
		TextView largestTV=(TextView)view.findViewById(R.id.largestTV);
		largestTV.setText(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.largest)+"</font>" +
				"<br><font color='#ffffff'><big><big>"+ AppUtils.formatAmount(largestAmount)+"</big></big></font>"));
		
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.dashboard, root,false);
		db=new InvoiceDatabase(getActivity());
		db.open();
		
		// The task adds the stats view into this container inside the inflated layout.
		container=(LinearLayout)view.findViewById(R.id.rowLay);
		new LoadStatsTask().execute("");
		return view;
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
