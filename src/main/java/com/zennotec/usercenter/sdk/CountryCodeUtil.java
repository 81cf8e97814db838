/*
 * Keeps one static, lazily built list of ten regions, each holding a two-letter region, a dialing
 * code and a display name, and answers lookups against it. Names are Chinese when the default
 * locale is exactly zh_CN and English otherwise. The locale is read only when the list is built,
 * so a locale change takes effect after init or after the list has been emptied. Every lookup goes
 * through getCountryCodeList, which builds the list on first use.
 */
package com.zennotec.usercenter.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodeUtil {

    private static Context mContext;
    /**
     * Shared by all callers; getCountryCodeList returns this same list object, so changes a caller
     * makes show up in later lookups.
     */
    private static List<CountryCode> countryCodes = new ArrayList<>();

    private static void getAllCountryCode() {
        // Clearing first keeps repeated builds from adding duplicate entries.
        countryCodes.clear();
        // Language and country are joined, so zh and CN give zh_CN; zh_TW, or zh with no country,
        // falls through to the English names.
        String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        if (language.equals("zh_CN")) {
            countryCodes.add(new CountryCode("CN", 86, "中国"));
            countryCodes.add(new CountryCode("HK", 852, "中国香港"));
            countryCodes.add(new CountryCode("MO", 853, "中国澳门"));
            countryCodes.add(new CountryCode("TW", 886, "中国台湾"));
            countryCodes.add(new CountryCode("IN", 91, "印度"));
            countryCodes.add(new CountryCode("US", 1, "美国"));
            countryCodes.add(new CountryCode("CA", 1, "加拿大"));
            countryCodes.add(new CountryCode("GB", 44, "英国"));
            countryCodes.add(new CountryCode("AU", 61, "澳大利亚"));
            countryCodes.add(new CountryCode("NZ", 64, "新西兰"));
        } else {
            countryCodes.add(new CountryCode("CN", 86, "China"));
            countryCodes.add(new CountryCode("HK", 852, "Hongkong"));
            countryCodes.add(new CountryCode("MO", 853, "Macao"));
            countryCodes.add(new CountryCode("TW", 886, "Taiwan"));
            countryCodes.add(new CountryCode("IN", 91, "India"));
            countryCodes.add(new CountryCode("US", 1, "America"));
            countryCodes.add(new CountryCode("CA", 1, "Canada"));
            countryCodes.add(new CountryCode("GB", 44, "United Kiongdom"));
            countryCodes.add(new CountryCode("AU", 61, "Australia"));
            countryCodes.add(new CountryCode("NZ", 64, "New Zealand"));
        }
    }

    /**
     * Linear scan with a case-sensitive region match. It returns -1 when nothing matches, for
     * example "cn" or "FR".
     */
    public static int getCountryCodeByRegion(String region) {
        for (CountryCode countryCode : getCountryCodeList()) {
            if (countryCode.getRegion().equals(region)) {
                return countryCode.getCode();
            }
        }
        return -1;
    }

    public static List<CountryCode> getCountryCodeList() {
        // Builds the list when it is empty, so the first lookup works even if init was never
        // called.
        if (countryCodes == null || countryCodes.size() == 0) {
            getAllCountryCode();
        }
        return countryCodes;
    }

    /**
     * Returns the name of the first entry with this code. Code 1 therefore gives the United States
     * entry, which is added before Canada. An unknown code gives an empty string.
     */
    public static String getNameByCode(int code) {
        for (CountryCode countryCode : getCountryCodeList()) {
            if (countryCode.getCode() == code) {
                return countryCode.getName();
            }
        }
        return "";
    }

    /**
     * Rebuilds the list unconditionally, unlike getCountryCodeList, so the names follow the locale
     * in effect at this call.
     */
    protected static void init(Context context) {
        mContext = context;
        getAllCountryCode();
    }

    /**
     * Mutable value holder for one region, its dialing code and its display name.
     */
    public static class CountryCode {
        private String region;
        private int code;
        private String name;

        public CountryCode(String region, int code, String name) {
            this.region = region;
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getRegion() {
            return region;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        @Override
        public String toString() {
            return "CountryCode{" +
                    "region='" + region + '\'' +
                    ", code=" + code +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
