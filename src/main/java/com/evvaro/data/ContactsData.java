/*
 * Tags each phone contact with a status taken from a server reply. setAllPhone splits the reply
 * into up to three comma-separated lists of numbers (installed, waiting and friends), and each
 * list adds matching contacts to allPhone; disposePhone then appends every contact not yet placed,
 * keeping its own status, INVITE by default. A later list replaces an earlier entry for the same
 * number, so a number in both the waiting and friend lists ends as FRIEND. allPhone is cleared at
 * the start of each setAllPhone call and is returned directly by getAllPhone.
 */
package com.evvaro.data;

import java.util.ArrayList;

public class ContactsData {
	private static final String separator = ",";
	/**
	 * Markers in the reply: text before separator_one is the installed list, and separator_two
	 * divides what follows into the waiting and friend lists.
	 */
	private static final String separator_one = "11111111111",
			separator_two = "22222222222";
	private ArrayList<AddContacts> contacts;
	private ArrayList<AddContacts> allPhone = new ArrayList<AddContacts>();

	public ContactsData(ArrayList<AddContacts> contacts) {
		this.contacts = contacts;
	}

	/**
	 * 集中处理所有的手机号
	 * 
	 * @param networkstring
	 */
	public void setAllPhone(String networkstring) {
		allPhone.clear();
		// A reply of at most 23 characters (11 + 11 + 1) is treated as holding no lists, so only
		// disposePhone adds entries.
		if (networkstring == null || networkstring.length() <= (separator_one
				.length() + separator_two.length() + 1)) {
			allPhone.clear();
		} else {
			// For a reply H + separator_one + W + separator_two + F, temp is [H, W + separator_two
			// + F] and the split below gives temp2 as [W, F].
			String temp[] = networkstring.split(separator_one);
			if (temp.length > 1) {
				// -1 keeps the empty waiting and friend sections, so temp2 is never empty
				String temp2[] = temp[1].split(separator_two, -1);
				setHavePhone(temp[0]);
				if (temp2.length > 1) {
					setWaitPhone(temp2[0]);
					setFriendPhone(temp2[1]);
				} else {
					setWaitPhone(temp2[0]);
				}
			} else {
				// Without separator_one the reply carries no installed list, and the same split
				// yields only the waiting and friend lists.
				String temp2[] = temp[0].split(separator_two);
				if (temp2.length > 1) {
					setWaitPhone(temp2[0]);
					setFriendPhone(temp2[1]);
				} else {
					setWaitPhone(temp2[0]);
				}
			}
		}
		disposePhone();
	}

	/**
	 * 设置已经下载手机
	 * 
	 * @param havePhoneStream
	 */
	public void setHavePhone(String havePhoneStream) {
		// A section of ten characters or fewer is skipped, so a list must hold more than ten
		// characters to be read.
		if (havePhoneStream.length() > 10) {
			String temp[] = havePhoneStream.split(separator);
			for (int i = 0; i < temp.length; i++) {
				addHavePhone(temp[i]);
			}
		}
	}

	/**
	 * 设置等待好友的手机
	 * 
	 * @param waitPhoneStream
	 */
	public void setWaitPhone(String waitPhoneStream) {
		if (waitPhoneStream.length() > 10) {
			String temp[] = waitPhoneStream.split(separator);
			for (int i = 0; i < temp.length; i++) {
				addWaitPhone(temp[i]);
			}
		}
	}

	/**
	 * 设置是好友的手机
	 * 
	 * @param friendPhoneStream
	 */
	public void setFriendPhone(String friendPhoneStream) {
		if (friendPhoneStream.length() > 10) {
			String temp[] = friendPhoneStream.split(separator);
			for (int i = 0; i < temp.length; i++) {
				addFriendPhone(temp[i]);
			}
		}
	}

	/**
	 * 添加已经下载软件的手机号码
	 * 
	 * @param phone
	 */
	public void addHavePhone(String phone) {
		if (!"".equals(phone)) {
			for (int i = 0; i < contacts.size(); i++) {
				// Matching is by substring: a contact matches when its stored number contains the
				// listed number, so a number stored with a prefix still matches.
				if (contacts.get(i).getPhoneNumber().indexOf(phone) != -1) {
					allPhone.add(new AddContacts(contacts.get(i)
							.getContactName(), contacts.get(i)
							.getPhoneNumber(), AddContacts.HAVE));
				}
			}
		}
	}

	/**
	 * 添加出于等待状态的手机号码
	 * 
	 * @param phone
	 */
	public void addWaitPhone(String phone) {
		if (!"".equals(phone)) {
			for (int i = 0; i < contacts.size(); i++) {
				if (contacts.get(i).getPhoneNumber().indexOf(phone) != -1) {
					// An entry already placed for this number is removed and re-added as WAIT, so
					// this list overrides the installed list.
					for (int j = 0; j < allPhone.size(); j++) {
						if (allPhone.get(j).getPhoneNumber().indexOf(phone) != -1) {
							allPhone.remove(j);
							allPhone.add(new AddContacts(contacts.get(i)
									.getContactName(), contacts.get(i)
									.getPhoneNumber(), AddContacts.WAIT));
							return;
						}
					}
					allPhone.add(new AddContacts(
							contacts.get(i).getContactName(), contacts.get(i)
									.getPhoneNumber(), AddContacts.WAIT));
				}
			}
		}
	}

	/**
	 * 添加已经是好友的手机号
	 * 
	 * @param phone
	 */
	public void addFriendPhone(String phone) {
		if (!"".equals(phone)) {
			for (int i = 0; i < contacts.size(); i++) {
				if (contacts.get(i).getPhoneNumber().indexOf(phone) != -1) {
					for (int j = 0; j < allPhone.size(); j++) {
						if (allPhone.get(j).getPhoneNumber().indexOf(phone) != -1) {
							allPhone.remove(j);
							allPhone.add(new AddContacts(contacts.get(i)
									.getContactName(), contacts.get(i)
									.getPhoneNumber(), AddContacts.FRIEND));
							return;
						}
					}
					allPhone.add(new AddContacts(
							contacts.get(i).getContactName(), contacts.get(i)
									.getPhoneNumber(), AddContacts.FRIEND));
				}
			}
		}
	}

	/**
	 * 添加尚未邀请的人的手机号
	 * */
	public void disposePhone() {
		for (int i = 0; i < contacts.size(); i++) {
			boolean have = false;
			if (allPhone.size() != 0) {
				for (int j = 0; j < allPhone.size(); j++) {
					// The same contact (name and number) already placed.
					if (contacts.get(i).equals(allPhone.get(j))) {
						have = true;
					}
				}
			}
			// Contacts with no equal entry are copied in through the copy constructor, keeping
			// their own status.
			if (!have) {
				allPhone.add(new AddContacts(contacts.get(i)));
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so a later setAllPhone call changes what callers already
	 * hold.
	 */
	public ArrayList<AddContacts> getAllPhone() {
		return allPhone;
	}
}
