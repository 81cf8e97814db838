/*
 * Moves whole files through 8 KB buffers: one hashes a file to lower-case hex MD5 through
 * ConvertUtils, the other copies a downloaded response body to disk. Both print the stack trace on
 * failure and report it through the return value instead of throwing, so callers must check for an
 * empty string or false.
 */
package com.dornenex.hetai_bleapi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

public class FileUtils {

    /**
     * @return the file's MD5 as 32 lower-case hex digits, "" when the file can't be read
     */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Opened inside the try, so a missing or unreadable file lands in the IOException
            // branch and yields an empty string.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The 16-byte digest becomes 32 hex characters.
            return ConvertUtils.bytesToHexString(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes a download's body to the file at path, creating its folder.
     *
     * @return true when the whole body was written
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                // Runs on success and failure alike, so the file handle and the response stream
                // are both released before a result is returned.
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
