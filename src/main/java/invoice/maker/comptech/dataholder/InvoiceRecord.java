/*
 * Plain holder for one list row, plus three ready-made comparators for sorting lists of rows. The
 * getters and setters do no checks. Numeric fields start at 0 and string fields at null until set.
 */
package invoice.maker.comptech.dataholder;

import java.util.Comparator;

/**
 * One invoice or estimate of a list.
 */
public class InvoiceRecord {
	/**
	 * Stays 0 until set. Nothing here ties it to the name or clientImage fields.
	 */
	private int clientId;
	private String clientImage;
	private String note;
	private float taxRate;
	private int taxType;
	private int isFullyPaid;
	private String poNumber;
	private int isSent;
	private int number;
	private int id;
	private String name;
	private String dueDate;
	private int isInvoice;
	private int terms;
	private int isClosed;
	private int discountType;
	/**
	 * Held only as an int. This class reads no meaning into its value, nor into the other int
	 * flags.
	 */
	private int taxInclusive;
	/**
	 * Set independently of total. Nothing here computes one from the other.
	 */
	private float balance;
	private String date;
	private String prefix;
	private float total;
	private float discountValue;

	/**
	 * Compares the strings as text, so the order is chronological only when every due date is a
	 * fixed-width yyyyMMdd string. A null dueDate throws NullPointerException.
	 */
	public static final Comparator<InvoiceRecord> byDueDate = new Comparator<InvoiceRecord>() {
		public int compare(InvoiceRecord a, InvoiceRecord b) {
			// Ascending, earliest due date first. Reversing this comparator gives latest first.
			return a.dueDate.compareTo(b.dueDate);
		}
	};

	public static final Comparator<InvoiceRecord> byDate = new Comparator<InvoiceRecord>() {
		public int compare(InvoiceRecord a, InvoiceRecord b) {
			// Same text comparison as byDueDate, so it also relies on yyyyMMdd dates and throws on
			// null.
			return a.date.compareTo(b.date);
		}
	};

	public static final Comparator<InvoiceRecord> byName = new Comparator<InvoiceRecord>() {
		public int compare(InvoiceRecord a, InvoiceRecord b) {
			// Ignores case, so "acme" and "Acme" compare equal and keep their list order under a
			// stable sort. A null name throws NullPointerException.
			return a.name.compareToIgnoreCase(b.name);
		}
	};

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getClientImage() {
		return clientImage;
	}

	public void setClientImage(String clientImage) {
		this.clientImage = clientImage;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public float getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(float taxRate) {
		this.taxRate = taxRate;
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public int getIsFullyPaid() {
		return isFullyPaid;
	}

	public void setIsFullyPaid(int isFullyPaid) {
		this.isFullyPaid = isFullyPaid;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public int getIsSent() {
		return isSent;
	}

	public void setIsSent(int isSent) {
		this.isSent = isSent;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public int getIsInvoice() {
		return isInvoice;
	}

	public void setIsInvoice(int isInvoice) {
		this.isInvoice = isInvoice;
	}

	public int getTerms() {
		return terms;
	}

	public void setTerms(int terms) {
		this.terms = terms;
	}

	public int getIsClosed() {
		return isClosed;
	}

	public void setIsClosed(int isClosed) {
		this.isClosed = isClosed;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public int getTaxInclusive() {
		return taxInclusive;
	}

	public void setTaxInclusive(int taxInclusive) {
		this.taxInclusive = taxInclusive;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public float getDiscountValue() {
		return discountValue;
	}

	public void setDiscountValue(float discountValue) {
		this.discountValue = discountValue;
	}
}
