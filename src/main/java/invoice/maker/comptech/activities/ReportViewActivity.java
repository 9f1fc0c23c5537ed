/*
 * Shows one of several invoice and payment reports, chosen by the SELECTED_REPORT intent extra, as
 * an HTML table in a WebView or as a bar or pie chart. Each load runs in ReportLoadTask.
 * onPreExecute cancels the previous task. buildReport calls the load method for the report type,
 * which fills a fresh Summary list and the shared labels, values, colors and percentages arrays
 * that renderChart draws from. TableHtml then turns the rows into the html field, and showReport,
 * back on the UI thread, publishes the rows, shows the year or date-range controls and loads the
 * page. The year arrows and the Show button start new loads, the graph menu item switches between
 * table and chart, and the mail item writes html to a file under reportsDir and offers it to email
 * apps.
 */
package invoice.maker.comptech.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import invoice.maker.comptech.R;
import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.backup.DatePickerFragment;
import invoice.maker.comptech.chart.ChartBuilder;
import invoice.maker.comptech.dataholder.Summary;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

/**
 * Load methods write the fields below on ReportLoadTask's background thread, and renderChart and
 * showReport read them on the UI thread; a newer load cancels the older one, so only the latest
 * task publishes its results.
 */
public class ReportViewActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * Dates are yyyyMMdd strings and year is four digits, kept in step with calendar by shiftYear.
	 * fileName is set by every load and reused by the save task, so a save sends the report of the
	 * latest load.
	 */
	String endDate, fileName, startDate, year;
	/**
	 * Rows on screen; showReport replaces this with the finished task's own list instead of
	 * filling it in place.
	 */
	ArrayList<Summary> rows;
	/**
	 * The latest load; the next load cancels it in onPreExecute.
	 */
	ReportLoadTask loadTask;
	boolean graphVisible;
	/**
	 * Date format preference, read once in onCreate and passed to AppUtils.formatDate for the date
	 * buttons and file names.
	 */
	int dateFormat;
	Button startDateButton, endDateButton;
	/**
	 * Holds the selected year for the year-based reports; only shiftYear moves it after onCreate.
	 */
	Calendar calendar;
	TextView yearText;
	RelativeLayout graphLayout, yearLayout, timeLayout;
	String columnName;
	InvoiceDatabase database;
	int reportType;
	/**
	 * Chart inputs built by the load methods, one entry per data row and none for the total row
	 * appended after them; only the range and aging loads fill colors and percentages.
	 */
	int colors[];
	int[] percentages;
	String[] labels;
	double values[];
	String[] monthNames;
	/**
	 * true when the picker should set startDate, false for endDate; each date button sets it
	 * before opening the picker.
	 */
	boolean pickingStart;
	WebView webView;
	/**
	 * Set to webView when a page load is started and cleared by onPageFinished.
	 */
	WebView lastWebView;
	String html;
	LinearLayout legendLayout;
	ScrollView legendScroll;
	/**
	 * Directory the saved report is written to and read back from; nothing here creates it.
	 */
	String reportsDir = AppUtils.externalPath + File.separator + "Invoice"
			+ File.separator + "reports_html";

	public ReportViewActivity() {
		graphVisible = false;
		pickingStart = false;
	}

	/**
	 * Stores one aging row: current into amountPaid, 1–30 into amountDue, 31–60 into days60, 61–90
	 * into days90, over 90 into over90 and the sum into total. Whatever reads the rows must use the
	 * same mapping.
	 */
	private void addRow(ArrayList<Summary> rows, String name, float current, float days30,
			float days60, float days90, float over90, float total) {
		Summary summary = new Summary();
		// A null client name is shown as the no-client string.
		if (name == null)
			name = getString(R.string.no_client);
		summary.setSortKey(name);
		summary.setAmountPaid(current);
		summary.setAmountDue(days30);
		summary.setDays60(days60);
		summary.setDays90(days90);
		summary.setOver90(over90);
		summary.setTotal(total);
		rows.add(summary);
	}

	/**
	 * Turns a title plus formatted dates into a file name by replacing slash, hyphen, dot, space
	 * and comma with underscores; for example "A/B 1.2" becomes "A_B_1_2".
	 */
	private String sanitizeFileName(String name) {
		if (name.contains("/"))
			name = name.replaceAll("/", "_");
		if (name.contains("-"))
			name = name.replaceAll("-", "_");
		// replace rather than replaceAll, because replaceAll reads "." as a regex for any
		// character and would turn every character into an underscore.
		if (name.contains("."))
			name = name.replace(".", "_");
		if (name.contains(" "))
			name = name.replaceAll(" ", "_");
		if (name.contains(","))
			name = name.replaceAll(",", "_");
		// One pass that collapses pairs, such as the two underscores left by ", ", into one.
		if (name.contains("__"))
			name = name.replaceAll("__", "_");

		return name;
	}

	/**
	 * Attaches the file through a file URI, with fileName as the subject.
	 */
	private void emailReport(File file) {
		// SEND carries the attachment; the mailto selector still offers only email apps.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setSelector(new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "", null)));
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(intent, "Send email..."));
	}

	/**
	 * Makes one row for each quarter of year that has invoices, each from a three-month range
	 * query, then a total row. month steps 1 to 3 for Q1 (yyyy0101 to yyyy0331), then 4 to 6, 7 to
	 * 9 and 10 to 12.
	 */
	private void loadQuarterlyReport(ArrayList<Summary> rows) {
		float total = 0.0F;
		float paid = 0.0F;
		int count = 0;
		float due = 0.0F;
		String from = null;
		String to = null;
		Cursor cursor = null;
		int month = 1;
		for (int quarter = 1; quarter <= 4; quarter += 1) {
			from = year + AppUtils.twoDigits(month) + "01";
			month += 2;
			to = year + AppUtils.twoDigits(month) + "31";
			month += 1;
			// Each pass closes the previous quarter's cursor before replacing it; the last one is
			// closed after the loop.
			if (cursor != null)
				cursor.close();
			cursor = database.queryInvoiceSummaryRange(from, to);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Summary row = new Summary();
				row.setHeading("Q" + quarter);
				row.setSortKey(year);
				// Columns are 0 invoice count, 1 total and 2 balance due, and paid is total minus
				// due: a total of 500 with 120 due gives 380 paid.
				row.setRowCount(cursor.getInt(0));
				row.setTotal(cursor.getFloat(1));
				row.setAmountDue(cursor.getFloat(2));
				float invoiceTotal = cursor.getFloat(1);
				row.setAmountPaid(invoiceTotal - cursor.getFloat(2));
				paid += row.getAmountPaid();
				due += row.getAmountDue();
				count += row.getRowCount();
				total += row.getTotal();
				rows.add(row);
			}
		}
		// The chart arrays cover only the quarter rows, because the total row is added after they
		// are built.
		if (rows != null && rows.size() > 0) {
			labels = new String[rows.size()];
			values = new double[rows.size()];
			for (int index = 0; index < rows.size(); index += 1) {
				labels[index] = rows.get(index).getHeading();
				values[index] = rows.get(index).getTotal();
			}
			Summary row = new Summary();
			// The total row has an empty heading and sort key and carries the four sums.
			row.setSortKey("");
			row.setHeading("");
			row.setRowCount(count);
			row.setTotal(total);
			row.setAmountDue(due);
			row.setAmountPaid(paid);
			rows.add(row);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Shows the yyyyMMdd date on its button in the preferred format.
	 */
	private void setStartDateText(String date) {
		startDateButton.setText(AppUtils.formatDate(this, date, dateFormat));
	}

	private void setEndDateText(String date) {
		endDateButton.setText(AppUtils.formatDate(this, date, dateFormat));
	}

	private void shiftYear(int amount) {
		// shiftYear(0) only refreshes year and its label.
		calendar.add(Calendar.YEAR, amount);
		year = calendar.get(Calendar.YEAR) + "";
		yearText.setText(year);
	}

	/**
	 * Whole days from the yyyyMMdd date to now, positive for past dates. then keeps the current
	 * time of day and the integer division drops the remainder, so a date ten days ago gives 10,
	 * today gives 0 and tomorrow gives -1.
	 */
	private int daysSince(String date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		// Calendar months are zero-based, hence the minus one.
		then.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date
				.substring(4, 6)) - 1, Integer.parseInt(date.substring(6)));
		long millis = now.getTime().getTime() - then.getTime().getTime();
		return (int) (millis / DateUtils.DAY_IN_MILLIS);
	}

	private void showDatePicker() {
		DatePickerFragment datepickerfragment = new DatePickerFragment();
		Calendar calendar = Calendar.getInstance();
		Bundle bundle = new Bundle();
		// The picker always opens at today, and pickingStart decides which end it sets.
		bundle.putInt("year", calendar.get(Calendar.YEAR));
		bundle.putInt("month", calendar.get(Calendar.MONTH));
		bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
		datepickerfragment.setArguments(bundle);
		datepickerfragment.setDateSetListener(dateSetListener);
		datepickerfragment.show(getSupportFragmentManager(), "Date Picker");
	}

	/**
	 * Makes one row per calendar year, starting from the device clock's current year rather than
	 * the selected year and going back. The walk stops at the first year whose query returns no
	 * rows or a zero count.
	 */
	private void loadYearlyReport(ArrayList<Summary> rows) {
		float total = 0.0F;
		float due = 0.0F;
		float paid = 0.0F;
		int count = 0;
		String from = null;
		String to = null;
		Cursor cursor = null;
		Calendar calendar = Calendar.getInstance();
		// walk back one year at a time until a year has no invoices
		do {
			from = calendar.get(Calendar.YEAR) + "0101";
			to = calendar.get(Calendar.YEAR) + "1231";
			if (cursor != null)
				cursor.close();
			cursor = database.queryInvoiceSummaryRange(from, to);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Summary row = new Summary();
				row.setSortKey(calendar.get(Calendar.YEAR) + "");
				row.setRowCount(cursor.getInt(0));
				row.setTotal(cursor.getFloat(1));
				row.setAmountDue(cursor.getFloat(2));
				float invoiceTotal = cursor.getFloat(1);
				row.setAmountPaid(invoiceTotal - cursor.getFloat(2));
				// A zero count leaves the loop without adding the row or stepping back a year.
				if (row.getRowCount() == 0)
					break;
				count += row.getRowCount();
				total += row.getTotal();
				paid += row.getAmountPaid();
				due += row.getAmountDue();
				rows.add(row);
				// The year steps back only after a row is added; an empty cursor ends the loop
				// through the while condition.
				calendar.add(Calendar.YEAR, -1);
			}
		} while (cursor != null && cursor.getCount() > 0);
		if (rows != null && rows.size() > 0) {
			// Rows are sorted by Summary.bySortKey before the chart arrays are built, so the
			// labels follow that order.
			Collections.sort(rows, Summary.bySortKey);
			labels = new String[rows.size()];
			values = new double[rows.size()];
			for (int index = 0; index < rows.size(); index += 1) {
				labels[index] = rows.get(index).getSortKey();
				values[index] = rows.get(index).getTotal();
			}
			Summary row = new Summary();
			// The total row takes AppUtils.getNoneLabel() as its sort key and is added after
			// sorting.
			row.setSortKey(AppUtils.getNoneLabel());
			row.setRowCount(count);
			row.setTotal(total);
			row.setAmountDue(due);
			row.setAmountPaid(paid);
			rows.add(row);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Makes a row for each month of year that has data, then a total row: invoice totals with paid
	 * and due for type 2, payment totals for type 6.
	 */
	private void loadMonthlyReport(ArrayList<Summary> rows) {
		float total = 0.0F;
		float paid = 0.0F;
		float due = 0.0F;
		int count = 0;
		String from = null;
		String to = null;
		Cursor cursor = null;
		for (int month = 1; month <= 12; month += 1) {
			if (cursor != null)
				cursor.close();
			// Both types query the month as yyyyMM01 to yyyyMM31, using day 31 for every month.
			if (reportType == 2) {
				from = year + AppUtils.twoDigits(month) + "01";
				to = year + AppUtils.twoDigits(month) + "31";
				cursor = database.queryInvoiceSummaryRange(from, to);
			} else if (reportType == 6) {
				from = year + AppUtils.twoDigits(month) + "01";
				to = year + AppUtils.twoDigits(month) + "31";
				cursor = database.queryPaymentSummaryRange(from, to);
			}
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Summary row = new Summary();
				row.setHeading(monthNames[month - 1]);
				// The sort key comes from calendar, which shiftYear keeps equal to year.
				row.setSortKey(calendar.get(Calendar.YEAR) + "");
				row.setRowCount(cursor.getInt(0));
				row.setTotal(cursor.getFloat(1));
				// Payment cursors give only count and total, so for type 6 paid and due stay zero
				// in every row and in the total.
				if (reportType == 2) {
					row.setAmountDue(cursor.getFloat(2));
					float invoiceTotal = cursor.getFloat(1);
					row.setAmountPaid(invoiceTotal - cursor.getFloat(2));
					paid += row.getAmountPaid();
					due += row.getAmountDue();
				}

				count += row.getRowCount();
				total += row.getTotal();
				rows.add(row);
			}
		}

		if (rows != null && rows.size() > 0) {
			labels = new String[rows.size()];
			values = new double[rows.size()];
			for (int index = 0; index < rows.size(); index += 1) {
				labels[index] = rows.get(index).getHeading();
				values[index] = rows.get(index).getTotal();
			}
			Summary row = new Summary();
			row.setSortKey("");
			row.setHeading("");
			row.setRowCount(count);
			row.setTotal(total);
			row.setAmountDue(due);
			row.setAmountPaid(paid);
			rows.add(row);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Makes one row per entry returned for startDate..endDate (type 3 clients, 9 items, 7 payments
	 * grouped by client), then a total row. The cursor starts before the first row, so moveToNext
	 * reads every row.
	 */
	private void loadRangeReport(ArrayList<Summary> rows) {
		float total = 0.0F;
		float paid = 0.0F;
		float due = 0.0F;
		int count = 0;
		Cursor cursor = null;
		if (reportType == 3) {
			cursor = database.queryClientSummaryRange(startDate, endDate);
		} else if (reportType == 9) {
			cursor = database.queryItemSummaryRange(startDate, endDate);
		} else if (reportType == 7) {
			cursor = database.queryPaymentsByClient(startDate, endDate);
		}

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Summary row = new Summary();
				row.setRowCount(cursor.getInt(0));
				String name;
				// The column layout depends on the type: for 7, column 1 is the amount and column
				// 2 the name; for 3 and 9 the name is column 3.
				if (reportType == 7) {
					row.setTotal(cursor.getFloat(1));
					name = cursor.getString(2);
				} else {
					name = cursor.getString(3);
					// For clients, column 1 is the total and column 2 the balance, and paid is
					// total minus balance.
					if (reportType == 3) {
						row.setTotal(cursor.getFloat(1));
						float amount = cursor.getFloat(1);
						row.setAmountPaid(amount - cursor.getFloat(2));
					} else if (reportType == 9) {
						float amount = cursor.getFloat(1);
						row.setTotal(amount * cursor.getFloat(2));
						row.setAmountPaid(cursor.getFloat(1));
					}
					// Runs for both 3 and 9, so for clients amountDue holds the balance.
					row.setAmountDue(cursor.getFloat(2));
				}
				count += row.getRowCount();
				total += row.getTotal();
				paid += row.getAmountPaid();
				due += row.getAmountDue();

				if (name == null)
					name = getString(R.string.no_client);
				row.setSortKey(name);
				rows.add(row);
			}
		}
		if (rows != null && rows.size() > 0) {
			labels = new String[rows.size()];
			values = new double[rows.size()];
			colors = new int[rows.size()];
			percentages = new int[rows.size()];
			for (int index = 0; index < rows.size(); index += 1) {
				labels[index] = rows.get(index).getSortKey();
				values[index] = rows.get(index).getTotal();
				colors[index] = randomColor();
				float amount = rows.get(index).getTotal();
				// Share of the sum of all row totals, rounded: a row of 250 out of 1000 gives 25.
				// Because of rounding, the legend percentages may not add up to exactly 100.
				percentages[index] = Math.round(amount * 100 / total);
			}
			Summary totalRow = new Summary();
			totalRow.setSortKey("");
			totalRow.setTotal(total);
			totalRow.setRowCount(count);
			// For items, due is averaged over the item rows instead of summed; rows.size() does
			// not yet count the total row, so dues of 10 and 20 give 15.
			if (reportType == 9)
				totalRow.setAmountDue(due / rows.size());
			else
				totalRow.setAmountDue(due);
			totalRow.setAmountPaid(paid);
			rows.add(totalRow);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Makes one row per invoice (type 5) or payment (type 8) in the date range, reading columns by
	 * name. heading holds the formatted invoice date and rowCount holds the invoice number, not a
	 * count.
	 */
	private void loadPaymentReport(ArrayList<Summary> rows) {
		float total = 0.0F;
		float paid = 0.0F;
		float due = 0.0F;
		Cursor cursor = null;
		// Reads the date format from preferences again instead of using the dateFormat field.
		int format = AppUtils.prefs.getInt("DateFormat", 0);
		if (reportType == 5) {
			cursor = database.queryInvoiceDetailsRange(startDate, endDate);
		} else if (reportType == 8) {
			cursor = database.queryPaymentDetails(startDate, endDate);
		}
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Summary row = new Summary();
				String invoiceDate = cursor.getString(cursor.getColumnIndexOrThrow("inv_date"));
				row.setHeading(AppUtils.formatDate(this, invoiceDate, format));
				row.setRowCount(cursor.getInt(cursor.getColumnIndexOrThrow("inv_no")));

				String clientName = cursor.getString(cursor.getColumnIndexOrThrow("client_name"));
				if (clientName == null)
					clientName = getString(R.string.no_client);
				row.setSortKey(clientName);
				// Invoice rows carry total, balance and paid as total minus balance. Payment rows
				// carry the paid amount as total, plus notes and the formatted paid date, so for
				// type 8 paid and due stay zero.
				if (reportType == 5) {
					row.setTotal(cursor.getFloat(cursor.getColumnIndexOrThrow("inv_total")));
					row.setAmountDue(cursor.getFloat(cursor.getColumnIndexOrThrow("inv_balance")));
					row.setAmountPaid(row.getTotal() - row.getAmountDue());
					paid += row.getAmountPaid();
					due += row.getAmountDue();
				} else if (reportType == 8) {
					row.setTotal(cursor.getFloat(cursor.getColumnIndexOrThrow("paid_partial_amt")));
					row.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("paid_notes")));

					String paidDate = cursor.getString(cursor.getColumnIndexOrThrow("paid_date"));
					row.setPaidDate(AppUtils.formatDate(this, paidDate, format));
				}
				total = total + row.getTotal();
				rows.add(row);
			}
		}

		if (rows != null && rows.size() > 0) {
			Summary row = new Summary();
			row.setSortKey("");
			row.setHeading("");
			// The total row has rowCount -1 and empty text fields, while data rows hold an invoice
			// number.
			row.setRowCount(-1);
			row.setNotes("");
			row.setPaidDate("");
			row.setTotal(total);
			row.setAmountDue(due);
			row.setAmountPaid(paid);
			rows.add(row);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Makes one row per client from the unpaid invoices, with balances bucketed by days since the
	 * due date, then a total row. A client's row is emitted only when client_id changes, so each
	 * client's invoices must be next to each other in the cursor; the last client's row is emitted
	 * after the loop.
	 */
	private void loadAgingReport(ArrayList<Summary> rows) {
		// balances of the current client, bucketed by days past due
		float current = 0.0F;
		float days30 = 0.0F;
		float days60 = 0.0F;
		float days90 = 0.0F;
		float over90 = 0.0F;
		// totals over all clients
		float grandTotal = 0.0F;
		float totalCurrent = 0.0F;
		float total30 = 0.0F;
		float total60 = 0.0F;
		float total90 = 0.0F;
		float totalOver90 = 0.0F;
		String clientName = null;
		int clientCount = 0;
		// Starting value for the change check; because clientCount is still zero at the first
		// change, no empty row is emitted.
		int lastClientId = -11;
		Cursor cursor = database.queryUnpaidInvoices();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int clientId = cursor.getInt(cursor.getColumnIndexOrThrow("client_id"));
				if (lastClientId != clientId) {
					if (clientCount != 0) {
						addRow(rows, clientName, current, days30, days60, days90, over90,
								current + days30 + days60 + days90 + over90);
						current = 0.0F;
						days30 = 0.0F;
						days60 = 0.0F;
						days90 = 0.0F;
						over90 = 0.0F;
					}
					clientCount += 1;
					lastClientId = clientId;
				}
				// daysSince sorts each balance into a bucket: 0 or less is current, then 1–30,
				// 31–60, 61–90 and over 90. A balance due 45 days ago goes into days60 and
				// total60.
				int days = daysSince(cursor.getString(cursor.getColumnIndexOrThrow("inv_due_date")));
				float balance = cursor.getFloat(cursor.getColumnIndexOrThrow("inv_balance"));
				if (days <= 0) {
					current += balance;
					totalCurrent += balance;
				} else if (days >= 1 && days <= 30) {
					days30 += balance;
					total30 += balance;
				} else if (days >= 31 && days <= 60) {
					days60 += balance;
					total60 += balance;
				} else if (days >= 61 && days <= 90) {
					days90 += balance;
					total90 += balance;
				} else if (days > 90) {
					over90 += balance;
					totalOver90 += balance;
				}
				// Read after the change check, so the row emitted at a change still uses the
				// previous client's name.
				clientName = cursor.getString(cursor.getColumnIndexOrThrow("client_name"));
				grandTotal += balance;
			}
			addRow(rows, clientName, current, days30, days60, days90, over90,
					current + days30 + days60 + days90 + over90);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (rows != null && rows.size() > 0) {
			labels = new String[rows.size()];
			values = new double[rows.size()];
			colors = new int[rows.size()];
			percentages = new int[rows.size()];
			for (int index = 0; index < rows.size(); index += 1) {
				labels[index] = rows.get(index).getSortKey();
				values[index] = rows.get(index).getTotal();
				colors[index] = randomColor();
				float amount = rows.get(index).getTotal();
				// Share of grandTotal, the sum of every balance.
				percentages[index] = Math.round(amount * 100 / grandTotal);
			}
			// The total row is built from the bucket sums; these add up to grandTotal because
			// every day count falls into exactly one bucket.
			addRow(rows, "", totalCurrent, total30, total60, total90, totalOver90, grandTotal);
		}
	}

	/**
	 * Draws the chart for the current arrays into graphLayout only while the chart is toggled on:
	 * a bar chart for the yearly, quarterly and monthly reports and a pie chart with a legend for
	 * the rest.
	 */
	private void renderChart() {
		// Clearing first keeps repeated toggles from stacking duplicate charts and legend entries.
		if (legendLayout != null)
			legendLayout.removeAllViews();
		if (graphLayout != null)
			graphLayout.removeAllViews();
		if (!graphVisible)
			return;

		switch (reportType) {
		case 0:
		case 1:
		case 2:
		case 6:
			// The arrays are null when the last load found no rows, which leaves the chart area
			// empty.
			if (values == null || labels == null) {
				return;
			} else {
				// vertical bar chart
				graphLayout.addView(new ChartBuilder().createBarChart(this,
						values, labels));
				break;
			}
		default:
			if (values == null || labels == null || colors == null) {
				return;
			} else {
				// donut pie chart with a colored legend
				legendScroll.setVisibility(View.VISIBLE);
				// Each legend line shows a bullet, the label, the formatted amount and the
				// percentage in the slice's color, so percentages must come from the same load as
				// labels.
				for (int index = 0; index < labels.length; index += 1) {
					TextView textview = new TextView(this);
					textview.setText("\u2022 " + labels[index] + " "
							+ AppUtils.formatAmount((float) values[index]) + " ("
							+ percentages[index] + "%)");
					textview.setTextColor(colors[index]);
					legendLayout.addView(textview);
				}
				graphLayout.addView(new ChartBuilder().createPieChart(this,
						labels, values, colors));
				break;
			}
		}

	}

	/**
	 * Each channel is 50–149, which keeps colors away from black and white; a new Random is made
	 * on every call, so colors change with every load.
	 */
	private int randomColor() {
		Random random = new Random();
		int red = 50 + random.nextInt(100);
		int green = 50 + random.nextInt(100);
		int blue = 50 + random.nextInt(100);

		return Color.rgb(red, green, blue);
	}

	private boolean writeHtmlFile() {
		File file = new File(reportsDir, fileName);
		// createNewFile does not create reportsDir itself. On an IOException this returns false,
		// and SaveReportTask then sends nothing.
		try {
			file.createNewFile();
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.append(html);
			fileWriter.flush();
			fileWriter.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Order matters here. The first load starts before calendar, year and the date strings are
	 * set, so onPreExecute, which runs at once inside execute, fills in defaults. onPostExecute
	 * runs after onCreate returns, by which time timeLayout and yearLayout are assigned.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.report);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (database == null)
			database = new InvoiceDatabase(this);
		// The database stays open until onDestroy closes it.
		database.open();
		// AppUtils.prefs is static and shared; it is set here before the date format is read from
		// it.
		AppUtils.prefs = getSharedPreferences("myPref", MODE_PRIVATE);
		dateFormat = AppUtils.prefs.getInt("DateFormat", 0);

		graphLayout = (RelativeLayout) findViewById(R.id.graphView);
		graphLayout.setVisibility(View.GONE);
		legendLayout = (LinearLayout) findViewById(R.id.donutLegendLay);
		legendScroll = (ScrollView) findViewById(R.id.donutLegendScroll);
		monthNames = getResources().getStringArray(R.array.monthStr);
		rows = new ArrayList<Summary>();

		String[] reports = getResources().getStringArray(R.array.reports_array);
		// The value also indexes reports_array for the title, so it must lie within that array.
		reportType = getIntent().getIntExtra("SELECTED_REPORT", 0);
		getSupportActionBar().setTitle(reports[reportType]);

		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load any link itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				lastWebView = null;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
		});
		// Comma-separated column list passed to every load and split in buildReport; when it is
		// null, selectCol stays null.
		columnName = getIntent().getStringExtra("COLUMN_STRING");
		new ReportLoadTask().execute(new String[] { columnName });


		startDateButton = (Button) findViewById(R.id.startDateBtn);
		startDateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				pickingStart = true;
				showDatePicker();
			}
		});
		endDateButton = (Button) findViewById(R.id.endDateBtn);
		endDateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				pickingStart = false;
				showDatePicker();
			}
		});
		// Replaces the Calendar made by onPreExecute and sets the default range to the whole
		// current year.
		calendar = Calendar.getInstance();
		year = String.valueOf(calendar.get(Calendar.YEAR));
		startDate = year + "0101";
		endDate = year + "1231";
		setStartDateText(startDate);
		setEndDateText(endDate);
		yearText = (TextView) findViewById(R.id.yearTV);
		Button button = (Button) findViewById(R.id.showBtn);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				new ReportLoadTask().execute(new String[] { columnName });
			}
		});
		ImageButton prevButton = (ImageButton) findViewById(R.id.prevBtn);
		ImageButton nextButton = (ImageButton) findViewById(R.id.nextBtn);
		prevButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				shiftYear(-1);
				new ReportLoadTask().execute(new String[] { columnName });
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				shiftYear(1);
				new ReportLoadTask().execute(new String[] { columnName });
			}
		});
		// Shows the year label now that yearText has been found.
		shiftYear(0);
		timeLayout = (RelativeLayout) findViewById(R.id.timeLay);
		yearLayout = (RelativeLayout) findViewById(R.id.yearLay);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_cancel_menu, menu);
		// The graph item (cancelBtn) is hidden for detail reports 5 and 8 and for quarterly 1; for
		// the others it gets the graph icon and title.
		if (reportType == 5 || reportType == 8 || reportType == 1){
			MenuItem graphItem = menu.findItem(R.id.cancelBtn);
			graphItem.setVisible(false);
		}
		else {
			MenuItem graphItem = menu.findItem(R.id.cancelBtn);
			graphItem.setIcon(R.drawable.ic_action_report).setTitle(
					getString(R.string.graph));
		}
		MenuItem saveItem = menu.findItem(R.id.saveBtn);
		saveItem.setIcon(R.drawable.ic_action_email).setTitle(
				getString(R.string.report_send_to_mail));
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onDestroy() {
		if (database != null) {
			database.close();
			database = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.cancelBtn:
			// toggles between the HTML table and the chart
			if (graphVisible) {
				graphVisible = false;
				webView.setVisibility(View.VISIBLE);
				graphLayout.setVisibility(View.GONE);
			} else {
				graphVisible = true;
				webView.setVisibility(View.GONE);
				graphLayout.setVisibility(View.VISIBLE);
			}

			// The legend is hidden on every toggle; renderChart shows it again only for a pie
			// chart.
			legendScroll.setVisibility(View.GONE);
			renderChart();
			return true;

		case R.id.saveBtn:
			// Saves the html of the most recent finished load under fileName.
			new SaveReportTask().execute(new Void[] {});
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds yyyyMMdd from the zero-based month plus one, so month 0, day 5 gives yyyy0105, and
	 * stores it in the end chosen by pickingStart. The report reloads only when Show is pressed.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
			String date = String.valueOf(selectedYear)
					+ AppUtils.twoDigits(monthOfYear + 1) + AppUtils.twoDigits(dayOfMonth);
			if (pickingStart) {
				startDate = date;
				setStartDateText(startDate);
			} else {
				endDate = date;
				setEndDateText(endDate);
			}
		}

	};

	/**
	 * One report load: onPreExecute runs on the UI thread, buildReport in the background and
	 * showReport back on the UI thread.
	 */
	class ReportLoadTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		/**
		 * Columns chosen for the table, passed to TableHtml.
		 */
		String[] selectCol;
		// This load's own rows; showReport hands them to the screen on the UI thread.
		ArrayList<Summary> rows = new ArrayList<Summary>();

		protected String buildReport(String... columns) {
			try {
				// A load with no rows leaves these null, so the chart does not show an earlier load.
				labels = null;
				values = null;
				colors = null;
				switch (reportType) {
				case 0:
					// Yearly
					fileName = getSupportActionBar().getTitle() + "_"
							+ getString(R.string.all) + ".html";
					loadYearlyReport(rows);
					break;
				case 1:
					// Quarterly
					fileName = getSupportActionBar().getTitle() + "_" + year + ".html";
					loadQuarterlyReport(rows);
					break;
				case 2:
				case 6:
					// Monthly
					fileName = getSupportActionBar().getTitle() + "_" + year + ".html";
					loadMonthlyReport(rows);
					break;
				case 3:
				case 7:
				case 9:
					// Clients, Payments by client, Items
					fileName = sanitizeFileName(getSupportActionBar().getTitle() + "_" + AppUtils.formatDate(ReportViewActivity.this, startDate, dateFormat) + "_" +
							AppUtils.formatDate(ReportViewActivity.this, endDate, dateFormat)) +".html";
					loadRangeReport(rows);
					break;
				case 4:
					// Aging
					fileName = getSupportActionBar().getTitle() + "_" + getString(R.string.all) + ".html";
					loadAgingReport(rows);
					break;
				case 5:
				case 8:
					// Invoice details, Payment details
					fileName = sanitizeFileName(getSupportActionBar().getTitle() + "_" + AppUtils.formatDate(ReportViewActivity.this, startDate, dateFormat) + "_" +
							AppUtils.formatDate(ReportViewActivity.this, endDate, dateFormat)) +".html";
					loadPaymentReport(rows);
					break;
				}
				Thread.sleep(1000L);
				if (columns[0] != null) {
					this.selectCol = columns[0].split(",");
				}
				// TableHtml gets the row list with its total row last, the chosen columns and the
				// report type.
				TableHtml tableHtml = new TableHtml(ReportViewActivity.this, rows, selectCol, reportType);
				html = tableHtml.buildHtml();
			} catch (Exception e) {
				e.printStackTrace();
				// The page shows the error instead of the previous report. A load cancelled by a
				// newer one (its sleep is interrupted) leaves the page alone.
				if (!isCancelled())
					html = e.toString();
			}
			return null;
		}

		protected void showReport(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Only at this point does the activity see this load's rows; a cancelled load never
			// gets here, because AsyncTask calls onCancelled instead of onPostExecute.
			ReportViewActivity.this.rows = rows;
			// Range and detail reports show the date controls, and quarterly and monthly show the
			// year controls; yearly and aging show neither. This code only ever makes them
			// visible.
			switch (reportType) {
			case 3:
			case 5:
			case 7:
			case 8:
			case 9:
				// date range reports
				timeLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
			case 2:
			case 6:
				// reports for one year
				yearLayout.setVisibility(View.VISIBLE);
			}
			renderChart();
			webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
			// Marks the page as loading until onPageFinished clears it.
			lastWebView = webView;
		}

		protected void updateProgress(String... values) {
		}

		@Override
		protected String doInBackground(String... columns) {
			return this.buildReport(columns);
		}

		@Override
		protected void onPostExecute(String result) {
			showReport(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ReportViewActivity.this, "", getString(R.string.loading)
					+ "....", true);
			// Cancelling only dismisses the dialog; the task keeps running until a newer load
			// cancels it, and then never shows its rows.
			progressDialog.setCancelable(true);
			// Cancels the previous load with interruption and becomes the latest; this load's
			// buildReport resets the shared chart arrays.
			if (loadTask != null)
				loadTask.cancel(true);
			loadTask = this;
			if (rows != null)
				rows.clear();
			if (graphLayout != null)
				graphLayout.removeAllViews();
			// These defaults matter for the first load, which onCreate starts before it sets these
			// fields.
			if (calendar == null)
				calendar = Calendar.getInstance();
			if (year == null)
				year = "" + calendar.get(Calendar.YEAR);
			if (startDate == null)
				startDate = year + "01" + "01";
			if (endDate == null)
				endDate = year + "12" + "31";
		}

		@Override
		protected void onProgressUpdate(String[] values) {
			this.updateProgress(values);
		}
	}

	/**
	 * Writes the HTML in the background, then opens the mail chooser on the UI thread, or says
	 * that the file could not be written.
	 */
	class SaveReportTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		/**
		 * Result of writeHtmlFile, read on the UI thread in onPostExecute.
		 */
		boolean written;

		protected Void saveReport(Void... params) {
			written = writeHtmlFile();
			return null;
		}

		protected void sendSavedReport(Void result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The path is rebuilt from reportsDir and fileName, the same pair writeHtmlFile used.
			if (written)
				emailReport(new File(reportsDir + File.separator + fileName));
			else
				Toast.makeText(ReportViewActivity.this, "Error in writing file", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return this.saveReport(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			sendSavedReport(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ReportViewActivity.this, "",
					getString(R.string.loading) + "...", true);
			progressDialog.setCancelable(true);
		}
	}
}
