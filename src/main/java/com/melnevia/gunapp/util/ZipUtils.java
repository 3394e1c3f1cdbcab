/*
 * Extracts a ZIP archive into the folder that contains it. Each entry is streamed through a single
 * 1 KB buffer, and folders are recreated as the entries come.
 */
package com.melnevia.gunapp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded weapon archives.
 */
public class ZipUtils {
    /**
     * Unpacks every entry of path + zipName into path, folders included. path ends with a
     * separator.
     */
    public static void unpackZip(String path, String zipName) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(path + zipName))) {
            byte[] buffer = new byte[1024];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are resolved against path, so the entry a/b.xml is written to
                // path/a/b.xml.
                File file = new File(path, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created first because an archive may list a file before its
                // folder entry, or without one at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    // read returns -1 at the end of the current entry, not of the archive. Each
                    // file therefore gets only its own bytes, and getNextEntry then moves on to
                    // the next entry.
                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
