// Stand-in for ZlwAudioRecorder's RecordFftDataListener: told the spectrum of each recorded chunk.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
