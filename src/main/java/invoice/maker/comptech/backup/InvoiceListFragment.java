/*
 * Shows invoices or estimates as a list filtered by a status spinner and grouped under date or
 * client headers, with count, total and balance in a bottom bar. LoadInvoicesTask clears the list,
 * reads database rows off the main thread into its own list, then hands them to rebuildList.
 * rebuildList resets the running sums and calls addRow in list order for each record passing the
 * filter; addRow shares those sums, the open group layout and the previous header's total views
 * through fields. Row menus edit, delete, mark paid or sent, duplicate or convert an estimate,
 * then reload or rebuild.
 */
package invoice.maker.comptech.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.AddInvoice;
import invoice.maker.comptech.dataholder.InvoiceRecord;
import invoice.maker.comptech.storage.InvoiceDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Per-build drawing state lives in fields shared by rebuildList and addRow, so builds must not
 * interleave; every call to rebuildList here comes from a main-thread callback (task completion,
 * dialog click or spinner), so they run one after another.
 */
public class InvoiceListFragment extends Fragment {

    /**
     * Total and balance-due views of the most recently opened group header: [0] for any kind, [1]
     * only for invoices. They are filled in when the next header opens or after the last row,
     * because only then are the group's sums complete.
     */
    TextView[] groupHeaders;
    /**
     * Raw grouping key (a date string or client name) of the last shown row, reset before each
     * rebuild; a row whose key equals it joins the open group, otherwise a new header starts.
     */
    String lastGroupKey;
    /**
     * Sum of unpaid balances in the open group, invoices only; written to groupHeaders[1] and
     * zeroed when the group closes.
     */
    float groupBalance;
    /**
     * Sum of totals in the open group; written to groupHeaders[0] and zeroed when the group
     * closes.
     */
    float groupTotal;
    /**
     * Totals of every shown row in the current build, for the bottom bar.
     */
    float totalSum;
    /**
     * Balances of unpaid shown invoices in the current build; stays 0 for estimates because addRow
     * adds to it only in its invoice branch.
     */
    float balanceTotal;
    /**
     * Grouping choice as a spinner position. Invoices: 0 due date, 1 creation date, 2 client.
     * Estimates: 0 creation date, 1 client. Stored per kind in preferences.
     */
    int groupBy;
    /**
     * Status filter as a spinner position. Invoices: 0 outstanding (not fully paid), 1 paid, 2
     * all. Estimates: 0 open, 1 closed. Also indexes typeLabels and the no-record messages.
     */
    int type;
    /**
     * Date format preference handed to AppUtils.formatDate for row and header dates.
     */
    int dateFormat;
    /**
     * 1 when listing invoices, 0 for estimates; set from the fragment arguments in onCreateView.
     */
    int isInvoice;
    /**
     * Auto-increment counter for this kind, read in onCreateView.
     */
    int nextNumber;
    /**
     * Visible only while type is not 0; rebuildList puts the current filter's no-record message in
     * it.
     */
    TextView monthLabel;
    /**
     * Filter names for the bottom bar, indexed by type: the estimate labels unless this fragment
     * lists invoices.
     */
    String[] typeLabels;
    /**
     * Records from the latest completed load, in query order or re-sorted by the group-by spinner;
     * rebuildList filters and draws from it.
     */
    ArrayList<InvoiceRecord> invoices;
    /**
     * Container that receives headers, group layouts and the no-record label; emptied at each
     * rebuild.
     */
    LinearLayout rowLayout;
    View rootView;
    InvoiceDatabase db;
    Spinner typeSpinner;
    Spinner groupBySpinner;
    /**
     * Vertical layout of the open group that addRow appends rows and dividers to; null after
     * rebuildList clears the views until the first header creates a new one.
     */
    LinearLayout groupLayout = null;

    /**
     * Fields not set here (sums, type, groupBy) start at 0; onCreateView sets the kind, filter and
     * grouping before any load runs.
     */
    public InvoiceListFragment() {
        groupBalance = 0;
        groupTotal = 0;
        isInvoice = 0;
        groupHeaders = new TextView[2];
        lastGroupKey = "";
    }

    /**
     * Fills the bottom bar. count is the number of rows that passed the filter, not the size of
     * invoices: with 5 loaded invoices of which 3 are paid, the paid filter shows 3.
     */
    private void showTotals(int count, float totalSum, float balanceTotal) {
        ((LinearLayout) rootView.findViewById(R.id.bottomLay)).setVisibility(View.VISIBLE);

        TextView typeTxt = (TextView) rootView.findViewById(R.id.tv2);
        TextView kindTxt = (TextView) rootView.findViewById(R.id.tv3);
        TextView totalTxt = (TextView) rootView.findViewById(R.id.totalTV);
        TextView balanceTxt = (TextView) rootView.findViewById(R.id.balanceTV);
        TextView countTxt = (TextView) rootView.findViewById(R.id.tv1);

        countTxt.setText("" + count);
        typeTxt.setText(typeLabels[this.type]);

        // Estimates get their kind label and lose the balance line; for invoices tv3 keeps its
        // layout text and the balance line stays.
        if (isInvoice == 0) {
            kindTxt.setText(getString(R.string.estimates));
            balanceTxt.setVisibility(View.GONE);
        }

        totalTxt.setText(getString(R.string.total) + ":  " + AppUtils.formatAmount(totalSum));
        balanceTxt.setText(getString(R.string.bal_due) + ":  " + AppUtils.formatAmount(balanceTotal));
    }

