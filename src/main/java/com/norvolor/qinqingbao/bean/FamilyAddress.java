/*
 * Holds one saved family address: an id plus contact name, phone and two address strings, all
 * stored as given without checks.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 家庭地址
 */
public class FamilyAddress implements Serializable {

	/**
	 * Fixed serialization ID; changing it breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 地址id
	private String contact;// 联系人
	private String phone;// 联系电话
	/**
	 * The region part and the detailed part are stored separately, so a full address needs both
	 * fields.
	 */
	private String addressName;// 省市区
	private String addressDescription;// 详细地址

	public FamilyAddress() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getAddressDescription() {
		return addressDescription;
	}

	public void setAddressDescription(String addressDescription) {
		this.addressDescription = addressDescription;
	}
}
