/*
 * Holds one phone-book entry: a name, a number, a status and a sort key. ContactsData reads stored
 * contacts and makes new copies tagged HAVE, WAIT or FRIEND, while any entry built without a
 * status keeps INVITE. Equality rests on name and number alone, so status and sort key never
 * affect it.
 */
package com.evvaro.data;

/**
 * 手机通讯录列表
 */
public class AddContacts {
	/**
	 * The four status codes; ContactsData sets the first three from a server reply, and every
	 * contact left over keeps INVITE.
	 */
	static final public int HAVE = 0, WAIT = 1, FRIEND = 2, INVITE = 3;

	private String contactName;// 联系人名字

	private String phoneNumber;// 联系人的电话号码

	private int status = INVITE;// 用户的状态

	private String sortKey;// 首字母，用于排序

	public AddContacts(AddContacts cont) {
		this.contactName = cont.contactName;
		this.phoneNumber = cont.phoneNumber;
		status = cont.status;
	}

	public AddContacts(String contactName, String phoneNumber) {
		super();
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
	}

	public AddContacts(String contactName, String phoneNumber, int status) {
		super();
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
		this.status = status;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param state
	 *            the status to set
	 */
	public void setStatus(int state) {
		this.status = state;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * The same name and number count as the same contact, so that ContactsUtils can drop repeats.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AddContacts)) {
			return false;
		}
		AddContacts c = (AddContacts) o;
		return contactName.equals(c.contactName) && phoneNumber.equals(c.phoneNumber);
	}

	/**
	 * Built from the same two fields as equals, so equal contacts share a hash; the name hash is
	 * multiplied by 31 before the number hash is added.
	 */
	@Override
	public int hashCode() {
		return contactName.hashCode() * 31 + phoneNumber.hashCode();
	}

}
