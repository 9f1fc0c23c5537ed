/*
 * Shows a bar chart of invoice sales totals for each of the last twelve months, the current month
 * included. onCreateView opens the database and starts LoadMonthsTask. Its onPreExecute resets the
 * arrays and the date range on the UI thread, doInBackground queries one total and one month label
 * per slot, and onPostExecute adds the layout from buildMonthView to the container. The task and
 * the view builder share the fields, so the task must fill them before buildMonthView reads them,
 * and onDestroyView closes the database that onCreateView opened.
 */
package invoice.maker.comptech.dashboard;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.achartengine.GraphicalView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.chart.ChartBuilder;
import invoice.maker.comptech.storage.InvoiceDatabase;

public class MonthlySalesFragment extends Fragment{
	GraphicalView chart;

	/**
	 * monthLabels gets one entry per chart slot from the task; monthNames is the month-name
	 * resource array, indexed by Calendar's 0-based month.
	 */
	String[]monthLabels,monthNames;
	/**
	 * One sales total per slot, with the oldest month at index 0 and the current month at index
	 * 11.
	 */
	double monthlyTotals[];
	String rangeLabel;
	InvoiceDatabase db;
	LinearLayout container;
	String startMonth,endMonth;
	

	/**
	 * Query for sales total in range
	 */
	private float queryTotal(String startStr,String endStr){
		float total=0;
		Cursor cur=db.queryInvoiceTotalsByDateRange(startStr, endStr);
		// The total is the first column of the first row; a null or empty cursor leaves the result
		// at 0.
		if(cur!=null && cur.getCount()>0){
			cur.moveToFirst();
			total=cur.getFloat(0);

		}
		// The cursor is closed whether or not it had rows.
		if(cur!=null)
			cur.close();
		return total;
	}

	/**
	 * get month string key; moves the calendar forward by one month for any positive offset
	 */
	private String monthKey(Calendar cal, int monthOffset){
		// An offset of 0 leaves the calendar on its month and any positive offset adds exactly one
		// month, so calls with 0,1,2,... on one calendar step through consecutive months: a
		// calendar on May gives May, then June, then July.
		cal.add(Calendar.MONTH, monthOffset>0?1:monthOffset);
		// Calendar.MONTH is 0-based, hence the +1 for the month part of the key.
		return AppUtils.twoDigits(cal.get(Calendar.YEAR))+ AppUtils.twoDigits(cal.get(Calendar.MONTH)+1);
	}

	/**
	 *  init Date
	 */
	private void initDates(){
		// The start goes back 11 months from the current month, so the range spans twelve months:
		// a March end gives an April start in the previous year.
		endMonth=AppUtils.currentYearMonth();

		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.MONTH,-11);
		startMonth=AppUtils.twoDigits(cal.get(Calendar.YEAR))+
				AppUtils.twoDigits(cal.get(Calendar.MONTH)+1);

		// The label is built before the day suffixes are added, so formatYearMonth gets the bare
		// year-month keys.
		rangeLabel=AppUtils.formatYearMonth(getActivity(), startMonth)+" - "+AppUtils.formatYearMonth(getActivity(), endMonth);

		// The day suffixes 01 and 31 bound the range so it takes in every day number a month can
		// have.
		startMonth+="01";
		endMonth+="31";
	}

	/**
	 * Background task for loading months
	 */
	class LoadMonthsTask extends AsyncTask<String, String, String>{

		/**
		 * onPreExecute positions this calendar, and monthKey moves it one month per loop pass.
		 */
		Calendar cal;
		@Override
		protected String doInBackground(String... params) {
			for(int i=0;i<12;i++){
				try{
					String month= monthKey(cal, i);
					String startDate=month+"01";
					String endDate=month+"31";
					monthlyTotals[i]=queryTotal(startDate, endDate);
					// The label is read after monthKey moved the calendar, so it names the same
					// month as the total in that slot.
					monthLabels[i]=monthNames[cal.get(Calendar.MONTH)];
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values){
		}
		@Override
		protected void onPostExecute(String result) {
			container.addView(buildMonthView());

		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			// New arrays on each run keep an earlier run's results out of this one.
			monthlyTotals=new double[12];
			monthLabels=new String[12];

			cal = Calendar.getInstance();
			// Starting eleven months back matches startMonth in initDates, so slot 0 is the oldest
			// month.
			cal.add(Calendar.MONTH, -11);

			rangeLabel=null;
			endMonth=null;
			startMonth=null;

			initDates();

			if(container!=null)
				container.removeAllViews();
		}
	}

	/**
	 * build Month View as LinearLayout
	 */
	private LinearLayout buildMonthView(){
		LinearLayout lay=new LinearLayout(getActivity());
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		lay.setPadding(10, 35, 10, 10);
		lay.setLayoutParams(params);
		lay.setOrientation(LinearLayout.VERTICAL);

		lay.removeAllViews();

		//title
		TextView titleTV=new TextView(getActivity());
		titleTV.setPadding(20, 20, 0, 10);

		// The subtitle is the range label that initDates set in onPreExecute.
		titleTV.setText(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.mon_sales)+
				"</font><br><font color='#ffffff'><small>"+rangeLabel+"</small></font>"));

		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		lay.addView(titleTV);

		//divider
		View divView=new View(getActivity());
		divView.setBackgroundColor(Color.parseColor("#ffffff"));
		lay.addView(divView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));

		//chart
		chart=new ChartBuilder().createBarChart(getActivity(),monthlyTotals,monthLabels);

		lay.addView(chart,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		return lay;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		
		// The database must be open before the task starts, because doInBackground queries it.
		db=new InvoiceDatabase(getActivity());
		db.open();
		monthNames=getResources().getStringArray(R.array.monthStr);

		// The empty container is returned at once and filled when the task finishes.
		container=new LinearLayout(getActivity());
		new LoadMonthsTask().execute("");

		return container;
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
