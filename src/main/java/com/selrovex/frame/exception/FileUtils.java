/*
 * Static helpers for plain text files: checking that external storage is mounted, creating a file
 * together with its folders, and writing a string that either replaces the file or is appended to
 * it. IO failures are printed and swallowed, so callers get no signal.
 */
package com.selrovex.frame.exception;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers for CustomLog's log files.
 */
public class FileUtils {

    public static boolean checkSaveLocationExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void createFile(String dirPath, String fileName) {
        try {
            File dir = new File(dirPath);
            // The result is ignored. An existing folder is fine, and a folder that could not be
            // made shows up as the IOException from createNewFile.
            dir.mkdirs();
            new File(dir, fileName).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(String content, String filePath) {
        write(filePath, content, false);
    }

    public static void writeAdd(String filePath, String content) {
        write(filePath, content, true);
    }

    private static void write(String filePath, String content, boolean append) {
        // With append true, FileWriter adds to the end of the file; with false it truncates the
        // file first. The writer is closed even if write fails.
        try (FileWriter writer = new FileWriter(filePath, append)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
