package com.dornenex.hetai_bleapi.utils;

public class ConvertUtils {

    /**
     * @return the bytes as lower-case hex, two digits each, e.g. "7e015a"
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * @return the bytes as lower-case hex separated by spaces, e.g. "7e 01 5a"
     */
    public static String bytesToHexStringWithSpace(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return builder.toString();
    }
}
