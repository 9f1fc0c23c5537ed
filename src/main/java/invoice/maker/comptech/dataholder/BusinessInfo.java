package invoice.maker.comptech.dataholder;

import java.io.Serializable;

/**
 * Name, addresses, contact and payment details of a business or a client.
 */
public class BusinessInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String paypal;
	private String name;
	private String regisNo;
	private String address1;
	private String address2;
	private String address3;
	private String check;
	private String website;
	private String fax;
	private String mobile;
	private String other;
	private String bankTransfer;
	private String phone;
	private String email;
	private int decimals;

	public String getPaypal() {
		return paypal;
	}

	public void setPaypal(String paypal) {
		this.paypal = paypal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegisNo() {
		return regisNo;
	}

	public void setRegisNo(String regisNo) {
		this.regisNo = regisNo;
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

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getBankTransfer() {
		return bankTransfer;
	}

	public void setBankTransfer(String bankTransfer) {
		this.bankTransfer = bankTransfer;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}
}
