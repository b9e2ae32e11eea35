/*
 * Sorts files into numeric types by suffix, checks picked images and videos against size and
 * duration limits, and tells whether a media item can be played. getFileType supplies the type
 * that the downloader and uploader store in MFile. validate dispatches on the same numbering to
 * per-type checks, each returning a ValidateResult that holds either a reason or code 1.
 */
package com.zennono.hula.core.tools;

import android.content.Context;

import com.zennono.hula.core.R;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;

public class FileTools {

    /**
     * Entries include the leading dot. The four lists share no entry, so the order of checks in
     * getFileType never changes the result.
     */
    private static final String[] IMAGE_SUFFIX = new String[]{
            ".png",
            ".jpg", ".jpeg",
            ".gif",
            ".bmp"
    };

    private static final String[] AUDIO_SUFFIX = new String[]{
            ".mp3",
            ".amr",
            ".ogg",
            ".aac"
    };

    private static final String[] VIDEO_SUFFIX = new String[]{
            ".mp4",
            ".3gp",
            ".avi",
            ".flv",
            ".wmv",
            ".mpeg",
            ".rm",
            ".rmvb",
            ".vob"
    };

    private static final String[] APK_SUFFIX = new String[]{
            ".apk"
    };

    /**
     * 根据文件后缀名分析文件类型
     * @param fileSuffix 文件后最名，例如 .jpg, .png等
     * @return 文件类型：1 图片，2 视频，3 音频，4 安装包，5 其他
     */
    public static int getFileType(String fileSuffix){
        if(fileSuffix == null){
            return 5;
        }
        // Matching ignores case, so ".JPG" gives 1, while "jpg" without its dot matches nothing
        // and gives 5, as does null.
        if(containsSuffix(IMAGE_SUFFIX, fileSuffix)){
            return 1;
        }
        if(containsSuffix(AUDIO_SUFFIX, fileSuffix)){
            return 3;
        }
        if(containsSuffix(VIDEO_SUFFIX, fileSuffix)){
            return 2;
        }
        if(containsSuffix(APK_SUFFIX, fileSuffix)){
            return 4;
        }
        return 5;
    }

    /**
     * Linear, case-insensitive scan that stops at the first hit; a null element never matches,
     * because equalsIgnoreCase(null) is false.
     */
    private static boolean containsSuffix(String[] list, String element){
        boolean contains = false;
        for(String item: list){
            if(item.equalsIgnoreCase(element)){
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 验证文件是否符合要求
     * @param context 上下文
     * @param filePath 文件路径
     * @param fileType 文件类型
     * @param otherParams 其他参数，文件类型为视频时，需传入时长进行文件限定
     * @return 验证结果
     */
    public static ValidateResult validate(Context context, String filePath, int fileType, Object... otherParams){
        ValidateResult result;
        // 1 runs the image checks and 2 the video checks. 3 (audio) and every other value fall
        // through to default, which returns a result carrying only the not-supported reason.
        switch (fileType){
            case 1:
                result = validateImage(context, filePath);
                break;
            case 2:
                // The video case needs otherParams[0] to be a Long. With no extra argument the
                // indexing throws ArrayIndexOutOfBoundsException, another boxed type throws
                // ClassCastException, and null throws NullPointerException on unboxing.
                long duration= (Long)otherParams[0] ;
                result = validateVideo(context, filePath, duration);
                break;
            case 3:
            default:
                result = new ValidateResult();
                result.setReason(context.getString(R.string.not_support_file_type));
                break;
        }
        return result;
    }

    private static ValidateResult validateImage(Context context, String filePath){
        // Checks run in order and the first failure returns its reason; only a file that passes
        // all of them gets code 1.
        ValidateResult result = new ValidateResult();
        File file = new File(filePath);
        if(!file.exists()){
            result.setReason(context.getString(R.string.file_not_exist_or_error));
            return result;
        }
        // The limit is 10*1024*1024 = 10485760 bytes. A file of exactly that size still passes,
        // because the test is strictly greater. The message is formatted with 10 as the figure.
        if(file.length() > (10*1024*1024)){
            result.setReason(StringUtils.format(R.string.image_too_big, 10L));
            return result;
        }
        result.setCode(1);
        return result;
    }

    private static ValidateResult validateVideo(Context context, String filePath, long duration){
        ValidateResult result = new ValidateResult();
        File file = new File(filePath);
        if(!file.exists()){
            result.setReason(context.getString(R.string.file_not_exist_or_error));
            return result;
        }
        // The limit is 50*1024*1024 = 52428800 bytes, with the same strict comparison as for
        // images.
        if(file.length() > (50*1024*1024)){
            result.setReason(StringUtils.format(R.string.video_too_big, 50L));
            return result;
        }
        // 5*60*1000 = 300000, which is five minutes when the duration is in milliseconds. A longer
        // duration fails even when the size has passed.
        if(duration > 5*60*1000){
            result.setReason(context.getString(R.string.video_too_long));
            return result;
        }
        result.setCode(1);
        return result;
    }

    public static boolean canPlay(MediaInfo media){
        // Null gives false; otherwise true only for types 2 and 3, the numbers getFileType uses
        // for video and audio.
        return media != null && (media.getType() == 2 || media.getType() == 3);
    }
}
