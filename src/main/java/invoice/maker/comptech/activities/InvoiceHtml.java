/*
 * Builds a complete invoice as one HTML string for display or printing. buildHtml assembles the
 * page in a fixed order: business block, invoice header, bill-to and ship-to blocks, an optional
 * shipping table, the item table with totals and payment options, and an optional signature image.
 * Invoice data arrives through the constructor, while business details, payment options and the
 * date format come from AppUtils.prefs, and logo and signature images come from fixed files under
 * AppUtils.externalPath. Each helper returns an HTML fragment, empty when it has nothing to show,
 * and buildHtml concatenates the fragments.
 */
package invoice.maker.comptech.activities;

import android.content.Context;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.dataholder.BusinessInfo;
import invoice.maker.comptech.dataholder.Client;
import invoice.maker.comptech.dataholder.Totals;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class InvoiceHtml {
    /**
     * Used for every localized label, so it must be set before any builder that calls getString
     * runs; the no-argument constructor leaves it null.
     */
    Context context;
    ArrayList<Totals> items;
    BusinessInfo party;
    Client shipping;
    String prefix, date, dueDate, reference, notes;
    /**
     * dateFormat is not set by either constructor; buildHtml loads it from preferences before
     * shippingHtml reads it.
     */
    int number, paid, taxColumnMode, dateFormat;
    /**
     * These totals are printed as given and are never recomputed from the item rows.
     */
    float subtotal, discount, tax, total, paidAmount;
    float shippingCost;

    /**
     * Leaves every field at its default (null references, zero numbers), so callers must fill
     * context, items and the other fields before building.
     */
    InvoiceHtml() {
        //default constructor
    }

    InvoiceHtml(Context context, ArrayList<Totals> items, BusinessInfo party, Client shipping, String prefix, int number,
                String date, String reference, String dueDate, float subtotal, float discount, float shippingCost,
                int taxColumnMode, float tax, float total, float paidAmount, String notes, int paid) {
        this.context = context;
        this.items = items;
        this.party = party;
        this.shipping = shipping;
        this.prefix = prefix;
        this.number = number;
        this.date = date;
        this.reference = reference;
        this.dueDate = dueDate;
        this.subtotal = subtotal;
        this.discount = discount;
        this.shippingCost = shippingCost;
        this.taxColumnMode = taxColumnMode;
        this.tax = tax;
        this.total = total;
        this.paidAmount = paidAmount;
        this.notes = notes;
        this.paid = paid;
    }

    /**
     * Reading the date format first is required, because shippingHtml, reached later in this
     * method, passes dateFormat to AppUtils.formatDate; calling shippingHtml on its own before
     * this would use the default 0.
     */
    String buildHtml() throws MalformedURLException {
        dateFormat = AppUtils.prefs.getInt("DateFormat", 0);
        String html = "";
        html += "<html>";
        html += "<head>";
        html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />";
        html += "</head>";
        html += "<body>";
        html += "<div>";
        // The business block floats left at 60% width, while the header, bill-to and ship-to
        // blocks stack in the right-aligned div beside it.
        html += "<div style='float:left;width:60%;'>";
        html += businessHtml();
        html += "<br><br>";
        html += "</div>";
        html += "<div align='right'>";
        html += "<div>";
        html += headerHtml();
        html += "<br><br>";
        html += "</div>";
        html += "<div>";
        html += billToHtml();
        html += "<br><br>";
        html += "</div>";
        html += "<div>";
        html += shipToHtml();
        html += "<br><br>";
        html += "</div>";
        html += "</div>";
        html += "</div>";
        html += shippingHtml();
        html += itemsHtml();
        html += "<br><br>";
        html += "<div align='right'>";
        html += signatureHtml();
        html += "</div>";
        html += "</body>";
        html += "</html>";
        return html;
    }

    /**
     * Adds the image only when signature.jpg exists under the Invoice folder of
     * AppUtils.externalPath; otherwise it returns an empty string and buildHtml emits just the
     * empty right-aligned div.
     */
    String signatureHtml() throws MalformedURLException {
        String html = "";
        File outputFile = new File(AppUtils.externalPath + File.separator + "Invoice" + File.separator + "signature.jpg");
        if (outputFile.exists()) {
            // toURI().toURL() turns the path into a file: URL; a MalformedURLException propagates
            // up through buildHtml.
            html += "<img src='" + outputFile.toURI().toURL() + "' style='width:auto; height:auto; max-width:128px; max-height:128px;'>";
        }
        return html;
    }

    /**
     * The business name is always written, even when the preference is empty; each other detail
     * line is added only when its preference value is non-empty.
     */
    String businessHtml() throws MalformedURLException {
        String html = "";
        html += "<font size='6'>" + AppUtils.prefs.getString("BUSINESS_NAME", "") + "</font>";

        // logo
        File outputFile = new File(AppUtils.externalPath + File.separator + "Invoice" + File.separator + "logo.jpg");
        // The logo appears under the name only if logo.jpg is present in the same Invoice folder
        // used for the signature.
        if (outputFile.exists()) {
            html += "<br><br>";
            html += "<img src='" + outputFile.toURI().toURL() + "' style='width:auto; height:auto; max-width:128px; max-height:128px;'>";
        }

        // The empty-string default means an unset key is treated the same as a blank value and
        // skipped.
        if (!AppUtils.prefs.getString("BUSINESS_REGIS_NO", "").equals("")) {
            html += "<br><br>" + context.getString(R.string.regis_no) + ": " + AppUtils.prefs.getString("BUSINESS_REGIS_NO", "");
        }

        if (!AppUtils.prefs.getString("BUSINESS_ADDRESS_1", "").equals("")) {
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_ADDRESS_1", "");
        }
        if (!AppUtils.prefs.getString("BUSINESS_ADDRESS_2", "").equals("")) {
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_ADDRESS_2", "");
        }
        if (!AppUtils.prefs.getString("BUSINESS_ADDRESS_3", "").equals("")) {
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_ADDRESS_3", "");
        }
        if (!AppUtils.prefs.getString("BUSINESS_PHONE", "").equals("")) {
            html += "<br>P: " + AppUtils.prefs.getString("BUSINESS_PHONE", "");
        }
        if (!AppUtils.prefs.getString("BUSINESS_MOBILE", "").equals("")) {
            html += "<br>M: " + AppUtils.prefs.getString("BUSINESS_MOBILE", "");
        }
        if (!AppUtils.prefs.getString("BUSINESS_FAX", "").equals("")) {
            html += "<br>F: " + AppUtils.prefs.getString("BUSINESS_FAX", "");
        }
        if (!AppUtils.prefs.getString("BUSINESS_EMAIL", "").equals("")) {
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_EMAIL", "");
        }
        if (!AppUtils.prefs.getString("BUSINESS_WEBSITE", "").equals("")) {
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_WEBSITE", "");
        }
        return html;
    }

    /**
     * Each non-empty field of party adds one line, and the heading is prepended only afterwards,
     * so it appears at the top and only when at least one field was printed; a null party or
     * all-blank fields give an empty string.
     */
    String billToHtml() {
        String html = "";
        if (party == null) {
            return html;
        }

        boolean hasData = false;
        if (party.getName() != null && !party.getName().equals("")) {
            html += "<br>" + party.getName();
            hasData = true;
        }
        if (party.getAddress1() != null && !party.getAddress1().equals("")) {
            html += "<br>" + party.getAddress1();
            hasData = true;
        }
        if (party.getAddress2() != null && !party.getAddress2().equals("")) {
            html += "<br>" + party.getAddress2();
            hasData = true;
        }
        if (party.getAddress3() != null && !party.getAddress3().equals("")) {
            html += "<br>" + party.getAddress3();
            hasData = true;
        }
        if (party.getPhone() != null && !party.getPhone().equals("")) {
            html += "<br>P: " + party.getPhone();
            hasData = true;
        }
        if (party.getMobile() != null && !party.getMobile().equals("")) {
            html += "<br>M: " + party.getMobile();
            hasData = true;
        }
        if (party.getFax() != null && !party.getFax().equals("")) {
            html += "<br>F: " + party.getFax();
            hasData = true;
        }
        if (party.getEmail() != null && !party.getEmail().equals("")) {
            html += "<br>" + party.getEmail();
            hasData = true;
        }
        if (party.getWebsite() != null && !party.getWebsite().equals("")) {
            html += "<br>" + party.getWebsite();
            hasData = true;
        }
        if (hasData) {
            html = "<font size='4'>" + context.getString(R.string.bill_to) + "</font>" + html;
        }
        return html;
    }

    /**
     * Reads the shipping address from the ship fields of party rather than from the shipping
     * Client, using the same rule: the heading is prepended only when at least one field was
     * printed.
     */
    String shipToHtml() {
        String html = "";
        if (party == null) {
            return html;
        }

        boolean hasData = false;
        if (party.getShipName() != null && !party.getShipName().equals("")) {
            html += "<br>" + party.getShipName();
            hasData = true;
        }
        if (party.getShipAddress1() != null && !party.getShipAddress1().equals("")) {
            html += "<br>" + party.getShipAddress1();
            hasData = true;
        }
        if (party.getShipAddress2() != null && !party.getShipAddress2().equals("")) {
            html += "<br>" + party.getShipAddress2();
            hasData = true;
        }
        if (party.getShipAddress3() != null && !party.getShipAddress3().equals("")) {
            html += "<br>" + party.getShipAddress3();
            hasData = true;
        }
        if (hasData) {
            html = "<font size='4'>" + context.getString(R.string.ship_to) + "</font>" + html;
        }
        return html;
    }

    String headerHtml() {
        String html = "";
        html += "<font size='4'>" + context.getString(R.string.invoice) + "</font>";
        // Prefix and number are joined with a space, so prefix "INV" and number 7 print as "INV
        // 7"; date and dueDate below are printed exactly as stored, not passed through formatDate.
        html += "<br>" + prefix + " " + number;
        html += "<br>" + context.getString(R.string.date) + ": " + date;
        html += "<br>" + context.getString(R.string.due_date) + ": " + dueDate;
        return html;
    }

    String shippingHtml() {
        String html = "";
        if (shipping == null) {
            return html;
        }

        // the shipping table is only shown when at least one shipping field is filled in
        if (shipping.getDate() != null && !shipping.getDate().equals("") ||
                shipping.getVia() != null && !shipping.getVia().equals("") ||
                shipping.getTracking() != null && !shipping.getTracking().equals("") ||
                shipping.getFob() != null && !shipping.getFob().equals("")) {
            // Five columns at 20% each fill the full width.
            html += "<table style='width:100%'>";
            html += "<tr bgcolor='#D3D3D3'>";
            html += "<th align='left' style='width:20%'>" + context.getString(R.string.ship_date) + "</th>";
            html += "<th align='left' style='width:20%'>" + context.getString(R.string.shipping_cost) + "</th>";
            html += "<th align='left' style='width:20%'>" + context.getString(R.string.shipping_via) + "</th>";
            html += "<th align='left' style='width:20%'>" + context.getString(R.string.tracking) + "</th>";
            html += "<th align='left' style='width:20%'>" + context.getString(R.string.fob) + "</th>";
            html += "</tr>";
            html += "<tr>";
            html += "<td>";
            // Only the date is reformatted and guarded against blank values.
            if (shipping.getDate() != null && !shipping.getDate().equals("")) {
                html += AppUtils.formatDate(context, shipping.getDate(), dateFormat);
            }
            html += "</td>";
            // shippingCost is concatenated as a raw float, so 5 prints as "5.0" here, unlike the
            // formatted shipping line in the totals block.
            html += "<td>" + shippingCost + "</td>";
            // Via, tracking and FOB are inserted as returned; Java string concatenation writes a
            // null value as the text null.
            html += "<td>" + shipping.getVia() + "</td>";
            html += "<td>" + shipping.getTracking() + "</td>";
            html += "<td>" + shipping.getFob() + "</td>";
            html += "</tr>";
            html += "</table>";
            html += "<br><br>";
        }

        return html;
    }

    /**
     * The header columns depend on taxColumnMode: mode 1 adds a tax column and narrows the item
     * and quantity columns (5+25+10+20+20+20), and any other value uses five columns
     * (5+35+20+20+20); both sum to 100%.
     */
    String itemsHtml() {
        String html = "";
        html += "<table style='width:100%'>";
        html += "<tr bgcolor='#D3D3D3'>";

        //-- show tax column
        if (taxColumnMode == 1) {
            html += "<th align='left' style='width:5%'>#</th>";
            html += "<th align='left' style='width:25%'>" + context.getString(R.string.item) + "</th>";
            html += "<th align='right' style='width:10%'>" + context.getString(R.string.qty) + "</th>";
            html += "<th align='right' style='width:20%'>" + context.getString(R.string.unit_cost) + "</th>";
            html += "<th align='right' style='width:20%'>" + context.getString(R.string.amount) + "</th>";
            html += "<th align='right' style='width:20%'>" + context.getString(R.string.tax) + "</th>";
        } else {
            html += "<th align='left' style='width:5%'>#</th>";
            html += "<th align='left' style='width:35%'>" + context.getString(R.string.item) + "</th>";
            html += "<th align='right' style='width:20%'>" + context.getString(R.string.qty) + "</th>";
            html += "<th align='right' style='width:20%'>" + context.getString(R.string.unit_cost) + "</th>";
            html += "<th align='right' style='width:20%'>" + context.getString(R.string.amount) + "</th>";
        }
        //-- items
        for (int i = 0; i < items.size(); i++) {
            // For example, 12.5 × 3 gives an amount of 37.5.
            float qty = items.get(i).getQuantity();
            float unitCost = items.get(i).getUnitCost();
            float amount = unitCost * qty;
            html += "<tr>";
            // Row numbers are 1-based, so the first item shows 1.
            html += "<td>" + (i + 1) + "</td>";
            html += "<td>" + items.get(i).getDescription();
            // The notes line is always written, even when the item has no notes.
            html += "<br><small>" + items.get(i).getNotes() + "</small>";
            html += "</td>";
            html += "<td align='right'>" + AppUtils.formatQuantity(qty) + "</td>";
            html += "<td align='right'>" + AppUtils.formatAmount(unitCost) + "</td>";
            html += "<td align='right'>" + AppUtils.formatAmount(amount) + "</td>";
            // The tax cell is added under the same condition as the tax header, so every row has
            // as many cells as there are headers.
            if (taxColumnMode == 1) {
                float taxPercent = items.get(i).getTaxRate();
                // getTaxRate() is read as a percentage. For example, 37.5 × 10 / 100 gives 3.75.
                float itemTax = (amount * taxPercent) / 100;
                String taxDisplay = AppUtils.formatAmount(itemTax);
                if (itemTax > 0) {
                    // The rate is appended as a raw float only when the tax is positive, so a 10
                    // rate shows the formatted amount followed by "(10.0%)", and a zero rate shows
                    // the amount alone.
                    taxDisplay = taxDisplay + "(" + taxPercent + "%)";
                }
                html += "<td align='right'>" + taxDisplay + "</td>";
            }
            html += "</tr>";
        }
        html += "</table>";

        //-- subtotal, tax, total, paid amount, balance due
        html += "<hr>";
        html += "<div>";
        html += "<div style='float:left;width:60%'>";
        // The left 60% column holds the notes and payment options; the right-aligned div that
        // follows holds the totals.
        html += "" + context.getString(R.string.notes) + ": " + "<font color='#515151'>" + notes + "</font>";
        html += "<br><br>";
        html += paymentHtml();
        html += "</div>";
        html += "<div align='right'>";
        html += context.getString(R.string.subtotal) + ": " + AppUtils.formatAmount(subtotal);
        html += "<br><br>";  //- extra line for spacing
        // Discount, shipping and tax lines appear only when the value is above zero, so a zero or
        // negative value is left out.
        if (discount > 0) {
            html += "<br>" + context.getString(R.string.discount) + ": " + AppUtils.formatAmount(discount);
        }
        if (shippingCost > 0) {
            html += "<br>" + context.getString(R.string.shipping) + ": " + AppUtils.formatAmount(shippingCost);
        }
        if (tax > 0) {
            html += "<br>" + context.getString(R.string.tax) + ": " + AppUtils.formatAmount(tax);
        }
        html += "<br>";  //- extra line for spacing
        // When paid is 0 the paid and balance lines are left out, and this extra break adds
        // spacing above the total instead.
        if (paid == 0) {
            html += "<br>";
        }
        html += "" + context.getString(R.string.total) + ": " + AppUtils.formatAmount(total);
        html += "<br>";
        if (paid != 0) {
            html += context.getString(R.string.paid) + ": " + AppUtils.formatAmount(paidAmount);
            html += "<br><br>";
            // The balance is computed here as total minus paidAmount, so a total of 100 with 40
            // paid shows 60.
            html += context.getString(R.string.bal_due) + ": " + AppUtils.formatAmount(total - paidAmount);
            html += "<br>";
        }
        html += "</div>";
        html += "</div>";
        return html;
    }

    /**
     * Checks four payment preferences in a fixed order, PayPal, check, bank transfer and other,
     * writing a grey label and the stored value for each non-empty one; the heading is prepended
     * only when at least one was written.
     */
    String paymentHtml() {
        String html = "";

        boolean hasData = false;
        if (!AppUtils.prefs.getString("BUSINESS_PAYPAL", "").equals("")) {
            html += "<br>" + "<font color='#515151'>" + context.getString(R.string.paypal_address) + "</font>";
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_PAYPAL", "");
            hasData = true;
        }
        if (!AppUtils.prefs.getString("BUSINESS_CHECK", "").equals("")) {
            html += "<br>" + "<font color='#515151'>" + context.getString(R.string.check_payable) + "</font>";
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_CHECK", "");
            hasData = true;
        }
        if (!AppUtils.prefs.getString("BUSINESS_BANK_TRANSFER", "").equals("")) {
            html += "<br>" + "<font color='#515151'>" + context.getString(R.string.bank_transfer) + "</font>";
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_BANK_TRANSFER", "");
            hasData = true;
        }
        if (!AppUtils.prefs.getString("BUSINESS_OTHER", "").equals("")) {
            html += "<br>" + "<font color='#515151'>" + context.getString(R.string.other) + "</font>";
            html += "<br>" + AppUtils.prefs.getString("BUSINESS_OTHER", "");
            hasData = true;
        }
        if (hasData) {
            html = "<font size='3'>" + context.getString(R.string.payment_options) + "</font>" + html;
        }
        return html;
    }
}
