package com.zennono.hula.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers that never throw; a failed copy or read is only logged.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Creates the directory with its parents when missing.
     */
    public static void ensureExists(String dir) {
        new File(dir).mkdirs();
    }

    public static long getFileLength(String path) {
        return exists(path) ? new File(path).length() : 0;
    }

    /**
     * The directory part: "/a/b/c.jpg" gives "/a/b".
     */
    public static String getFileDir(String path) {
        return path == null ? null : new File(path).getParent();
    }

    /**
     * The name with its suffix: "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileFullName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /**
     * The name without its suffix: "/a/b/c.jpg" gives "c".
     */
    public static String getFileShortName(String path) {
        String name = getFileFullName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The suffix with its dot: "c.jpg" gives ".jpg"; null when there is none.
     */
    public static String getFileSuffix(String path) {
        String name = getFileFullName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : null;
    }

    public static void copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void renameFile(String from, String to) {
        new File(from).renameTo(new File(to));
    }

    /**
     * The whole file as UTF-8 text, or null when it can not be read.
     */
    public static String getText(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return new String(data, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void tryDeleteFile(String path) {
        if (path != null) {
            tryDeleteFile(new File(path));
        }
    }

    public static void tryDeleteFile(File file) {
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    public static void tryDeleteDirectory(String path) {
        if (path != null) {
            tryDeleteDirectory(new File(path));
        }
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static void tryDeleteDirectory(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    tryDeleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
}
