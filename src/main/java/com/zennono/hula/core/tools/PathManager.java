package com.zennono.hula.core.tools;

import android.content.Context;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its files. Everything lives in the app's own storage: the external files
 * dir when there is one, else the internal one. "cache" holds what clearCache may drop (chat
 * media, temp pictures); config, downloads, backgrounds and logs stay.
 */
public class PathManager {

    private static File getRoot() {
        Context context = App.getContext();
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    private static String getDir(String path) {
        File dir = new File(getRoot(), path);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static String getTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static File getDiskCacheDir() {
        return new File(App.getContext().getCacheDir(), "disk");
    }

    public static File getHttpCacheDir() {
        return new File(App.getContext().getCacheDir(), "http");
    }

    public static void clearCache() {
        FileUtils.tryDeleteDirectory(new File(getRoot(), "cache"));
    }

    public static String getConfigDir() {
        return getDir("config");
    }

    public static String getConfigPath(String name) {
        return getConfigDir() + File.separator + name;
    }

    /**
     * Chat media by kind ("audios", "images", "videos", "file"); "" gives the parent of them all.
     */
    public static String getIMDir(String type) {
        return getDir("cache/im/" + type);
    }

    public static String getIMAudioPathName() {
        return getIMDir("audios") + File.separator + getAudioFileName();
    }

    public static String getIMImagePathName() {
        return getIMDir("images") + File.separator + getImageFileName();
    }

    public static String getTempImageDir() {
        return getDir("cache/temp");
    }

    public static String getCameraImagePathName() {
        return getTempImageDir() + File.separator + getImageFileName();
    }

    public static String getCameraVideoPathName() {
        return getTempImageDir() + File.separator + getVideoFileName();
    }

    public static String getScaleImagePathName() {
        return getTempImageDir() + File.separator + "S" + getImageFileName();
    }

    public static String getImageFileName() {
        return "IMG_" + getTime() + ".jpg";
    }

    public static String getVideoFileName() {
        return "VID_" + getTime() + ".mp4";
    }

    public static String getAudioFileName() {
        return "AUD_" + getTime() + ".amr";
    }

    /**
     * suffix comes with its dot (".pdf"), as FileUtils.getFileSuffix gives it.
     */
    public static String getOtherFileName(String suffix) {
        return "FILE_" + getTime() + (suffix == null ? "" : suffix);
    }

    public static String getImageDownloadDir() {
        return getDir("download/images");
    }

    public static String getVideoDownloadDir() {
        return getDir("download/videos");
    }

    /**
     * Where XLoadManager saves the picture of this server key.
     */
    public static String getImageDownloadPath(String url) {
        return getImageDownloadDir() + File.separator + FileUtils.getFileFullName(url);
    }

    public static String getVideoDownloadPath(String url) {
        return getVideoDownloadDir() + File.separator + FileUtils.getFileFullName(url);
    }

    public static String getImageDownloadPath2(String dir) {
        return dir + File.separator + getImageFileName();
    }

    public static String getSavedGameImage(int gameId, String fileName) {
        return getDir("games/" + gameId) + File.separator + fileName;
    }

    public static String getChatBackgroundDir() {
        return getDir("background");
    }

    public static String getNewLogPathName() {
        return getDir("log") + File.separator + getTime() + ".log";
    }
}
