package com.talledex.zjjk.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转换为拼音(小写, 无声调), 其他字符不变.
 */
public class CharacterParser {
	private static CharacterParser characterParser;
	private final Transliterator hanToPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/** 逐字转换, 如"张三a"为"zhangsana" */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String key = chs.substring(i, i + 1);
			buffer.append(key.matches("[\\u4e00-\\u9fa5]") ? hanToPinyin.transliterate(key) : key);
		}
		return buffer.toString();
	}
}
