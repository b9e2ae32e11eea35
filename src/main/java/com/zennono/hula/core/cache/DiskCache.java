package com.zennono.hula.core.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Key/value store on disk, one file per key (named by the key's MD5). When the files pass the
 * size limit, the least recently used ones are deleted.
 */
public class DiskCache {

    private final File mDir;
    private final long mMaxSize;

    private DiskCache(File dir, long maxSize) {
        mDir = dir;
        mMaxSize = maxSize;
    }

    public static DiskCache open(File dir, long maxSize) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        return new DiskCache(dir, maxSize);
    }

    public synchronized boolean contains(String key) throws IOException {
        return getFile(key).exists();
    }

    /**
     * Returns null for a missing key. A read marks the entry as recently used.
     */
    public synchronized String getString(String key) throws IOException {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
        }
        file.setLastModified(System.currentTimeMillis());
        return new String(data, StandardCharsets.UTF_8);
    }

    public synchronized void put(String key, String value) throws IOException {
        File file = getFile(key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
        trimToSize(file);
    }

    public synchronized void delete(String key) throws IOException {
        File file = getFile(key);
        if (file.exists() && !file.delete()) {
            throw new IOException("can not delete " + file);
        }
    }

    /**
     * Deletes the oldest entries until the size fits; the entry just written always stays.
     */
    private void trimToSize(File keep) {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= mMaxSize) {
            return;
        }
        // Oldest first
        Arrays.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
        for (int i = 0; i < files.length && size > mMaxSize; i++) {
            if (!files[i].equals(keep)) {
                size -= files[i].length();
                files[i].delete();
            }
        }
    }

    private File getFile(String key) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(mDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
