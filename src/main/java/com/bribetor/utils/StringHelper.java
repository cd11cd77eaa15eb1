package com.bribetor.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Text helpers used all over the app.
 */
public class StringHelper {

    private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD_15 = Pattern.compile("^\\d{15}$");
    private static final Pattern ID_CARD_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECKS = "10X98765432";

    /** The self-tests' codes and names; the server's self-tests use these codes. */
    private static final Map<String, String> SELF_TESTS = new HashMap<String, String>();
    static {
        SELF_TESTS.put("SAS", "焦虑自评");
        SELF_TESTS.put("SDS", "抑郁自评");
        SELF_TESTS.put("PSQI", "睡眠质量评估");
        SELF_TESTS.put("TCM", "中医体质辨识");
    }

    /** Any value as text; null is "". */
    public static String convertToString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean checkCellphone(String phone) {
        return phone != null && CELLPHONE.matcher(phone.trim()).matches();
    }

    /** A resident ID number: 15 digits, or 17 digits and the check character of GB 11643. */
    public static boolean checkIDCard(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim();
        if (ID_CARD_15.matcher(id).matches()) {
            return true;
        }
        if (!ID_CARD_18.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CARD_CHECKS.charAt(sum % 11);
    }

    /** A self-test's name from its code; an unknown code is shown as it is. */
    public static String codeToName(String code) {
        String name = SELF_TESTS.get(code);
        return name == null ? convertToString(code) : name;
    }
}
