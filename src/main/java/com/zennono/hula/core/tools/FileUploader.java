/*
 * Uploads one local file to a URL as a two-part multipart POST on a background AsyncTask: a "type"
 * field holding the numeric file type, and a "file" part carrying the raw bytes. The chainable
 * setters fill the outer object. start() checks the path, that the file exists and that it is not
 * empty, reporting any failure to the listener directly, then copies everything into a fresh
 * UploadTask. That task streams the body with percent progress and reads the first line of a 200
 * response. On the main thread it parses that line as JSON into an MFile whose task id and group
 * come from the fullPath and group fields.
 */
package com.zennono.hula.core.tools;

import android.os.AsyncTask;

import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {

    /**
     * One minute in milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 1000 * 60;
    private static final String HYPHENS = "--";
    /**
     * Must match the boundary in the Content-Type header and every delimiter line written into the
     * body.
     */
    private static final String BOUNDARY = "******";
    /**
     * Body lines end with this single byte, and the declared content length counts it.
     */
    private static final String ENDING = "\n";

    private String mUrl;
    private String mFilePath;
    /**
     * Sent in the "type" form field. It is 5 from the no-argument constructor, the given value
     * from the int constructor, and Java's default 0 from the three-argument constructor unless
     * setFilePath(int) sets it.
     */
    private int mFileType;

    private AsyncTask<String, Integer, String> mUploadTask;
    private FileLoaderListener mListener;


    public FileUploader(){
        mFileType = 5;
    }

    /**
     * 构造函数
     */
    public FileUploader(int fileType){
        mFileType = fileType;
    }

    /**
     * 构造函数
     * @param url 上传地址
     * @param filePath 文件路径
     * @param listener 上传过程监听
     */
    public FileUploader(String url, String filePath, FileLoaderListener listener){
        mUrl = url;
        mFilePath = filePath;
        mListener = listener;
    }

    /**
     * 设置上传Url
     * @param url
     * @return 实例本身
     */
    public FileUploader setUrl(String url){
        mUrl = url;
        return this;
    }

    /**
     * 设置文件路径
     * @param filePath 文件路径
     * @return 实例本身
     */
    public FileUploader setFilePath(String filePath){
        mFilePath = filePath;
        return this;
    }


    /**
     * 设置参数中的文件类型
     * @param type 文件类型
     * @return 实例本身
     */
    public FileUploader setFilePath(int type){
        // This overload shares the setFilePath name but sets only the type sent in the form field;
        // the path is left unchanged.
        mFileType = type;
        return this;
    }

    /**
     * 设置上传过程监听
     * @param listener 上传过程监听
     * @return 实例本身
     */
    public FileUploader setListener(FileLoaderListener listener){
        mListener = listener;
        return this;
    }

    /**
     * Checks run in order: empty path, missing file, zero length. Each failure calls onFailed at
     * once on the caller's thread, with no onStarted before it. The URL is not checked here; a bad
     * one surfaces later as NETWORK_ERROR.
     */
    public void start(){
        String fileName = FileUtils.getFileFullName(mFilePath);
        if(StringUtils.isNullOrEmpty(mFilePath)){
            if(mListener != null){
                mListener.onFailed(ErrorCode.FILE_PATH_ERROR);
            }
            return;
        }
        if(!FileUtils.exists(mFilePath)){
            if(mListener != null){
                mListener.onFailed(ErrorCode.FILE_NOT_EXISTS);
            }
            return;
        }
        if(FileUtils.getFileLength(mFilePath) == 0){
            if(mListener != null){
                mListener.onFailed(ErrorCode.FILE_SIZE_ERROR);
            }
            return;
        }
        // A new task is built per start() because an AsyncTask executes only once.
        // THREAD_POOL_EXECUTOR lets several uploads run in parallel.
        mUploadTask = new UploadTask(mUrl,
                mFilePath,
                fileName,
                mFileType,
                mListener);
        mUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, so it keeps no reference to the outer uploader and works only from the values copied
     * in.
     */
    private static class UploadTask extends AsyncTask<String, Integer, String> {

        private String mUrl;
        private String mFilePath;
        private String mFileName;
        private int mFileType;
        private FileLoaderListener mListener;


        UploadTask(String url, String filePath, String fileName, int fileType, FileLoaderListener listener){
            mUrl = url;
            mFilePath = filePath;
            mFileName = fileName;
            mFileType = fileType;
            mListener =listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mListener != null){
                mListener.onStarted();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if(mListener != null){
                mListener.onUpdate(values[0]);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mListener != null){
                mListener.onCanceled();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Returns the first line of a 200 response, or null for any other status or any
            // exception. onPostExecute treats both null and empty as NETWORK_ERROR.
            DataOutputStream out = null;
            FileInputStream inputStream = null;
            BufferedReader bufferedReader = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestProperty("Charset", "UTF_8");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                conn.setRequestProperty("KeepAlive", "false");

                StringBuilder sb = new StringBuilder();
                // Part one is the delimiter line, the header naming field "type", a blank line,
                // then the type number as text. For type 5 this comes to 56 bytes: 9 for the
                // delimiter line, 43 for the header, 2 newlines, 1 digit and 1 newline.
                sb.append(HYPHENS)
                        .append(BOUNDARY)
                        .append(ENDING)
                        .append("Content-Disposition: form-data; name=\"type\"")
                        .append(ENDING)
                        .append(ENDING)
                        .append(mFileType)
                        .append(ENDING);
                byte[] typePart = (sb.toString()).getBytes();
                sb = new StringBuilder();
                // Part two stops after the blank line that ends its headers; the file bytes follow
                // it directly from the loop below.
                sb.append(HYPHENS)
                        .append(BOUNDARY)
                        .append(ENDING)
                        .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                        .append(mFileName)
                        .append("\"")
                        .append(ENDING)
                        .append(ENDING);
                byte[] filePart = (sb.toString()).getBytes();
                inputStream = new FileInputStream(mFilePath);
                // available() serves as the file's byte count for both the declared length and the
                // progress denominator.
                int size = inputStream.available();
                // The tail is 12 characters: newline, "--", the six-character boundary, "--",
                // newline. The two writeBytes calls after the loop send exactly these. All the
                // text is ASCII, so the character count equals the byte count.
                String tail = ENDING + HYPHENS + BOUNDARY + HYPHENS + ENDING;
                // Fixed-length streaming sends the body without buffering it whole.
                // HttpURLConnection fails if the bytes written differ from this sum, so any change
                // to the parts or the tail must keep the count in step.
                conn.setFixedLengthStreamingMode(typePart.length + filePart.length + size + tail.length());
                out = new DataOutputStream(conn.getOutputStream());
                out.write(typePart);
                out.write(filePart);
                int uploaded = 0;
                byte[] buff = new byte[2048];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    out.write(buff, 0, len);
                    uploaded += len;
                    // Percent of the file sent: after 1024 of 4096 bytes, 1024 * 1.0 / 4096 * 100
                    // = 25.
                    publishProgress((int) (uploaded * 1.0 / size * 100));
                }
                // ENDING closes the file part's data. The delimiter with the trailing "--" then
                // ends the whole body.
                out.writeBytes(ENDING);
                out.writeBytes(HYPHENS + BOUNDARY + HYPHENS + ENDING);
                out.flush();
                // getResponseCode completes the request and waits for the reply, so it must follow
                // the fully written body.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Only the first line of the body is read and handed to onPostExecute for
                    // parsing.
                    return bufferedReader.readLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each resource closes in its own try, so one failed close does not skip the rest;
                // the connection is disconnected last.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On success the MFile describes the local source: both filePath and fromPath are the
            // local path, fromType is 1, the size is read from disk and loaded equals that size. A
            // body that is not valid JSON reports RESULT_ERROR rather than NETWORK_ERROR.
            if (StringUtils.isNullOrEmpty(s)) {
                if(mListener != null) {
                    mListener.onFailed(ErrorCode.NETWORK_ERROR);
                }
                return;
            }
            try {
                JSONObject obj = new JSONObject(s);
                MFile fileEntity = new MFile();
                fileEntity.setFilePath(mFilePath);
                fileEntity.setFromPath(mFilePath);
                fileEntity.setFromType(1);
                fileEntity.setFileName(FileUtils.getFileFullName(fileEntity.getFilePath()));
                fileEntity.setFileSize(FileUtils.getFileLength(fileEntity.getFilePath()));
                fileEntity.setFileSuffix(FileUtils.getFileSuffix(fileEntity.getFileName()));
                fileEntity.setFileType(FileTools.getFileType(fileEntity.getFileSuffix()));
                fileEntity.setLoaded(fileEntity.getFileSize());
                fileEntity.setFinish(true);
                // Task id and group are set only when the field is present and not JSON null;
                // otherwise they keep MFile's defaults.
                if (obj.has("fullPath") && !obj.isNull("fullPath")) {
                    fileEntity.setTaskId(obj.optString("fullPath"));
                }
                if (obj.has("group") && !obj.isNull("group")) {
                    fileEntity.setFileGroup(obj.optString("group"));
                }
                if(mListener != null) {
                    mListener.onSuccess(fileEntity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mListener != null) {
                    mListener.onFailed(ErrorCode.RESULT_ERROR);
                }
            }
        }
    }

    public boolean cancel(){
        // False when start() never created a task, or when AsyncTask refuses the cancel, for
        // example because the task already finished. A cancelled task gets onCancelled instead of
        // onPostExecute.
        return mUploadTask != null && mUploadTask.cancel(true);
    }

    /**
     * Same numbers as FileDownloader.ErrorCode, with 12 meaning the file is missing. start()
     * reports 11, 12 and 13 from its checks, and the task reports 14 and 15.
     */
    public static class ErrorCode{
        private static final int ERROR_BASE = 10;
        public static final int FILE_PATH_ERROR = ERROR_BASE + 1;
        public static final int FILE_NOT_EXISTS = ERROR_BASE + 2;
        public static final int FILE_SIZE_ERROR = ERROR_BASE + 3;
        public static final int NETWORK_ERROR = ERROR_BASE + 4;
        public static final int RESULT_ERROR = ERROR_BASE + 5;
    }
}
