package com.talledex.zjjk.utils;

import com.talledex.zjjk.vo.FriendVo;

import java.util.Comparator;

/**
 * 按拼音首字母排序, "#"排在最后.
 */
public class PinyinComparator implements Comparator<FriendVo> {

	@Override
	public int compare(FriendVo o1, FriendVo o2) {
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("#")) {
			return 1;
		} else if (o2.sortLetters.equals("#")) {
			return -1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
