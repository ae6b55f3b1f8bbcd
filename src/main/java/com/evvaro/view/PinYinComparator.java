package com.evvaro.view;

import com.evvaro.data.FriendAwardData;

import java.util.Comparator;

/**
 * 按数据项中的 sortKey 进行比较，"●" 排在最前面
 */
public class PinYinComparator implements Comparator<FriendAwardData> {

	/**
	 * A "●" key on both sides gives 0. Any other keys are ordered by String.compareTo, which
	 * compares UTF-16 code units.
	 */
	public int compare(FriendAwardData o1, FriendAwardData o2) {
		String sortkey1 = o1.getSortKey();
		String sortkey2 = o2.getSortKey();
		if (sortkey2.equals("●"))
			return sortkey1.equals("●") ? 0 : 1;
		if (sortkey1.equals("●"))
			return -1;
		return sortkey1.compareTo(sortkey2);
	}

}
