/*
 * Converts the Chinese characters in a string to lowercase, toneless Hanyu Pinyin through
 * pinyin4j, giving either initial letters or full syllables. Both methods share one lazily built
 * output format and take the first reading pinyin4j returns for a character with several readings.
 */
package com.brasavel.utils;

import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	private static final String LETTER_V = "u:";
	public static final String REGEX_ENGLISH = "[A-Za-z]+";
	public static final String REGEX_CHINESE = "[\\u4E00-\\u9FA5]+";// 中文匹配
	/**
	 * Built on first use by getFormat and reused after that.
	 */
	private static HanyuPinyinOutputFormat format = null;
	private static final String TAG = "PinyinUtil";

	private static HanyuPinyinOutputFormat getFormat() {
		if (format == null) {
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		}
		return format;
	}

	/**
	 * 获取汉字首字母（小写），非汉字字符原样保留
	 * 
	 * @param chines 待转换的字符串
	 * @return 首字母串，出错时返回空串
	 */
	public static String getPinyinFirstLetter(String chines) {
		if (chines == null) {
			return "";
		}

		String pinyinName = "";
		try {
			char[] nameChar = chines.toCharArray();
			for (int i = 0; i < nameChar.length; i++) {
				// Every char above 128 is sent to pinyin4j, so "中a" gives 'z' from "zhong" plus
				// 'a', for "za".
				if (nameChar[i] > 128) {
					try {
						pinyinName += PinyinHelper.toHanyuPinyinStringArray(
								nameChar[i], getFormat())[0].charAt(0);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						LogUtils.e("" + e);
					}
				} else {
					pinyinName += nameChar[i];
				}
			}
		} catch (Exception e) {
			return "";
		}

		return pinyinName;
	}

	/**
	 * 获取汉字全拼（小写），每个汉字的拼音后接分隔符
	 * 
	 * @param chines 待转换的字符串
	 * @param seperate 分隔符
	 */
	public static String getPinYin(String chines, String seperate) {
		// Null or empty input returns null here, where getPinyinFirstLetter returns "".
		if (TextUtils.isEmpty(chines)) {
			return null;
		}
		char[] nameChar = chines.trim().toCharArray();
		StringBuffer pinyin = new StringBuffer("");
		try {
			for (int i = 0; i < nameChar.length; i++) {
				// Only characters in U+4E00 to U+9FA5 are converted and followed by the separator;
				// everything else is copied as is, so ("中a", " ") gives "zhong a".
				if (Character.toString(nameChar[i]).matches(REGEX_CHINESE)) {
					pinyin.append(PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], getFormat())[0]);
					pinyin.append(seperate);
				} else {
					pinyin.append(nameChar[i]);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			LogUtils.e("getPinYin(" + chines + ")", e);
		}

		String ret = pinyin.toString();
		// With this format, pinyin4j writes ü as "u:", so 女 gives "nu:", which becomes "nv".
		if (!TextUtils.isEmpty(ret) && ret.contains(LETTER_V)) {
			ret = ret.replace(LETTER_V, "v");
		}
		return ret;
	}

}
