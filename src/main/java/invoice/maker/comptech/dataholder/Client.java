/*
 * Plain Serializable holder for shipping details. Fields stay null, or 0 for id and amount, until
 * set.
 */
package invoice.maker.comptech.dataholder;

import java.io.Serializable;

/**
 * An invoice's shipping: date, amount, carrier (via), tracking number and FOB point.
 */
public class Client implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Stored as given, with no format check.
	 */
	private String date;
	private float amount;
	private String via;
	private String tracking;
	private String fob;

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

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public String getTracking() {
		return tracking;
	}

	public void setTracking(String tracking) {
		this.tracking = tracking;
	}

	public String getFob() {
		return fob;
	}

	public void setFob(String fob) {
		this.fob = fob;
	}
}