    /**
     * Asks before deleting. Only OK deletes, and it then starts a full reload because the record
     * is still in invoices and on screen until that load finishes.
     */
    private void confirmDelete(final int invId, String prefix, int no) {
        String confirmMsg = getString(R.string.delete_confirmation);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog
                .setTitle(prefix + " " + no)
                .setMessage(confirmMsg)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        db.deleteInvoice(invId);

                        new LoadInvoicesTask().execute("");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        AlertDialog dialog = alertDialog.create();
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    /**
     * Appends invoices[row]. shownCount counts the rows already shown, so 0 marks the first shown
     * row. The record is added to the running sums, and a header is opened when its key differs
     * from the previous one.
     */
    private void addRow(LayoutInflater inflater, LinearLayout.LayoutParams rowParams, LinearLayout.LayoutParams viewParams, int row, int shownCount) {
        // Inflated without a parent; it is added to groupLayout at the end, once the grouping step
        // has decided which group that is.
        final View rowView = inflater.inflate(R.layout.product_row_comp, null);

        ImageView clientImg = (ImageView) rowView.findViewById(R.id.clientImg);
        String imgUrl = invoices.get(row).getClientImage();

        // With client photos on (default 1) the row shows the photo, except under client grouping,
        // where the header carries it and the row image is hidden. With photos off the view keeps
        // its inflated visibility.
        if (AppUtils.prefs.getInt("is_show_client_photo", 1) == 1) {
            clientImg.setVisibility(View.VISIBLE);
            // Client grouping is invoices with groupBy 2 or estimates with groupBy 1; the same
            // test recurs for the name text and the header photo.
            if (!((isInvoice == 1 && groupBy == 2) || (isInvoice == 0 && groupBy == 1))) {
                // A null or empty path skips the load and leaves the image view as inflated.
                if (imgUrl != null && !imgUrl.equals("")) {
                    // Decodes on a background task, so the bitmap arrives later, possibly after a
                    // rebuild has already removed this row.
                    loadThumbnail(imgUrl, clientImg);
                }
            } else
                clientImg.setVisibility(View.GONE);
        }

        TextView nameTxt = (TextView) rowView.findViewById(R.id.productTxt);
        nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameTxt.setTextColor(Color.DKGRAY);
        nameTxt.setTypeface(null, Typeface.BOLD);
        String content = "";

        // Under client grouping the header already names the client, so the row shows a date
        // instead: the due date for invoices, the creation date for estimates. Otherwise it shows
        // the client name.
        if (isInvoice == 1 && groupBy == 2) {
            content = AppUtils.formatDate(getActivity(), invoices.get(row).getDueDate(), dateFormat);
        } else if (isInvoice == 0 && groupBy == 1) {
            content = AppUtils.formatDate(getActivity(), invoices.get(row).getDate(), dateFormat);
        } else
            content = invoices.get(row).getName();

        nameTxt.setText(content);

        // The sent icon marks records that are sent but not fully paid; a paid record shows no
        // icon even if sent.
        if ((invoices.get(row).getIsFullyPaid()) == 0 && (invoices.get(row).getIsSent() == 1)) {
            nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent_icon, 0);
            nameTxt.setCompoundDrawablePadding(10);
        }

        TextView numberTxt = (TextView) rowView.findViewById(R.id.productNoteTxt);
        numberTxt.setVisibility(View.VISIBLE);
        numberTxt.setTypeface(null, Typeface.BOLD);
        numberTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Prefix and number are joined without a space, e.g. prefix INV- and number 12 give
        // INV-12, while dialog titles put a space between them.
        String number = invoices.get(row).getPrefix() + invoices.get(row).getNumber();

        numberTxt.setText(number);

        String description = invoices.get(row).getNote();
        // The note line is shown only for a non-empty note; otherwise it keeps its inflated
        // visibility.
        if (description != null && !description.equals("")) {
            TextView note = (TextView) rowView.findViewById(R.id.noteTxt);
            note.setVisibility(View.VISIBLE);
            note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            note.setText(description);
        }

        TextView costTxt = (TextView) rowView.findViewById(R.id.unitCostTxt);
        costTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Every shown row adds its total, paid or not.
        totalSum += invoices.get(row).getTotal();
        costTxt.setText(AppUtils.formatAmount(invoices.get(row).getTotal()));

        TextView totalTxt = (TextView) rowView.findViewById(R.id.totalCostTxt);
        // isFullyPaid marks whether the invoice is fully paid

        if (isInvoice == 1) { // Invoices related codes
            totalTxt.setVisibility(View.VISIBLE);

            String balanceText = "";
            // Only unpaid invoices add to the balance sum; a paid invoice shows the green paid
            // label instead of an amount.
            if (invoices.get(row).getIsFullyPaid() == 0) {
                balanceTotal += invoices.get(row).getBalance();
            }
            if (invoices.get(row).getIsFullyPaid() == 1) {
                balanceText = getString(R.string.paid);
                totalTxt.setText(balanceText);
                totalTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked, 0, 0, 0);
                totalTxt.setCompoundDrawablePadding(10);
                totalTxt.setTextColor(Color.parseColor("#008000"));
                totalTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                totalTxt.setPadding(10, 0, 10, 0);
            } else {
                balanceText = AppUtils.formatAmount(invoices.get(row).getBalance());
                totalTxt.setText(balanceText);
                totalTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                totalTxt.setTextColor(Color.RED);
            }

        } else { // Estimates related codes
            totalTxt.setVisibility(View.GONE);
        }

