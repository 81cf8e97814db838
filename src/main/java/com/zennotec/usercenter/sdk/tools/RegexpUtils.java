package com.zennotec.usercenter.sdk.tools;

import java.util.regex.Pattern;

/**
 * Format checks for the account fields.
 */
public class RegexpUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // Mainland mobile number: 11 digits, 1 then 3-9.
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 6 to 16 letters and digits, with at least one of each.
    private static final Pattern MIX_PASSWORD = Pattern.compile("^(?![0-9]+$)(?![A-Za-z]+$)[0-9A-Za-z]{6,16}$");

    public static boolean isEmail(String str) {
        return EMAIL.matcher(str).matches();
    }

    public static boolean isPhoneNum(String str) {
        return PHONE.matcher(str).matches();
    }

    public static boolean isMixPassword(String str) {
        return MIX_PASSWORD.matcher(str).matches();
    }
}
