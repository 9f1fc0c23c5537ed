/*
 * Lists the report names from the reports_array resource as tappable rows; tapping one builds that
 * report's comma-separated column headers and opens ReportViewActivity with the headers and the
 * report's index. Each row's array position is stored as its tag and chosen in a switch, so the
 * order of reports_array must match the case numbers 0 to 9. The list is built once, from
 * onCreateView.
 */
package invoice.maker.comptech.backup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.ReportViewActivity;

public class ReportListFragment extends android.support.v4.app.Fragment {

	/**
	 * The row layout from the inflated list; assigned in onCreateView before showReports fills it.
	 */
	LinearLayout container;
	/**
	 * Index of the last tapped report, sent as SELECTED_REPORT.
	 */
	int selectedReport = 0;

	private void showReports(){
		// Clears earlier rows so a second call does not duplicate the list.
		if(container != null){
			container.removeAllViews();
		}

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

		String[] reports = getActivity().getResources().getStringArray(R.array.reports_array);

		for (int i = 0; i < reports.length; i++) {
			TextView tv = new TextView(getActivity());
			tv.setTextColor(Color.WHITE);
			tv.setPadding(10, 20, 10, 20);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setText(reports[i]);
			// The tag is the array position; the click handler reads it back as the report index.
			tv.setTag(i);			
			final View line = new View(getActivity());
			line.setBackgroundColor(Color.LTGRAY);
			
			container.addView(tv, rowParams);
			container.addView(line, lineParams);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the tag of the row that was tapped rather than the loop variable.
					selectedReport =(Integer) tv.getTag();
					String columnString = null;
					StringBuilder sb = null;
					// comma separated column headers of the selected report
					switch (selectedReport) {
					
					// Five headers: year, sales, paid, owed and a literal "#".
					case 0:	
						sb = new StringBuilder(getActivity().getString(R.string.year));
						sb.append(",");
						sb.append(getActivity().getString(R.string.sales));
						sb.append(",");
						sb.append(getActivity().getString(R.string.paid));
						sb.append(",");
						sb.append(getActivity().getString(R.string.owed));
						sb.append(",");
						sb.append("#");
						columnString = sb.toString();
						break;
					// As case 0 with a quarter column first, six headers in all.
					case 1:
						sb = new StringBuilder(getActivity().getString(R.string.quarter));
						sb.append(",");
						sb.append(getActivity().getString(R.string.year));
						sb.append(",");
						sb.append(getActivity().getString(R.string.sales));
						sb.append(",");
						sb.append(getActivity().getString(R.string.paid));
						sb.append(",");
						sb.append(getActivity().getString(R.string.owed));
						sb.append(",");
						sb.append("#");
						columnString = sb.toString(); 
						break;
					// As case 1 with a month column in place of quarter.
					case 2:
						sb = new StringBuilder(getActivity().getString(R.string.mon));
						sb.append(",");
						sb.append(getActivity().getString(R.string.year));
						sb.append(",");
						sb.append(getActivity().getString(R.string.sales));
						sb.append(",");
						sb.append(getActivity().getString(R.string.paid));
						sb.append(",");
						sb.append(getActivity().getString(R.string.owed));
						sb.append(",");
						sb.append("#");
						columnString = sb.toString(); 
						break;
					// Customer, sales, paid, owed and "#".
					case 3:
						sb = new StringBuilder(getActivity().getString(R.string.customer));
						sb.append(",");
						sb.append(getActivity().getString(R.string.sales));
						sb.append(",");
						sb.append(getActivity().getString(R.string.paid));
						sb.append(",");
						sb.append(getActivity().getString(R.string.owed));
						sb.append(",");
						sb.append("#");
						columnString = sb.toString(); 
						break;
					// Seven headers with no "#": customer, total, currently due, then four
					// past-due ranges each prefixed to the past_due label, such as "1-30 "
					// followed by that label.
					case 4:
						sb = new StringBuilder(getActivity().getString(R.string.customer));
						sb.append(",");
						sb.append(getActivity().getString(R.string.total));
						sb.append(",");
						sb.append(getActivity().getString(R.string.curr_due));
						sb.append(",");
						sb.append("1-30 "+getActivity().getString(R.string.past_due));
						sb.append(",");
						sb.append("31-60 " + getActivity().getString(R.string.past_due));
						sb.append(",");
						sb.append("61-90 " + getActivity().getString(R.string.past_due));
						sb.append(",");
						sb.append("91+ " + getActivity().getString(R.string.past_due));
						columnString = sb.toString(); 
						break;
					// Six headers with no "#": date, invoice number, customer, sales, paid, owed.
					case 5:
						sb = new StringBuilder(getActivity().getString(R.string.date));
						sb.append(",");
						sb.append(getActivity().getString(R.string.invoice_no));
						sb.append(",");
						sb.append(getActivity().getString(R.string.customer));
						sb.append(",");
						sb.append(getActivity().getString(R.string.sales));
						sb.append(",");
						sb.append(getActivity().getString(R.string.paid));
						sb.append(",");
						sb.append(getActivity().getString(R.string.owed));
						columnString = sb.toString();
						break;
					// Month, year, payments received and "#".
					case 6:
						sb = new StringBuilder(getActivity().getString(R.string.mon));
						sb.append(",");
						sb.append(getActivity().getString(R.string.year));
						sb.append(",");
						sb.append(getActivity().getString(R.string.payments_received));
						sb.append(",");
						sb.append("#");
						columnString = sb.toString();
						break;
					// Customer, payments received and "#".
					case 7:
						sb = new StringBuilder(getActivity().getString(R.string.customer));
						sb.append(",");
						sb.append(getActivity().getString(R.string.payments_received));
						sb.append(",");
						sb.append("#");
						columnString = sb.toString();
						break;
					// Six headers with no "#"; the second joins the invoice and date labels with a
					// space.
					case 8:
						sb = new StringBuilder(getActivity().getString(R.string.date));
						sb.append(",");
						sb.append(getActivity().getString(R.string.invoice)+" "+ getActivity().getString(R.string.date));
						sb.append(",");
						sb.append(getActivity().getString(R.string.invoice_no));
						sb.append(",");
						sb.append(getActivity().getString(R.string.customer));
						sb.append(",");
						sb.append(getActivity().getString(R.string.payments_received));
						sb.append(",");
						sb.append(getActivity().getString(R.string.notes));
						columnString = sb.toString();
						break;
					// Item, sales, quantity, average unit cost (two labels joined by a space) and
					// "#".
					case 9:
						sb = new StringBuilder(getActivity().getString(R.string.item));
						sb.append(",");
						sb.append(getActivity().getString(R.string.sales));
						sb.append(",");
						sb.append(getActivity().getString(R.string.qty));
						sb.append(",");
						sb.append(getActivity().getString(R.string.avg)+" "+getActivity().getString(R.string.unit_cost));
						sb.append(",");
						sb.append("#");
						columnString = sb.toString();
						break;

					}

					// An index outside 0 to 9 reaches here with columnString still null, and that
					// null is put into the intent.
					Intent intent = new Intent(getActivity(),ReportViewActivity.class);
					intent.putExtra("COLUMN_STRING", columnString);
					intent.putExtra("SELECTED_REPORT", selectedReport);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container parameter shadows the field, so the field is set through this.container
		// before showReports uses it.
		View rootView = inflater.inflate(R.layout.list, container, false);
		this.container = (LinearLayout) rootView.findViewById(R.id.row);
		showReports();
		return rootView;
	}
}
