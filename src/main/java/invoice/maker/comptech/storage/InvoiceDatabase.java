/*
 * Keeps an invoicing app's clients, products, invoices, line items, payments, shipping rows and
 * its one preferences row in a single local SQLite database, and answers the list, lookup and
 * report queries over them. InvoiceDatabase wraps a private SQLiteOpenHelper subclass, which
 * builds all seven tables at schema version 2 and adds tbl_pref when an older file is upgraded.
 * open() must run before any data method, because each one uses the db handle that open() sets.
 * Items, payments and shipping rows point at their invoice through a reference column. Rows stored
 * with -1 in that column wait until an attach method gives them a saved invoice's id, and
 * deleteInvoice removes all three kinds of child row after it removes the invoice row.
 */
package invoice.maker.comptech.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InvoiceDatabase {
    /**
     * Held only so open() can build the helper; the constructor itself touches no database.
     */
    private final Context context;
    /**
     * helper and db stay null until open() runs, so calling close() or any query or write method
     * first throws a NullPointerException.
     */
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public InvoiceDatabase(Context context) {
        this.context = context;
    }

    /**
     * The file name and version given to the superclass decide which callback runs: a device with
     * no database file gets onCreate, and an existing file below version 2 gets onUpgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Raising this version number is what sends existing files through onUpgrade, so any
            // table or column added to onCreate also needs a matching step there.
            super(context, "invoicemaker.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Runs only for a new file and builds the complete version-2 schema at once, so a
            // fresh install never passes through onUpgrade.
            db.execSQL(
                    "create table tbl_client(" +
                            "client_id integer primary key autoincrement," +
                            "client_name text," +
                            "client_img text," +
                            "client_address_1 text," +
                            "client_address_2 text," +
                            "client_address_3 text," +
                            "client_ship_name text," +
                            "client_ship_address_1 text," +
                            "client_ship_address_2 text," +
                            "client_ship_address_3 text," +
                            "client_email text," +
                            "client_mob text," +
                            "client_phone text," +
                            "client_fax text," +
                            "client_web text" +
                            ")"
            );
            // pro_is_tax is stored as an integer flag with a default of 0, since SQLite has no
            // boolean type; the other is_ columns follow the same pattern.
            db.execSQL(
                    "create table tbl_product(" +
                            "pro_id integer primary key autoincrement," +
                            "pro_desc text," +
                            "pro_unit_cost float," +
                            "pro_is_tax integer default 0," +
                            "pro_notes text" +
                            ")"
            );
            // inv_client_id defaults to -1, which no autoincrement client_id can equal because
            // those start at 1. An invoice with no client therefore still appears in the LEFT JOIN
            // queries, with null client columns.
            db.execSQL(
                    "create table tbl_invoice(inv_id integer primary key autoincrement," +
                            "inv_prefix text," +
                            "inv_no integer," +
                            "inv_date text," +
                            "inv_due_date text," +
                            "inv_terms integer," +
                            "inv_client_id integer default -1," +
                            "inv_po_number text," +
                            "inv_note text," +
                            "inv_discount_type integer default 0," +
                            "inv_discount_val float," +
                            "inv_tax_type integer default 0," +
                            "inv_tax_rate float," +
                            "inv_tax_is_inclusive integer default 1," +
                            "inv_total float," +
                            "inv_balance float," +
                            "inv_is_fully_paid integer default 0," +
                            "inv_is_sent integer default 0," +
                            "inv_is_invoice integer default 0," +
                            "inv_is_closed integer default 0" + ")"
            );
            // item_inv_ref_id, like paid_inv_ref_id and ship_inv_ref_id below, defaults to -1. The
            // attachWaiting methods treat rows holding -1 as waiting for an invoice.
            db.execSQL(
                    "create table tbl_invoice_items(item_id integer primary key autoincrement," +
                            "item_inv_ref_id integer default -1," +
                            "item_desc text," +
                            "item_unit_cost float," +
                            "item_is_tax integer default 0," +
                            "item_notes text," +
                            "item_quan float default 1," +
                            "item_discount float default 0," +
                            "item_tax float default 0" + ")"
            );
            db.execSQL(
                    "create table tbl_invoice_paid(paid_id integer primary key autoincrement," +
                            "paid_inv_ref_id integer default -1," +
                            "paid_is_fully integer default 0," +
                            "paid_partial_amt float," +
                            "paid_date text," +
                            "paid_notes text" + ")"
            );
            db.execSQL(
                    "create table tbl_invoice_shipping(ship_id integer primary key autoincrement," +
                            "ship_inv_ref_id integer default -1," +
                            "ship_amount float," +
                            "ship_date text," +
                            "ship_via text," +
                            "ship_tracking text," +
                            "ship_fob text" + ")"
            );
            // The columns here must stay identical to the copy in onUpgrade, so that fresh and
            // upgraded databases end up with the same tbl_pref layout.
            db.execSQL(
                    "create table tbl_pref(pref_id integer primary key autoincrement," +
                            "IS_FIRST_TIME integer," +
                            "IS_PASSWORD_SETUP integer," +
                            "PASSCODE text," +
                            "NumberOfBackupToKeep integer," +
                            "SEC_Q text," +
                            "SEC_A text," +
                            "INV_TYPE_VAL integer," +
                            "INV_GROUP_BY_VAL integer," +
                            "EST_TYPE_VAL integer," +
                            "EST_GROUP_BY_VAL integer," +
                            "inv_auto_inc_no integer," +
                            "est_auto_inc_no integer," +
                            "invoice_prefix text," +
                            "estimate_prefix text," +
                            "tax_type integer," +
                            "tax_rate float," +
                            "tax_is_inclusive integer," +
                            "terms integer," +
                            "is_show_client_photo integer," +
                            "is_fully_paid integer," +
                            "email_msg text," +
                            "email_cc text," +
                            "email_bcc text," +
                            "invoice_note text," +
                            "estimate_note text," +
                            "DateFormat integer," +
                            "CurrencyIndex integer," +
                            "CustomCurrencySymbol text," +
                            "firstDayOfWeek integer," +
                            "FiscalMonth integer," +
                            "BUSINESS_NAME text," +
                            "BUSINESS_REGIS_NO text," +
                            "BUSINESS_ADDRESS_1 text," +
                            "BUSINESS_ADDRESS_2 text," +
                            "BUSINESS_ADDRESS_3 text," +
                            "BUSINESS_PHONE text," +
                            "BUSINESS_MOBILE text," +
                            "BUSINESS_FAX text," +
                            "BUSINESS_EMAIL text," +
                            "BUSINESS_WEBSITE text," +
                            "BUSINESS_PAYPAL text," +
                            "BUSINESS_CHECK text," +
                            "BUSINESS_BANK_TRANSFER text," +
                            "BUSINESS_OTHER text" + ")"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version-1 file gets only tbl_pref added; its other six tables and their data are
            // left untouched. Each future version would need its own oldVersion check here.
            if (oldVersion < 2) {
                db.execSQL(
                        "create table tbl_pref(pref_id integer primary key autoincrement," +
                                "IS_FIRST_TIME integer," +
                                "IS_PASSWORD_SETUP integer," +
                                "PASSCODE text," +
                                "NumberOfBackupToKeep integer," +
                                "SEC_Q text," +
                                "SEC_A text," +
                                "INV_TYPE_VAL integer," +
                                "INV_GROUP_BY_VAL integer," +
                                "EST_TYPE_VAL integer," +
                                "EST_GROUP_BY_VAL integer," +
                                "inv_auto_inc_no integer," +
                                "est_auto_inc_no integer," +
                                "invoice_prefix text," +
                                "estimate_prefix text," +
                                "tax_type integer," +
                                "tax_rate float," +
                                "tax_is_inclusive integer," +
                                "terms integer," +
                                "is_show_client_photo integer," +
                                "is_fully_paid integer," +
                                "email_msg text," +
                                "email_cc text," +
                                "email_bcc text," +
                                "invoice_note text," +
                                "estimate_note text," +
                                "DateFormat integer," +
                                "CurrencyIndex integer," +
                                "CustomCurrencySymbol text," +
                                "firstDayOfWeek integer," +
                                "FiscalMonth integer," +
                                "BUSINESS_NAME text," +
                                "BUSINESS_REGIS_NO text," +
                                "BUSINESS_ADDRESS_1 text," +
                                "BUSINESS_ADDRESS_2 text," +
                                "BUSINESS_ADDRESS_3 text," +
                                "BUSINESS_PHONE text," +
                                "BUSINESS_MOBILE text," +
                                "BUSINESS_FAX text," +
                                "BUSINESS_EMAIL text," +
                                "BUSINESS_WEBSITE text," +
                                "BUSINESS_PAYPAL text," +
                                "BUSINESS_CHECK text," +
                                "BUSINESS_BANK_TRANSFER text," +
                                "BUSINESS_OTHER text" + ")"
                );
            }
        }
    }

    /**
     * Doubles every single quote so a value can sit inside a quoted SQL literal; null and
     * quote-free strings come back unchanged.
     */
    private String escapeQuotes(String sqlstring) {
        if (sqlstring != null && sqlstring.contains("'")) {
            // replaceAll treats the pattern as a regex, but a quote is not a special character
            // there, so "O'Neil" becomes "O''Neil", which SQLite reads back as O'Neil.
            return sqlstring.replaceAll("\'", "\'\'");
        } else {
            return sqlstring;
        }
    }

    /**
     * Each call builds a new helper. getWritableDatabase creates or upgrades the file as needed
     * before returning, so the first open on a device can be slow.
     */
    public InvoiceDatabase open() {
        helper = new DatabaseHelper(context);
        // The one shared handle that every method below uses; it stays valid until close().
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes the handle from open(). Any cursor still open from a
        // query method should be closed first by its caller, who owns it.
        helper.close();
    }

    /*For Preferences*/
    public long insertPreferences(
            int pref_id,
            int IS_FIRST_TIME,
            int IS_PASSWORD_SETUP,
            String PASSCODE,
            int NumberOfBackupToKeep,
            String SEC_Q,
            String SEC_A,
            int INV_TYPE_VAL,
            int INV_GROUP_BY_VAL,
            int EST_TYPE_VAL,
            int EST_GROUP_BY_VAL,
            int inv_auto_inc_no,
            int est_auto_inc_no,
            String invoice_prefix,
            String estimate_prefix,
            int tax_type,
            float tax_rate,
            int tax_is_inclusive,
            int terms,
            int is_show_client_photo,
            int is_fully_paid,
            String email_msg,
            String email_cc,
            String email_bcc,
            String invoice_note,
            String estimate_note,

            int DateFormat,
            int CurrencyIndex,
            String CustomCurrencySymbol,
            int firstDayOfWeek,
            int FiscalMonth,

            String BUSINESS_NAME,
            String BUSINESS_REGIS_NO,
            String BUSINESS_ADDRESS_1,
            String BUSINESS_ADDRESS_2,
            String BUSINESS_ADDRESS_3,
            String BUSINESS_PHONE,
            String BUSINESS_MOBILE,
            String BUSINESS_FAX,
            String BUSINESS_EMAIL,
            String BUSINESS_WEBSITE,
            String BUSINESS_PAYPAL,
            String BUSINESS_CHECK,
            String BUSINESS_BANK_TRANSFER,
            String BUSINESS_OTHER
    ) {
        // pref_id is written explicitly, unlike the other insert methods. The update and query
        // methods only look at pref_id 1, so the settings row has to be inserted with that id.
        ContentValues values = new ContentValues();
        values.put("pref_id", pref_id);
        values.put("IS_FIRST_TIME", IS_FIRST_TIME);
        values.put("IS_PASSWORD_SETUP", IS_PASSWORD_SETUP);
        values.put("PASSCODE", PASSCODE);
        values.put("NumberOfBackupToKeep", NumberOfBackupToKeep);
        values.put("SEC_Q", SEC_Q);
        values.put("SEC_A", SEC_A);

        values.put("INV_TYPE_VAL", INV_TYPE_VAL);
        values.put("INV_GROUP_BY_VAL", INV_GROUP_BY_VAL);
        values.put("EST_TYPE_VAL", EST_TYPE_VAL);
        values.put("EST_GROUP_BY_VAL", EST_GROUP_BY_VAL);
        values.put("inv_auto_inc_no", inv_auto_inc_no);
        values.put("est_auto_inc_no", est_auto_inc_no);
        values.put("invoice_prefix", invoice_prefix);
        values.put("estimate_prefix", estimate_prefix);
        values.put("tax_type", tax_type);
        values.put("tax_rate", tax_rate);
        values.put("tax_is_inclusive", tax_is_inclusive);
        values.put("terms", terms);
        values.put("is_show_client_photo", is_show_client_photo);
        values.put("is_fully_paid", is_fully_paid);
        values.put("email_msg", email_msg);
        values.put("email_cc", email_cc);
        values.put("email_bcc", email_bcc);
        values.put("invoice_note", invoice_note);
        values.put("estimate_note", estimate_note);

        values.put("DateFormat", DateFormat);
        values.put("CurrencyIndex", CurrencyIndex);
        values.put("CustomCurrencySymbol", CustomCurrencySymbol);
        values.put("firstDayOfWeek", firstDayOfWeek);
        values.put("FiscalMonth", FiscalMonth);

        values.put("BUSINESS_NAME", BUSINESS_NAME);
        values.put("BUSINESS_REGIS_NO", BUSINESS_REGIS_NO);
        values.put("BUSINESS_ADDRESS_1", BUSINESS_ADDRESS_1);
        values.put("BUSINESS_ADDRESS_2", BUSINESS_ADDRESS_2);
        values.put("BUSINESS_ADDRESS_3", BUSINESS_ADDRESS_3);
        values.put("BUSINESS_PHONE", BUSINESS_PHONE);
        values.put("BUSINESS_MOBILE", BUSINESS_MOBILE);
        values.put("BUSINESS_FAX", BUSINESS_FAX);
        values.put("BUSINESS_EMAIL", BUSINESS_EMAIL);
        values.put("BUSINESS_WEBSITE", BUSINESS_WEBSITE);
        values.put("BUSINESS_PAYPAL", BUSINESS_PAYPAL);
        values.put("BUSINESS_CHECK", BUSINESS_CHECK);
        values.put("BUSINESS_BANK_TRANSFER", BUSINESS_BANK_TRANSFER);
        values.put("BUSINESS_OTHER", BUSINESS_OTHER);

        // Returns the new row id, or -1 if the insert fails, for example when a row with the same
        // pref_id already exists.
        return db.insert("tbl_pref", null, values);
    }

    public boolean updatePreferences(
            int IS_FIRST_TIME,
            int IS_PASSWORD_SETUP,
            String PASSCODE,
            int NumberOfBackupToKeep,
            String SEC_Q,
            String SEC_A,
            int INV_TYPE_VAL,
            int INV_GROUP_BY_VAL,
            int EST_TYPE_VAL,
            int EST_GROUP_BY_VAL,
            int inv_auto_inc_no,
            int est_auto_inc_no,
            String invoice_prefix,
            String estimate_prefix,
            int tax_type,
            float tax_rate,
            int tax_is_inclusive,
            int terms,
            int is_show_client_photo,
            int is_fully_paid,
            String email_msg,
            String email_cc,
            String email_bcc,
            String invoice_note,
            String estimate_note,

            int DateFormat,
            int CurrencyIndex,
            String CustomCurrencySymbol,
            int firstDayOfWeek,
            int FiscalMonth,

            String BUSINESS_NAME,
            String BUSINESS_REGIS_NO,
            String BUSINESS_ADDRESS_1,
            String BUSINESS_ADDRESS_2,
            String BUSINESS_ADDRESS_3,
            String BUSINESS_PHONE,
            String BUSINESS_MOBILE,
            String BUSINESS_FAX,
            String BUSINESS_EMAIL,
            String BUSINESS_WEBSITE,
            String BUSINESS_PAYPAL,
            String BUSINESS_CHECK,
            String BUSINESS_BANK_TRANSFER,
            String BUSINESS_OTHER
    ) {
        ContentValues values = new ContentValues();
        values.put("IS_FIRST_TIME", IS_FIRST_TIME);
        values.put("IS_PASSWORD_SETUP", IS_PASSWORD_SETUP);
        values.put("PASSCODE", PASSCODE);
        values.put("NumberOfBackupToKeep", NumberOfBackupToKeep);
        values.put("SEC_Q", SEC_Q);
        values.put("SEC_A", SEC_A);

        values.put("INV_TYPE_VAL", INV_TYPE_VAL);
        values.put("INV_GROUP_BY_VAL", INV_GROUP_BY_VAL);
        values.put("EST_TYPE_VAL", EST_TYPE_VAL);
        values.put("EST_GROUP_BY_VAL", EST_GROUP_BY_VAL);
        values.put("inv_auto_inc_no", inv_auto_inc_no);
        values.put("est_auto_inc_no", est_auto_inc_no);
        values.put("invoice_prefix", invoice_prefix);
        values.put("estimate_prefix", estimate_prefix);
        values.put("tax_type", tax_type);
        values.put("tax_rate", tax_rate);
        values.put("tax_is_inclusive", tax_is_inclusive);
        values.put("terms", terms);
        values.put("is_show_client_photo", is_show_client_photo);
        values.put("is_fully_paid", is_fully_paid);
        values.put("email_msg", email_msg);
        values.put("email_cc", email_cc);
        values.put("email_bcc", email_bcc);
        values.put("invoice_note", invoice_note);
        values.put("estimate_note", estimate_note);

        values.put("DateFormat", DateFormat);
        values.put("CurrencyIndex", CurrencyIndex);
        values.put("CustomCurrencySymbol", CustomCurrencySymbol);
        values.put("firstDayOfWeek", firstDayOfWeek);
        values.put("FiscalMonth", FiscalMonth);

        values.put("BUSINESS_NAME", BUSINESS_NAME);
        values.put("BUSINESS_REGIS_NO", BUSINESS_REGIS_NO);
        values.put("BUSINESS_ADDRESS_1", BUSINESS_ADDRESS_1);
        values.put("BUSINESS_ADDRESS_2", BUSINESS_ADDRESS_2);
        values.put("BUSINESS_ADDRESS_3", BUSINESS_ADDRESS_3);
        values.put("BUSINESS_PHONE", BUSINESS_PHONE);
        values.put("BUSINESS_MOBILE", BUSINESS_MOBILE);
        values.put("BUSINESS_FAX", BUSINESS_FAX);
        values.put("BUSINESS_EMAIL", BUSINESS_EMAIL);
        values.put("BUSINESS_WEBSITE", BUSINESS_WEBSITE);
        values.put("BUSINESS_PAYPAL", BUSINESS_PAYPAL);
        values.put("BUSINESS_CHECK", BUSINESS_CHECK);
        values.put("BUSINESS_BANK_TRANSFER", BUSINESS_BANK_TRANSFER);
        values.put("BUSINESS_OTHER", BUSINESS_OTHER);

        // The text '1' still matches the integer key through SQLite's integer column affinity. The
        // result is false when no settings row has been inserted yet.
        return db.update("tbl_pref", values, "pref_id='1'", null) > 0;
    }

    public Cursor queryPreferences() {
        // The cursor has no rows until insertPreferences has stored pref_id 1, so callers should
        // test moveToFirst before reading.
        return db.rawQuery("SELECT * FROM tbl_pref WHERE pref_id='1'", null);
    }

    /*For Client*/
    public long insertClient(String name, String img, String address_1, String address_2, String address_3,
                             String ship_name, String ship_address_1, String ship_address_2, String ship_address_3,
                             String phone, String mob, String fax, String email, String web) {
        // client_id is not set here; the autoincrement key assigns it, and the returned row id is
        // that new key, or -1 on failure.
        ContentValues values = new ContentValues();
        values.put("client_name", name);
        values.put("client_img", img);
        values.put("client_address_1", address_1);
        values.put("client_address_2", address_2);
        values.put("client_address_3", address_3);

        values.put("client_ship_name", ship_name);
        values.put("client_ship_address_1", ship_address_1);
        values.put("client_ship_address_2", ship_address_2);
        values.put("client_ship_address_3", ship_address_3);

        values.put("client_phone", phone);
        values.put("client_mob", mob);
        values.put("client_fax", fax);
        values.put("client_email", email);
        values.put("client_web", web);
        return db.insert("tbl_client", null, values);
    }

    public Cursor queryClientById(int client_id) {
        // At most one row comes back, since client_id is the primary key; an unknown id gives an
        // empty cursor.
        return db.rawQuery("SELECT * FROM tbl_client WHERE client_id='" + client_id + "'", null);
    }

    /**
     * Lists clients whose name starts with name_filter, sorted by name ignoring case, one page at
     * a time.
     */
    public Cursor queryClients(String name_filter, int number, int offset) {
        String myQueryString = "SELECT * FROM tbl_client";
        // A null or empty filter skips the WHERE clause, so every client is listed.
        if (name_filter != null && !name_filter.equals("")) {
            // The trailing % makes this a prefix match; SQLite's LIKE ignores case for ASCII
            // letters, so the filter "ab" matches both "Abbot" and "abel".
            myQueryString = myQueryString + " WHERE client_name LIKE '" + escapeQuotes(name_filter) + "%'";
        }
        myQueryString = myQueryString + " ORDER BY client_name COLLATE NOCASE ASC";

        // An offset of -1 turns paging off, and number is then ignored. For example, number 20 and
        // offset 40 return the 41st to 60th clients in name order.
        if (offset != -1) {
            myQueryString = myQueryString + " LIMIT " + number + " OFFSET " + offset;
        }

        return db.rawQuery(myQueryString, null);
    }

    public boolean updateClient(int id, String name, String img, String address_1, String address_2, String address_3,
                                String ship_name, String ship_address_1, String ship_address_2, String ship_address_3,
                                String phone, String mob, String fax, String email, String web) {
        ContentValues values = new ContentValues();
        values.put("client_name", name);
        values.put("client_img", img);
        values.put("client_address_1", address_1);
        values.put("client_address_2", address_2);
        values.put("client_address_3", address_3);

        values.put("client_ship_name", ship_name);
        values.put("client_ship_address_1", ship_address_1);
        values.put("client_ship_address_2", ship_address_2);
        values.put("client_ship_address_3", ship_address_3);

        values.put("client_phone", phone);
        values.put("client_mob", mob);
        values.put("client_fax", fax);
        values.put("client_email", email);
        values.put("client_web", web);

        // Every column is overwritten, so a caller editing a single field must pass the current
        // values of all the others. Returns false when no client has that id.
        return db.update("tbl_client", values, "client_id='" + id + "'", null) > 0;
    }

    public boolean deleteClient(int id) {
        // Only the client row is removed. Invoices that point at this id keep it and afterwards
        // show null client columns in the joined queries.
        return db.delete("tbl_client", "client_id=" + id, null) > 0;
    }

    public Cursor queryClientImage(int id) {
        // Returns only the image column, so no other client data is read for this lookup.
        return db.rawQuery("SELECT client_img FROM tbl_client WHERE client_id='" + id + "'", null);
    }

    public Cursor queryClientName(int id) {
        return db.rawQuery("SELECT client_name FROM tbl_client WHERE client_id='" + id + "'", null);
    }

    /*For Product*/

    public long insertProduct(String desc, float unit_cost, int is_tax, String notes) {
        ContentValues values = new ContentValues();
        values.put("pro_desc", desc);
        values.put("pro_unit_cost", unit_cost);
        values.put("pro_is_tax", is_tax);
        values.put("pro_notes", notes);
        // pro_id comes from the autoincrement key; the return value is the new row id, or -1 on
        // failure.
        return db.insert("tbl_product", null, values);
    }

    /**
     * Same filter and paging rules as queryClients, matched on pro_desc: an empty filter lists
     * every product and an offset of -1 returns every matching row.
     */
    public Cursor queryProducts(String name_filter, int number, int offset) {
        String myQueryString = "SELECT * FROM tbl_product";
        if (name_filter != null && !name_filter.equals("")) {
            myQueryString = myQueryString + " WHERE pro_desc LIKE '" + escapeQuotes(name_filter) + "%'";
        }
        myQueryString = myQueryString + " ORDER BY pro_desc COLLATE NOCASE ASC";

        if (offset != -1) {
            myQueryString = myQueryString + " LIMIT " + number + " OFFSET " + offset;
        }

        return db.rawQuery(myQueryString, null);
    }

    public boolean updateProduct(int id, String desc, float unit_cost, int is_tax, String notes) {
        ContentValues values = new ContentValues();
        values.put("pro_desc", desc);
        values.put("pro_unit_cost", unit_cost);
        values.put("pro_is_tax", is_tax);
        values.put("pro_notes", notes);
        // Replaces all four product fields of the row with this id; returns false when the id does
        // not exist.
        return db.update("tbl_product", values, "pro_id='" + id + "'", null) > 0;
    }

    public boolean deleteProduct(int id) {
        // Deleting a product does not affect invoice items, which keep their own copy of the
        // description, cost and tax flag.
        return db.delete("tbl_product", "pro_id=" + id, null) > 0;
    }

    /*For Invoice*/


    public long insertInvoice(int inv_no, String inv_prefix, String inv_date, int inv_terms, String inv_due_date,
                              int inv_client_id, String inv_po_number, String inv_note, int inv_discount_type,
                              float inv_discount_val, int inv_tax_type, float inv_tax_rate, int inv_tax_is_inclusive,
                              float inv_total, float inv_balance, int inv_is_invoice, int inv_is_fully_paid) {
        // inv_id comes from the autoincrement key, and the returned row id is the value callers
        // pass to the attach and copy methods. The sent and closed flags are not set, so they
        // start at their default of 0.
        ContentValues values = new ContentValues();
        values.put("inv_no", inv_no);
        values.put("inv_prefix", inv_prefix);
        values.put("inv_date", inv_date);
        values.put("inv_terms", inv_terms);
        values.put("inv_due_date", inv_due_date);
        values.put("inv_client_id", inv_client_id);
        values.put("inv_po_number", inv_po_number);
        values.put("inv_note", inv_note);
        values.put("inv_discount_type", inv_discount_type);
        values.put("inv_discount_val", inv_discount_val);
        values.put("inv_tax_type", inv_tax_type);
        values.put("inv_tax_rate", inv_tax_rate);
        values.put("inv_tax_is_inclusive", inv_tax_is_inclusive);
        values.put("inv_total", inv_total);
        values.put("inv_balance", inv_balance);
        values.put("inv_is_invoice", inv_is_invoice);
        values.put("inv_is_fully_paid", inv_is_fully_paid);

        return db.insert("tbl_invoice", null, values);
    }

    /**
     * type selects rows by their inv_is_invoice value. A non-null date narrows the result to one
     * exact day: inv_date when is_date_query is true, otherwise inv_due_date.
     */
    public Cursor queryInvoices(String date, int sort_by, int type, boolean is_date_query) {
        // The LEFT JOIN keeps invoices whose client is missing or -1, and SELECT * returns the
        // invoice and client columns side by side.
        String myQueryString = "SELECT * FROM tbl_invoice AS inv_tbl LEFT JOIN tbl_client AS client_tbl ON inv_tbl.inv_client_id = client_tbl.client_id WHERE inv_is_invoice=" + type;
        if (date != null) {
            if (is_date_query) {
                myQueryString = myQueryString + " AND inv_date='" + date + "'";
            } else {
                myQueryString = myQueryString + " AND inv_due_date='" + date + "'";
            }
        }

        myQueryString += " ORDER BY ";
        // The meaning of sort_by depends on type. For type 1, codes 0, 1 and 2 sort by due date,
        // issue date and client name; for any other type, codes 0 and 1 sort by issue date and
        // client name. For example, type 0 with sort_by 1 orders by client_name.
        if (type == 1) {
            switch (sort_by) {
                case 0:
                    myQueryString = myQueryString + "inv_due_date ASC";
                    break;
                case 1:
                    myQueryString = myQueryString + "inv_date ASC";
                    break;
                case 2:
                    myQueryString = myQueryString + "client_name COLLATE NOCASE ASC";
                    break;
                default:
                    break;
            }
        } else {
            switch (sort_by) {
                case 0:
                    myQueryString = myQueryString + "inv_date ASC";
                    break;
                case 1:
                    myQueryString = myQueryString + "client_name COLLATE NOCASE ASC";
                    break;
                default:
                    break;
            }
        }

        return db.rawQuery(myQueryString, null);
    }

    /**
     * Prefix, total, balance and the paid, sent and closed flags are left as they are, since each
     * has its own update method.
     */
    public boolean updateInvoice(int inv_id, int inv_no, String inv_date, int inv_terms, String inv_due_date,
                                 int inv_client_id, String inv_po_number, String inv_note, int inv_discount_type,
                                 float inv_discount_val, int inv_tax_type, float inv_tax_rate, int inv_tax_is_inclusive) {
        // Every editable field is overwritten, so callers must pass the current values of any
        // fields they are not changing.
        ContentValues values = new ContentValues();
        values.put("inv_no", inv_no);
        values.put("inv_date", inv_date);
        values.put("inv_terms", inv_terms);
        values.put("inv_due_date", inv_due_date);
        values.put("inv_client_id", inv_client_id);
        values.put("inv_po_number", inv_po_number);
        values.put("inv_note", inv_note);
        values.put("inv_discount_type", inv_discount_type);
        values.put("inv_discount_val", inv_discount_val);
        values.put("inv_tax_type", inv_tax_type);
        values.put("inv_tax_rate", inv_tax_rate);
        values.put("inv_tax_is_inclusive", inv_tax_is_inclusive);

        return db.update("tbl_invoice", values, "inv_id='" + inv_id + "'", null) > 0;
    }

    /**
     * Total, balance and the fully-paid flag are written together, so callers recompute all three
     * before calling, for example after items or payments change.
     */
    public boolean updateInvoiceTotals(int inv_id, float total, float balance, int is_fully_paid) {
        ContentValues values = new ContentValues();
        values.put("inv_total", total);
        values.put("inv_balance", balance);
        values.put("inv_is_fully_paid", is_fully_paid);

        return db.update("tbl_invoice", values, "inv_id='" + inv_id + "'", null) > 0;
    }

    /**
     * Changes only inv_is_closed; the paid, sent and total columns are left as they are.
     */
    public boolean updateInvoiceClosed(int inv_id, int is_closed) {
        ContentValues values = new ContentValues();
        values.put("inv_is_closed", is_closed);
        return db.update("tbl_invoice", values, "inv_id='" + inv_id + "'", null) > 0;
    }

    public boolean updateInvoiceSent(int inv_id, int is_sent) {
        ContentValues values = new ContentValues();
        values.put("inv_is_sent", is_sent);

        // Changes only inv_is_sent; returns false when no invoice has this id.
        return db.update("tbl_invoice", values, "inv_id=" + inv_id, null) > 0;
    }

    /**
     * The child rows are removed only after the invoice row is actually deleted, so an unknown id
     * leaves any rows that point at it in place.
     */
    public boolean deleteInvoice(int id) {
        boolean ret = db.delete("tbl_invoice", "inv_id=" + id, null) > 0;
        if (ret) {
            // The results of these three deletes are ignored, because an invoice with no items,
            // payments or shipping makes them return false. The method's result reflects only the
            // invoice row.
            deleteItemsByInvoice(id);
            deletePaymentsByInvoice(id);
            deleteShippingByInvoice(id);

        }
        return ret;
    }


    public Cursor queryBalanceByDueDate(String date) {
        // Sums the balances of unpaid rows with inv_is_invoice 1 that are due on this date.
        // Because of GROUP BY, a date with no match gives an empty cursor, not a row holding NULL.
        return db.rawQuery("SELECT SUM(inv_balance) FROM tbl_invoice WHERE inv_is_invoice=1 AND inv_due_date='" + date + "'" + " AND inv_is_fully_paid=0 " + "GROUP BY inv_due_date", null);
    }

    public Cursor queryPaid(String date) {
        // Returns each payment made on this date together with its invoice's columns. A payment
        // still holding -1 matches no invoice and comes back with null invoice columns.
        return db.rawQuery("SELECT * FROM tbl_invoice_paid AS paid_tbl LEFT JOIN tbl_invoice AS inv_tbl ON paid_tbl.paid_inv_ref_id = inv_tbl.inv_id WHERE paid_date='" + date + "' ORDER BY paid_date ASC", null);
    }

    public Cursor queryInvoiceTotalsByDateRange(String startDate, String endDate) {
        // The bounds are inclusive and compared as text, so the range is chronological only when
        // the stored dates sort that way as strings. With no GROUP BY, the cursor always holds one
        // row, whose sum is NULL when nothing matches.
        return db.rawQuery("SELECT SUM(inv_total) FROM tbl_invoice WHERE inv_is_invoice=1 AND inv_date>='" + startDate + "'" + " AND inv_date<='" + endDate + "'", null);
    }

    public Cursor queryUnpaidInvoices() {
        // Lists each unpaid row with inv_is_invoice 1, showing client id, client name, due date
        // and remaining balance, ordered by client name.
        return db.rawQuery("SELECT client_id,client_name,inv_due_date,inv_balance FROM tbl_invoice AS inv_tbl LEFT JOIN tbl_client AS client_tbl ON inv_tbl.inv_client_id = client_tbl.client_id WHERE inv_is_invoice=1 AND inv_is_fully_paid=0 ORDER BY client_name ASC", null);
    }

    public Cursor queryInvoicePaid(String date) {
        // Totals every payment amount on this date, whether partial or full. GROUP BY gives an
        // empty cursor when there are none.
        return db.rawQuery("SELECT SUM(paid_partial_amt) FROM tbl_invoice_paid WHERE paid_date='" + date + "'" + " GROUP BY paid_date", null);
    }

    /**
     * inv_ref_id may be -1 for a payment recorded before its invoice has an id;
     * attachWaitingPayments fills in the id later.
     */
    public long insertPayment(int inv_ref_id, int inv_is_fully, float partial_amt, String date, String notes) {
        ContentValues values = new ContentValues();
        values.put("paid_inv_ref_id", inv_ref_id);
        values.put("paid_is_fully", inv_is_fully);
        values.put("paid_partial_amt", partial_amt);
        values.put("paid_date", date);
        values.put("paid_notes", notes);

        return db.insert("tbl_invoice_paid", null, values);
    }

    /**
     * The invoice link is not part of the update, so a payment cannot be moved to another invoice
     * through this method.
     */
    public boolean updatePayment(int paid_id, int inv_is_fully, float partial_amt, String date, String notes) {
        ContentValues values = new ContentValues();
        values.put("paid_is_fully", inv_is_fully);
        values.put("paid_partial_amt", partial_amt);
        values.put("paid_date", date);
        values.put("paid_notes", notes);
        return db.update("tbl_invoice_paid", values, "paid_id=" + paid_id, null) > 0;
    }

    /**
     * Removes one payment. The invoice's stored balance and paid flag are not recomputed here;
     * updateInvoiceTotals does that.
     */
    public boolean deletePayment(int id) {
        return db.delete("tbl_invoice_paid", "paid_id=" + id, null) > 0;
    }

    /**
     * Only rows with paid_is_fully 0 are returned, oldest date first.
     */
    public Cursor queryPartialPaymentsByInvoice(int id) {
        return db.rawQuery("SELECT * FROM tbl_invoice_paid WHERE paid_inv_ref_id=" + id + " AND paid_is_fully=0 " + "ORDER BY paid_date ASC", null);
    }

    /**
     * Gives every waiting payment, meaning any row whose reference is still -1, the id of a
     * just-saved invoice. All waiting rows move at once, so they belong to whichever invoice is
     * saved next. Returns false when none were waiting.
     */
    public boolean attachWaitingPayments(int inv_id) {
        ContentValues values = new ContentValues();
        values.put("paid_inv_ref_id", inv_id);

        return db.update("tbl_invoice_paid", values, "paid_inv_ref_id='-1'", null) > 0;
    }

    /**
     * Sets only the flag; inv_balance keeps whatever value it had, and updateInvoiceTotals changes
     * it.
     */
    public boolean markInvoicePaid(int inv_id) {
        ContentValues values = new ContentValues();
        values.put("inv_is_fully_paid", 1);

        return db.update("tbl_invoice", values, "inv_id=" + inv_id, null) > 0;
    }

    public Cursor querySumPartialPaymentsByInvoice(int inv_id) {
        // With no GROUP BY, one row always comes back, and its sum is NULL when the invoice has no
        // partial payments.
        return db.rawQuery("SELECT SUM(paid_partial_amt) FROM tbl_invoice_paid WHERE paid_inv_ref_id=" + inv_id + " AND paid_is_fully=0", null);
    }

    public boolean deletePaymentsByInvoice(int id) {
        // Also used by deleteInvoice; returns false when the invoice had no payments, which is not
        // an error.
        return db.delete("tbl_invoice_paid", "paid_inv_ref_id=" + id, null) > 0;
    }

    public Cursor queryFullPaymentsByInvoice(int id) {
        // Returns the paid_is_fully 1 rows for the invoice, the counterpart of
        // queryPartialPaymentsByInvoice.
        return db.rawQuery("SELECT * FROM tbl_invoice_paid WHERE paid_inv_ref_id=" + id + " AND paid_is_fully=1", null);
    }

    /**
     * As with payments, inv_ref_id may be -1 until attachWaitingShipping links the row to a saved
     * invoice.
     */
    public long insertShipping(int inv_ref_id, float amount, String date, String via, String tracking, String fob) {
        ContentValues values = new ContentValues();
        values.put("ship_inv_ref_id", inv_ref_id);
        values.put("ship_amount", amount);
        values.put("ship_date", date);
        values.put("ship_via", via);
        values.put("ship_tracking", tracking);
        values.put("ship_fob", fob);

        return db.insert("tbl_invoice_shipping", null, values);
    }

    public boolean updateShipping(int ship_id, int inv_ref_id, float amount, String date, String via, String tracking, String fob) {
        ContentValues values = new ContentValues();
        values.put("ship_inv_ref_id", inv_ref_id);
        values.put("ship_amount", amount);
        values.put("ship_date", date);
        values.put("ship_via", via);
        values.put("ship_tracking", tracking);
        values.put("ship_fob", fob);

        // Unlike updatePayment, this also rewrites the invoice link, so callers must pass the
        // row's current inv_ref_id to keep it attached.
        return db.update("tbl_invoice_shipping", values, "ship_id='" + ship_id + "'", null) > 0;
    }

    /**
     * Same -1 hand-over as attachWaitingPayments, for shipping rows.
     */
    public boolean attachWaitingShipping(int inv_id) {
        ContentValues values = new ContentValues();
        values.put("ship_inv_ref_id", inv_id);

        // Moves every shipping row still referencing -1 to this invoice in one statement.
        return db.update("tbl_invoice_shipping", values, "ship_inv_ref_id='-1'", null) > 0;
    }

    public Cursor queryShippingByInvoice(int id) {
        // Returns all shipping rows for the invoice, in no particular order since there is no
        // ORDER BY.
        return db.rawQuery("SELECT * FROM tbl_invoice_shipping WHERE ship_inv_ref_id=" + id, null);
    }

    public boolean deleteShippingByInvoice(int id) {
        // Also called by deleteInvoice; a false result just means there were no shipping rows.
        return db.delete("tbl_invoice_shipping", "ship_inv_ref_id=" + id, null) > 0;
    }

    /**
     * discount and tax are stored as given per item; nothing here derives them from the invoice's
     * own discount or tax settings.
     */
    public long insertItem(int inv_ref_id, String desc, float unit_cost, int is_tax, String notes, float quan, float discount, float tax) {
        ContentValues values = new ContentValues();
        values.put("item_inv_ref_id", inv_ref_id);
        values.put("item_desc", desc);
        values.put("item_unit_cost", unit_cost);
        values.put("item_is_tax", is_tax);
        values.put("item_notes", notes);
        values.put("item_quan", quan);
        values.put("item_discount", discount);
        values.put("item_tax", tax);

        return db.insert("tbl_invoice_items", null, values);
    }

    public Cursor queryItemsByInvoice(int id) {
        // Rows come back in no particular order, since there is no ORDER BY.
        return db.rawQuery("SELECT * FROM tbl_invoice_items WHERE item_inv_ref_id=" + id, null);
    }

    /**
     * The invoice reference comes before the item id in this signature, unlike the other update
     * methods, so swapping the two arguments would rewrite the wrong row.
     */
    public boolean updateItem(int inv_ref_id, int id, String desc, float unit_cost, int is_tax, String notes, float quan, float discount, float tax) {
        ContentValues values = new ContentValues();
        values.put("item_inv_ref_id", inv_ref_id);
        values.put("item_desc", desc);
        values.put("item_unit_cost", unit_cost);
        values.put("item_is_tax", is_tax);
        values.put("item_notes", notes);
        values.put("item_quan", quan);
        values.put("item_discount", discount);
        values.put("item_tax", tax);

        return db.update("tbl_invoice_items", values, "item_id='" + id + "'", null) > 0;
    }

    public boolean deleteItem(int id) {
        // Removes one item only; the invoice's stored totals are refreshed separately through
        // updateInvoiceTotals.
        return db.delete("tbl_invoice_items", "item_id=" + id, null) > 0;
    }

    public boolean deleteItemsByInvoice(int inv_id) {
        // Also used by deleteInvoice. It removes only items of this invoice, not waiting rows that
        // hold -1.
        return db.delete("tbl_invoice_items", "item_inv_ref_id=" + inv_id, null) > 0;
    }

    /**
     * Same -1 hand-over as attachWaitingPayments, for item rows.
     */
    public boolean attachWaitingItems(int inv_id) {
        ContentValues values = new ContentValues();
        values.put("item_inv_ref_id", inv_id);
        // Returns true when at least one waiting item now belongs to inv_id.
        return db.update("tbl_invoice_items", values, "item_inv_ref_id='-1'", null) > 0;
    }

    /**
     * Duplicates the items of old_inv_id under new_inv_id and leaves the originals in place. If
     * old_inv_id has no items, the temporary table is empty and nothing is inserted.
     */
    public void copyItems(int old_inv_id, int new_inv_id) {
        // temporary_table is an ordinary table in the same database, and copyPayments and
        // copyShipping use the same name. These calls must therefore run one at a time, and
        // each must reach its DROP before the next CREATE.
        db.execSQL("CREATE table temporary_table AS SELECT * FROM tbl_invoice_items WHERE item_inv_ref_id=" + old_inv_id);
        // Setting item_id to NULL lets the INSERT below assign fresh autoincrement keys; keeping
        // the old ids would collide with the original rows' primary keys.
        db.execSQL("UPDATE temporary_table SET item_inv_ref_id=" + new_inv_id + ",item_id=NULL");
        // SELECT * works here because the temporary table was built from SELECT * on the same
        // table, so its columns are in the same order.
        db.execSQL("INSERT INTO tbl_invoice_items SELECT * FROM temporary_table");
        // The table has to be dropped so the next copy call can create it again.
        db.execSQL("DROP TABLE temporary_table");
    }

    /**
     * Same copy-with-new-keys steps as copyItems, applied to payments. The payments of
     * old_inv_id are left in place.
     */
    public void copyPayments(int old_inv_id, int new_inv_id) {
        // Unlike copyItems, this copies paid and partial payments alike, keeping their amounts,
        // dates and notes under the new invoice.
        db.execSQL("CREATE table temporary_table AS SELECT * FROM tbl_invoice_paid WHERE paid_inv_ref_id=" + old_inv_id);
        db.execSQL("UPDATE temporary_table SET paid_inv_ref_id=" + new_inv_id + ",paid_id=NULL");
        db.execSQL("INSERT INTO tbl_invoice_paid SELECT * FROM temporary_table");
        db.execSQL("DROP TABLE temporary_table");
    }

    /**
     * Same copy-with-new-keys steps as copyItems, applied to shipping rows.
     */
    public void copyShipping(int old_inv_id, int new_inv_id) {
        // Copies every shipping row of old_inv_id, keeping amount, date, method, tracking and fob,
        // and gives each copy a new ship_id.
        db.execSQL("CREATE table temporary_table AS SELECT * FROM tbl_invoice_shipping WHERE ship_inv_ref_id=" + old_inv_id);
        db.execSQL("UPDATE temporary_table SET ship_inv_ref_id=" + new_inv_id + ",ship_id=NULL");
        db.execSQL("INSERT INTO tbl_invoice_shipping SELECT * FROM temporary_table");
        db.execSQL("DROP TABLE temporary_table");
    }

    /*Report*/

    public Cursor queryInvoiceDetailsRange(String start_date, String end_date) {
        // Lists each row with inv_is_invoice 1 dated within the inclusive text range, showing its
        // number, total, balance and client name, earliest first.
        return db.rawQuery("SELECT inv_date,inv_no,inv_total,inv_balance,client_name FROM tbl_invoice AS inv_tbl LEFT JOIN tbl_client AS client_tbl ON inv_tbl.inv_client_id = client_tbl.client_id WHERE inv_is_invoice=1 AND inv_date>='" + start_date + "'" + " AND inv_date<='" + end_date + "' ORDER BY inv_date ASC", null);
    }

    public Cursor queryInvoiceSummaryRange(String start_date, String end_date) {
        // Returns one row of count, total and balance for the range. COUNT is 0 and both sums are
        // NULL when nothing matches.
        return db.rawQuery("SELECT COUNT(*),SUM(inv_total),SUM(inv_balance) FROM tbl_invoice WHERE inv_is_invoice=1 AND inv_date>='" + start_date + "'" + " AND inv_date<='" + end_date + "'", null);
    }

    public Cursor queryUnpaidSummary() {
        // Aggregates inv_total, not inv_balance, over unpaid rows, so the figures are the full
        // totals of those invoices rather than what is still owed.
        return db.rawQuery("SELECT COUNT(*),MAX(inv_total),SUM(inv_total) FROM tbl_invoice WHERE inv_is_invoice=1 AND inv_is_fully_paid=0", null);
    }

    public Cursor queryClientSummaryRange(String start_date, String end_date) {
        // Grouped by client_name, so two clients with the same name share one line, and invoices
        // with no matching client form one group with a null name.
        return db.rawQuery("SELECT COUNT(*),SUM(inv_total),SUM(inv_balance),client_name FROM tbl_invoice AS inv_tbl LEFT JOIN tbl_client AS client_tbl ON inv_tbl.inv_client_id = client_tbl.client_id WHERE inv_is_invoice=1 AND inv_date>='" + start_date + "'" + " AND inv_date<='" + end_date + "' GROUP BY client_name ORDER BY SUM(inv_total) DESC", null);
    }

    public Cursor queryItemSummaryRange(String start_date, String end_date) {
        // The WHERE on invoice columns drops items whose reference matches no invoice, such as
        // waiting -1 rows. For example, item A with qty 2 at 5 and qty 1 at 10 gives count 2,
        // quantity 3, average cost 7.5 and a sort value of 20.
        return db.rawQuery("SELECT COUNT(*),SUM(item_quan),AVG(item_unit_cost),item_desc FROM tbl_invoice_items AS inv_item_tbl LEFT JOIN tbl_invoice AS inv_tbl ON inv_tbl.inv_id = inv_item_tbl.item_inv_ref_id WHERE inv_is_invoice=1 AND inv_date>='" + start_date + "'" + " AND inv_date<='" + end_date + "' GROUP BY item_desc ORDER BY SUM(item_quan*item_unit_cost) DESC", null);
    }

    public Cursor queryPaymentSummaryRange(String start_date, String end_date) {
        // The paid_date test in WHERE drops invoices with no payments, so COUNT counts payments,
        // not invoices. The payment amounts are summed regardless of their fully-paid flag.
        return db.rawQuery("SELECT COUNT(*),SUM(paid_partial_amt) FROM tbl_invoice AS inv_tbl LEFT JOIN tbl_invoice_paid AS inv_paid_tbl ON inv_tbl.inv_id = inv_paid_tbl.paid_inv_ref_id WHERE paid_date>='" + start_date + "'" + " AND paid_date<='" + end_date + "' AND inv_is_invoice=1", null);
    }

    public Cursor queryPaymentDetails(String start_date, String end_date) {
        // Lists every payment in the inclusive range with its invoice date, number and client
        // name, ordered by payment date.
        return db.rawQuery("SELECT paid_date,inv_date,inv_no,paid_partial_amt,paid_notes,client_name FROM tbl_invoice AS inv_tbl LEFT JOIN tbl_invoice_paid AS inv_paid_tbl ON inv_tbl.inv_id = inv_paid_tbl.paid_inv_ref_id LEFT JOIN tbl_client AS client_tbl ON inv_tbl.inv_client_id = client_tbl.client_id WHERE inv_is_invoice=1 AND paid_date>='" + start_date + "'" + " AND paid_date<='" + end_date + "' ORDER BY paid_date ASC", null);
    }

    public Cursor queryDailySummary(String date) {
        // Returns one row: the number of rows with inv_is_invoice 1 issued on this exact date and
        // their summed totals, NULL when there are none.
        return db.rawQuery("SELECT COUNT(*),SUM(inv_total) FROM tbl_invoice WHERE inv_is_invoice=1 AND inv_date='" + date + "'", null);
    }

    public Cursor queryPaymentsByClient(String start_date, String end_date) {
        // Payment totals per client name for the range, smallest first, so the clients that paid
        // the least are listed at the top.
        return db.rawQuery("SELECT COUNT(*),SUM(paid_partial_amt),client_name FROM tbl_invoice AS inv_tbl LEFT JOIN tbl_invoice_paid AS inv_paid_tbl ON inv_tbl.inv_id = inv_paid_tbl.paid_inv_ref_id LEFT JOIN tbl_client AS client_tbl ON inv_tbl.inv_client_id = client_tbl.client_id WHERE inv_is_invoice=1 AND paid_date>='" + start_date + "'" + " AND paid_date<='" + end_date + "' GROUP BY client_name ORDER BY SUM(paid_partial_amt) ASC", null);
    }

    public Cursor queryClientTotals(boolean is_get_unpaid,
                                    String start_date, String end_date) {
        // Chooses the summed column: full totals by default, or remaining balances when only
        // unpaid invoices are requested.
        String field = "inv_total";
        if (is_get_unpaid) field = "inv_balance";

        String myQueryString = "SELECT client_name,SUM(" + field + ") FROM tbl_invoice AS inv_tbl LEFT JOIN tbl_client AS client_tbl ON inv_tbl.inv_client_id = client_tbl.client_id WHERE inv_is_invoice=1";

        if (is_get_unpaid) myQueryString += " AND inv_is_fully_paid=0";

        // The date filter applies only when both bounds are given; if either is null, every date
        // is included.
        if (start_date != null && end_date != null) {
            myQueryString += " AND inv_date>='" + start_date + "'" + " AND inv_date<='" + end_date + "'";
        }
        // Groups by client id rather than name, so two clients with the same name stay separate.
        // For example, balances of 40 and 60 for one client give a single row with 100.
        myQueryString += " GROUP BY inv_client_id ORDER BY SUM(" + field + ") DESC";

        return db.rawQuery(myQueryString, null);
    }

    public Cursor queryItemTotalsByDate(String start, String end) {
        // Revenue per item description within the inclusive date range, largest first; for
        // example, quantity 3 at 4.5 contributes 13.5.
        return db.rawQuery("SELECT item_desc,SUM(item_quan*item_unit_cost) FROM tbl_invoice_items AS inv_item_tbl LEFT JOIN tbl_invoice AS inv_tbl ON inv_item_tbl.item_inv_ref_id = inv_tbl.inv_id WHERE inv_is_invoice=1 AND inv_date>='" + start + "' AND inv_date<='" + end + "' GROUP BY item_desc ORDER BY SUM(item_quan*item_unit_cost) DESC", null);
    }
}
