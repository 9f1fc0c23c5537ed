/*
 * A label and a float amount with plain accessors; nothing checks the label or the sign of the
 * amount.
 */
package invoice.maker.comptech.dataholder;

/**
 * A label with an amount.
 */
public class TaxRate {
	private String label;
	private float amount;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}
}
