package com.lanrotor.glocalme.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese country names for CountryListPage: the index letter and the search text.
 */
public class PinYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		// Lower case, no tone digits, and ü written as v, so the search text holds only plain
		// ASCII letters.
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** Pinyin of one character (its first reading), or null when it is not a Chinese character. */
	private static String toPinYin(char c) {
		try {
			// Returns null for characters that are not Chinese, which sends the caller to the
			// letter check.
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (readings != null && readings.length > 0) {
				// Only the first reading of a character with several readings is used.
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Upper-case initial of the name's first character ("中国" gives "Z"), used as the list's
	 * section letter; "#" when the name starts with neither a Chinese character nor a letter.
	 */
	public static String getPinYinHeadChar(String str) {
		// An empty name gets the "#" section; a null name throws.
		if (str.length() == 0) {
			return "#";
		}
		char c = str.charAt(0);
		String pinyin = toPinYin(c);
		if (pinyin != null) {
			// Takes the first letter of the pinyin syllable, for example "zhong" gives "Z".
			return pinyin.substring(0, 1).toUpperCase();
		}
		// Latin names are grouped under their own upper-cased first letter.
		if (Character.isLetter(c)) {
			return String.valueOf(c).toUpperCase();
		}
		return "#";
	}

	/**
	 * Lower-case pinyin of the whole name without tones or spaces ("中国" gives "zhongguo"), the
	 * text searched with typed letters. Other characters are kept lower-cased.
	 */
	public static String getPinYin(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String pinyin = toPinYin(c);
			// Non-Chinese characters are kept, lower-cased, so typed Latin letters can still
			// match.
			sb.append(pinyin != null ? pinyin : String.valueOf(c).toLowerCase());
		}
		return sb.toString();
	}
}
