/*
 * Draws a six-week month grid of invoice activity and, below it, a list of records for one chosen
 * day, in one of three modes picked from a spinner: balances due, payments received, or invoices
 * with counts. moveMonth sets the shared Calendar to day 1 of the shown month and resets the
 * dayNumber and monthStarted counters. renderCalendar then fills the 42 cells, and for each day
 * addCellSummary queries the database for a per-day figure and adds it to the month total. Tapping
 * a cell highlights it and starts a LoadTask, which queries on a background thread and builds the
 * list rows on the UI thread. The database is opened in onCreateView and closed in onDestroyView.
 */
package invoice.maker.comptech.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvoice;
import invoice.maker.comptech.activities.PaidInvInfo;
import invoice.maker.comptech.dataholder.InvoiceRecord;
import invoice.maker.comptech.dataholder.LineItem;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every renderCalendar call in this class comes right after a moveMonth call, because
 * renderCalendar counts on dayNumber starting at 1 and monthStarted being false. Calling it alone
 * would continue numbering from the last drawn day.
 */
public class CalendarFragment extends Fragment {
    int currentYear;
    int currentMonth;
    int today;
    Calendar calendar;
    /**
     * The next day of the month to place in the grid. It is incremented once per filled cell and
     * reset to 1 only in moveMonth.
     */
    int dayNumber = 1;
    LinearLayout rowContainer;
    LinearLayout dayNamesRow;
    TableLayout calendarTable;
    TextView currDateView, dayLabel;
    RelativeLayout titleLayout;
    String[] shortWeekNames, longWeekNames;
    /**
     * firstDayOfWeek is a 0-based index into the week name arrays, read from preferences.
     * firstWeekday is Calendar.DAY_OF_WEEK of the 1st of the shown month, in 1..7.
     */
    int firstDayOfWeek, firstWeekday;
    int daysInMonth;
    /**
     * Becomes true once the first day's cell is placed in row 0. It lets later cells keep
     * numbering until daysInMonth is passed.
     */
    boolean monthStarted = false;
    /**
     * Preference value passed to AppUtils.formatDate for the date header. It is read once, when
     * the view is created.
     */
    int dateFormat;
    View rootView;
    /**
     * Column headers in left-to-right order. showWeekNames rotates the week names into them,
     * starting at firstDayOfWeek.
     */
    private int[] dayHeaderIds = {R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4,
            R.id.day5, R.id.day6};
    /**
     * Six rows of seven cells. This fits the largest case: an offset of 6 columns plus 31 days
     * gives 37 cells, which needs the sixth row.
     */
    private Integer[][] cellIds = {
            {R.id.r11, R.id.r12, R.id.r13, R.id.r14, R.id.r15, R.id.r16, R.id.r17},
            {R.id.r21, R.id.r22, R.id.r23, R.id.r24, R.id.r25, R.id.r26, R.id.r27},
            {R.id.r31, R.id.r32, R.id.r33, R.id.r34, R.id.r35, R.id.r36, R.id.r37},
            {R.id.r41, R.id.r42, R.id.r43, R.id.r44, R.id.r45, R.id.r46, R.id.r47},
            {R.id.r51, R.id.r52, R.id.r53, R.id.r54, R.id.r55, R.id.r56, R.id.r57},
            {R.id.r61, R.id.r62, R.id.r63, R.id.r64, R.id.r65, R.id.r66, R.id.r67},
    };
    /**
     * Scratch values written by loadDayTotals and read right after by addCellSummary, one day at a
     * time.
     */
    int dayCount=0;
    float dayAmount=0.0f;
    /**
     * Month totals shown under the grid. renderCalendar resets them and addCellSummary adds to
     * them for each filled cell.
     */
    int totalCount=0;
    float totalAmount;
    /**
     * Resource id of the highlighted cell, where 0 means nothing has been tapped yet. The next tap
     * uses it to restore that cell's background.
     */
    private int selectedCellId = 0;
    /**
     * Spinner position: 0 is payments due, 1 is payments received, 2 is invoices and sales. Its
     * default of 0 matches the spinner's first item.
     */
    int paymentMode;
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Un-highlights the previously tapped cell. Today's cell gets its own drawable back,
            // and any other cell goes back to white.
            if (selectedCellId != 0) {
                RelativeLayout lastCell = (RelativeLayout) rootView.findViewById(selectedCellId);
                String d = (String) lastCell.getTag();
                if (d.equals(AppUtils.getCurrentDate())) {
                    lastCell.setBackgroundResource(R.drawable.curr_date_bg);
                } else {
                    lastCell.setBackgroundColor(Color.WHITE);
                }
            }

