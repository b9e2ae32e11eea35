/*
 * Records microphone audio to an AMR-NB file through MediaRecorder, capped at 60 seconds, and
 * reports the outcome and a live volume level to a listener. startRecord sets up and starts the
 * recorder. stopRecord ends the take and reports it, whether a caller asks, the recorder reports
 * an error or the time limit is hit. Three flags share state: mRecording while the recorder runs,
 * mWaiting from startRecord until a result is reported, and mCanceled to discard the file.
 * postAudioVolume starts a Handler loop that reports a level from 1 to 7 every 200 ms until stop
 * removes it.
 */
package com.zennono.hula.core.tools;

import android.media.MediaRecorder;
import android.os.Handler;

import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

public class AudioRecorder {

    /**
     * Delay in milliseconds between volume reports.
     */
    private static final int UPDATE_VOLUME_TIME = 200;

    /**
     * Amplitude that maps to ratio 1 in getRecorderVolume; amplitudes at or below it give level 1.
     */
    private static final int VOLUME_BASE = 600;

    /**
     * Passed to setMaxDuration, so the value is in milliseconds: 60,000 ms.
     */
    private static final int RECORD_MAX_SECOND = 60 * 1000;

    private AudioRecorderListener mListener;

    private MediaRecorder mMediaRecorder;

    private String mPath;

    private boolean mRecording = false;

    private boolean mWaiting = false;

    private boolean mCanceled = false;

    private long mStartTime = 0L;

    /**
     * Length of the last take in milliseconds, set in stop(); getTime turns it into whole seconds.
     */
    private long mRecordTime = 0L;

    public AudioRecorder(AudioRecorderListener listener) {
        this.mListener = listener;
    }


    /**
     * Reposts itself every 200 ms, so it runs until stopVolumeRunnable removes it.
     */
    private Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            mListener.onAudioVolumeUpdated(getAudioVolume());
            mHandler.postDelayed(mVolumeRunnable, UPDATE_VOLUME_TIME);
        }
    };


    public boolean isRecording() {
        return mRecording;
    }

    public boolean canRecord() {
        return !mRecording && !mWaiting;
    }

    public String getPath() {
        return mPath;
    }

    public long getTime() {
        return mRecordTime / 1000;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }

    public void startRecord(String path) {
        // mWaiting is cleared in stopRecord, or below when the start fails, so canRecord() stays
        // false for the whole attempt.
        mWaiting = true;
        mCanceled = false;
        mPath = path;
        if (mRecording)
            stop();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnErrorListener((mediaRecorder, i, i1) -> stopRecord(true));
        mMediaRecorder.setOnInfoListener((mediaRecorder, i, i1) -> {
            // 800 is MediaRecorder's max-duration-reached info code, so hitting the 60 s cap ends
            // the take as a normal, uncanceled recording.
            if (i == 800) {
                stopRecord(false);
            }
        });
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mPath);
            mMediaRecorder.setMaxDuration(RECORD_MAX_SECOND);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mStartTime = System.currentTimeMillis();
            mRecording = true;
        } catch (Exception e) {
            mRecording = false;
            mWaiting = false;
            mMediaRecorder.release();
            mMediaRecorder = null;
            mListener.onAudioRecordFinish(true, false);
        }
    }

    public void stopRecord(boolean canceled) {
        if (mRecording) {
            stop();
            // The OR keeps an earlier setCanceled(true) in force even when this call passes false.
            mCanceled |= canceled;
            if (mCanceled) {
                deleteRecordFile();
                mWaiting = false;
                mListener.onAudioRecordFinish(true, false);
            } else {
                mWaiting = false;
                // The second flag marks a take under one second, e.g. 700 ms gives true and 1000
                // ms gives false.
                mListener.onAudioRecordFinish(false, mRecordTime < 1000L);
            }
        }
    }

    public void postAudioVolume() {
        if (mRecording) {
            // Removing first keeps repeated calls from stacking several loops on the handler.
            mHandler.removeCallbacks(mVolumeRunnable);
            mHandler.post(mVolumeRunnable);
        }
    }

    private void stopVolumeRunnable() {
        if (mHandler != null)
            mHandler.removeCallbacks(mVolumeRunnable);
    }

    /**
     * new Handler() binds to the constructing thread's Looper, so the recorder must be built on a
     * thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler();

    private int getAudioVolume() {
        int volume = getRecorderVolume();
        if (volume < 1)
            volume = 1;
        if (volume > 7)
            volume = 7;
        return volume;
    }

    private int getRecorderVolume() {
        int result = 0;
        if (mRecording && mMediaRecorder != null) {
            // Worked values: amplitude 6000 gives ratio 10 and (int)(10 × 1) / 2 = 5. Amplitude
            // 32767 gives ratio ≈54.6, then 17 / 2 = 8, which getAudioVolume clamps to 7. A ratio
            // just above 1 yields 0, which is clamped up to 1.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / VOLUME_BASE;
            if (ratio > 1)
                result = (int) (10 * Math.log10(ratio)) / 2;
            else
                result = 1;
        }
        return result;
    }

    private void deleteRecordFile() {
        if (!StringUtils.isNullOrEmpty(mPath)) {
            FileUtils.tryDeleteFile(mPath);
        }
    }

    private void stop() {
        if (mMediaRecorder != null) {
            if (mRecording) {
                try {
                    mMediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaRecorder.release();
            }
            mMediaRecorder = null;
        }
        stopVolumeRunnable();
        // Measured from mStartTime set in startRecord.
        mRecordTime = System.currentTimeMillis() - mStartTime;
        mRecording = false;
    }

}
