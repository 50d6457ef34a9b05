// Stand-in for the camera vendor's native LAN stream decoder (com.sjplaycontroller.SJPlayController): a LAN camera
// (SimCameras) "decodes" to plain I420 frames in its colour, one about every 200 ms, announced to the data listener.
package com.sjplaycontroller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import ipc.android.sdk.impl.SimCameras;

public class SJPlayController {
    public interface DataCBListener {
        void OnYuvDataCB(int decodeChn, int type, long timestamp, int w, int reserve, int h, int bufSize);

        void OnPcmDataCB(int decodeChn, int type, byte[] data, int size, int samplebit, int samplerate, int reserve);

        void OnAudioEncDataCB(int peerChn, byte[] data, int size);
    }

    private static final SJPlayController instance = new SJPlayController();
    private volatile DataCBListener listener;
    private final Map<Integer, Thread> players = new ConcurrentHashMap<>();
    private final Map<Long, byte[]> frames = new ConcurrentHashMap<>();
    private final AtomicInteger channels = new AtomicInteger();
    private final AtomicLong clock = new AtomicLong();

    public static SJPlayController getInstance() {
        return instance;
    }

    public void SetDataCbListener(DataCBListener listener) {
        this.listener = listener;
    }

    /** Starts decoding the LAN camera's stream (0 main 1280x720, else sub 640x360): decode channel, or -1. */
    public int StartPlay(String uid, int stream) {
        SimCameras.Camera cam = SimCameras.get(uid);
        if (cam == null || !cam.onLan) return -1;
        // Frames here are one flat colour made from the simulated camera's colour and sized only
        // by the stream number, where the vendor's decoder hands out pictures decoded from the
        // camera's own stream.
        int chn = channels.getAndIncrement(), w = stream == 0 ? 1280 : 640, h = stream == 0 ? 720 : 360;
        byte[] frame = i420(cam.color, w, h);
        Thread t = new Thread(() -> {
            long last = -1;
            try {
                Thread.sleep(100);
                while (!Thread.currentThread().isInterrupted()) {
                    long ts = clock.incrementAndGet();
                    frames.put(ts, frame);
                    frames.remove(last);
                    last = ts;
                    DataCBListener l = listener;
                    if (l != null) l.OnYuvDataCB(chn, 0, ts, w, 0, h, frame.length);
                    Thread.sleep(200);
                }
            } catch (InterruptedException ignored) {
            }
            frames.remove(last);
        }, "sj-decode-" + chn);
        t.setDaemon(true);
        players.put(chn, t);
        t.start();
        return chn;
    }

    public void StopPlay(int decodeChn) {
        Thread t = players.remove(decodeChn);
        if (t != null) t.interrupt();
    }

    /** The decoded I420 frame for this timestamp, or null when it is no longer held. */
    public byte[] GetYuvFrame(long timestamp) {
        return frames.get(timestamp);
    }

    private static byte[] i420(int argb, int w, int h) {
        int r = (argb >> 16) & 255, g = (argb >> 8) & 255, b = argb & 255;
        byte[] f = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(f, 0, w * h, (byte) (0.299 * r + 0.587 * g + 0.114 * b));
        java.util.Arrays.fill(f, w * h, w * h * 5 / 4, (byte) (-0.169 * r - 0.331 * g + 0.5 * b + 128));
        java.util.Arrays.fill(f, w * h * 5 / 4, f.length, (byte) (0.5 * r - 0.419 * g - 0.081 * b + 128));
        return f;
    }
}
