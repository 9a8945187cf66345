/*
 * Extracts each entry of a ZIP file under a destination directory, streaming entry data through a
 * 4 KB buffer. Entry paths are resolved against the directory and compared by canonical path, so
 * entries that would land outside it are skipped. Existing files are overwritten, and the ZIP
 * stream is closed even when extraction throws.
 */
package com.calbevex.easytouch.pink.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 ZIP
 */
public final class ZipExtractor {

    public static void unzip(File zipFile, String dstFileDirectory) throws Exception {
        // The trailing slash lets entry names be joined by plain string concatenation.
        dstFileDirectory = dstFileDirectory.endsWith("/") ? dstFileDirectory : dstFileDirectory + "/";
        // The appended separator keeps the prefix test from accepting a sibling such as /a/out2
        // for /a/out. Example: entry ../x under /a/out resolves to /a/x and is skipped; an entry
        // resolving to the directory itself is skipped as well.
        final String dstCanonicalPath = new File(dstFileDirectory).getCanonicalPath() + File.separator;

        final InputStream in = new FileInputStream(zipFile);
        final ZipInputStream zipin = new ZipInputStream(in);

        try {
            ZipEntry zipEntry;
            while ((zipEntry = zipin.getNextEntry()) != null) {
                final String name = zipEntry.getName();
                final File normalFile = new File(dstFileDirectory + name);
                // 跳过会解压到目标目录之外的条目
                if (!normalFile.getCanonicalPath().startsWith(dstCanonicalPath)) continue;
                // All missing parent directories are created here.
                if (!normalFile.getParentFile().exists()) normalFile.getParentFile().mkdirs();
                if (zipEntry.isDirectory()) {
                    if (!normalFile.exists()) normalFile.mkdirs();
                } else {
                    if (!normalFile.exists()) normalFile.createNewFile();
                    final OutputStream out = new FileOutputStream(normalFile);
                    try {
                        int byteCount = 0;
                        final byte[] bufferByte = new byte[1024 * 4];
                        while ((byteCount = zipin.read(bufferByte)) > 0) out.write(bufferByte, 0, byteCount);
                        out.flush();
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the FileInputStream it wraps.
            zipin.close();
        }
    }
}
