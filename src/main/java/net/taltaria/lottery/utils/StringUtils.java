package net.taltaria.lottery.utils;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");
	private static final Pattern ID_CARD_18 = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
	private static final Pattern ID_CARD_15 = Pattern.compile("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/** null, "" or only whitespace. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Every character is a Chinese character (CJK unified ideographs); false for null or "". */
	public static boolean isChinese(String str) {
		return !isEmpty(str) && CHINESE.matcher(str).matches();
	}

	/** A PRC resident ID number: 15 digits, or 18 characters with a valid check character. */
	public static boolean isIDCard(String str) {
		if (str == null) {
			return false;
		}
		if (ID_CARD_15.matcher(str).matches()) {
			return true;
		}
		if (!ID_CARD_18.matcher(str).matches()) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (str.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(str.charAt(17)) == ID_CHECK_CODES[sum % 11];
	}
}