        // The key is the raw field matching the grouping, before formatting; dates are compared as
        // stored strings, so two records share a group only when those strings are equal.
        String currentGroupKey;
        if (isInvoice == 1) {
            switch (groupBy) {
                case 0: // Due_Date
                    currentGroupKey = invoices.get(row).getDueDate();
                    break;
                case 1: // Creation date
                    currentGroupKey = invoices.get(row).getDate();
                    break;
                default: // Client
                    currentGroupKey = invoices.get(row).getName();
                    break;
            }
        } else {
            switch (groupBy) {
                case 0: // Creation date
                    currentGroupKey = invoices.get(row).getDate();
                    break;
                default: // Client
                    currentGroupKey = invoices.get(row).getName();
                    break;
            }
        }

        // A null key never equals lastGroupKey, so a row with a null key opens its own header.
        // Grouping relies on same-key records being adjacent: a key seen earlier but not on the
        // previous row gets a second header.
        if (lastGroupKey.equals(currentGroupKey)) {
            // Add divider to groupLayout
            View viewRow = new View(getActivity());
            viewRow.setBackgroundColor(Color.parseColor("#E8E8E8"));
            // viewParams is one object shared by every divider in the build, so these margins
            // apply to all of them; its 2-pixel height comes from rebuildList.
            viewParams.setMargins(15, 0, 15, 0);
            groupLayout.addView(viewRow, viewParams);

            // Process the group headers
            groupTotal += invoices.get(row).getTotal();
            // Balance joins the group sum only for unpaid invoices, the same rule as balanceTotal.
            if (isInvoice == 1 && invoices.get(row).getIsFullyPaid() == 0)
                groupBalance += invoices.get(row).getBalance();
        } else { // We have to create a group header
            // The raw key is stored before currentGroupKey is replaced by display text below, so
            // the next row is compared against raw values.
            lastGroupKey = currentGroupKey;
            // Inflated against rowLayout for its layout params but not attached; it is added after
            // its total views have been captured.
            final View header = inflater.inflate(R.layout.invoice_list_header_row, rowLayout, false);

            ImageView headerClientImg = (ImageView) header.findViewById(R.id.header_clientImg);
            TextView titleTV = (TextView) header.findViewById(R.id.header_title);
            TextView totalTV = (TextView) header.findViewById(R.id.header_total);
            TextView balanceTV = (TextView) header.findViewById(R.id.header_bal);

            // Under client grouping with photos on, the header shows the photo of the row that
            // opened the group, or a person icon when that row has no path.
            if (AppUtils.prefs.getInt("is_show_client_photo", 1) == 1) {
                // Use client photo instead
                if (isInvoice == 1 && groupBy == 2 || isInvoice == 0 && groupBy == 1) { // Client
                    headerClientImg.setVisibility(View.VISIBLE);
                    if (imgUrl != null && !imgUrl.equals("")) {
                        loadThumbnail(imgUrl, headerClientImg);
                    } else
                        headerClientImg.setImageResource(R.drawable.ic_action_person);
                }
            }

            // Date headers show the today string when the raw key equals
            // AppUtils.getCurrentDate(), otherwise the formatted date; client headers show the
            // name. So a due date equal to today reads as the today label.
            if (isInvoice == 1) {
                balanceTV.setVisibility(View.VISIBLE);
                if (groupBy != 2) { // Date
                    if (currentGroupKey != null && currentGroupKey.equals(AppUtils.getCurrentDate())) {
                        currentGroupKey = getString(R.string.today);
                    } else
                        currentGroupKey = AppUtils.formatDate(getActivity(), currentGroupKey, dateFormat);

                } else
                    currentGroupKey = invoices.get(row).getName(); // Client
            } else {
                if (groupBy != 1) { // Creation date
                    if (currentGroupKey != null && currentGroupKey.equals(AppUtils.getCurrentDate())) {
                        currentGroupKey = getString(R.string.today);
                    } else
                        currentGroupKey = AppUtils.formatDate(getActivity(), currentGroupKey, dateFormat);

                } else
                    currentGroupKey = invoices.get(row).getName(); // Client
            }

            titleTV.setText(currentGroupKey);
            // Closes the previous group: its total and balance views get the sums gathered since
            // it opened, then those sums are zeroed. Skipped for the first shown row, when
            // groupHeaders may still point at views from the previous build and the sums are
            // already 0.
            if (shownCount != 0) { // Header processing
                if (groupHeaders[0] != null) {
                    groupHeaders[0].setText(getString(R.string.total) + ": " + AppUtils.formatAmount(groupTotal));
                    groupTotal = 0;
                }
                if (isInvoice == 1 && groupHeaders[1] != null) {
                    groupHeaders[1].setText(getString(R.string.bal_due) + ": " + AppUtils.formatAmount(groupBalance));
                    groupBalance = 0;
                }
            }

            // This header becomes the open one, and its first row starts the fresh sums.
            groupHeaders[0] = totalTV;
            groupTotal += invoices.get(row).getTotal();

            if (isInvoice == 1) {
                groupHeaders[1] = balanceTV;
                if (invoices.get(row).getIsFullyPaid() == 0)
                    groupBalance += invoices.get(row).getBalance();
            }

            // Header first, then the group's own layout below it, so each group appears as a
            // header followed by a block of rows.
            rowLayout.addView(header);
            groupLayout = new LinearLayout(getActivity());
            groupLayout.setOrientation(LinearLayout.VERTICAL);
            groupLayout.setBackgroundResource(R.drawable.button_selector_white);
            rowLayout.addView(groupLayout, rowParams);
        }

