/*
 * Process-wide player for raw PCM through one streaming AudioTrack. init builds and starts a
 * track, play writes blocks to it, and release stops and frees it. All three are synchronized on
 * the instance, so a write never overlaps a rebuild or a release.
 */
package com.quarotec.androidp2pclientwithlt.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

// PCM 流播放 (AudioTrack, 流模式)
public class StreamAudioPlayer {
    private static final StreamAudioPlayer instance = new StreamAudioPlayer();
    private AudioTrack audioTrack;

    public static StreamAudioPlayer getInstance() {
        return instance;
    }

    public synchronized void init(int sampleRate, int channelConfig, int audioFormat, int bufferSize) {
        // Any earlier track is freed first, so at most one exists at a time.
        release();
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // The buffer is never below the platform minimum for the format; for example, a bufferSize
        // of 0 gives exactly the minimum.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                Math.max(minSize, bufferSize), AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    // 阻塞直到数据写入
    public synchronized int play(byte[] data, int len) {
        if (audioTrack == null) {
            // -1 means there is no track, either before init or after release.
            return -1;
        }
        return audioTrack.write(data, 0, len);
    }

    public synchronized void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
