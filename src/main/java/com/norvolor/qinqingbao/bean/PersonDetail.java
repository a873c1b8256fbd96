/*
 * Adds to FriendInfoBean a withinFamily string that tells whether the user already belongs to a
 * given family.
 */
package com.norvolor.qinqingbao.bean;

/**
 * 用户详细资料（扫码进入时），即 FriendInfoBean，另加该用户是否已在某个家庭中。
 */
public class PersonDetail extends FriendInfoBean {

	private static final long serialVersionUID = 1L;

	private String withinFamily;// "0" 已加入该家庭

	public PersonDetail() {
		super();
	}

	public String getWithinFamily() {
		return withinFamily;
	}

	public void setWithinFamily(String withinFamily) {
		this.withinFamily = withinFamily;
	}
}
