package invoice.maker.comptech.dataholder;

import java.io.Serializable;

/**
 * A client's terms and contact details; also holds an invoice's shipping.
 */
public class Client implements Serializable {
	private static final long serialVersionUID = 1L;

	private int termsDays;
	private String name;
	private float creditLimit;
	private String email;
	private String phone;
	private String taxId;

	public int getTermsDays() {
		return termsDays;
	}

	public void setTermsDays(int termsDays) {
		this.termsDays = termsDays;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(float creditLimit) {
		this.creditLimit = creditLimit;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTaxId() {
		return taxId;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}
}
