package com.jalrovik.file.util;

import android.util.Log;

import com.jalrovik.util2.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    /**
     * Ensure that the directory exists, if it does not exist, create it;
     * 
     * @param dirPath path of the directory
     */
    public static void ensureDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            Log.i("Files", dirPath + " Dir does not exist , please mkdirs.");
            // The mkdirs result is ignored, so the directory may still be absent after this
            // returns.
            file.mkdirs();
        }
    }

    /**
     * Unzip the zip file; the zip will be unzipped into the directory containing this file.
     * 
     * @param zipFile the zip file to extract
     * @return result
     */
    public static boolean unzip(File zipFile) {

        // A missing, null or zero-length file returns false before any ZipFile is opened.
        if (zipFile == null || !zipFile.exists() || zipFile.length() == 0) {
            Log.w("Files", "The file does not exist or is empty.");
            return false;
        }
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> zipEntries = zip.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();
                // Entries are written under the zip's parent; missing parent directories are
                // created, and directory entries only create the folder.
                File target = new File(zipFile.getParent() + File.separator + entry.getName());
                // reject entries that would be written outside the target directory
                String baseDir = new File(zipFile.getParent() + File.separator).getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." and links, so an entry such as "../x" lands outside
                // baseDir and aborts the whole extraction; files already written stay.
                if (!target.getCanonicalPath().startsWith(baseDir)) {
                    // Thrown inside the try so the catch below logs it and the method returns
                    // false.
                    throw new IOException("Illegal zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream is = zip.getInputStream(entry);
                     FileOutputStream fos = new FileOutputStream(target)) {
                    IoUtil.copy(is, fos);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("Files","Unzip error",e);
        }
        return false;
    }

    /**
     * Delete all files and folders in the directory;
     * 
     * @param path path of the directory
     * @return result
     */
    public static boolean deleteDir(String path) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            Log.i("Files", "The dir is not exist.");
            return false;
        }
        if (!dirFile.isDirectory()) {
            Log.i("Files", "The file is not dir.");
            return false;
        }
        String[] tempList = dirFile.list();
        File temp;
        // Returns true even when some deletions fail; failures are only logged. The directory at
        // path itself is kept, only its contents go.
        for (String fileName : tempList) {
            temp = new File(path, fileName);
            if (temp.isDirectory()) {
                deleteDir(temp.getAbsolutePath());
                // The recursive call empties the subdirectory first, since delete only removes an
                // empty directory.
                temp.delete();
            } else {
                if (!temp.delete()) {
                    Log.i("Files", "Failed to delete file " + fileName);
                }
            }
        }
        return true;
    }

}
