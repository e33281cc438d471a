/*
 * Writes every entry of a zip archive below an output folder, in the order the archive lists them,
 * creating folders as needed. extract reports the outcome as a boolean rather than throwing.
 */
package com.brilavia.sticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a folder, sub-folders included.
 */
public class ZipExtractor {
    private final String zipPath;
    private final String outputPath;

    public ZipExtractor(String zipPath, String outputPath) {
        this.zipPath = zipPath;
        this.outputPath = outputPath;
    }

    /** Returns true when the whole zip was unpacked, false when it can't be read or written. */
    public boolean extract() {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outputPath, entry.getName());
                // Canonical paths resolve .. and links, so an entry such as ../x that lands
                // outside the output folder stops extraction with false; the appended separator
                // keeps a sibling such as out2 from matching out.
                if (!(target.getCanonicalPath() + File.separator).startsWith(new File(outputPath).getCanonicalPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because a file entry may come without its own
                // directory entry.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1; files written before a failure
                    // stay on disk.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
