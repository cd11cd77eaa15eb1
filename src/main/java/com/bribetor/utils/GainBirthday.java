package com.bribetor.utils;

/**
 * Sex and birthday as a resident ID number gives them.
 */
public class GainBirthday {

    /** "男" when the sequence number is odd, else "女". */
    public static String getGander(String idCard) {
        char c = idCard.length() == 15 ? idCard.charAt(14) : idCard.charAt(16);
        return (c - '0') % 2 == 1 ? "男" : "女";
    }

    /** The birthday as yyyy-MM-dd. */
    public static String getBirthday(String idCard) {
        String date = idCard.length() == 15 ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }
}
