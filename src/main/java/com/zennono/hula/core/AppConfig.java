/*
 * Holds the app's fixed settings as compile-time constants: feature switches, database name and
 * version, cache and upload size limits, timing intervals, directory names and file name prefixes
 * and suffixes. Only the channel and platform values are read at runtime, from the manifest
 * meta-data of the running package, through getMetaString and getAppInfo. Those lookups go through
 * App.getContext(), so they work only once the application context is available. Each call asks
 * the PackageManager again, since nothing here caches the result.
 */
package com.zennono.hula.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * App配置
 */
public class AppConfig {

    // 版本号
    public static final int APP_VERSION = 42;

    // 编译版本
    public static final boolean DEBUG = false;
    // 记录日志
    public static final boolean RECORD_LOG = false;
    // 状态FAST_MODE
    public static final boolean FAST_MODE = false;
    // 定位信息
    public static final boolean LOCATION = true;
    // 频发限制
    public static final boolean OFTEN_LIMIT = true;
    // 周边好友缩略图
    public static final boolean USE_THUMBNAIL = false;

    // 数据库版本
    public static final int APP_DB_VERSION = 18;
    // 数据库名称
    public static final String APP_DB_NAME = "hula_app.db";

    // 内存缓存
    public static final long MEMORY_CACHE_SIZE = 100 * 1024 * 1024;
    // 磁盘缓存
    public static final long DISK_CACHE_SIZE = 5 * 1024 * 1024;
    // HTTP缓存
    public static final long HTTP_CACHE_SIZE = 100 * 1024 * 1024;

    // 上传文件限制
    public static final long FILE_LIMIT_SIZE = 100 * 1024 * 1024;
    // 上传图片限制
    public static final long IMAGE_LIMIT_SIZE = 10 * 1024 * 1024;
    // 上传视频限制
    public static final long VIDEO_LIMIT_SIZE = 50 * 1024 * 1024;
    // 上传视频限制时间
    public static final int VIDEO_LIMIT_TIME = 30;// seconds
    // 上传视频限制时长
    public static final long VIDEO_LIMIT_DURATION = 5 * 60 * 1000;// ms

    // 图片选择限制
    public static final int PICTURE_SELECT_MAX_COUNT = 9;

    // 更新玩家信息间隔
    public static final long UPDATE_PLAYER_TIME = 5 * 60 * 1000;
    // 更新位置间隔
    public static final long UPDATE_LOCATION_TIME = 20 * 60 * 1000;
    // 同步联系人最大数量
    public static final int SYNC_CONTACTS_MAX_COUNT = 50;

    // 群组图标的数量
    public static final int GROUP_ICON_COUNT = 5;

    public static final String CAPTCHA_ADDRESS = "1069000000000";

    public static final String COORDINATE = "GCJ02";

    public static final String APP_PATH_ROOT = "zennono";

    /**
     * Every directory constant in this block is a bare name with no path separator; none of them
     * is an absolute path.
     */
    public static final String APP_APK_DIR = "apks";// 应用下载目录
    public static final String APP_ZIP_DIR = "zips";// zip目录

    public static final String APP_ROOT_DIR = "hula";// 主目录
    public static final String APP_FILE_DIR = "file";
    public static final String APP_FILE_DOWNLOAD_DIR = "download";// 下载目录
    public static final String APP_FILE_LOG_DIR = "logs";// 日志目录
    public static final String APP_FILE_IM_DIR = "im"; // IM目录
    public static final String APP_FILE_CAMERA_DIR = "camera";// 照相目录
    public static final String APP_FILE_GAMES_DIR = "games";// 游戏目录
    public static final String APP_FILE_LOCAL_DIR = "local";// 本地扫描目录
    public static final String APP_FILE_CONFIG_DIR = "configs";// 配置缓存目录
    public static final String APP_FILE_SETTING_DIR = "setting";// 配置目录
    public static final String APP_FILE_TEMP_DIR = "temp";// 临时目录
    public static final String APP_CACHE_DISK_DIR = "disk";// 硬盘缓存目录
    public static final String APP_CACHE_HTTP_DIR = "http";// HTTP缓存目录

    public static final String APP_IMAGE_DIR = "images";// 图片目录
    public static final String APP_AUDIO_DIR = "audios";// 语音目录
    public static final String APP_VIDEO_DIR = "videos";// 视频目录
    public static final String APP_DOC_DIR = "docs";// 文档目录
    public static final String APP_RESOURCE_DIR = "resources";// 资源目录
    public static final String APP_PLUGIN_DIR = "plugins";// 插件目录
    public static final String APP_BACKGROUND_DIR = "background";// 背景图片目录

    /**
     * Shared stem kept private, so only the derived prefixes are visible outside; for example
     * IMAGE_FILE_PREFIX becomes "hula_image_".
     */
    private static final String FILE_PREFIX = "hula_";
    public static final String IMAGE_FILE_PREFIX = FILE_PREFIX + "image_";
    public static final String AUDIO_FILE_PREFIX = FILE_PREFIX + "audio_";
    public static final String VIDEO_FILE_PREFIX = FILE_PREFIX + "video_";
    public static final String CAMERA_FILE_PREFIX = FILE_PREFIX + "camera_";
    public static final String OTHER_FILE_PREFIX = FILE_PREFIX + "file_";

    /**
     * Suffixes already include the leading dot, so joining a prefix, an identifier and a suffix
     * needs no extra separator: "hula_image_" + "42" + ".jpg" gives "hula_image_42.jpg".
     */
    public static final String JPG_FILE_SUFFIX = ".jpg";
    public static final String PNG_FILE_SUFFIX = ".png";
    public static final String AMR_FILE_SUFFIX = ".amr";
    public static final String MP4_FILE_SUFFIX = ".mp4";
    public static final String LOG_FILE_SUFFIX = ".log";

    /**
     * 获取渠道
     */
    public static String getChannel() {
        // Falls back to "zennono" only when the manifest has meta-data without this key; with no
        // ApplicationInfo or no meta-data at all the result is "".
        return getMetaString("com.zennono.hula.channel", "zennono");
    }

    /**
     * 获取平台
     */
    public static String getPlatform() {
        // Uses the same lookup as getChannel, with "android" as the default for a manifest whose
        // meta-data lacks this key.
        return getMetaString("com.zennono.hula.platform", "android");
    }

    /***
     * Get meta data
     */
    private static String getMetaString(String key, String value) {
        // Starts as an empty string, so a missing ApplicationInfo or a manifest with no meta-data
        // at all yields "" rather than the default or null.
        String result = "";
        ApplicationInfo info = getAppInfo();
        if (info != null && info.metaData != null) {
            // Bundle returns the default when the key is absent, maps to null, or holds a
            // non-string value, such as a number written in the manifest.
            result = info.metaData.getString(key, value);
        }
        return result;
    }

    /**
     * Get application info
     */
    private static ApplicationInfo getAppInfo() {
        // GET_META_DATA below is required; without that flag ApplicationInfo.metaData stays null
        // and both getters return "".
        PackageManager pm = App.getContext().getPackageManager();
        ApplicationInfo appInfo = null;
        // On NameNotFoundException the stack trace is printed and null is returned, which
        // getMetaString turns into an empty string.
        try {
            appInfo = pm.getApplicationInfo(App.getContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

}