        // The record travels on the view's tag so both click handlers act on the record this row
        // shows.
        rowView.setTag(invoices.get(row));
        groupLayout.addView(rowView);

        // The overflow button opens the item menu, while a tap anywhere else on the row opens the
        // editor.
        ImageButton overFlow = (ImageButton) rowView.findViewById(R.id.moreOption);
        overFlow.setBackgroundResource(R.drawable.ic_action_overflow);
        overFlow.setVisibility(View.VISIBLE);
        overFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItemOptions((InvoiceRecord) rowView.getTag());
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceRecord invoiceInfo = (InvoiceRecord) rowView.getTag();
                editInvoice(invoiceInfo);
            }
        });
    }

    /**
     * Opens AddInvoice in update mode with the record's fields as named extras. IS_INVOICE comes
     * from the record, so a just-converted estimate opens as an invoice.
     */
    private void editInvoice(InvoiceRecord invoiceInfo) {
        // Displays the selected invoice to the new activity for update procedures
        Intent i = new Intent();
        i.putExtra("IS_UPDATE", true);
        i.putExtra("INVOICE_ID", invoiceInfo.getId());
        i.putExtra("INVOICE_PREFIX", invoiceInfo.getPrefix());
        i.putExtra("INVOICE_NO", invoiceInfo.getNumber());
        i.putExtra("INVOICE_DATE", invoiceInfo.getDate());
        i.putExtra("INVOICE_TERMS", invoiceInfo.getTerms());
        i.putExtra("INVOICE_NOTES", invoiceInfo.getNote());
        i.putExtra("INVOICE_CLIENT_ID", invoiceInfo.getClientId());
        i.putExtra("INVOICE_CLIENT_NAME", invoiceInfo.getName());
        i.putExtra("INVOICE_CLIENT_IMAGE", invoiceInfo.getClientImage());
        i.putExtra("INVOICE_PO_NUMBER", invoiceInfo.getPoNumber());
        i.putExtra("INVOICE_DISCOUNT_TYPE", invoiceInfo.getDiscountType());
        i.putExtra("INVOICE_DISCOUNT_VAL", invoiceInfo.getDiscountValue());
        i.putExtra("INVOICE_TAX_TYPE", invoiceInfo.getTaxType());
        i.putExtra("INVOICE_TAX_RATE", invoiceInfo.getTaxRate());
        i.putExtra("INVOICE_TAX_IS_INCLUSIVE", invoiceInfo.getTaxInclusive());
        i.putExtra("INVOICE_TOTAL", invoiceInfo.getTotal());
        i.putExtra("INVOICE_BALANCE", invoiceInfo.getBalance());
        i.putExtra("INVOICE_IS_FULLY_PAID", invoiceInfo.getIsFullyPaid());
        i.putExtra("INVOICE_IS_SENT", invoiceInfo.getIsSent());
        i.putExtra("IS_INVOICE", invoiceInfo.getIsInvoice());

        i.setClass(getActivity(), AddInvoice.class);
        startActivity(i);
    }

    /**
     * Inserts a copy of the record under the next number of its kind, then calls the copy
     * methods with the old id and then the new id.
     */
    private void saveInvoice(InvoiceRecord invoiceInfo, boolean makeInvoice) {
        // newNo is replaced by the preference counter below in both branches.
        int newNo = nextNumber;
        String prefix = invoiceInfo.getPrefix();
        int isInvoice = invoiceInfo.getIsInvoice();

        // Conversion uses the invoice prefix preference (falling back to the invoice_no string)
        // and the invoice kind; otherwise the copy keeps the source's prefix and kind.
        if (makeInvoice) {
            prefix = AppUtils.prefs.getString("invoice_prefix", getString(R.string.invoice_no));
            isInvoice = 1;
        }

        // The new number is the target kind's current counter: with inv_auto_inc_no at 7 the copy
        // gets number 7 and the counter becomes 8 below.
        if (isInvoice == 1) {
            newNo = AppUtils.prefs.getInt("inv_auto_inc_no", 1); // Keep the auto increment number
        } else {
            newNo = AppUtils.prefs.getInt("est_auto_inc_no", 1);
        }

        // The copy keeps the source's dates, client, amounts and paid flag; the returned row id is
        // narrowed to int.
        int newInvId = (int) db.insertInvoice(newNo, prefix, invoiceInfo.getDate(), invoiceInfo.getTerms(),
                invoiceInfo.getDueDate(), invoiceInfo.getClientId(), invoiceInfo.getPoNumber(), invoiceInfo.getNote(),
                invoiceInfo.getDiscountType(), invoiceInfo.getDiscountValue(), invoiceInfo.getTaxType(), invoiceInfo.getTaxRate(),
                invoiceInfo.getTaxInclusive(), invoiceInfo.getTotal(), invoiceInfo.getBalance(), isInvoice, invoiceInfo.getIsFullyPaid());

        // Line items, payments and shipping rows are copied from the old id to the new one, which
        // is why the insert has to come first.
        db.copyItems(invoiceInfo.getId(), newInvId);
        db.copyPayments(invoiceInfo.getId(), newInvId);
        db.copyShipping(invoiceInfo.getId(), newInvId);

        // The counter is re-read and raised by 1 only after the copies; commit writes it before
        // returning.
        SharedPreferences.Editor ed = AppUtils.prefs.edit();
        if (isInvoice == 1) {
            int num = AppUtils.prefs.getInt("inv_auto_inc_no", 1);
            ed.putInt("inv_auto_inc_no", num + 1);
        } else {
            int num = AppUtils.prefs.getInt("est_auto_inc_no", 1);
            ed.putInt("est_auto_inc_no", num + 1);
        }
        ed.commit();

        // On conversion the in-memory record is pointed at the new row and opened in the editor; a
        // plain duplicate leaves the record as it was.
        if (makeInvoice) {
            invoiceInfo.setId(newInvId);
            invoiceInfo.setNumber(newNo);
            invoiceInfo.setPrefix(prefix);
            invoiceInfo.setIsInvoice(isInvoice);
            editInvoice(invoiceInfo);
        }
    }

    /**
     * Rebuilds every view from invoices without touching the database. Callers that change the
     * database usually reload first; mark-paid and the sent toggle update the record in memory and
     * call this directly.
     */
    private void rebuildList() {
        // The sums must start at 0 because addRow only ever adds to them.
        groupTotal = 0;
        totalSum = 0;
        groupBalance = 0;
        balanceTotal = 0;

        rowLayout.removeAllViews();
        // Nulled so that no row of this build lands in a layout left over from the previous one.
        groupLayout = null;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Divider params: full width, 2 pixels high.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);
        lastGroupKey = "";

        int rowIndex = 0;
        String[] noRecordMsgs = getActivity().getResources().getStringArray(R.array.no_record_msg);
        // Invoices use messages 0 to 2 by filter and estimates 3 and 4, e.g. the closed estimate
        // filter (1) takes message 4.
        String msg = (isInvoice == 1) ? noRecordMsgs[type] : noRecordMsgs[type + 3];

        if (invoices != null && invoices.size() > 0) {
            for (int i = 0; i < invoices.size(); i++) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                if (isInvoice == 1) {
                    // Invoices are filtered by the paid flag (type 2 shows all), estimates by the
                    // closed flag. rowIndex counts only rows that pass, and addRow gets its value
                    // before the increment, so the first shown row gets 0.
                    if ((type == 0 && (invoices.get(i).getIsFullyPaid() == 0)) ||
                            (type == 1 && (invoices.get(i).getIsFullyPaid() == 1)) ||
                            (type == 2)) {
                        addRow(inflater, params, viewParams, i, rowIndex++);

                    }
                } else {
                    // Display Estimates list
                    if ((type == 0 && (invoices.get(i).getIsClosed() == 0)) ||
                            (type == 1 && (invoices.get(i).getIsClosed() == 1))) {
                        addRow(inflater, params, viewParams, i, rowIndex++);
                    }
                }
            }

            // Closes the last group, whose header was never followed by another header.
            if (groupHeaders[0] != null) {
                groupHeaders[0].setText(getString(R.string.total) + ": " + AppUtils.formatAmount(groupTotal));
                groupTotal = 0;
            }
            if (isInvoice == 1 && groupHeaders[1] != null) {
                groupHeaders[1].setText(getString(R.string.bal_due) + ": " + AppUtils.formatAmount(groupBalance));
                groupBalance = 0;
            }

            // With records loaded and a filter other than 0, monthLabel carries that filter's
            // message.
            if (monthLabel != null && type != 0)
                monthLabel.setText(msg);

        } else {
            // With nothing loaded, the message goes into the list area itself.
            TextView noRecordLbl = new TextView(getActivity());
            noRecordLbl.setText(msg);
            noRecordLbl.setPadding(10, 40, 10, 10);
            noRecordLbl.setGravity(Gravity.CENTER);
            noRecordLbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            rowLayout.addView(noRecordLbl);
        }

        // Reached in both branches, so an empty list shows a count of 0 with zero sums.
        showTotals(rowIndex, totalSum, balanceTotal);
    }

    /**
     * Builds the row menu. Unpaid records get five items (edit, delete, mark paid, mark sent or
     * unsent, duplicate); fully paid ones get three (edit, delete, duplicate), so for them
     * position 2 means duplicate.
     */
    private void showItemOptions(final InvoiceRecord inv) {
        final String prefix = inv.getPrefix();
        String[] options = {getString(R.string.edit), getString(R.string.delete), getString(R.string.mark_paid), getString(R.string.mark_sent), getString(R.string.duplicate)};
        String[] shownOptions = {getString(R.string.edit), getString(R.string.delete), getString(R.string.duplicate)};

        // The sent item reads unsent when the record is already sent, since choosing it flips the
        // flag.
        if (inv.getIsFullyPaid() != 1) {
            if (inv.getIsSent() == 1)
                options[3] = getString(R.string.mark_unsent);
            shownOptions = options;
        }

        // For unpaid records shownOptions is the same array as options, so this relabel appears in
        // the dialog.
        if (isInvoice == 0)
            options[2] = getString(R.string.make_invoice);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(prefix + " " + inv.getNumber());
        alertDialog.setItems(shownOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // which is a position in shownOptions, so case 2 depends on the paid flag and
                // cases 3 and 4 occur only for unpaid records.
                switch (which) {
                    case 0:
                        editInvoice(inv);
                        break;
                    case 1:
                        confirmDelete(inv.getId(), inv.getPrefix(), inv.getNumber());
                        break;
                    case 2:
                        // Paid record: position 2 is the duplicate item.
                        if (inv.getIsFullyPaid() == 1) {
                            saveInvoice(inv, false); // Duplicate paid invoice
                            new LoadInvoicesTask().execute("");
                        } else {
                            // Unpaid estimate: marked closed in the database, copied as a new
                            // invoice that opens in the editor, then reloaded, after which it
                            // lists under the closed filter.
                            if (isInvoice == 0) {
                                db.updateInvoiceClosed(inv.getId(), 1);
                                saveInvoice(inv, true);
                                new LoadInvoicesTask().execute("");
                            } else {
                                // Unpaid invoice: a payment of the whole balance dated today is
                                // recorded, and only if markInvoicePaid returns true is the
                                // in-memory record flagged and the list rebuilt, without a reload.
                                // Its in-memory balance keeps the old value.
                                db.insertPayment(inv.getId(), 1, inv.getBalance(), AppUtils.getCurrentDate(), "");
                                if (db.markInvoicePaid(inv.getId())) {
                                    inv.setIsFullyPaid(1);
                                    rebuildList();
                                }
                            }
                        }
                        break;
                    // Flips the sent flag in memory, stores it and rebuilds, so addRow redraws the
                    // sent icon.
                    case 3:
                        if (inv.getIsSent() == 0)
                            inv.setIsSent(1);
                        else
                            inv.setIsSent(0);
                        db.updateInvoiceSent(inv.getId(), inv.getIsSent());
                        rebuildList();
                        break;
                    // A duplicate keeps the source's kind and prefix and takes the next counter
                    // number; the reload then shows the copy.
                    case 4:
                        saveInvoice(inv, false);
                        new LoadInvoicesTask().execute("");
                        break;
                }
            }
        });

        alertDialog.create().show();
    }

    /**
     * Appends one record per query row to records, the loading task's own list.
     */
    private void loadInvoices(ArrayList<InvoiceRecord> records) {
        // Runs on the loading task's background thread and reads groupBy, isInvoice and db as they
        // are at that moment.
        Cursor mCursor = db.queryInvoices(null, groupBy, isInvoice, false);

        // A null or empty cursor leaves records empty, which rebuildList shows as the no-record
        // message.
        if (mCursor != null && mCursor.getCount() > 0) {

            while (mCursor.moveToNext()) {
                InvoiceRecord invoice = new InvoiceRecord();
                invoice.setId(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_id")));

                int clientId = mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_client_id"));
                String client_name = mCursor.getString(mCursor.getColumnIndexOrThrow("client_name"));

                invoice.setClientId(clientId);
                // A record with client id -1 or a blank name gets the no-client label and no image
                // path, so addRow skips the photo for it.
                if (clientId == -1 || client_name == null || client_name.equals("")) {
                    client_name = getString(R.string.no_client);
                    invoice.setName(client_name);

                } else {
                    invoice.setName(client_name);
                    invoice.setClientImage(mCursor.getString(mCursor.getColumnIndexOrThrow("client_img")));
                }

                invoice.setNote(mCursor.getString(mCursor.getColumnIndexOrThrow("inv_note")));
                invoice.setNumber(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_no")));
                invoice.setPrefix(mCursor.getString(mCursor.getColumnIndexOrThrow("inv_prefix")));
                invoice.setPoNumber(mCursor.getString(mCursor.getColumnIndexOrThrow("inv_po_number")));
                invoice.setTerms(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_terms")));
                invoice.setDate(mCursor.getString(mCursor.getColumnIndexOrThrow("inv_date")));
                invoice.setDueDate(mCursor.getString(mCursor.getColumnIndexOrThrow("inv_due_date")));
                invoice.setDiscountType(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_discount_type")));
                invoice.setDiscountValue(mCursor.getFloat(mCursor.getColumnIndexOrThrow("inv_discount_val")));
                invoice.setTaxType(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_tax_type")));
                invoice.setTaxInclusive(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_tax_is_inclusive")));
                invoice.setTaxRate(mCursor.getFloat(mCursor.getColumnIndexOrThrow("inv_tax_rate")));
                invoice.setTotal(mCursor.getFloat(mCursor.getColumnIndexOrThrow("inv_total")));
                invoice.setBalance(mCursor.getFloat(mCursor.getColumnIndexOrThrow("inv_balance")));
                invoice.setIsFullyPaid(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_is_fully_paid")));
                invoice.setIsSent(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_is_sent")));
                invoice.setIsInvoice(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_is_invoice")));
                invoice.setIsClosed(mCursor.getInt(mCursor.getColumnIndexOrThrow("inv_is_closed")));

                records.add(invoice);
            }
        }

        // Closed whether or not any rows were read.
        if (mCursor != null)
            mCursor.close();
    }

    /**
     * The latest load; the next one cancels it, so only its records reach invoices.
     */
    LoadInvoicesTask loadTask;

    /**
     * Clears the list, loads it off the main thread into the task's own records, then puts those
     * in the list and rebuilds the views.
     */
    class LoadInvoicesTask extends AsyncTask<String, String, String> {

        /**
         * Shown in onPreExecute; dismissed when the task finishes or is cancelled.
         */
        private ProgressDialog progressDialog;
        /**
         * Each task fills its own list, so a cancelled task's partial results never reach
         * invoices.
         */
        ArrayList<InvoiceRecord> records = new ArrayList<InvoiceRecord>();

        /**
         * Any exception while reading is printed and swallowed; rows read before it remain in
         * records and are still shown.
         */
        protected String fetchInvoices(String... params) {
            try {
                loadInvoices(records);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread; invoices was cleared in onPreExecute, so after addAll it holds
         * this load's rows.
         */
        protected void finishLoading(String result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            invoices.addAll(records);
            rebuildList();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets this call instead of onPostExecute, so its dialog is dismissed
            // here.
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        protected void onProgress(String... result) {
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchInvoices(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The previous load is cancelled before this task claims loadTask, so when loads
            // overlap only the newer one's results are shown.
            if (loadTask != null)
                loadTask.cancel(true);
            loadTask = this;
            // Cancelable, so the user can dismiss the dialog; that only hides it and does not stop
            // the task.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading) + "....", true);
            progressDialog.setCancelable(true);
            // Cleared before the background read; the list stays empty until onPostExecute refills
            // it.
            if (invoices != null)
                invoices.clear();
        }

        @Override
        protected void onProgressUpdate(String... result) {
            onProgress(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list, container, false);

        setHasOptionsMenu(true);

        // Opened here; onResume reopens it only after onDestroyView has nulled it.
        db = new InvoiceDatabase(getActivity());
        db.open();

        // getArguments() must be set by whoever creates this fragment; IS_INVOICE picks the kind
        // and every per-kind preference key below.
        isInvoice = getArguments().getInt("IS_INVOICE");
        dateFormat = AppUtils.prefs.getInt("DateFormat", 0);

        // Filter, grouping and counter come from preferences with separate keys for invoices and
        // estimates, defaulting to 0, 0 and 1.
        if (isInvoice == 1) {
            type = AppUtils.prefs.getInt("INV_TYPE_VAL", 0);
            groupBy = AppUtils.prefs.getInt("INV_GROUP_BY_VAL", 0);
            nextNumber = AppUtils.prefs.getInt("inv_auto_inc_no", 1);
        } else {
            type = AppUtils.prefs.getInt("EST_TYPE_VAL", 0);
            groupBy = AppUtils.prefs.getInt("EST_GROUP_BY_VAL", 0);
            nextNumber = AppUtils.prefs.getInt("est_auto_inc_no", 1);
        }

        monthLabel = (TextView) rootView.findViewById(R.id.monthTV);
        if (type != 0)
            monthLabel.setVisibility(View.VISIBLE);

        invoices = new ArrayList<InvoiceRecord>();
        rowLayout = (LinearLayout) rootView.findViewById(R.id.row);
        LinearLayout bottomLay = (LinearLayout) rootView.findViewById(R.id.textLay);
        LinearLayout spinnerLay = (LinearLayout) rootView.findViewById(R.id.spinnerLay);

        spinnerLay.setVisibility(View.VISIBLE);
        bottomLay.setVisibility(View.VISIBLE);

        typeSpinner = (Spinner) rootView.findViewById(R.id.invTypeSpinner);
        groupBySpinner = (Spinner) rootView.findViewById(R.id.groupBySpinner);

        // Invoice lists get three filters and three groupings, estimate lists two of each,
        // matching the positions used in addRow and rebuildList.
        String[] typeItems = {getString(R.string.outstanding), getString(R.string.paid), getString(R.string.all)};
        String[] groupByItems = {getString(R.string.due_date), getString(R.string.created_date), getString(R.string.clients)};

        String[] estimateTypeItems = {getString(R.string.open), getString(R.string.closed)};
        String[] estimateGroupByItems = {getString(R.string.created_date), getString(R.string.clients)};

        // typeLabels starts as the estimate labels and switches to the invoice ones below for
        // invoices.
        typeLabels = estimateTypeItems;

        if (isInvoice == 0) {
            typeItems = estimateTypeItems;
            groupByItems = estimateGroupByItems;
        } else {
            typeLabels = typeItems;
        }

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, typeItems);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Acts only on a real change; a callback reporting the stored position starts no
                // load, leaving the first load to onResume.
                if (type != position) {
                    type = position;
                    // A filter change reloads from the database rather than re-filtering in
                    // memory.
                    new LoadInvoicesTask().execute("");

                    // Save selected item
                    SharedPreferences.Editor ed = AppUtils.prefs.edit();
                    if (isInvoice == 1) ed.putInt("INV_TYPE_VAL", type);
                    else ed.putInt("EST_TYPE_VAL", type);
                    ed.commit();

                    if (monthLabel == null)
                        return;

                    if (type != 0)
                        monthLabel.setVisibility(View.VISIBLE);
                    else
                        monthLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restores the saved filter; the stored value must be within this adapter's item count.
        typeSpinner.setSelection(type);

        // Group By
        ArrayAdapter<String> groupByAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, groupByItems);
        groupByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupBySpinner.setAdapter(groupByAdapter);

        groupBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupBy != position) {
                    groupBy = position;

                    // A grouping change re-sorts in memory and rebuilds with no reload, so
                    // same-key records are adjacent for addRow. The creation-date position differs
                    // by kind: an invoice at 1 or an estimate at 0 sorts byDate, e.g. an estimate
                    // at 1 falls through to byName.
                    if (isInvoice == 1 && groupBy == 0) // Due_date
                        Collections.sort(invoices, InvoiceRecord.byDueDate);
                    else if (isInvoice == 1 ? groupBy == 1 : groupBy == 0)  // Creation date
                        Collections.sort(invoices, InvoiceRecord.byDate);
                    else    // Client
                        Collections.sort(invoices, InvoiceRecord.byName);

                    rebuildList();

                    // Save selected item
                    SharedPreferences.Editor ed = AppUtils.prefs.edit();
                    if (isInvoice == 1) ed.putInt("INV_GROUP_BY_VAL", groupBy);
                    else ed.putInt("EST_GROUP_BY_VAL", groupBy);
                    ed.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        groupBySpinner.setSelection(groupBy);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the save/cancel menu: the save item gets a new-item icon and cancel is hidden.
        inflater.inflate(R.menu.save_cancel_menu, menu);
        menu.findItem(R.id.saveBtn).setIcon(R.drawable.ic_action_new);
        menu.findItem(R.id.cancelBtn).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Starts one decode task per call, holding the view weakly.
     */
    public void loadThumbnail(String path, ImageView mImg) {
        new LoadThumbnailTask(mImg).execute(path);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        // Opens AddInvoice without IS_UPDATE, so it creates a new record of this fragment's kind.
        if (i == R.id.saveBtn) {
            Intent inv;
            inv = new Intent(getActivity(), AddInvoice.class);
            inv.putExtra("IS_INVOICE", isInvoice);
            startActivity(inv);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onDestroyView() closes and nulls db, so it is reopened here before the reload.
        if (db == null) {
            db = new InvoiceDatabase(getActivity());
            db.open();
        }

        // Each resume starts a fresh load, so records changed in AddInvoice show when the user
        // returns.
        new LoadInvoicesTask().execute("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Nulled so that onResume() knows to reopen it.
        if (db != null) {
            db.close();
            db = null;
        }
        super.onDestroyView();
    }

    /**
     * Decodes a client photo off the main thread and sets it on the image view if that view is
     * still reachable.
     */
    class LoadThumbnailTask extends AsyncTask<String, Boolean, Bitmap> {

        /**
         * Weak so a pending decode does not keep a removed row's view alive.
         */
        private final WeakReference<ImageView> imageRef;
        private String lastPath = null;

        public LoadThumbnailTask(ImageView image) {
            imageRef = new WeakReference<>(image);
        }

        protected Bitmap decodeThumbnail(String... paths) {

            // Only the first path is used.
            lastPath = paths[0];
            Uri u = null;

            try {
                u = Uri.fromFile(new File(lastPath));

                // Decoded at the app's thumbnail size; a file that isn't found is printed and
                // yields null.
                return AppUtils.loadBitmap(getActivity(), u, AppUtils.getThumbnailSize(getActivity()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showThumbnail(Bitmap result) {
            // A null bitmap or a collected view leaves the image unchanged.
            if (imageRef != null && result != null) {
                ImageView image = imageRef.get();
                if (image != null) {
                    image.setImageBitmap(result);
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }
    }
}
