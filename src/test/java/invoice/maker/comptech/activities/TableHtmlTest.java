/*
 * Builds report tables directly with TableHtml.buildHtml from hand-made Summary rows, one report
 * type at a time, with no activity involved. Each type takes its header names from COLUMNS, and
 * the checks count th and td cells per row, look for the grey bold styling on the last row, and
 * match specific cell sequences. A second test covers how total rows blank their key, invoice
 * number and count, how the items report shows quantity, and the extra aging cells.
 */
package invoice.maker.comptech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.dataholder.Summary;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TableHtmlTest {
    // each report's COLUMN_STRING, as ReportListFragment builds it
    static final String[] COLUMNS = {
            "Year,Sales,Paid,Owed,#",
            "Quarter,Year,Sales,Paid,Owed,#",
            "Month,Year,Sales,Paid,Owed,#",
            "Customer,Sales,Paid,Owed,#",
            "Customer,Total,Current,1-30 Past due,31-60 Past due,61-90 Past due,91+ Past due",
            "Date,Invoice No,Customer,Sales,Paid,Owed",
            "Month,Year,Payments received,#",
            "Customer,Payments received,#",
            "Date,Invoice Date,Invoice No,Customer,Payments received,Notes",
            "Item,Sales,Qty,Avg Unit cost,#" };

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Points the shared static prefs at the application's store before any formatting is done.
        AppUtils.prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    /**
     * Every field is filled so that any report type finds a value for each column. The amount paid
     * is fixed at 4 and the amount due is amount - 4, so an amount of 30 gives 26. days60 and
     * days90 are 1 and 2, and over90 repeats the amount.
     */
    static Summary row(String key, int count, float amount) {
        Summary row = new Summary();
        row.setSortKey(key);
        row.setHeading("Q1");
        row.setPaidDate("Mar 1, 2024");
        row.setNotes("cash");
        row.setRowCount(count);
        row.setTotal(amount);
        row.setAmountPaid(4);
        row.setAmountDue(amount - 4);
        row.setDays60(1);
        row.setDays90(2);
        row.setOver90(amount);
        return row;
    }

    String build(int type, Summary... rows) {
        ArrayList<Summary> list = new ArrayList<Summary>();
        for (Summary r : rows) {
            list.add(r);
        }
        // The same column string supplies both the header names and their count for the
        // one-cell-per-column check.
        return new TableHtml(context, list, COLUMNS[type].split(","), type).buildHtml();
    }

    @Test
    public void everyReportTypeFillsOneCellPerColumnAndEndsWithItsTotalRow() {
        for (int type = 0; type < COLUMNS.length; type++) {
            // With two rows, the split gives the preamble, the header and two data rows (4 parts),
            // and the second row, with its blank key, is the one styled as the total.
            String html = build(type, row("Ann", 2, 10), row("", 2, 10));
            int columns = COLUMNS[type].split(",").length;
            String[] rows = html.split("<tr");
            assertEquals("type " + type, columns, rows[1].split("<th").length - 1);
            assertEquals("type " + type, 4, rows.length);
            for (int r = 2; r < rows.length; r++) {
                assertEquals("type " + type, columns, rows[r].split("<td").length - 1);
            }
            assertTrue(rows[3].startsWith(" bgcolor='#CCCCCC' style='font-weight:bold'>"));
            assertTrue(rows[3].contains("<td align='right'>$10.00</td>"));
        }
    }

    @Test
    public void totalRowsShowBlankKeysCountsAndQuantities() {
        // the yearly report stamps its total row with the none label, shown blank
        String yearly = build(0, row("2024", 3, 30), row(AppUtils.getNoneLabel(), 3, 30));
        assertTrue(yearly.contains("<tr bgcolor='#CCCCCC' style='font-weight:bold'><td align='right'></td><td align='right'>$30.00</td>"));

        // invoice details carry -1 as the total row's invoice number
        String details = build(5, row("Ann", 7, 30), row("", -1, 30));
        assertTrue(details.contains("<td align='right'>Q1</td><td align='right'>7</td><td align='right'>Ann</td>"));
        assertTrue(details.contains("<td align='right'>Q1</td><td align='right'></td><td align='right'></td>"));

        // the items report shows the quantity without a currency
        assertTrue(build(9, row("Bolt", 1, 30)).contains("<td align='right'>$30.00</td><td align='right'>4</td><td align='right'>$26.00</td>"));

        // aging adds tax, shipping and grand total cells
        assertTrue(build(4, row("Ann", 1, 30)).contains("<td align='right'>$1.00</td><td align='right'>$2.00</td><td align='right'>$30.00</td></tr>"));
    }
}
