/*
 * Builds log tags as "LECARE_" plus the class's simple name.
 */
package com.bribetor.utils;

/**
 * @describe 打印日志帮助类
 */
public class LogUtils {
    public static String makeLogTag(Class<?> cls) {
        return "LECARE_" + cls.getSimpleName();
    }
}
