/*
 * Builds a printable invoice or estimate from the values passed in the launching Intent, shows it
 * on screen and draws the same views onto US Letter PDF pages. onCreate reads the extras, sets up
 * the PDF document, fills the upper layouts, then calls renderPdf. renderPdf enlarges each
 * section's text to page resolution, draws it through addToPage (which starts a new page when a
 * view would not fit), and then sets the text back to preview sizes. When the screen was opened
 * from an invoice, PdfTask writes the document to storage in the background and then emails,
 * shares or opens the file before finishing.
 */
package invoice.maker.comptech.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import invoice.maker.comptech.AppUtils;
import invoice.maker.comptech.R;
import invoice.maker.comptech.dataholder.BusinessInfo;
import invoice.maker.comptech.dataholder.Client;
import invoice.maker.comptech.dataholder.Totals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PreviewActivityComp extends AppCompatActivity {

    /**
     * Read from IS_EMAIL_SHARE_PREVIEW_OPEN, default 2. Mode 2 keeps the on-screen preview and
     * writes no file; modes 0, 1 and 3 map to PdfTask actions 1, 2 and 3. It also picks the logo
     * and signature bitmap limits.
     */
    int previewMode;
    /**
     * A value of 1 selects the invoice title plus the paid and balance-due lines; 0 selects the
     * estimates output folder and a blank line before the total.
     */
    int isInvoice;
    int pageWidth;
    int pageHeight;
    String prefix, date, dueDate, note, terms;
    /**
     * pageNumber starts at -1 so that the first addToPage call always opens page 0, whose PageInfo
     * number is 1.
     */
    int invoiceNumber, pageNumber = -1;
    ArrayList<Totals> items;
    /**
     * Starts as the base Invoice directory; onCreate appends invoices_pdf or estimates_pdf, and
     * both writePdfFile and onPdfReady build the file path from it.
     */
    String fileName, outputDir = AppUtils.externalPath + File.separator + "Invoice" + File.separator;
    PdfDocument.Page currentPage = null;
    /**
     * Running height of views drawn on currentPage, in page pixels; addToPage resets it to the
     * height of the first view on each new page.
     */
    int usedHeight = 0;
    BusinessInfo clientData;
    Client shipData;
    int taxType;
    float subtotal, discount, shipping, tax, paid, total;
    boolean fromInvoice;
    /**
     * Page dots per inch divided by screen dots per inch, set in onCreate; scaleToPage multiplies
     * preview text sizes by it so text keeps its printed size at 300 dpi.
     */
    float screenRatio;
    /**
     * Filled in order by addBusinessHeader and then addUpperRight, so index 0 is always the
     * business name, which renderPdf draws larger. Views in bottomTextViews come from
     * addBottomLeft and addBottomRight.
     */
    ArrayList<TextView> upperTextViews;
    ArrayList<TextView> bottomTextViews;

    private void emailFile(File f) {
        // The recipient is whatever getClientEmail returns, which is empty when no client value is
        // set. SEND carries the attachment; the mailto selector still offers only email apps.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null)));
        email.setType("application/pdf");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getClientEmail()});
        // CC and BCC lists come from preferences as semicolon-separated text, so splitAddresses
        // turns "a@x;b@y" into two entries.
        email.putExtra(Intent.EXTRA_CC, splitAddresses(AppUtils.prefs.getString("email_cc", "")));
        email.putExtra(Intent.EXTRA_BCC, splitAddresses(AppUtils.prefs.getString("email_bcc", "")));
        email.putExtra(Intent.EXTRA_SUBJECT, fileName);
        email.putExtra(Intent.EXTRA_TEXT, AppUtils.prefs.getString("email_msg", getString(R.string.email_msg_txt)));
        email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        startActivity(Intent.createChooser(email, "Send email..."));
    }

    /**
     * Sends the PDF to any app that accepts ACTION_SEND for application/pdf, with the file name as
     * the subject. No chooser is wrapped around the intent here.
     */
    private void shareFile(Uri fileUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(intent);
    }

    private void setPaddingValues(View v, int left, int top, int right, int bottom) {
        v.setPadding(left, top, right, bottom);
    }

    /**
     * Rebuilds the right-hand header column from scratch: the document title block, then bill-to,
     * then ship-to, with an unregistered blank line between sections.
     */
    private void addUpperRight() {
        LinearLayout upperRightLayout = findViewById(R.id.upperRightLay);
        upperRightLayout.removeAllViews();

        addInvoiceHeader(upperRightLayout);
        addBlankLine(upperRightLayout);

        addBillTo(upperRightLayout);
        addBlankLine(upperRightLayout);

        addShipTo(upperRightLayout);
    }

    /**
     * Adds the ship-to lines from clientData. The ship-to title is written once, just before the
     * first non-empty field, so a client with no ship fields gets no title at all. Each field is
     * skipped when it is null or empty.
     */
    private void addShipTo(LinearLayout upperRightLayout) {
        if (clientData != null) {
            boolean shipToTitleDue = true;
            if (clientData.getShipName() != null && !clientData.getShipName().equals("")) {
                addSectionTitle(upperRightLayout, getString(R.string.ship_to));
                shipToTitleDue = false;

                TextView shipNameTV = new TextView(PreviewActivityComp.this);
                registerTextView(shipNameTV, true);
                alignRight(shipNameTV);
                shipNameTV.setText(clientData.getShipName());
                upperRightLayout.addView(shipNameTV);
            }

            if (clientData.getShipAddress1() != null && !clientData.getShipAddress1().equals("")) {
                if (shipToTitleDue) {
                    shipToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.ship_to));
                }

                TextView shipAddress1TV = new TextView(PreviewActivityComp.this);
                registerTextView(shipAddress1TV, true);
                alignRight(shipAddress1TV);
                shipAddress1TV.setText(clientData.getShipAddress1());
                upperRightLayout.addView(shipAddress1TV);
            }

            if (clientData.getShipAddress2() != null && !clientData.getShipAddress2().equals("")) {
                if (shipToTitleDue) {
                    shipToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.ship_to));
                }

                TextView shipAddress2TV = new TextView(PreviewActivityComp.this);
                registerTextView(shipAddress2TV, true);
                alignRight(shipAddress2TV);
                shipAddress2TV.setText(clientData.getShipAddress2());
                upperRightLayout.addView(shipAddress2TV);
            }

            if (clientData.getShipAddress3() != null && !clientData.getShipAddress3().equals("")) {
                if (shipToTitleDue) {
                    addSectionTitle(upperRightLayout, getString(R.string.ship_to));
                }

                TextView shipAddress3TV = new TextView(PreviewActivityComp.this);
                registerTextView(shipAddress3TV, true);
                alignRight(shipAddress3TV);
                shipAddress3TV.setText(clientData.getShipAddress3());
                upperRightLayout.addView(shipAddress3TV);
            }
        }
    }

    /**
     * Sorts a text view into the list whose members renderPdf resizes for the page and then
     * restores, true for the upper header block and false for the bottom block. A view not
     * registered here keeps its preview size in the PDF.
     */
    private void registerTextView(TextView tv, boolean topTextViews) {
        if (topTextViews) {
            upperTextViews.add(tv);
        } else {
            bottomTextViews.add(tv);
        }
    }

    /**
     * Null or empty input yields a one-element array holding an empty string. Otherwise
     * String.split breaks on ';' and drops trailing empty pieces, so "a;" gives ["a"]. Spaces
     * around addresses are not trimmed, so "a; b" gives " b".
     */
    private String[] splitAddresses(String str) {
        if (str == null || str.equals("")) {
            return new String[]{""};
        } else {
            return str.split(";");
        }
    }

    /**
     * Falls back to an empty string when there is no client or no client email, so EXTRA_EMAIL
     * never holds a null entry.
     */
    private String getClientEmail() {
        if (clientData != null && clientData.getEmail() != null) {
            return clientData.getEmail();
        } else {
            return "";
        }
    }

    /**
     * Draws one view onto the current PDF page below whatever has already been drawn there. The
     * view must already have layout params, because measureView reads them, and its padding and
     * text sizes must be set for the page before the call.
     */
    private void addToPage(View v) {
        measureView(v);

        // Adds the height first, so the test below asks whether this view fits after everything
        // already on the page.
        usedHeight += v.getMeasuredHeight();

        // A new page starts on the first call, while pageNumber is still -1, or when this view
        // would push the running height past pageHeight - marginY, the height left below the
        // top margin where the canvas starts. Views are never split, so a view that does not fit
        // in the space left moves whole to the next page and the running height restarts at its
        // own height.
        if (pageNumber < 0 || usedHeight > pageHeight - marginY) {
            usedHeight = v.getMeasuredHeight();
            pageNumber++;
            if (currentPage != null) {
                pdfDocument.finishPage(currentPage);
            }
            // For example, with a page height of 3300 and marginY of 99 the limit is 3201; at a
            // used height of 3000 a 300-pixel view gives 3300, so it starts page 2 and usedHeight
            // becomes 300.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber + 1).create();
            currentPage = pdfDocument.startPage(pageInfo);
            // The canvas origin moves to the top-left margin, so every later draw is offset by
            // marginX and marginY.
            currentPage.getCanvas().translate(marginX, marginY);
        }

        if (currentPage != null) {
            // Layout at the origin with the measured size makes getHeight equal the measured
            // height, which the translate below uses to move the origin under this view.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(currentPage.getCanvas());
            // Moving the canvas down by the drawn height is what stacks views on the page; the
            // next view is drawn at the new origin.
            currentPage.getCanvas().translate(0, v.getHeight());
        }
    }

    /**
     * Rebuilds the left-hand header from preferences: the business name first (always, even when
     * empty), then an optional logo, then each non-empty detail line. The name must be the first
     * registered upper view, because renderPdf sizes index 0 as the title.
     */
    private void addBusinessHeader() {
        LinearLayout headerLinLay = findViewById(R.id.upperLeftLay);
        headerLinLay.removeAllViews();

        TextView busNameTV = new TextView(this);
        registerTextView(busNameTV, true);
        busNameTV.setText(AppUtils.prefs.getString("BUSINESS_NAME", ""));
        headerLinLay.addView(busNameTV);

        Bitmap logoBitmap;
        // The logo is read from a fixed file in the Invoice folder. A missing file adds no image,
        // and a FileNotFoundException from loading it is logged while the rest of the header still
        // builds.
        File f = new File(AppUtils.externalPath + File.separator + "Invoice" + File.separator + "logo.jpg");
        if (f.exists()) {
            try {
                int maxDimen;

                // Mode 2 is the on-screen preview, so it loads the logo with a maxDimen of 128
                // instead of 256.
                if (previewMode == 2) {
                    maxDimen = 128;
                } else {
                    maxDimen = 256;
                }

                logoBitmap = AppUtils.loadBitmap(this, Uri.fromFile(f), maxDimen);
                ImageView busLogoIV = new ImageView(this);
                busLogoIV.setImageBitmap(logoBitmap);
                busLogoIV.setScaleType(ImageView.ScaleType.FIT_START);
                headerLinLay.addView(busLogoIV);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Each business detail line is added only when its preference is non-empty, so blank
        // fields leave no gap in the column.
        if (!AppUtils.prefs.getString("BUSINESS_REGIS_NO", "").equals("")) {
            TextView busRegisNoTV = new TextView(this);
            registerTextView(busRegisNoTV, true);
            busRegisNoTV.setText(getString(R.string.regis_no) + ": " + AppUtils.prefs.getString("BUSINESS_REGIS_NO", ""));
            headerLinLay.addView(busRegisNoTV);
        }

        if (!AppUtils.prefs.getString("BUSINESS_ADDRESS_1", "").equals("")) {
            TextView billAddrTV = new TextView(this);
            registerTextView(billAddrTV, true);
            billAddrTV.setText(AppUtils.prefs.getString("BUSINESS_ADDRESS_1", ""));
            headerLinLay.addView(billAddrTV);
        }

        if (!AppUtils.prefs.getString("BUSINESS_ADDRESS_2", "").equals("")) {
            TextView billCityTV = new TextView(this);
            registerTextView(billCityTV, true);
            billCityTV.setText(AppUtils.prefs.getString("BUSINESS_ADDRESS_2", ""));
            headerLinLay.addView(billCityTV);
        }

        if (!AppUtils.prefs.getString("BUSINESS_ADDRESS_3", "").equals("")) {
            TextView billStateTV = new TextView(this);
            registerTextView(billStateTV, true);
            billStateTV.setText(AppUtils.prefs.getString("BUSINESS_ADDRESS_3", ""));
            headerLinLay.addView(billStateTV);
        }

        if (!AppUtils.prefs.getString("BUSINESS_PHONE", "").equals("")) {
            TextView billPhoneTV = new TextView(this);
            registerTextView(billPhoneTV, true);
            billPhoneTV.setText("P: " + AppUtils.prefs.getString("BUSINESS_PHONE", ""));
            headerLinLay.addView(billPhoneTV);
        }

        if (!AppUtils.prefs.getString("BUSINESS_MOBILE", "").equals("")) {
            TextView mobileTV = new TextView(this);
            registerTextView(mobileTV, true);
            mobileTV.setText("M: " + AppUtils.prefs.getString("BUSINESS_MOBILE", ""));
            headerLinLay.addView(mobileTV);
        }

        if (!AppUtils.prefs.getString("BUSINESS_FAX", "").equals("")) {
            TextView billFaxTV = new TextView(this);
            registerTextView(billFaxTV, true);
            billFaxTV.setText("F: " + AppUtils.prefs.getString("BUSINESS_FAX", ""));
            headerLinLay.addView(billFaxTV);
        }

        if (!AppUtils.prefs.getString("BUSINESS_EMAIL", "").equals("")) {
            TextView billEmlTV = new TextView(this);
            registerTextView(billEmlTV, true);
            billEmlTV.setText(AppUtils.prefs.getString("BUSINESS_EMAIL", ""));
            headerLinLay.addView(billEmlTV);
        }

        if (!AppUtils.prefs.getString("BUSINESS_WEBSITE", "").equals("")) {
            TextView billWebTV = new TextView(this);
            registerTextView(billWebTV, true);
            billWebTV.setText(AppUtils.prefs.getString("BUSINESS_WEBSITE", ""));
            headerLinLay.addView(billWebTV);
        }
    }

    /**
     * Adds the bold document title and then the number, date and due-date lines. All four are
     * always added, even when their extras are missing.
     */
    private void addInvoiceHeader(LinearLayout upperRightLayout) {
        TextView invoiceTitleTV = new TextView(PreviewActivityComp.this);
        registerTextView(invoiceTitleTV, true);
        alignRight(invoiceTitleTV);
        invoiceTitleTV.setTypeface(null, Typeface.BOLD);
        // Only isInvoice == 1 gives the invoice title; any other value shows the estimate title.
        invoiceTitleTV.setText(isInvoice == 1 ? getString(R.string.invoice) : getString(R.string.estimate));
        upperRightLayout.addView(invoiceTitleTV);

        TextView invoiceNoTV = new TextView(PreviewActivityComp.this);
        registerTextView(invoiceNoTV, true);
        alignRight(invoiceNoTV);
        // The prefix and number are joined with a space here, while the file name joins them
        // without one. A missing INV_PREFIX extra is null, which string concatenation writes as
        // "null".
        invoiceNoTV.setText(prefix + " " + invoiceNumber);
        upperRightLayout.addView(invoiceNoTV);

        TextView dateTV = new TextView(PreviewActivityComp.this);
        registerTextView(dateTV, true);
        alignRight(dateTV);
        dateTV.setText(getString(R.string.date) + ": " + date);
        upperRightLayout.addView(dateTV);

        TextView dueDateTV = new TextView(PreviewActivityComp.this);
        registerTextView(dueDateTV, true);
        alignRight(dueDateTV);
        dueDateTV.setText(getString(R.string.due_date) + ": " + dueDate);
        upperRightLayout.addView(dueDateTV);
    }

    /**
     * Adds the bill-to lines from clientData, writing the bold title once before the first
     * non-empty field. Phone, mobile and fax get "P: ", "M: " and "F: " labels. A null clientData
     * adds nothing.
     */
    private void addBillTo(LinearLayout upperRightLayout) {
        if (clientData != null) {
            // Stays true until some field has printed the title; any later fields then appear
            // under that same title.
            boolean billToTitleDue = true;
            if (clientData.getName() != null && !clientData.getName().equals("")) {
                addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                billToTitleDue = false;

                TextView billNameTV = new TextView(PreviewActivityComp.this);
                registerTextView(billNameTV, true);
                alignRight(billNameTV);
                billNameTV.setText(clientData.getName());
                upperRightLayout.addView(billNameTV);
            }

            if (clientData.getAddress1() != null && !clientData.getAddress1().equals("")) {
                if (billToTitleDue) {
                    billToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                }

                TextView billAddress1TV = new TextView(PreviewActivityComp.this);
                registerTextView(billAddress1TV, true);
                alignRight(billAddress1TV);
                billAddress1TV.setText(clientData.getAddress1());
                upperRightLayout.addView(billAddress1TV);
            }

            if (clientData.getAddress2() != null && !clientData.getAddress2().equals("")) {
                if (billToTitleDue) {
                    billToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                }

                TextView billAddress2TV = new TextView(PreviewActivityComp.this);
                registerTextView(billAddress2TV, true);
                alignRight(billAddress2TV);
                billAddress2TV.setText(clientData.getAddress2());
                upperRightLayout.addView(billAddress2TV);
            }

            if (clientData.getAddress3() != null && !clientData.getAddress3().equals("")) {
                if (billToTitleDue) {
                    billToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                }

                TextView billAddress3TV = new TextView(PreviewActivityComp.this);
                registerTextView(billAddress3TV, true);
                alignRight(billAddress3TV);
                billAddress3TV.setText(clientData.getAddress3());
                upperRightLayout.addView(billAddress3TV);
            }

            if (clientData.getPhone() != null && !clientData.getPhone().equals("")) {
                if (billToTitleDue) {
                    billToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                }

                TextView billPhoneTV = new TextView(PreviewActivityComp.this);
                registerTextView(billPhoneTV, true);
                alignRight(billPhoneTV);
                billPhoneTV.setText("P: " + clientData.getPhone());
                upperRightLayout.addView(billPhoneTV);
            }

            if (clientData.getMobile() != null && !clientData.getMobile().equals("")) {
                if (billToTitleDue) {
                    billToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                }

                TextView billMobileTV = new TextView(PreviewActivityComp.this);
                registerTextView(billMobileTV, true);
                alignRight(billMobileTV);
                billMobileTV.setText("M: " + clientData.getMobile());
                upperRightLayout.addView(billMobileTV);
            }

            if (clientData.getFax() != null && !clientData.getFax().equals("")) {
                if (billToTitleDue) {
                    billToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                }

                TextView billFaxTV = new TextView(PreviewActivityComp.this);
                registerTextView(billFaxTV, true);
                alignRight(billFaxTV);
                billFaxTV.setText("F: " + clientData.getFax());
                upperRightLayout.addView(billFaxTV);
            }

            if (clientData.getEmail() != null && !clientData.getEmail().equals("")) {
                if (billToTitleDue) {
                    billToTitleDue = false;
                    addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                }

                TextView billEmailTV = new TextView(PreviewActivityComp.this);
                registerTextView(billEmailTV, true);
                alignRight(billEmailTV);
                billEmailTV.setText(clientData.getEmail());
                upperRightLayout.addView(billEmailTV);
            }

            if (clientData.getWebsite() != null && !clientData.getWebsite().equals("")) {
                if (billToTitleDue) {
                    addSectionTitle(upperRightLayout, getString(R.string.bill_to));
                }

                TextView billWebTV = new TextView(PreviewActivityComp.this);
                registerTextView(billWebTV, true);
                alignRight(billWebTV);
                billWebTV.setText(clientData.getWebsite());
                upperRightLayout.addView(billWebTV);
            }
        }
    }

    /**
     * Bold, right-aligned heading, registered with the upper views so it is resized with them for
     * the page.
     */
    private void addSectionTitle(LinearLayout upperRightLayout, String title) {
        TextView sectionTitleTV = new TextView(PreviewActivityComp.this);
        registerTextView(sectionTitleTV, true);
        alignRight(sectionTitleTV);
        sectionTitleTV.setText(title);
        sectionTitleTV.setTypeface(null, Typeface.BOLD);
        upperRightLayout.addView(sectionTitleTV);
    }

    /**
     * Rebuilds the bottom-left column: the italic note (added even when the note is null or
     * empty), a blank line, then the payment options. Its views register as bottom views.
     */
    private void addBottomLeft() {
        LinearLayout bottomLeftLayout = findViewById(R.id.bottomLeftLay);
        bottomLeftLayout.removeAllViews();

        TextView notesTV = new TextView(PreviewActivityComp.this);
        registerTextView(notesTV, false);
        notesTV.setTypeface(null, Typeface.ITALIC);
        notesTV.setText(note);
        bottomLeftLayout.addView(notesTV);

        addBlankLine(bottomLeftLayout);
        addPaymentOptions(bottomLeftLayout);
    }

    /**
     * Lists each payment method whose preference is non-empty as a label line plus an italic value
     * line. The "payment options" header appears once, before the first method listed, and is left
     * out when no method is set.
     */
    private void addPaymentOptions(LinearLayout bottomLeftLayout) {
        boolean paymentHeaderDue = true;
        if (!AppUtils.prefs.getString("BUSINESS_PAYPAL", "").equals("")) {
            paymentHeaderDue = false;
            addPaymentHeader(bottomLeftLayout);

            TextView paypalTV = new TextView(PreviewActivityComp.this);
            registerTextView(paypalTV, false);
            paypalTV.setText(getString(R.string.paypal_address));
            bottomLeftLayout.addView(paypalTV);

            TextView pemailTV = new TextView(PreviewActivityComp.this);
            registerTextView(pemailTV, false);
            pemailTV.setTypeface(null, Typeface.ITALIC);
            pemailTV.setText(AppUtils.prefs.getString("BUSINESS_PAYPAL", ""));
            bottomLeftLayout.addView(pemailTV);

        }

        if (!AppUtils.prefs.getString("BUSINESS_CHECK", "").equals("")) {
            if (paymentHeaderDue) {
                addPaymentHeader(bottomLeftLayout);
                paymentHeaderDue = false;
            }

            TextView checkTV = new TextView(PreviewActivityComp.this);
            registerTextView(checkTV, false);
            checkTV.setText(getString(R.string.check_payable));
            bottomLeftLayout.addView(checkTV);

            TextView cchkTV = new TextView(PreviewActivityComp.this);
            registerTextView(cchkTV, false);
            cchkTV.setTypeface(null, Typeface.ITALIC);
            cchkTV.setText(AppUtils.prefs.getString("BUSINESS_CHECK", ""));
            bottomLeftLayout.addView(cchkTV);

        }

        if (!AppUtils.prefs.getString("BUSINESS_BANK_TRANSFER", "").equals("")) {
            if (paymentHeaderDue) {
                addPaymentHeader(bottomLeftLayout);
                paymentHeaderDue = false;
            }

            TextView btransferTV = new TextView(PreviewActivityComp.this);
            registerTextView(btransferTV, false);
            btransferTV.setText(getString(R.string.bank_transfer));
            bottomLeftLayout.addView(btransferTV);

            TextView ctransferTV = new TextView(PreviewActivityComp.this);
            registerTextView(ctransferTV, false);
            ctransferTV.setTypeface(null, Typeface.ITALIC);
            ctransferTV.setText(AppUtils.prefs.getString("BUSINESS_BANK_TRANSFER", ""));
            bottomLeftLayout.addView(ctransferTV);

        }

        if (!AppUtils.prefs.getString("BUSINESS_OTHER", "").equals("")) {
            if (paymentHeaderDue) {
                addPaymentHeader(bottomLeftLayout);
            }

            TextView otherTV = new TextView(PreviewActivityComp.this);
            registerTextView(otherTV, false);
            otherTV.setText(getString(R.string.other));
            bottomLeftLayout.addView(otherTV);

            TextView cotherTV = new TextView(PreviewActivityComp.this);
            registerTextView(cotherTV, false);
            cotherTV.setTypeface(null, Typeface.ITALIC);
            cotherTV.setText(AppUtils.prefs.getString("BUSINESS_OTHER", ""));
            bottomLeftLayout.addView(cotherTV);
        }
    }

    /**
     * An empty, unregistered TextView used as vertical space. It takes a View but casts it to
     * ViewGroup, so callers must pass a layout.
     */
    private void addBlankLine(View v) {
        TextView bblTV = new TextView(PreviewActivityComp.this);
        bblTV.setText("");
        ((ViewGroup) v).addView(bblTV);
    }

    private void addPaymentHeader(LinearLayout bottomLeftLayout) {
        TextView paymentOptionsTV = new TextView(PreviewActivityComp.this);
        registerTextView(paymentOptionsTV, false);
        paymentOptionsTV.setText(getString(R.string.payment_options));
        paymentOptionsTV.setTypeface(null, Typeface.BOLD);
        bottomLeftLayout.addView(paymentOptionsTV);
    }

    /**
     * Rebuilds the bottom-right column with the totals and then the signature image beneath them.
     */
    private void addBottomRight() {
        LinearLayout bottomRightLayout = findViewById(R.id.bottomRightLay);
        bottomRightLayout.removeAllViews();

        addTotals(bottomRightLayout);
        addSignature(bottomRightLayout);
    }

    /**
     * Loads the signature from a fixed file in the Invoice folder with a maxDimen of 72 for the
     * on-screen preview (mode 2) or 128 otherwise. FIT_END places the image at the end of its box.
     * A missing file adds nothing.
     */
    private void addSignature(LinearLayout bottomRightLayout) {
        Bitmap busSignBitmap;
        File f = new File(AppUtils.externalPath + File.separator + "Invoice" + File.separator + "signature.jpg");
        if (f.exists()) {
            try {
                int maxDimen;

                if (previewMode == 2) {
                    maxDimen = 72;
                } else {
                    maxDimen = 128;
                }

                busSignBitmap = AppUtils.loadBitmap(this, Uri.fromFile(f), maxDimen);
                ImageView busSignIV = new ImageView(this);
                busSignIV.setImageBitmap(busSignBitmap);
                busSignIV.setScaleType(ImageView.ScaleType.FIT_END);
                bottomRightLayout.addView(busSignIV);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the bold, right-aligned money lines in order: subtotal, then the optional discount,
     * shipping and tax, then the total, and for invoices the paid amount and balance due. All
     * values are the float extras read in onCreate and formatted by AppUtils.formatAmount.
     */
    private void addTotals(LinearLayout bottomRightLayout) {
        TextView subTV = new TextView(PreviewActivityComp.this);
        registerTextView(subTV, false);
        subTV.setTypeface(null, Typeface.BOLD);
        subTV.setText(getString(R.string.subtotal) + ": " + AppUtils.formatAmount(subtotal));
        alignRight(subTV);
        bottomRightLayout.addView(subTV);

        addBlankLine(bottomRightLayout);

        // Discount, shipping and tax lines appear only for values above zero, so a zero or
        // negative value hides the line.
        if (discount > 0) {
            TextView discTV = new TextView(PreviewActivityComp.this);
            registerTextView(discTV, false);
            discTV.setTypeface(null, Typeface.BOLD);
            alignRight(discTV);
            discTV.setText(getString(R.string.discount) + ": " + AppUtils.formatAmount(discount));
            bottomRightLayout.addView(discTV);
        }

        if (shipping > 0) {
            TextView shipTV = new TextView(PreviewActivityComp.this);
            registerTextView(shipTV, false);
            shipTV.setTypeface(null, Typeface.BOLD);
            alignRight(shipTV);
            shipTV.setText(getString(R.string.shipping) + ": " + AppUtils.formatAmount(shipping));
            bottomRightLayout.addView(shipTV);
        }

        if (tax > 0) {
            TextView taxTV = new TextView(PreviewActivityComp.this);
            registerTextView(taxTV, false);
            taxTV.setTypeface(null, Typeface.BOLD);
            alignRight(taxTV);
            taxTV.setText(getString(R.string.tax) + ": " + AppUtils.formatAmount(tax));
            bottomRightLayout.addView(taxTV);
        }

        // Estimates get a blank line before the total, while invoices get theirs between the paid
        // and balance lines.
        if (isInvoice == 0) {
            addBlankLine(bottomRightLayout);
        }

        TextView totalTV = new TextView(PreviewActivityComp.this);
        registerTextView(totalTV, false);
        totalTV.setTypeface(null, Typeface.BOLD);
        alignRight(totalTV);
        totalTV.setText(getString(R.string.total) + ": " + AppUtils.formatAmount(total));
        bottomRightLayout.addView(totalTV);

        if (isInvoice == 1) {
            TextView payTV = new TextView(PreviewActivityComp.this);
            registerTextView(payTV, false);
            payTV.setTypeface(null, Typeface.BOLD);
            alignRight(payTV);
            payTV.setText(getString(R.string.paid) + ": " + AppUtils.formatAmount(paid));
            bottomRightLayout.addView(payTV);

            addBlankLine(bottomRightLayout);

            TextView balDueTV = new TextView(PreviewActivityComp.this);
            registerTextView(balDueTV, false);
            balDueTV.setTypeface(null, Typeface.BOLD);
            alignRight(balDueTV);
            // The balance is computed here rather than passed in: for example, a total of 150 with
            // 50 paid shows 100. When paid exceeds the total, the value passed to formatAmount is
            // negative.
            balDueTV.setText(getString(R.string.bal_due) + ": " + AppUtils.formatAmount(total - paid));
            bottomRightLayout.addView(balDueTV);
        }
    }

    private void alignRight(TextView tv) {
        tv.setGravity(Gravity.RIGHT);
    }

    /**
     * Draws the whole document onto PDF pages in three parts: the upper header block, then one row
     * per item plus a grey column header, then the bottom block. Each part gets its text enlarged
     * with scaleToPage and its padding set, is drawn by addToPage, and then has its padding
     * cleared and its text sizes restored to preview values. It needs setupPdfDocument, the
     * screenRatio value and the upper layouts to be ready first.
     */
    private void renderPdf() {
        RelativeLayout upperLayout = findViewById(R.id.upperLayout);
        // This blank line is unregistered, so it keeps its preview size and adds a little space
        // under the header on both screen and page.
        addBlankLine(upperLayout);

        scaleToPage(24);
        // Text is enlarged to page resolution while drawing, then set back to preview sizes
        for (int i = 0; i < upperTextViews.size(); i++) {
            if (upperTextViews.get(i) != null) {
                int fontSize;
                // Index 0 is the business name from addBusinessHeader, so it gets a 42-unit title
                // size; for example, on a 480 dpi screen the ratio is 0.625 and the size becomes
                // ceil(26.25) = 27.
                if (i == 0) {
                    fontSize = scaleToPage(42);
                } else {
                    fontSize = scaleToPage(24);
                }

                upperTextViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }
        }

        // The measured width is the full page width but the canvas is shifted right by marginX, so
        // a right padding of twice marginX leaves a matching right margin. For example, on Letter
        // at 300 dpi the content spans 132 to 2418 of 2550 pixels. The bottom padding adds marginY
        // of space under the header.
        setPaddingValues(upperLayout, 0, 0, marginX * 2, marginY);
        addToPage(upperLayout);
        clearPadding(upperLayout);

        // These are the preview sizes, 16 for the title and 10 for the rest, so the on-screen
        // layout goes back to normal after drawing.
        for (int i = 0; i < upperTextViews.size(); i++) {
            if (upperTextViews.get(i) != null) {
                int fontSize;
                if (i == 0) {
                    fontSize = 16;
                } else {
                    fontSize = 10;
                }

                upperTextViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }
        }

        // The item layout is cleared and refilled so the on-screen list matches the rows drawn to
        // the PDF.
        LinearLayout itemLayout = findViewById(R.id.itemRowLay);
        itemLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        // The column header reuses the item row layout with bold labels and the note line hidden.
        // The tax column becomes visible only when taxType is 1.
        View headerView = inflater.inflate(R.layout.preview_item_row, null);
        TextView numTV = headerView.findViewById(R.id.counterTV);
        numTV.setTypeface(null, Typeface.BOLD);
        TextView itemTV = headerView.findViewById(R.id.itemTV);
        TextView itemNoteTV = headerView.findViewById(R.id.itemNoteTV);
        itemNoteTV.setVisibility(View.GONE);
        itemTV.setTypeface(null, Typeface.BOLD);
        TextView qtyTV = headerView.findViewById(R.id.qtyTV);
        qtyTV.setTypeface(null, Typeface.BOLD);
        TextView rateTV = headerView.findViewById(R.id.rateTV);
        rateTV.setTypeface(null, Typeface.BOLD);
        TextView totalTV = headerView.findViewById(R.id.totalTV);
        totalTV.setTypeface(null, Typeface.BOLD);
        TextView taxTV = headerView.findViewById(R.id.taxTV);

        numTV.setText("#");
        itemTV.setText(getString(R.string.items));
        qtyTV.setText(getString(R.string.qty));
        rateTV.setText(getString(R.string.unit_cost));
        totalTV.setText(getString(R.string.total));

        if (taxType == 1) {
            taxTV.setVisibility(View.VISIBLE);
            taxTV.setText(getString(R.string.tax));
            taxTV.setTypeface(null, Typeface.BOLD);
        }
        headerView.setBackgroundColor(Color.LTGRAY);

        // Adding the row to itemLayout gives it layout params, which measureView reads in
        // addToPage; the same order is kept for each item row.
        itemLayout.addView(headerView);
        // Grid text is sized from 18 units and item notes from 15 units. Both are converted once
        // here and reused for every row.
        final int gridFont = scaleToPage(18);
        final int noteTextSize = scaleToPage(15);

        float grid = (float) gridFont;
        numTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
        itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
        qtyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
        rateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
        totalTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
        taxTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);

        // Five pixels of top and bottom padding give each row a little height beyond its text, and
        // the right padding keeps it inside the right margin.
        setPaddingValues(headerView, 0, 5, marginX * 2, 5);
        addToPage(headerView);
        clearPadding(headerView);

        numTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        qtyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        rateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        totalTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        taxTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        // A null item list draws only the column header, with no rows and no trailing blank line.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                View itemView = inflater.inflate(R.layout.preview_item_row, null);
                TextView counterTV = itemView.findViewById(R.id.counterTV);
                itemTV = itemView.findViewById(R.id.itemTV);
                itemNoteTV = itemView.findViewById(R.id.itemNoteTV);
                qtyTV = itemView.findViewById(R.id.qtyTV);
                rateTV = itemView.findViewById(R.id.rateTV);
                totalTV = itemView.findViewById(R.id.totalTV);
                taxTV = itemView.findViewById(R.id.taxTV);

                // Quantity is read from getQuantity and unit price from getUnitCost. The row total is
                // quantity × price before tax, e.g. 3 × 12.5 = 37.5.
                final float qty = items.get(i).getQuantity();
                final float price = items.get(i).getUnitCost();
                final float amount = qty * price;

                // Per-row tax is shown only when taxType is 1: the rate is a percentage of the
                // pre-tax amount, e.g. 8 on 37.5 gives 3.0. The text has "(8.0%)" appended only
                // when the tax amount is above zero, and the row total does not include it.
                if (taxType == 1) {
                    taxTV.setVisibility(View.VISIBLE);
                    final float taxRate = items.get(i).getTaxRate();
                    final float taxAmt = (taxRate * amount) / 100;
                    String taxText = AppUtils.formatAmount(taxAmt);
                    if (taxAmt > 0) {
                        taxText += "(" + taxRate + "%)";
                    }
                    taxTV.setText(taxText);
                }

                counterTV.setText(String.valueOf(i + 1));
                itemTV.setText(items.get(i).getDescription());
                final String note = items.get(i).getNotes();
                // Rows with a note show it in a smaller line under the description. The branch
                // repeats the sizing and drawing steps, then continues to the next item, so the
                // note-free path below is skipped.
                if (note != null && !note.equals("")) {
                    itemNoteTV.setVisibility(View.VISIBLE);
                    itemNoteTV.setText(note);

                    qtyTV.setText(AppUtils.formatQuantity(qty));
                    rateTV.setText(AppUtils.formatAmount(price));
                    totalTV.setText(AppUtils.formatAmount(amount));

                    // The note row is added to the layout before addToPage for the same reason as
                    // the header: measureView needs its layout params.
                    itemLayout.addView(itemView);
                    counterTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                    itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                    itemNoteTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize);
                    qtyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                    rateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                    totalTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                    taxTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);

                    setPaddingValues(itemView, 0, 5, marginX * 2, 5);
                    addToPage(itemView);
                    clearPadding(itemView);

                    counterTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    itemNoteTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    qtyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    rateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    totalTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    taxTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                    // Skips the note-free code below, which would otherwise hide the note that was
                    // just drawn.
                    continue;
                }
                // Without a note, the note line is GONE so it adds no height to the row or to
                // usedHeight.
                itemNoteTV.setVisibility(View.GONE);
                qtyTV.setText(AppUtils.formatQuantity(qty));
                rateTV.setText(AppUtils.formatAmount(price));
                totalTV.setText(AppUtils.formatAmount(amount));

                itemLayout.addView(itemView);
                counterTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                itemNoteTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize);
                qtyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                rateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                totalTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);
                taxTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid);

                setPaddingValues(itemView, 0, 5, marginX * 2, 5);
                addToPage(itemView);
                clearPadding(itemView);

                counterTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                itemNoteTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                qtyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                rateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                totalTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                taxTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
            // This blank line is never passed to addToPage, so it spaces the on-screen list only.
            addBlankLine(itemLayout);
        }

        // The bottom columns are built here, not in onCreate, so bottomTextViews is filled just
        // before it is resized below.
        addBottomLeft();
        addBottomRight();

        RelativeLayout bottomLayout = findViewById(R.id.bottomLayout);
        // All bottom text uses the same page size, from 24 units, with no larger title.
        for (int i = 0; i < bottomTextViews.size(); i++) {
            if (bottomTextViews.get(i) != null) {
                bottomTextViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, scaleToPage(24));
            }
        }

        // The top padding of marginY separates the totals block from the item rows. The block is
        // drawn as one view, so if it does not fit in the space left it moves whole to a new page.
        setPaddingValues(bottomLayout, 0, marginY, marginX * 2, 0);
        addToPage(bottomLayout);
        clearPadding(bottomLayout);

        for (int i = 0; i < bottomTextViews.size(); i++) {
            if (bottomTextViews.get(i) != null) {
                bottomTextViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
        }

        // The last page is finished here because addToPage only finishes a page when it opens the
        // next one, and writeTo in writePdfFile needs no page left open.
        if (currentPage != null) {
            pdfDocument.finishPage(currentPage);
        }
    }

    /**
     * Rounds up so sizes are never truncated: at a ratio of 1.875 (a 160 dpi screen), 24 becomes
     * 45.
     */
    private int scaleToPage(int size) {
        return (int) Math.ceil((double) size * screenRatio);
    }

    private void clearPadding(View v) {
        setPaddingValues(v, 0, 0, 0, 0);
    }

    /**
     * Measures a view as if it were the child of a page-sized parent with EXACTLY specs. A
     * MATCH_PARENT width becomes the full page width, and a WRAP_CONTENT height becomes at most
     * pageHeight, so no single view is taller than a page. The view must have layout params, or
     * getLayoutParams() returns null.
     */
    private void measureView(View v) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
        // Zero padding is passed, so the parent spec is the whole page width; margins come from
        // the view's own padding and the canvas translation.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, v.getLayoutParams().width);
        int heightSpec;

        heightSpec = View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, v.getLayoutParams().height);
        v.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Page margins in pixels at 300 dpi. Both are fractions of pageHeight: 4% horizontally and 3%
     * vertically, i.e. 132 and 99 on Letter. renderPdf turns them into view padding, and addToPage
     * uses them for the canvas offset and the page-break limit.
     */
    int marginX, marginY;
    PrintedPdfDocument pdfDocument;

    /**
     * Configures a colour US Letter document at 300 by 300 dpi with no minimum margins, and
     * derives the page size in pixels and the margins from it. Must run before renderPdf, since
     * addToPage and measureView use these values.
     */
    private void setupPdfDocument() {
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                setResolution(new PrintAttributes.Resolution("zooey", "PRINT_SERVICE", 300, 300)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();

        // Media sizes are in thousandths of an inch, so Letter's 8.5 by 11 inches at 300 dpi gives
        // 2550 by 3300 pixels.
        pageWidth = (int) (printAttrs.getMediaSize().getWidthMils() * 300f / 1000f);
        pageHeight = (int) (printAttrs.getMediaSize().getHeightMils() * 300f / 1000f);

        // Integer arithmetic truncates: 3300 * 4 / 100 = 132 and 3300 * 3 / 100 = 99.
        marginX = pageHeight * 4 / 100;
        marginY = pageHeight * 3 / 100;

        pdfDocument = new PrintedPdfDocument(this, printAttrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_layout);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Read before the header is built, because addBusinessHeader uses it to size the logo.
        previewMode = getIntent().getIntExtra("IS_EMAIL_SHARE_PREVIEW_OPEN", 2);
        fromInvoice = getIntent().getBooleanExtra("FROM_INVOICE", false);

        upperTextViews = new ArrayList<>();
        bottomTextViews = new ArrayList<>();

        // densityDpi is the screen's dots per inch, so 300 divided by it converts preview text
        // sizes to page sizes; for example, 300 / 480 gives 0.625.
        double densityDpi = getResources().getDisplayMetrics().densityDpi;
        screenRatio = (float) (300.0 / densityDpi);

        // The PDF document and page size must exist before renderPdf runs at the end of onCreate.
        setupPdfDocument();
        isInvoice = getIntent().getIntExtra("IS_INV", 0);
        note = getIntent().getStringExtra("INV_NOTE");
        invoiceNumber = getIntent().getIntExtra("INV_NO", 1);
        prefix = getIntent().getStringExtra("INV_PREFIX");
        date = getIntent().getStringExtra("INV_DATE");
        terms = getIntent().getStringExtra("INV_TERMS");
        dueDate = getIntent().getStringExtra("INV_DUE_DATE");
        clientData = (BusinessInfo) getIntent().getSerializableExtra("ClientData");
        shipData = (Client) getIntent().getSerializableExtra("ShipData");
        items = (ArrayList<Totals>) getIntent().getSerializableExtra("ItemsArrayList");
        subtotal = getIntent().getFloatExtra("INV_SUBTOTAL", 0f);
        discount = getIntent().getFloatExtra("INV_DISCOUNT", 0f);
        shipping = getIntent().getFloatExtra("INV_SHIPPING", 0f);
        taxType = getIntent().getIntExtra("INV_TAX_TYPE", 0);
        tax = getIntent().getFloatExtra("INV_TAX", 0f);
        paid = getIntent().getFloatExtra("INV_PAID", 0f);
        total = getIntent().getFloatExtra("INV_TOTAL", 0f);

        // The folder is chosen from isInvoice: 0 gives estimates_pdf and any other value gives
        // invoices_pdf.
        final String invPdfDir = outputDir + "invoices_pdf";
        final String estPdfDir = outputDir + "estimates_pdf";
        outputDir = invPdfDir;
        if (isInvoice == 0) {
            outputDir = estPdfDir;
        }

        // For example, a prefix of "INV" with number 7 gives "INV7.pdf". The same name is used as
        // the email and share subject.
        fileName = prefix + invoiceNumber + ".pdf";

        // These two calls must come before renderPdf, which reads the upper views they register.
        // Their order puts the business name at index 0.
        addBusinessHeader();
        addUpperRight();

        // The whole PDF is drawn during onCreate, so by the time PdfTask runs, the document only
        // needs writing.
        renderPdf();

        // Without FROM_INVOICE the screen is a plain preview and no file is written. In modes
        // other than 2, the action bar and the preview are hidden while the file is written and
        // handed off.
        if (fromInvoice) {
            if (previewMode != 2) {
                getSupportActionBar().hide();

                ScrollView previewSV = findViewById(R.id.previewLay);
                previewSV.setVisibility(View.GONE);
            }

            // Maps the preview mode to a PdfTask action: 0 emails, 1 shares, 3 opens the file, and
            // 2 stays on the preview. Other values do nothing.
            switch (previewMode) {
                case 0:
                    new PdfTask().execute(1);
                    break;
                case 1:
                    new PdfTask().execute(2);
                    break;
                case 2:
                    break;
                case 3:
                    new PdfTask().execute(3);
                    break;
            }
        }
    }

    /**
     * Writes the rendered PDF off the main thread with a progress dialog shown, then performs the
     * chosen action on the main thread. The single Integer argument selects the action: 1 email, 2
     * share, 3 open.
     */
    class PdfTask extends AsyncTask<Integer, String, Void> {
        private ProgressDialog progressDialog;

        /**
         * Stays 0 unless writePdfFile succeeds, so onPdfReady can tell a failed write from a
         * chosen action.
         */
        int action = 0;

        @Override
        protected Void doInBackground(Integer... integers) {
            // action is set on the background thread and read in onPostExecute, which AsyncTask
            // runs on the main thread after doInBackground returns. It stays 0 when the file
            // could not be written.
            if (writePdfFile())
                action = integers[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPdfReady(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // An indeterminate dialog that the user can cancel. Cancelling only closes the dialog;
            // the write continues and onPdfReady still runs.
            progressDialog = ProgressDialog.show(PreviewActivityComp.this, "", getString(R.string.gen_pdf) + "...", true);
            progressDialog.setCancelable(true);
        }

        /**
         * Dismisses the dialog if it is still showing, then acts on the result using the same
         * outputDir and fileName that writePdfFile used.
         */
        protected void onPdfReady(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Action 0 means the write failed. Case 3 also checks that the file exists.
            switch (action) {
                case 0:
                    Toast.makeText(PreviewActivityComp.this, "Error in writing file", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    emailFile(new File(outputDir + File.separator + fileName));
                    break;
                case 2:
                    shareFile(Uri.fromFile(new File(outputDir + File.separator + fileName)));
                    break;
                case 3:
                    File pdfFile = new File(outputDir + File.separator + fileName);
                    if (!pdfFile.exists()) {
                        Toast.makeText(PreviewActivityComp.this, "Error in open file", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(viewIntent);
                    }
                    break;
            }

            // In this class PdfTask is only started when fromInvoice is true, so the activity
            // always closes after the action or the error toast.
            if (fromInvoice) {
                finish();
            }
        }
    }

    /**
     * createNewFile throws IOException if the directory does not exist. Any failure here is
     * logged and returns false.
     */
    private boolean writePdfFile() {
        // The path is built from outputDir and fileName as set in onCreate, and matches the path
        // onPdfReady later reads.
        File pdfFile = new File(outputDir, fileName);
        try {
            // createNewFile returns false when the file already exists; the stream below then
            // overwrites it, so writing the same number again replaces the old PDF.
            pdfFile.createNewFile();
            OutputStream out = new FileOutputStream(pdfFile);
            this.pdfDocument.writeTo(out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the PrintedPdfDocument to release the pages and buffers held since setupPdfDocument.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pdfDocument != null) {
            pdfDocument.close();
        }
    }
}
