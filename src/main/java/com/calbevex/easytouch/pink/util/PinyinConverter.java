/*
 * Turns Chinese text into pinyin or pinyin initials and offers small string checks used beside
 * that. Initials come from comparing each character's two-byte GB2312 code against a sorted table
 * of codes that open each letter's range, which the static block fills once from INITIAL_CHARS.
 * Full pinyin instead comes from pinyin4j and keeps only the first reading of each character. The
 * remaining helpers test the first character, pick the first character that differs from a
 * resource string, and strip punctuation.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;

import com.calbevex.easytouch.pink.R;
import com.calbevex.simpletools.common.log.Logger;

import java.lang.Character.UnicodeBlock;
import java.util.regex.PatternSyntaxException;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉语转拼音工具类，获取中文字符的全拼和简拼
 */
public final class PinyinConverter {

	 private static final String TAG = "PinyinToolkit";

	/**
	 * Must stay in ascending GB2312 order: entry i opens the range for LETTERS[i], and the extra
	 * final entry is the upper bound for the last letter. A repeated entry gives the earlier
	 * letter the shared range.
	 */
	private static char[] INITIAL_CHARS = new char[] {
			'\u554A', // 啊
			'\u82AD', // 芭
			'\u64E6', // 擦
			'\u642D', // 搭
			'\u86FE', // 蛾
			'\u53D1', // 发
			'\u5676', // 噶
			'\u54C8', // 哈
			'\u54C8', // 哈
			'\u51FB', // 击
			'\u5580', // 喀
			'\u5783', // 垃
			'\u5988', // 妈
			'\u62FF', // 拿
			'\u54E6', // 哦
			'\u556A', // 啪
			'\u671F', // 期
			'\u7136', // 然
			'\u6492', // 撒
			'\u584C', // 塌
			'\u584C', // 塌
			'\u584C', // 塌
			'\u6316', // 挖
			'\u6614', // 昔
			'\u538B', // 压
			'\u531D', // 匝
			'\u5EA7' }; // 座

