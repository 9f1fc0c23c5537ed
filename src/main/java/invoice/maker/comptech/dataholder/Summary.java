/*
 * Holds one report row that other code fills: the class computes nothing, so totals, counts and
 * the paid date are exactly what the caller set. Its only behaviour is the static comparator,
 * which lets a list of rows be sorted by sortKey.
 */
package invoice.maker.comptech.dataholder;

import java.util.Comparator;

/**
 * One row of a report.
 */
public class Summary {
	/**
	 * bySortKey compares this as text, so its format decides the row order. A row with no key
	 * makes the comparator throw NullPointerException.
	 */
	private String sortKey;
	private String heading;
	private int rowCount;
	/**
	 * Every float starts at 0 until set, so a row that is never filled reads as zero amounts.
	 */
	private float total;
	private float amountDue;
	private float amountPaid;
	private float days60;
	private float days90;
	private float over90;
	private String notes;
	private String paidDate;

	/**
	 * Oldest year first.
	 */
	public static final Comparator<Summary> bySortKey = new Comparator<Summary>() {
		public int compare(Summary a, Summary b) {
			// String.compareTo orders character by character, so "2013" sorts before "2014". Only
			// sortKey is compared, so rows with equal keys return 0 whatever their other fields
			// hold.
			return a.sortKey.compareTo(b.sortKey);
		}
	};

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public float getAmountDue() {
		return amountDue;
	}

	public void setAmountDue(float amountDue) {
		this.amountDue = amountDue;
	}

	public float getAmountPaid() {
		return amountPaid;
	}

	public void setAmountPaid(float amountPaid) {
		this.amountPaid = amountPaid;
	}

	public float getDays60() {
		return days60;
	}

	public void setDays60(float days60) {
		this.days60 = days60;
	}

	public float getDays90() {
		return days90;
	}

	public void setDays90(float days90) {
		this.days90 = days90;
	}

	public float getOver90() {
		return over90;
	}

	public void setOver90(float over90) {
		this.over90 = over90;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPaidDate() {
		return paidDate;
	}

	public void setPaidDate(String paidDate) {
		this.paidDate = paidDate;
	}
}
