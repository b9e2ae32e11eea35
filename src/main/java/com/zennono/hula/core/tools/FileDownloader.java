/*
 * Downloads one URL into a directory on a background AsyncTask and reports start, percent
 * progress, cancellation, failure or a filled MFile record to an optional FileLoaderListener. The
 * outer object holds the settings. Each start() copies them into a fresh DownloadTask, which
 * streams the response into a temporary file. Only after the whole body is read does it replace
 * the target file, by renaming the temp file onto it. The listener callbacks run on the main
 * thread through AsyncTask, and a cancelled task reaches onCanceled rather than onFailed.
 */
package com.zennono.hula.core.tools;

import android.os.AsyncTask;

import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class FileDownloader {

    /**
     * Sixty seconds in milliseconds (1000 * 60 = 60000). Downloads use it only as the connect
     * timeout; no read timeout is set.
     */
    private static final int TIMEOUT = 1000 * 60;
    private String mUrl;
    private String mFileName;
    private String mFilePath;
    private String mTempPath;
    private String mTempName;
    private String mTaskId;
    /**
     * Stored as the MFile fromType on success: 3 from the plain constructor, 2 from the task-id
     * constructor.
     */
    private int mFromType;

    private String mRequestMethod = "GET";
    /**
     * Holds the most recent task so cancel() can reach it; every start() replaces it.
     */
    private AsyncTask<String, Integer, Boolean> mDownloadTask;
    private FileLoaderListener mListener;

    /**
     * The final path is dirPath/fileName, and the temp path is a sibling named by a random UUID;
     * the URL is used exactly as given.
     */
    public FileDownloader(String url, String dirPath, String fileName){
        FileUtils.ensureExists(dirPath);
        mUrl = url;
        mFileName = fileName;
        // The temp name is fixed here, so every start() of this instance reuses the same temp
        // path. It is unique, so downloaders made in the same millisecond don't share it.
        mTempName = UUID.randomUUID().toString();
        mFilePath = dirPath + File.separator + mFileName;
        mTempPath = dirPath + File.separator + mTempName;
        mFromType = 3;
    }

    public FileDownloader(String url, String taskId, String dirPath, String fileName){
        FileUtils.ensureExists(dirPath);
        mTaskId = taskId;
        // The task id is appended to the request URL after a separator, so url "base" and taskId
        // "id" become "base/id" (File.separator is "/" on Android). The full URL, including the
        // id, is later stored as the MFile fromPath.
        mUrl = url + File.separator + taskId;
        mFileName = fileName;
        mTempName = UUID.randomUUID().toString();
        mFilePath = dirPath + File.separator + mFileName;
        mTempPath = dirPath + File.separator + mTempName;
        mFromType = 2;
    }

    /**
     * Returns this so the call can be chained after the constructor. It must be called before
     * start(), because the task captures the listener at that moment.
     */
    public FileDownloader setListener(FileLoaderListener listener){
        mListener = listener;
        return this;
    }

    /**
     * Takes effect only for tasks created by later start() calls, since start() copies the value
     * into the task.
     */
    public void setRequestMethod(String method){
        mRequestMethod = method;
    }

    /**
     * A new DownloadTask is built per call because an AsyncTask instance can execute only once.
     * Every setting is copied into the task here, so later changes to this object do not reach a
     * download that is already running.
     */
    public void start(){
        // Clears a temp file left from a previous run before streaming into that path again.
        if(FileUtils.exists(mTempPath)){
            FileUtils.tryDeleteFile(mTempPath);
        }
        mDownloadTask = new DownloadTask(mUrl, mFilePath, mTempPath, mFileName, mTaskId, mFromType, mRequestMethod, mListener);
        // THREAD_POOL_EXECUTOR lets several downloads run at once instead of queuing on
        // AsyncTask's default serial executor.
        mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel(){
        // Does nothing before the first start(). cancel(true) may interrupt the worker thread. The
        // read loop also checks isCancelled() between chunks, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        if(mDownloadTask != null){
            mDownloadTask.cancel(true);
        }
    }

    /**
     * Static, so it keeps no reference to the outer downloader and works only from the values
     * copied into its constructor.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, Boolean>{
        private String mUrl;
        private String mFilePath;
        private String mTempPath;
        private String mFileName;
        private String mTaskId;
        private int mFromType;
        private String mMethod;
        private FileLoaderListener mListener;

        /**
         * 构造函数
         *
         * @param url 下载连接地址
         * @param filePath 文件最终位置
         * @param tempPath 文件临时位置
         * @param fileName 文件名
         * @param taskId 文件taskId
         * @param fromType 文件来源类型
         * @param method 网络请求Method，GET 或 POST
         * @param listener 监听
         */
        DownloadTask(String url, String filePath, String tempPath, String fileName, String taskId, int fromType, String method, FileLoaderListener listener){
            mUrl = url;
            mFilePath = filePath;
            mTempPath = tempPath;
            mFileName = fileName;
            mTaskId = taskId;
            mFromType = fromType;
            mMethod = method;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mListener != null) {
                mListener.onStarted();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Forwards only the first value, matching the single percent that each publishProgress
            // call passes.
            if(mListener != null) {
                mListener.onUpdate(values[0]);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mListener != null) {
                mListener.onCanceled();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Returns true only when the status is 200 and the whole body has been written and
            // renamed into place. Any other status falls through to the last return false, and any
            // exception is caught and also yields false. onPostExecute reports both cases as
            // NETWORK_ERROR.
            HttpURLConnection httpUrl = null;
            InputStream inputStream = null;
            FileOutputStream out = null;
            try {
                httpUrl = (HttpURLConnection) new URL(mUrl).openConnection();
                httpUrl.setConnectTimeout(TIMEOUT);
                httpUrl.setRequestMethod(mMethod);
                httpUrl.setRequestProperty("Charset", "UTF-8");
                httpUrl.setRequestProperty("KeepAlive", "false");
                httpUrl.connect();
                int statusCode = httpUrl.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    int contentLenght = httpUrl.getContentLength();
                    // The body is written to the temp path first, so an incomplete download never
                    // stands at mFilePath.
                    out = new FileOutputStream(mTempPath);
                    inputStream = httpUrl.getInputStream();
                    byte[] buff = new byte[2048];
                    int len = -1;
                    int size = 0;
                    while (!isCancelled() && (len = inputStream.read(buff, 0, 2048)) != -1) {
                        out.write(buff, 0, len);
                        size += len;
                        // Percent of the declared length received so far: after 2048 of 8192
                        // bytes, 2048 * 1.0 / 8192 * 100 = 25. The double arithmetic avoids
                        // integer division, which would give 0 until the last chunk.
                        publishProgress((int) (size * 1.0 / contentLenght * 100));
                    }
                    // A cancelled download stops here and leaves the file at mFilePath as it was.
                    if (isCancelled()) {
                        return false;
                    }
                    // An earlier file at the final path is deleted so that the temp file can be
                    // renamed onto that name.
                    if (FileUtils.exists(mFilePath)) {
                        FileUtils.tryDeleteFile(mFilePath);
                    }
                    FileUtils.renameFile(mTempPath, mFilePath);
                    httpUrl.disconnect();
                    if(out != null){
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached when the status is anything other than 200, including other 2xx codes.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread only for a task that finished without being cancelled. On
            // success it describes the final file: the size is read from disk, loaded equals that
            // size to mark the whole file as present, the type comes from FileTools.getFileType
            // applied to the name's suffix, and the group is empty.
            if (!aBoolean) {
                if(mListener != null) {
                    mListener.onFailed(ErrorCode.NETWORK_ERROR);
                }
                return;
            }
            MFile fileEntity = new MFile();
            fileEntity.setFilePath(mFilePath);
            fileEntity.setFromPath(mUrl);
            fileEntity.setFromType(mFromType);
            fileEntity.setFileName(mFileName);
            fileEntity.setFileSize(FileUtils.getFileLength(mFilePath));
            fileEntity.setFileSuffix(FileUtils.getFileSuffix(mFileName));
            fileEntity.setFileType(FileTools.getFileType(fileEntity.getFileSuffix()));
            fileEntity.setTaskId(mTaskId);
            fileEntity.setFileGroup("");
            fileEntity.setLoaded(fileEntity.getFileSize());
            fileEntity.setFinish(true);
            if(mListener != null) {
                mListener.onSuccess(fileEntity);
            }
        }
    }

    /**
     * Codes 11 to 15 sit above ERROR_BASE 10, and this class passes only NETWORK_ERROR to
     * listeners. FileUploader.ErrorCode uses the same numbers, except that 12 means
     * FILE_NOT_EXISTS there. A listener receives only the int and cannot tell the two meanings of
     * 12 apart.
     */
    public static class ErrorCode{
        private static final int ERROR_BASE = 10;
        public static final int FILE_PATH_ERROR = ERROR_BASE + 1;
        public static final int FILE_TASKID_ERROR = ERROR_BASE + 2;
        public static final int FILE_SIZE_ERROR = ERROR_BASE + 3;
        public static final int NETWORK_ERROR = ERROR_BASE + 4;
        public static final int RESULT_ERROR = ERROR_BASE + 5;
    }
}
