/*
 * Whole-file UTF-8 text helpers that turn every I/O failure into a quiet result rather than an
 * exception, so callers must check for null after a read and cannot tell whether a write landed.
 */
package com.velrobex.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** The file's text, or null when it can't be read. */
    public static String readFile(String path)
    {
        try (FileInputStream in = new FileInputStream(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isFileExist(String path)
    {
        // Also true when a directory, not a file, sits at the path.
        return new File(path).exists();
    }

    /** Writes text over the file; a write that fails is left quietly. */
    public static void writeFile(String path, String text)
    {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