            // The cell ids are fixed, so a selection keeps pointing at the same grid position even
            // after the month changes. Its tag then holds the new month's date.
            RelativeLayout currCell = (RelativeLayout) rootView.findViewById(v.getId());
            currCell.setBackgroundResource(R.drawable.selected_date_color);
            selectedCellId = v.getId();

            if (currDateView != null) {
                String tag = (String) currCell.getTag();
                Calendar c = Calendar.getInstance();
                // The tag is yyyyMMdd, so "20240305" gives year 2024, month index 3 - 1 = 2
                // (March) and day 5.
                c.set(Integer.parseInt(tag.substring(0, 4)), Integer.parseInt(tag.substring(4, 6)) - 1,
                        Integer.parseInt(tag.substring(6)));
                // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 indexes the full week-name array
                // from 0.
                currDateView.setText(longWeekNames[c.get(Calendar.DAY_OF_WEEK) - 1] + ", " + AppUtils.formatDate(getActivity(), tag, dateFormat));
            }

            // Loads the tapped day's list. LoadTask cancels any earlier load that is still
            // running.
            LoadTask task = new LoadTask();
            task.execute((String) currCell.getTag());
            // Stored so that onResume() can restore the header and list for this day.
            selectedDate = (String) currCell.getTag();
        }
    };

    InvoiceDatabase db;
    /**
     * Day whose list is shown, in yyyyMMdd form. It starts as AppUtils.getCurrentDate() and is
     * parsed by position in onResume.
     */
    String selectedDate;
    Spinner paymentSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.calender_view, container, false);

        // AppUtils.prefs is assigned here. showDueRows, showReceivedRows and onResume() read it
        // afterwards.
        AppUtils.prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Opened here and closed in onDestroyView. Every query in this class goes through this
        // instance.
        db = new InvoiceDatabase(getActivity());
        db.open();
        dateFormat = AppUtils.prefs.getInt("DateFormat", 0);
        longWeekNames = getResources().getStringArray(R.array.weekFullStr);

        // The order here sets the meaning of paymentMode, since the listener stores the selected
        // position directly.
        String[] options = {getActivity().getResources().getString(R.string.payments_due),
                getActivity().getResources().getString(R.string.payments_received),
                getActivity().getResources().getString(R.string.invoices_and_sales)
        };

        paymentSpinner = (Spinner) rootView.findViewById(R.id.paymentSpinner);
        ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, options);
        spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(spnAdapter);

        paymentSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> aView, View selectedItemView, int position, long id) {
                // Picking the position already held in paymentMode, such as the initial position
                // 0, does not redraw anything.
                if (paymentMode != position) {
                    paymentMode = position;
                    // The old list is removed right away. LoadTask's onPreExecute clears it again
                    // before the new rows arrive.
                    if(rowContainer!=null){
                        rowContainer.removeAllViews();
                    }
                    if(items != null){
                        items.clear();
                    }
                    // moveMonth(0) resets the day counters without moving the month, so the grid
                    // can be rebuilt with the new mode's summaries; the selected day's list is
                    // loaded again in the new mode.
                    moveMonth(0);
                    renderCalendar();
                    // Reloads the same selected day, because the list content depends on the mode:
                    // balances or totals for modes 0 and 2, payments for mode 1.
                    new LoadTask().execute(selectedDate);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> aView) {
            }
        });


        // Shared by moveMonth and renderCalendar. It holds the shown month, set to day 1 after any
        // moveMonth call.
        calendar = Calendar.getInstance();
        //Retrieve current year and month
        this.currentYear = calendar.get(Calendar.YEAR);
        this.currentMonth = calendar.get(Calendar.MONTH);
        this.today = calendar.get(Calendar.DAY_OF_MONTH);

        shortWeekNames = getResources().getStringArray(R.array.weekStr);
        currDateView = (TextView) rootView.findViewById(R.id.currDate);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title);
        dayNamesRow = (LinearLayout) rootView.findViewById(R.id.day_names);
        calendarTable = (TableLayout) rootView.findViewById(R.id.calendar_view);
        rowContainer = (LinearLayout) rootView.findViewById(R.id.exp_row);
        // Starts empty. Each finished LoadTask later replaces this list with its own rows.
        items = new ArrayList<InvoiceRecord>();

        ImageButton prevButton = (ImageButton) rootView.findViewById(R.id.prevBtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the grid changes here. The list and the date header keep showing
                // selectedDate, which can belong to another month.
                moveMonth(-1);
                renderCalendar();
            }
        });

        ImageButton nextButton = (ImageButton) rootView.findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
                renderCalendar();
            }
        });
        // The first onResume parses this to fill the header and load today's list.
        selectedDate = AppUtils.getCurrentDate();
        return rootView;
    }

    private void renderCalendar() {
        // Month totals start from zero on each redraw, so switching modes or months does not carry
        // sums over.
        totalCount=0;
        totalAmount=0.0f;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.leftMargin = 2;
        // Visits all 42 cells in row-major order. Cells before the first day and after the last
        // day stay blank.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                // Cell key in yyyyMMdd form, for example 20240305. Calendar.MONTH is 0-based,
                // hence the + 1. The click listener and onResume() parse it back by position, so the
                // format must not change.
                String key = String.valueOf(calendar.get(Calendar.YEAR)) +
                        AppUtils.twoDigits(calendar.get(Calendar.MONTH) + 1) +
                        AppUtils.twoDigits(dayNumber);

                // Each cell is cleared and its listener removed first. Blank cells then stay empty
                // and cannot be tapped.
                RelativeLayout cellLayout = (RelativeLayout) rootView.findViewById(cellIds[i][j]);
                cellLayout.setOnClickListener(null);
                cellLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                cellLayout.removeAllViews();

                // Column of the 1st, relative to the chosen first day of the week. For a month
                // starting on DAY_OF_WEEK 4 with firstDayOfWeek 1, the column is 4 - 1 - 1 = 2.
                // For DAY_OF_WEEK 1 with firstDayOfWeek 1, it is -1, and adding 7 gives column 6.
                int firstColumn = firstWeekday - 1 - firstDayOfWeek;
                if (firstColumn < 0) {
                    firstColumn += 7;
                }

                if (i == 0 && j == firstColumn) {
                    TextView dateTxt = new TextView(getActivity());
                    dateTxt.setText(String.valueOf(dayNumber));
                    // Gives the day label an id that addCellSummary's BELOW rule can point at, so
                    // the amount sits under the day number.
                    dateTxt.setId((int) System.currentTimeMillis());
                    dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    dateTxt.setTextColor(Color.GRAY);
                    dateTxt.setLayoutParams(lp);
                    cellLayout.addView(dateTxt);
                    cellLayout.setTag(key);
                    cellLayout.setOnClickListener(cellClickListener);
                    dayNumber++;
                    // From here on, the else branch keeps filling cells until dayNumber passes
                    // daysInMonth.
                    monthStarted = true;

                    // The key is compared with AppUtils.getCurrentDate(), so today's cell gets its
                    // own background.
                    if (!AppUtils.getCurrentDate().equals(key)) {
                        cellLayout.setBackgroundColor(Color.WHITE);
                    } else {
                        cellLayout.setBackgroundResource(R.drawable.curr_date_bg);
                    }

                    addCellSummary(key, dateTxt, cellLayout);

                } else {
                    // Fills every cell after the first day until the month runs out. The remaining
                    // cells of rows 5 and 6 stay empty.
                    if (dayNumber <= daysInMonth && monthStarted) {
                        TextView dateTxt = new TextView(getActivity());
                        dateTxt.setText(String.valueOf(dayNumber));
                        dateTxt.setId((int) System.currentTimeMillis());
                        dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        dateTxt.setTextColor(Color.GRAY);
                        dateTxt.setLayoutParams(lp);
                        cellLayout.addView(dateTxt);
                        cellLayout.setTag(key);
                        cellLayout.setOnClickListener(cellClickListener);
                        dayNumber++;

                        if (!AppUtils.getCurrentDate().equals(key)) {
                            cellLayout.setBackgroundColor(Color.WHITE);
                        } else {
                            cellLayout.setBackgroundResource(R.drawable.curr_date_bg);
                        }
                        addCellSummary(key, dateTxt, cellLayout);
                    }
                }
            }
        }

        // Written after the loop, so it shows the sums from every filled cell of this redraw.
        TextView tv=(TextView)rootView.findViewById(R.id.totalTV);

        String s = getString(R.string.total) + ": "+AppUtils.formatAmount(totalAmount);
        // Only mode 2 counts records, so only that mode shows a count in brackets.
        if(paymentMode == 2){
            s= getString(R.string.total) + ": ("+totalCount+") "+AppUtils.formatAmount(totalAmount);
        }

        tv.setText(s);
    }

    private void addCellSummary(String date ,TextView refView,RelativeLayout container){
        // Modes 0 and 1 show a single amount per day. Any other mode shows a count and an amount
        // pinned to the bottom of the cell.
        if(paymentMode == 0 || paymentMode == 1){
            Cursor c=null;
            RelativeLayout.LayoutParams lpL = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            lpL.addRule(RelativeLayout.BELOW, refView.getId());

            if(paymentMode == 0){
               // The due-date query is used for mode 0 and the paid query for mode 1. Each amount
               // is read from column 0 of the first row.
               c= db.queryBalanceByDueDate(date);
            }else{
                c= db.queryInvoicePaid(date);
            }
            // An amount label is added only when a row comes back. Days with no result show just
            // the day number.
            if(c!=null && c.getCount()>0){
                c.moveToFirst();
                float amount= c.getFloat(0);
                // Each day's amount goes into the month total, whatever its sign.
                totalAmount += amount;
                TextView totalLabel = new TextView(getActivity());
                totalLabel.setSingleLine(true);
                totalLabel.setText(AppUtils.formatAmount(amount));
                totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                if (paymentMode == 0) {
                    totalLabel.setTextColor(Color.RED);
                } else {
                    totalLabel.setTextColor(Color.parseColor("#148C14"));
                }


                container.addView(totalLabel, lpL);
            }
            // The cursor is closed whether or not it had rows.
            if(c!=null){
                c.close();
            }

        }else {
            // Fills dayCount and dayAmount for this date before they are read below.
            loadDayTotals(date);

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams lpL = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Kept at the bottom of the cell so it does not overlap the day number at the top.
            lpL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Zero counts are not drawn and add nothing to totalCount.
            if (dayCount > 0) {
                TextView dayCountLabel = new TextView(getActivity());
                dayCountLabel.setText(String.valueOf(dayCount));
                dayCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                dayCountLabel.setTextColor(Color.parseColor("#E59400"));
                dayCountLabel.setTypeface(null, Typeface.BOLD);
                dayCountLabel.setSingleLine(true);
                layout.addView(dayCountLabel);
                totalCount += dayCount;
            }

            // Only positive amounts are drawn and added to totalAmount.
            if (dayAmount > 0F) {

                TextView dayAmountLabel = new TextView(getActivity());
                dayAmountLabel.setText(AppUtils.formatAmount(dayAmount));
                dayAmountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                dayAmountLabel.setTextColor(Color.parseColor("#3B78E7"));
                dayAmountLabel.setSingleLine(true);
                layout.addView(dayAmountLabel);
                totalAmount += dayAmount;

            }
            container.addView(layout, lpL);
        }
    }

    private void showWeekNames() {
        String[] weekStr = getResources().getStringArray(R.array.weekStr);
        int i = 0, k = 0;

        // Puts weekStr[firstDayOfWeek] in column 0. With firstDayOfWeek 2, columns 0 to 4 get
        // weekStr[2] to weekStr[6] and k ends at 5. firstDayOfWeek must be in 0..6.
        for (i = 0; i < 7; i++) {
            if (firstDayOfWeek + i < 7) {
                dayLabel = (TextView) rootView.findViewById(dayHeaderIds[i]);
                dayLabel.setText(weekStr[(firstDayOfWeek + i)]);
                dayLabel.setTextSize(14);
                k++;
            }
        }

        // Wraps the names before firstDayOfWeek into the columns after k. In the same example,
        // columns 5 and 6 get weekStr[0] and weekStr[1].
        for (i = 0; i < firstDayOfWeek; i++) {
            dayLabel = (TextView) rootView.findViewById(dayHeaderIds[i + k]);
            dayLabel.setText(weekStr[i]);
            dayLabel.setTextSize(14);
        }
    }

    private void showDueRows() {
        // Builds list rows for modes 0 and 2 from items. Each row is followed by a one-pixel
        // divider and opens the invoice editor when tapped.
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < items.size(); i++) {
            final View row = inflater.inflate(R.layout.product_row_comp, rowContainer, false);

            // The client photo is shown unless the preference is set to something other than 1.
            // Rows without an image path keep the layout's default image.
            if (AppUtils.prefs.getInt("is_show_client_photo", 1) == 1) {

                ImageView img = (ImageView) row.findViewById(R.id.clientImg);
                img.setVisibility(View.VISIBLE);
                String clientImg = items.get(i).getClientImage();
                if (clientImg != null && !clientImg.equals("")) {
                    try {
                        img.setImageBitmap(AppUtils.loadBitmap(getActivity(), Uri.fromFile(new File(clientImg)), AppUtils.getThumbnailSize(getActivity())));
                    } catch (FileNotFoundException e) {
                        // If the image file is missing, only the stack trace is printed and the
                        // row is still added.
                        e.printStackTrace();
                    }
                }

            }


            TextView td = (TextView) row.findViewById(R.id.productTxt);
            td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            td.setTextColor(Color.DKGRAY);
            td.setTypeface(null, Typeface.BOLD);
            td.setText(items.get(i).getName());

            td = (TextView) row.findViewById(R.id.productNoteTxt);
            td.setVisibility(View.VISIBLE);
            td.setTypeface(null, Typeface.BOLD);
            td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Shows the invoice prefix and number joined with no separator.
            td.setText(items.get(i).getPrefix() + items.get(i).getNumber());

            // The note view is only made visible when there is text for it.
            String note = items.get(i).getNote();
            if (note != null && !note.equals("")) {
                td = (TextView) row.findViewById(R.id.noteTxt);
                td.setVisibility(View.VISIBLE);
                td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                td.setText(note);
            }


            td = (TextView) row.findViewById(R.id.unitCostTxt);
            td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            td.setTextColor(Color.RED);
            // Mode 0 shows what is still owed. Mode 2 shows the invoice total.
            td.setText(AppUtils.formatAmount(paymentMode == 0 ?
                    items.get(i).getBalance() :
                    items.get(i).getTotal()));

            // The click handler reads the record back from this tag.
            row.setTag(items.get(i));
            rowContainer.addView(row);
            View line = new View(getActivity());
            line.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.LTGRAY);

            rowContainer.addView(line);

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InvoiceRecord r = (InvoiceRecord) row.getTag();
                    Intent i = new Intent();
                    // Every field the editor needs is passed as an extra, so it can open the
                    // invoice for update without loading it first.
                    i.putExtra("IS_UPDATE", true);
                    i.putExtra("INVOICE_ID", r.getId());
                    i.putExtra("INVOICE_NO", r.getNumber());
                    i.putExtra("INVOICE_PREFIX", r.getPrefix());
                    i.putExtra("INVOICE_DATE", r.getDate());
                    i.putExtra("INVOICE_TERMS", r.getTerms());
                    i.putExtra("INVOICE_NOTES", r.getNote());
                    i.putExtra("INVOICE_CLIENT_ID", r.getClientId());
                    i.putExtra("INVOICE_CLIENT_NAME", r.getName());
                    i.putExtra("INVOICE_CLIENT_IMAGE", r.getClientImage());
                    i.putExtra("INVOICE_PO_NUMBER", r.getPoNumber());
                    i.putExtra("INVOICE_DISCOUNT_TYPE", r.getDiscountType());
                    i.putExtra("INVOICE_DISCOUNT_VAL", r.getDiscountValue());
                    i.putExtra("INVOICE_TAX_TYPE", r.getTaxType());
                    i.putExtra("INVOICE_TAX_RATE", r.getTaxRate());
                    i.putExtra("INVOICE_TAX_IS_INCLUSIVE", r.getTaxInclusive());
                    i.putExtra("INVOICE_TOTAL", r.getTotal());
                    i.putExtra("INVOICE_BALANCE", r.getBalance());
                    i.putExtra("INVOICE_IS_FULLY_PAID", r.getIsFullyPaid());
                    i.putExtra("IS_INVOICE", r.getIsInvoice());
                    i.setClass(getActivity(), AddInvoice.class);
                    startActivity(i);

                }
            });
        }
    }

    /**
     * Builds list rows for mode 1 from payment records. In these records, total holds the paid
     * amount and isFullyPaid holds the payment's own flag.
     */
    private void showReceivedRows() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < items.size(); i++) {
            final View row = inflater.inflate(R.layout.product_row_comp, rowContainer, false);

            if (AppUtils.prefs.getInt("is_show_client_photo", 1) == 1) {

                ImageView img = (ImageView) row.findViewById(R.id.clientImg);
                img.setVisibility(View.VISIBLE);
                String clientImg = items.get(i).getClientImage();
                if (clientImg != null && !clientImg.equals("")) {
                    try {
                        img.setImageBitmap(AppUtils.loadBitmap(getActivity(), Uri.fromFile(new File(clientImg)), AppUtils.getThumbnailSize(getActivity())));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }


            TextView td = (TextView) row.findViewById(R.id.productTxt);
            td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            td.setTextColor(Color.DKGRAY);
            td.setTypeface(null, Typeface.BOLD);
            td.setText(items.get(i).getName());

            td = (TextView) row.findViewById(R.id.productNoteTxt);
            td.setVisibility(View.VISIBLE);
            td.setTypeface(null, Typeface.BOLD);
            td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            td.setText(items.get(i).getPrefix() + items.get(i).getNumber());

            String note = items.get(i).getNote();
            if (note != null && !note.equals("")) {
                td = (TextView) row.findViewById(R.id.noteTxt);
                td.setVisibility(View.VISIBLE);
                td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                td.setText(note);
            }

            td = (TextView) row.findViewById(R.id.unitCostTxt);
            td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // getTotal here is paid_partial_amt, as set in loadPayments.
            td.setText(AppUtils.formatAmount(items.get(i).getTotal()));
            td.setTextColor(Color.parseColor("#148C14"));

            td = (TextView) row.findViewById(R.id.totalCostTxt);
            // The paid badge appears only when the flag equals 1. Otherwise the view is hidden, so
            // a reused layout never shows a stale badge.
            if (items.get(i).getIsFullyPaid() == 1) {
                td.setVisibility(View.VISIBLE);
                td.setText(getString(R.string.paid));
                td.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked, 0, 0, 0);
                td.setCompoundDrawablePadding(10);
                td.setTextColor(Color.parseColor("#008000"));
                td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                td.setPadding(10, 0, 10, 0);
            } else {
                td.setVisibility(View.GONE);
            }

            row.setTag(items.get(i));
            rowContainer.addView(row);
            View line = new View(getActivity());
            line.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.LTGRAY);

            rowContainer.addView(line);
            row.setTag(items.get(i));

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The record id is the referenced invoice id, so the payment lookup below is
                    // done per invoice.
                    InvoiceRecord r = (InvoiceRecord) row.getTag();
                    Intent i = new Intent();
                    i.putExtra("INVOICE_ID", r.getId());
                    i.putExtra("INVOICE_PREFIX", r.getPrefix());
                    // Runs a database query on the UI thread at tap time. It gives the last row
                    // the query returns, or null.
                    LineItem p = findPaidInfo(r.getId());
                    if (p != null) {
                        i.putExtra("PAID_ID", p.getId());
                        i.putExtra("PAID_IS_FULLY", p.getIsFullyPaid());
                        i.putExtra("PAID_DATE", p.getDate());
                        i.putExtra("PAID_NOTE", p.getNotes());
                        i.putExtra("INVOICE_PAID_BALANCE", p.getAmount());

                    } else {
                        // With no payment row found, the invoice's balance is passed as the
                        // amount.
                        i.putExtra("INVOICE_PAID_BALANCE", r.getBalance());
                    }

                    i.setClass(getActivity(), PaidInvInfo.class);
                    startActivity(i);

                }
            });
        }
    }

    /**
     * Rows currently shown in the list. Only LoadTask's onPostExecute replaces it, and
     * onPreExecute clears it.
     */
    private ArrayList<InvoiceRecord> items;

    /**
     * In mode 0, fully paid invoices are skipped. In mode 2, all are kept.
     */
    private void loadInvoices(String date, ArrayList<InvoiceRecord> rows) {
        // Mode 2 matches the day against the invoice date, the other modes against the due date.
        boolean byInvoiceDate = paymentMode == 2;
        // The date is matched against the invoice date only in mode 2. The two number arguments
        // are passed as they stand.
        Cursor c = db.queryInvoices(date, 0, 1, byInvoiceDate);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                int paid = c.getInt(c.getColumnIndexOrThrow("inv_is_fully_paid"));
                // Mode 2 keeps every row. Mode 0 keeps only rows whose inv_is_fully_paid is 0.
                if (paymentMode == 2 || paid == 0) {
                    InvoiceRecord row = new InvoiceRecord();
                    row.setId(c.getInt(c.getColumnIndexOrThrow("inv_id")));

                    int clientId = c.getInt(c.getColumnIndexOrThrow("inv_client_id"));
                    row.setClientId(clientId);
                    // A client id of -1 gets the no-client label and no image, and the client
                    // columns are not read.
                    if (clientId == -1) {
                        row.setName(getString(R.string.no_client));
                    } else {
                        row.setName(c.getString(c.getColumnIndexOrThrow("client_name")));
                        row.setClientImage(c.getString(c.getColumnIndexOrThrow("client_img")));
                    }

                    row.setNote(c.getString(c.getColumnIndexOrThrow("inv_note")));
                    row.setPrefix(c.getString(c.getColumnIndexOrThrow("inv_prefix")));
                    row.setNumber(c.getInt(c.getColumnIndexOrThrow("inv_no")));
                    row.setPoNumber(c.getString(c.getColumnIndexOrThrow("inv_po_number")));
                    row.setTerms(c.getInt(c.getColumnIndexOrThrow("inv_terms")));
                    row.setDate(c.getString(c.getColumnIndexOrThrow("inv_date")));
                    row.setDueDate(c.getString(c.getColumnIndexOrThrow("inv_due_date")));
                    row.setDiscountType(c.getInt(c.getColumnIndexOrThrow("inv_discount_type")));
                    row.setDiscountValue(c.getFloat(c.getColumnIndexOrThrow("inv_discount_val")));
                    row.setTaxType(c.getInt(c.getColumnIndexOrThrow("inv_tax_type")));
                    row.setTaxInclusive(c.getInt(c.getColumnIndexOrThrow("inv_tax_is_inclusive")));
                    row.setTaxRate(c.getFloat(c.getColumnIndexOrThrow("inv_tax_rate")));
                    row.setTotal(c.getFloat(c.getColumnIndexOrThrow("inv_total")));
                    row.setBalance(c.getFloat(c.getColumnIndexOrThrow("inv_balance")));
                    row.setIsInvoice(c.getInt(c.getColumnIndexOrThrow("inv_is_invoice")));
                    row.setIsClosed(c.getInt(c.getColumnIndexOrThrow("inv_is_closed")));
                    // Set from the value already read for the filter, so it matches the check
                    // above.
                    row.setIsFullyPaid(paid);

                    rows.add(row);

                }


            }

        }

        // Closed even when the query returned no rows.
        if (c != null) {
            c.close();
        }
    }


    /**
     * Each payment row fetches the client's name and image with separate queries per row.
     * setIsFullyPaid holds paid_is_fully, which showReceivedRows uses for the paid badge.
     */
    private void loadPayments(String date, ArrayList<InvoiceRecord> rows) {
        // Called only in mode 1, from LoadTask's background thread.
        Cursor c = db.queryPaid(date);

        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                InvoiceRecord row = new InvoiceRecord();
                // Stores the invoice the payment refers to, not the payment's own id. Both row
                // taps and findPaidInfo use it as an invoice id.
                row.setId(c.getInt(c.getColumnIndexOrThrow("paid_inv_ref_id")));
                int clientId = c.getInt(c.getColumnIndexOrThrow("inv_client_id"));
                row.setClientId(clientId);
                if (clientId == -1) {
                    row.setName(getString(R.string.no_client));
                } else {
                    // Each call opens and closes its own cursor. A client with no matching row
                    // gets the no-client label and a null image.
                    row.setName(getClientName(clientId));
                    row.setClientImage(getClientImage(clientId));
                }

                row.setNote(c.getString(c.getColumnIndexOrThrow("paid_notes")));
                row.setPrefix(c.getString(c.getColumnIndexOrThrow("inv_prefix")));
                row.setIsFullyPaid(c.getInt(c.getColumnIndexOrThrow("paid_is_fully")));
                row.setNumber(c.getInt(c.getColumnIndexOrThrow("inv_no")));
                row.setDate(c.getString(c.getColumnIndexOrThrow("paid_date")));
                row.setBalance(c.getFloat(c.getColumnIndexOrThrow("inv_balance")));
                // The paid amount is kept in the total field, which showReceivedRows then
                // displays.
                row.setTotal(c.getFloat(c.getColumnIndexOrThrow("paid_partial_amt")));

                rows.add(row);
            }
        }

        if (c != null) {
            c.close();
        }
    }

    private void loadDayTotals(String date) {
        // Zeroed first, so a day with no summary row leaves both at 0 and addCellSummary draws
        // nothing.
        dayCount=0;
        dayAmount=0f;
        Cursor c = db.queryDailySummary(date);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // Column 0 is the count and column 1 is the amount, taken from the first row only.
            dayCount=c.getInt(0);
            dayAmount=c.getFloat(1);
        }
        if (c != null) {
            c.close();
        }
    }


    private void moveMonth(int months) {
        // Resets the grid counters. This is why the mode listener and onResume call it with 0
        // before every redraw.
        monthStarted = false;
        dayNumber = 1;

        // Since the calendar is already on day 1 after any earlier call, adding months never
        // clamps the day. The month label uses the year and month after the move.
        calendar.add(Calendar.MONTH, months);
        ((TextView) rootView.findViewById(R.id.month)).setText(AppUtils.formatYearMonth(
                getActivity(), String.valueOf(calendar.get(Calendar.YEAR)) +
                        AppUtils.twoDigits(calendar.get(Calendar.MONTH) + 1)));
        // After this, firstWeekday and daysInMonth describe the 1st of the shown month. For
        // February 2024, daysInMonth is 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The latest list load; the next one cancels it, so only the latest day's rows are shown.
     */
    LoadTask loadTask;

    /**
     * onPreExecute and onPostExecute run on the UI thread, so views are cleared and built there.
     * Only the queries run in doInBackground, into the task's own rows, which onPostExecute makes
     * the shown items.
     */
    class LoadTask extends AsyncTask<String, Void, String> {

        /**
         * The day this task loads, taken from the first execute argument.
         */
        String date;
        /**
         * Each task fills its own list, so a task that is cancelled or slow does not change the
         * rows on screen.
         */
        ArrayList<InvoiceRecord> rows = new ArrayList<InvoiceRecord>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so rows from an
            // older load are never shown.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = this;
            // Clears the view on the UI thread before the query starts, so the old day's rows
            // disappear at once.
            if(rowContainer!=null){
                rowContainer.removeAllViews();
            }
            if(items != null){
                items.clear();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                date = params[0];
                // Mode 1 loads payments. Modes 0 and 2 load invoices, filtered by mode inside
                // loadInvoices.
                if (paymentMode == 1) {
                    loadPayments(date, rows);
                } else {
                    loadInvoices(date, rows);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The finished task's rows become the shown items, which the show methods read by
            // index.
            items = rows;
            if (items != null && items.size() > 0) {
                if (paymentMode == 1) {
                    showReceivedRows();
                } else {
                    showDueRows();
                }
            } else {
                // An empty result shows the no-record text in place of rows.
                TextView tv = new TextView(getActivity());
                tv.setTextColor(Color.WHITE);
                tv.setText(getString(R.string.no_record));
                rowContainer.addView(tv);
            }
        }
    }

    /**
     * Falls back to the no-client label when the query returns no row.
     */
    public String getClientName(int id) {
        String clientName = getString(R.string.no_client);
        Cursor c = db.queryClientName(id);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            clientName = c.getString(c.getColumnIndex("client_name"));
        }
        if (c != null) {
            c.close();
        }

        return clientName;
    }

    /**
     * Returns null when the query returns no row, which the row builders treat as having no photo.
     */
    public String getClientImage(int id) {
        String image = null;
        Cursor c = db.queryClientImage(id);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            image = c.getString(c.getColumnIndex("client_img"));
        }
        if (c != null) {
            c.close();
        }

        return image;
    }

    /**
     * Each loop pass builds a new LineItem, so the result holds only the last row returned, or
     * null if there are none.
     */
    private LineItem findPaidInfo(int invId) {
        LineItem paid = null;
        Cursor c = db.queryFullPaymentsByInvoice(invId);

        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                paid = new LineItem();
                paid.setId(c.getInt(c.getColumnIndexOrThrow("paid_id")));
                paid.setDate(c.getString(c.getColumnIndexOrThrow("paid_date")));
                paid.setIsFullyPaid(c.getInt(c.getColumnIndexOrThrow("paid_is_fully")));
                paid.setNotes(c.getString(c.getColumnIndexOrThrow("paid_notes")));
                paid.setAmount(c.getFloat(c.getColumnIndexOrThrow("paid_partial_amt")));
            }
        }

        if (c != null) {
            c.close();
        }

        return paid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the weekday for the header from selectedDate by position, the same way the cell
        // click listener does.
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(selectedDate.substring(0, 4)), Integer.parseInt(selectedDate.substring(4, 6)) - 1,
                Integer.parseInt(selectedDate.substring(6)));
        currDateView.setText(longWeekNames[c.get(Calendar.DAY_OF_WEEK) - 1] +
                ", " + AppUtils.formatDate(getActivity(), selectedDate, dateFormat));
        // Read before drawing, because both showWeekNames and the column offset in renderCalendar
        // depend on it.
        firstDayOfWeek = AppUtils.prefs.getInt("firstDayOfWeek", 0);
        showWeekNames();

        // Keeps the month already on screen, since calendar is not reset here. It only resets the
        // counters so the grid can be redrawn with current data.
        moveMonth(0);
        renderCalendar();

        // Reloads the selected day's list, so changes made in the screens opened from the rows
        // show up on return.
        LoadTask task = new LoadTask();
        task.execute(selectedDate);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in onCreateView. db is checked for null before close is called.
        if (db != null) {
            db.close();
        }
    }
}