	private static char[] LETTERS = new char[] { 'a', 'b', 'c', 'd', 'e',
			'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
			's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

	private static int INITIAL_CODES[] = null;
	
	static {
		// Runs once at class load, so every lookup reuses the computed codes.
		INITIAL_CODES = new int[INITIAL_CHARS.length];
		for (int i = 0; i < INITIAL_CHARS.length; i++) {
			INITIAL_CODES[i] = getGb2312Code(INITIAL_CHARS[i]);
		}
	}

	/**
	 * 将汉字串转为小写拼音首字母
	 * 
	 * @param hanZi
	 *            要转移的中文字符串
	 * @return 转移后的拼音首字母
	 */
	public static String toInitials(String hanZi) {
		String initials = "";
		try {
			// A null input throws here and is caught, giving "" rather than an exception.
			int length = hanZi.length();
			for (int i = 0; i < length; i++) {
				initials += getInitialLetter(hanZi.charAt(i));
			}
		} catch (Exception e) {
			initials = "";
			Logger.error(TAG, e);
		}
		return initials;
	}

	private static char getInitialLetter(char hanZi) {
		// ASCII letters come back uppercase, matched Chinese characters come back as lowercase
		// LETTERS, and anything else is returned unchanged.
		if (hanZi >= 'a' && hanZi <= 'z') { // 小写返回大写
			return (char) (hanZi - 'a' + 'A');
		} else if (hanZi >= 'A' && hanZi <= 'Z') { // 大写返回大写
			return hanZi;
		} else { // 中文
			int code = getGb2312Code(hanZi);
			// Characters that do not encode to two bytes get code 0, fall below the first entry
			// and come back unchanged.
			if (code >= INITIAL_CODES[0]) {
				int index = 0;
				boolean match = false;
				for (index = 0; index < LETTERS.length; index++) {
					if (code >= INITIAL_CODES[index]) {
						int nextgroup = index + 1;
						// Skips entries equal to the current one so the comparison is made against
						// the next distinct code; at index 7, for example, entry 8 repeats entry
						// 7, so the code is compared with entry 9 and anything below it yields
						// LETTERS[7], 'h'.
						while (nextgroup < LETTERS.length
								&& // next group code == current group code,
									// fast skip, find a unique group's letter
								INITIAL_CODES[nextgroup] == INITIAL_CODES[index]) {
							nextgroup++;
						}
						// For the last letter, nextgroup is 26, the table's extra final entry; a
						// code above it ends the loop with index 26 and the character is returned
						// as is.
						if (nextgroup == LETTERS.length
								&& code <= INITIAL_CODES[nextgroup]) { // Last
																		// group
							match = true;
						} else if (code < INITIAL_CODES[nextgroup]) {
							match = true;
						}
					}
					if (match) {
						break;
					}
				}
				if (index < LETTERS.length) {
					return LETTERS[index];
				}
			}
		}
		return hanZi;
	}

	private static int getGb2312Code(char hanZi) {
		/*
		 * hanZi必须为汉字，若传入字母或其他字符，结果是不正确的
		 */
		int gb2312Code = 0;
		try {
			String tmpStr = new String();
			tmpStr += hanZi;
			// Chinese characters encode to two bytes, and shorter results leave the code at 0.
			byte[] tmpBytes = tmpStr.getBytes("GB2312"); // 将字符串按GB2312 bytes
														// 编码，汉字只有两个字节
			if (tmpBytes.length >= 2) {
				int bytee = tmpBytes[0];
				int byted = tmpBytes[1];
				// High byte shifted up plus low byte: bytes 0xB0 and 0xA1 give 0xB0A1; the masks
				// undo sign extension of the negative Java bytes.
				gb2312Code = byted & 0xFF; // 与运算符，取低8位
				gb2312Code += (bytee << 8) & 0xFF00; // 取高8位，gb2312Code由high_byte
														// + low_byte组成
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		return gb2312Code;
	}

	/**
	 * 将中文转换为不带声调的小写拼音（ü 写作 v），非中文字符原样保留
	 * 
	 * @param string
	 *            String to convert
	 * @return String of converted pinyin
	 */
	public static String toPinyin(String string)  {
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		String arr[] = null;
		String ret = "";
		try {
			// The input is trimmed first; if an exception is thrown partway, the pinyin built so
			// far is returned, and a null input gives "".
			char[] charArray = string.trim().toCharArray();
			for (char element : charArray) {
				if (Character.toString(element)
						.matches("[\\u4E00-\\u9FA5]+")) { // 匹配中文
					arr = PinyinHelper.toHanyuPinyinStringArray(element,
							defaultFormat);
					ret += arr[0]; // 只取第一个发音
				} else {
					ret += Character.toString(element);
				}

			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		} catch (Exception e) {
			Logger.error(TAG, e);
			e.printStackTrace();
		}
		return ret;
	}

	public static String getFirstNonBlankChar(Context context, String inputStr) {
		String returnStr = "";
		// inputStr must be non-null; the result is "" when the input is empty or every character
		// equals the null_string resource.
		char[] inputArray = inputStr.toCharArray();
		String nullString = context.getResources().getString(R.string.null_string);
		if (inputArray != null && inputArray.length > 0) {
			for (char c : inputArray) {
				if (!nullString.equals(String.valueOf(c))) {
					returnStr = String.valueOf(c);
					break;
				}
			}
		}
		return returnStr;
	}

	/**
	 * 通过字符串中第一个字符判断字符串是否是中文字符
	 */

	public static boolean isChineseChar(String sequence) {
		boolean result = false;
		if (sequence != null && sequence.length() > 0) {
			// Only the first character is tested, and CJK punctuation and full-width forms count
			// as Chinese too; null or empty input gives false.
			UnicodeBlock ub = UnicodeBlock.of(sequence.toCharArray()[0]);
			if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == UnicodeBlock.GENERAL_PUNCTUATION
					|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 去掉字符串中的中英文标点符号
	 */
	public static String removePunctuation(String contents)
			throws PatternSyntaxException {
		// Inside the character class each listed mark, ASCII or full-width, is removed one
		// character at a time, and the trailing '-' is a literal hyphen.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&;*（）——+|{}【】‘；：”“’。，、？|-]";
		return contents.replaceAll(regEx, "");
	}
}
