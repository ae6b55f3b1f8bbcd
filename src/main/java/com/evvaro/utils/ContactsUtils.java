/*
 * Filters contact lists. removeDuplicateWithOrder drops repeated contacts and keeps the order in
 * which they were first seen. ContactsToPhone joins the last 11 characters of each phone number
 * that fits usernameVerify into one string, with "xx" after each number.
 */
package com.evvaro.utils;

import com.evvaro.data.AddContacts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsUtils  {
	/**
	 * Matches exactly 11 digits, where the first is 1 and the second is 3, 4, 5, 7 or 8.
	 */
	private static final String usernameVerify = "^[1][34578]\\d{9}$";
	/** 
	 * 去除联系人中重复项 
	 * @param list 
	 */  
	public static ArrayList<AddContacts> removeDuplicateWithOrder(ArrayList<AddContacts> list) {
		Set<AddContacts> set  =  new  HashSet<AddContacts>(); 
		ArrayList<AddContacts> newList  =  new  ArrayList<AddContacts>();   
		Iterator<AddContacts> iter  =  list.iterator();   
		while  (iter.hasNext()) {  
			AddContacts element = iter.next();   
			// HashSet.add returns false for an element equal to one already seen, by AddContacts
			// equals and hashCode, so only the first occurrence is kept.
			if  (set.add(element))   
				newList.add(element); 
			}   
		return newList;   
	}
	
	/** 将联系人中的有效手机号（取后11位）拼接为字符串，每个号码后接 "xx"
	 * 
	 * @param mContacts
	 * @return
	 */
	public static String ContactsToPhone(ArrayList<AddContacts> mContacts){
		String phone = "";
		Pattern p_phone = Pattern.compile(usernameVerify);
		for(int i = 0; i < mContacts.size(); i ++){
			int length=mContacts.get(i).getPhoneNumber().length();
			// Numbers shorter than 11 characters are skipped. A 14-character number of "+86"
			// followed by 11 digits is tested on its last 11 characters only, so the prefix is
			// dropped.
			if(length>=11){
				Matcher m_phone = p_phone.matcher(mContacts.get(i).getPhoneNumber().substring(length - 11,length));
				if(m_phone.matches()){
					phone += mContacts.get(i).getPhoneNumber().substring(length - 11,length);
					phone += "xx";
				}
			}
		}
		return phone;
	}

}
