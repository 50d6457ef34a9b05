// Stand-in for the camera vendor's native sound-wave generator (com.sj.soundwave.CwSoundwaveCtrl): turns bytes into
// 16 kHz mono 16-bit PCM (a start tone, one 40 ms tone per nibble, an end tone) handed out in chunks. A simulated
// camera waiting for Wi-Fi setup hears each full pass (SimCameras.hearSoundWave).
package com.sj.soundwave;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ipc.android.sdk.impl.SimCameras;

public class CwSoundwaveCtrl {
    private static final int RATE = 16000, SYMBOL = 640, FADE = 64, CHUNK = 2048;
    private static final int REPEAT = 16, START = 17, END = 18;
    private static final Map<Long, Wave> waves = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();
    private static double[] freqs;

    private static class Wave {
        final byte[] data;
        final short[] pcm;
        int pos;
        boolean heard;

        Wave(byte[] data, short[] pcm) {
            this.data = data;
            this.pcm = pcm;
        }
    }

    /** Tone table: nibble 0..15 at 1700..3500 Hz step 120, then the repeat, start and end tones. */
    public static synchronized void init() {
        if (freqs != null) return;
        double[] f = new double[19];
        for (int i = 0; i <= REPEAT; i++) f[i] = 1700 + 120 * i;
        f[START] = 4000;
        f[END] = 4300;
        freqs = f;
    }

    /** Makes the PCM of the first len bytes; returns a handle. */
    public static long Start(byte[] data, int len) {
        init();
        int[] sym = new int[len * 2 + 4];
        int n = 0, prev = -1;
        sym[n++] = START;
        sym[n++] = START;
        for (int i = 0; i < len; i++) {
            for (int nib : new int[]{(data[i] >> 4) & 15, data[i] & 15}) {
                sym[n++] = nib == prev ? REPEAT : nib;
                prev = sym[n - 1] == REPEAT ? -1 : nib;
            }
        }
        sym[n++] = END;
        sym[n++] = END;
        short[] pcm = new short[n * SYMBOL];
        for (int s = 0; s < n; s++) {
            for (int i = 0; i < SYMBOL; i++) {
                double env = Math.min(1, Math.min(i, SYMBOL - 1 - i) / (double) FADE);
                pcm[s * SYMBOL + i] = (short) (12000 * env * Math.sin(2 * Math.PI * freqs[sym[s]] * i / RATE));
            }
        }
        long h = handles.incrementAndGet();
        waves.put(h, new Wave(Arrays.copyOf(data, len), pcm));
        return h;
    }

    /** Bytes of each chunk GetPcm returns. */
    public static long GetOutPcmSize(long h) {
        return CHUNK * 2;
    }

    /** The next chunk (little-endian, the last one padded with silence), or null once the whole pass is out. */
    public static byte[] GetPcm(long h) {
        Wave w = waves.get(h);
        if (w == null) return null;
        if (w.pos >= w.pcm.length) {
            if (!w.heard) {
                w.heard = true;
                SimCameras.hearSoundWave(w.data);
            }
            return null;
        }
        byte[] out = new byte[CHUNK * 2];
        for (int i = 0; i < CHUNK && w.pos < w.pcm.length; i++, w.pos++) {
            out[2 * i] = (byte) w.pcm[w.pos];
            out[2 * i + 1] = (byte) (w.pcm[w.pos] >> 8);
        }
        return out;
    }

    /** Starts the pass again; 0, or -1 for an unknown handle. */
    public static int Reset(long h) {
        Wave w = waves.get(h);
        if (w == null) return -1;
        w.pos = 0;
        w.heard = false;
        return 0;
    }

    public static int Stop(long h) {
        return waves.remove(h) == null ? -1 : 0;
    }
}
