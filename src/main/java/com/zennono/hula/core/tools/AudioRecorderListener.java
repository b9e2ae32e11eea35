package com.zennono.hula.core.tools;

public interface AudioRecorderListener {

    /**
     * canceled: the recording was dropped and its file deleted; tooShort: it lasted under 1 s.
     */
    void onAudioRecordFinish(boolean canceled, boolean tooShort);

    void onAudioVolumeUpdated(int volume);
}
