/*
 * Orders contacts by sort key: keys equal to the marker string come before all others, and the
 * rest follow String.compareTo order.
 */
package com.evvaro.view;

import com.evvaro.data.AddContacts;

import java.util.Comparator;

public class AddFriendComparator implements Comparator<AddContacts>{

	@Override
	public int compare(AddContacts lhs, AddContacts rhs) {
		String str1 = lhs.getSortKey();
		String str2 = rhs.getSortKey();
		return str2.equals("\u25cf")?(str1.equals("\u25cf")?0:1):str1.equals("\u25cf")?-1:str1.compareTo(str2);
	}

}
