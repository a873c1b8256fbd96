/*
 * Converts Chinese text to toneless lowercase pinyin with pinyin4j. All calls share one output
 * format, configured once in the static block.
 */
package com.norvolor.qinqingbao.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（用于联系人排序）
 */
public class CnToSpell {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so lü comes out as lv.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 取全拼：每个汉字换成它的拼音（不带声调，小写，多音字取第一个读音），其他字符原样保留。
	 * 例如 "张三abc" 得到 "zhangsanabc"，"13812345678" 原样返回。
	 */
	public static String getFullSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		// chinese must be non-null. An empty string returns an empty string.
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String[] spells = null;
			try {
				// pinyin4j gives null for characters it has no reading for, such as digits and
				// Latin letters, and the else branch copies those through.
				spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (spells != null && spells.length > 0) {
				// For a character with several readings only the first is kept, so the result can
				// differ from the reading meant in context.
				sb.append(spells[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
