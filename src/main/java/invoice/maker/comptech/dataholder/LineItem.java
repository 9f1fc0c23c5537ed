/*
 * Mutable payment record with no logic: each setter stores its argument unchanged and each getter
 * returns it, so callers must check dates, amounts and the paid flag.
 */
package invoice.maker.comptech.dataholder;

/**
 * A payment: id, date, whether it pays in full, notes and amount.
 */
public class LineItem {
	private int id;
	private String date;
	/**
	 * Stored as an int rather than a boolean, and no value is rejected.
	 */
	private int isFullyPaid;
	private String notes;
	private float amount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIsFullyPaid() {
		return isFullyPaid;
	}

	public void setIsFullyPaid(int isFullyPaid) {
		this.isFullyPaid = isFullyPaid;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}
}
