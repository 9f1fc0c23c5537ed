/*
 * Plain Serializable holder with a getter and setter per field and no checks. The string fields
 * stay null and id stays 0 until set, and nothing here fills in one field from another.
 */
package invoice.maker.comptech.dataholder;

import java.io.Serializable;

/**
 * A client: name, photo, addresses, ship-to name and addresses, and contact details.
 */
public class BusinessInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized copies still read back after edits that keep the
	 * fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String address1;
	private String address2;
	private String address3;
	private String shipAddress1;
	private String shipAddress2;
	private String phone;
	private String mobile;
	private String fax;
	private String email;
	private String website;
	private String shipName;
	private String shipAddress3;
	/**
	 * Held only as a string. Nothing in this class loads or checks an image.
	 */
	private String image;
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public String getShipAddress1() {
		return shipAddress1;
	}

	public void setShipAddress1(String shipAddress1) {
		this.shipAddress1 = shipAddress1;
	}

	public String getShipAddress2() {
		return shipAddress2;
	}

	public void setShipAddress2(String shipAddress2) {
		this.shipAddress2 = shipAddress2;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getShipName() {
		return shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	public String getShipAddress3() {
		return shipAddress3;
	}

	public void setShipAddress3(String shipAddress3) {
		this.shipAddress3 = shipAddress3;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
