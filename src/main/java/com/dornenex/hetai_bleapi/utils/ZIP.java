package com.dornenex.hetai_bleapi.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIP {

    /**
     * Unpacks a zip stream into a folder, creating the folder and the entries' sub-folders. The
     * stream is closed at the end.
     *
     * @param zipStream     the zip data
     * @param outPathString the folder to unpack into
     * @throws IOException when reading or writing fails, or an entry would land outside the folder
     */
    public static void UnZipFolder(InputStream zipStream, String outPathString) throws IOException {
        File outDir = new File(outPathString);
        outDir.mkdirs();
        String base = outDir.getCanonicalPath() + File.separator;
        ZipInputStream inZip = new ZipInputStream(zipStream);
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = inZip.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            inZip.close();
        }
    }
}
