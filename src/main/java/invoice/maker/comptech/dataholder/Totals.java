/*
 * One class carries both a stored product and an invoice line. A product uses the id, description,
 * unit cost, taxable flag and notes, and a line adds quantity, discount and tax rate. Nothing is
 * computed here; line amounts are worked out by the code that reads these fields. Serializable
 * lets the whole object go through Java serialization.
 */
package invoice.maker.comptech.dataholder;

import java.io.Serializable;

/**
 * A product, or an invoice line with its quantity, discount and tax rate.
 */
public class Totals implements Serializable {
	/**
	 * Kept fixed so a serialized object still deserializes after a recompile; changing a field's
	 * type breaks that.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String description;
	private float unitCost;
	/**
	 * An int flag rather than a boolean; any value is accepted.
	 */
	private int taxable;
	private String notes;
	private float quantity;
	private float discount;
	private float taxRate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getUnitCost() {
		return unitCost;
	}

	public void setUnitCost(float unitCost) {
		this.unitCost = unitCost;
	}

	public int getTaxable() {
		return taxable;
	}

	public void setTaxable(int taxable) {
		this.taxable = taxable;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public float getQuantity() {
		return quantity;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public float getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(float taxRate) {
		this.taxRate = taxRate;
	}
}
