/*
 * Renders a list of Summary rows as a striped HTML report table inside a minimal page. The caller
 * supplies the heading labels and an int type; buildTable writes one header cell per label, then
 * for each row picks the cells to emit from the type. The number of cells per row therefore
 * depends on type alone and is not checked against the number of column labels.
 */
package invoice.maker.comptech.activities;

import android.content.Context;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.dataholder.Summary;

import java.util.ArrayList;

public class TableHtml {
    Context context;
    ArrayList<Summary> rows;
    String[] columns;
    int type;

    TableHtml(Context context, ArrayList<Summary> rows, String[] columns, int type) {
        this.context = context;
        this.rows = rows;
        this.columns = columns;
        this.type = type;
    }

    String buildHtml() {
        String html = "";
        html += "<html>";
        html += "<head></head>";
        html += "<body>";
        html += "<div>";
        html += buildTable();
        html += "</div>";
        html += "</body>";
        html += "</html>";
        return html;
    }

    /**
     * Uses integer division for the width, so 3 columns get 33% each; with no columns the default
     * of 20 avoids dividing by zero.
     */
    String buildTable() {
        //-- column width
        int columnWidth = 20;
        if (columns.length != 0) {
            columnWidth = 100 / columns.length;
        }

        // column headings
        String table = "";
        table += "<table cellpadding='16' style='width:100%'>";
        table += "<tr bgcolor='#E0EAF1'>";
        for (String column : columns) {
            table += "<th align='right' style='width:" + columnWidth + "%'><font color='#0077DB'>" + column + "</font></th>";
        }

        // the report type decides which columns each row gets
        for (int i = 0; i < rows.size(); i++) {
            Summary row = rows.get(i);
            // The last row is always shaded and bold, and the rows before it alternate between
            // plain at even indexes and light grey at odd ones; a single-row list gets only the
            // bold style.
            table += (i == rows.size() - 1 ? "<tr bgcolor='#CCCCCC' style='font-weight:bold'>" : (i % 2 == 0 ? "<tr>" : "<tr bgcolor='#F2F2F2'>"));

            if (type == 8) {
                table += "<td align='right'>" + row.getPaidDate() + "</td>";
            }

            if (type == 2 || type == 1 ||
                    type == 6 || type == 5 ||
                    type == 8) {
                table += "<td align='right'>" + row.getHeading() + "</td>";
            }

            // For type 0 this overwrites the sort key on the Summary object itself, so the blank
            // value stays in the caller's list after rendering.
            if (type == 0 && row.getSortKey().equals(AppUtils.getNoneLabel())) {
                row.setSortKey("");
            }

            if (type == 5 || type == 8) {
                // A row count of -1 is shown as an empty cell for these types, while the row-count
                // cell written for other types prints -1 as is.
                table += "<td align='right'>" + (row.getRowCount() == -1 ? "" : row.getRowCount()) + "</td>";
            }

            table += "<td align='right'>" + row.getSortKey() + "</td>";
            table += "<td align='right'>" + AppUtils.formatAmount(row.getTotal()) + "</td>";
            if (type != 6 &&
                    type != 8 &&
                    type != 7) {
                // Paid and due cells are written for every type except 6, 7 and 8.
                if (type == 9) {
                    // Type 9 is the only type that formats the paid amount as a quantity instead
                    // of an amount.
                    table += "<td align='right'>" + AppUtils.formatQuantity(row.getAmountPaid()) + "</td>";
                } else {
                    table += "<td align='right'>" + AppUtils.formatAmount(row.getAmountPaid()) + "</td>";
                }
                table += "<td align='right'>" + AppUtils.formatAmount(row.getAmountDue()) + "</td>";
            }
            if (type != 5 &&
                    type != 8 &&
                    type != 4) {
                table += "<td align='right'>" + row.getRowCount() + "</td>";
            }
            if (type == 8) {
                table += "<td align='right'>" + row.getNotes() + "</td>";
            }
            // Type 4 replaces the row-count cell with three aging amounts: 60 days, 90 days and
            // over 90.
            if (type == 4) {
                table += "<td align='right'>" + AppUtils.formatAmount(row.getDays60()) + "</td>";
                table += "<td align='right'>" + AppUtils.formatAmount(row.getDays90()) + "</td>";
                table += "<td align='right'>" + AppUtils.formatAmount(row.getOver90()) + "</td>";
            }
            table += "</tr>";
        }
        table += "</table>";
        return table;
    }
}
