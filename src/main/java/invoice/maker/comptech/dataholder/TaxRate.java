package invoice.maker.comptech.dataholder;

/**
 * A label with an amount.
 */
public class TaxRate {
	private String label;
	private float rate;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}
}
