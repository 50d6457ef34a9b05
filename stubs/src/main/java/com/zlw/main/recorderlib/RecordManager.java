// Stand-in for ZlwAudioRecorder's RecordManager (com.zlw.main.recorderlib): records the microphone with AudioRecord
// and writes an MP3 file (jump3r, the Java port of LAME) in the record dir, reported to the RecordResultListener when
// stop() has finished it, named by the time it started (record_yyyy-MM-dd-HH-mm-ss.mp3).
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final int IDLE = 0, RECORDING = 1, PAUSED = 2, STOPPING = 3;
    private static final RecordManager INSTANCE = new RecordManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private RecordConfig config = new RecordConfig();
    private String recordDir;
    private boolean showLog;
    private volatile int state = IDLE;
    private AudioRecord audioRecord;
    private Thread thread;
    private RecordResultListener resultListener;
    private RecordFftDataListener fftListener;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Recordings go to <app files>/Record until changeRecordDir. */
    public void init(Application application, boolean showLog) {
        this.showLog = showLog;
        if (recordDir == null) recordDir = new File(application.getFilesDir(), "Record").getPath();
    }

    public void changeRecordDir(String dir) {
        recordDir = dir;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        fftListener = listener;
    }

    public synchronized void start() {
        if (state != IDLE) return;
        int rate = config.getSampleRate();
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, rate / 5));
        if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "microphone not available");
            ar.release();
            return;
        }
        File file = new File(recordDir, new java.text.SimpleDateFormat("'record_'yyyy-MM-dd-HH-mm-ss", java.util.Locale.US).format(new java.util.Date()) + config.getFormat().getExtension());
        file.getParentFile().mkdirs();
        boolean eightBit = config.getEncodingConfig() == AudioFormat.ENCODING_PCM_8BIT;
        audioRecord = ar;
        state = RECORDING;
        ar.startRecording();
        // The library records through a Service started from the application given to init; here
        // the recording thread is started directly.
        thread = new Thread(() -> record(ar, file, rate, eightBit), TAG);
        thread.start();
        log("start " + file);
    }

    public synchronized void pause() {
        if (state != RECORDING) return;
        state = PAUSED;
        audioRecord.stop();
        log("pause");
    }

    public synchronized void resume() {
        if (state != PAUSED) return;
        audioRecord.startRecording();
        state = RECORDING;
        log("resume");
    }

    /** Ends the recording; returns when its file is complete (the listener is told on the main thread). */
    public synchronized void stop() {
        if (state == IDLE) return;
        state = STOPPING;
        audioRecord.stop();
        try {
            // Unlike the library, whose stop returns at once and lets its recording thread finish
            // the file, this waits for that thread.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("stop");
    }

    private void record(AudioRecord ar, File file, int rate, boolean eightBit) {
        short[] pcm = new short[rate / 10];
        byte[] mp3 = new byte[pcm.length * 5 / 4 + 7200];
        Mp3 encoder = new Mp3(rate);
        try (OutputStream out = new FileOutputStream(file)) {
            while (state != STOPPING) {
                if (state == PAUSED) {
                    Thread.sleep(20);
                    continue;
                }
                int n = ar.read(pcm, 0, pcm.length);
                if (n <= 0) continue;
                // 8-bit encoding: the samples keep 8 bits of resolution.
                if (eightBit) for (int i = 0; i < n; i++) pcm[i] &= 0xFF00;
                out.write(mp3, 0, encoder.encode(pcm, n, mp3));
                RecordFftDataListener l = fftListener;
                if (l != null) {
                    byte[] fft = spectrum(pcm, n);
                    main.post(() -> l.onFftData(fft));
                }
            }
            out.write(mp3, 0, encoder.flush(mp3));
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
        }
        ar.release();
        state = IDLE;
        RecordResultListener l = resultListener;
        if (l != null) main.post(() -> l.onResult(file));
    }

    /** Magnitudes (0..127) of the first half of the DFT of up to 128 samples. */
    private static byte[] spectrum(short[] pcm, int n) {
        int m = Math.min(n, 128);
        byte[] out = new byte[m / 2];
        for (int k = 0; k < m / 2; k++) {
            double re = 0, im = 0;
            for (int t = 0; t < m; t++) {
                double a = 2 * Math.PI * k * t / m;
                re += pcm[t] * Math.cos(a);
                im -= pcm[t] * Math.sin(a);
            }
            out[k] = (byte) Math.min(127, Math.hypot(re, im) / m / 64);
        }
        return out;
    }

    private void log(String s) {
        if (showLog) Log.d(TAG, s);
    }

    /** Mono constant-bit-rate MP3 encoder over jump3r's LAME modules. */
    private static class Mp3 {
        private final Lame lame = new Lame();
        private final LameGlobalFlags gf;

        Mp3(int rate) {
            GainAnalysis ga = new GainAnalysis();
            BitStream bs = new BitStream();
            Presets p = new Presets();
            QuantizePVT qupvt = new QuantizePVT();
            Quantize qu = new Quantize();
            VBRTag vbr = new VBRTag();
            Version ver = new Version();
            ID3Tag id3 = new ID3Tag();
            Reservoir rv = new Reservoir();
            Takehiro tak = new Takehiro();
            MPGLib mpg = new MPGLib();
            Interface intf = new Interface();
            Common common = new Common();
            lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
            bs.setModules(ga, mpg, ver, vbr);
            id3.setModules(bs, ver);
            p.setModules(lame);
            qu.setModules(bs, rv, qupvt, tak);
            qupvt.setModules(tak, rv, lame.enc.psy);
            rv.setModules(bs);
            tak.setModules(qupvt);
            vbr.setModules(lame, bs, ver);
            mpg.setModules(intf, common);
            intf.setModules(vbr, common);
            gf = lame.lame_init();
            gf.num_channels = 1;
            gf.in_samplerate = rate;
            gf.mode = MPEGMode.MONO;
            gf.brate = 32;
            gf.quality = 5;
            id3.id3tag_init(gf);
            gf.write_id3tag_automatic = false;
            lame.lame_init_params(gf);
        }

        int encode(short[] pcm, int n, byte[] out) {
            int[] s = new int[n];
            for (int i = 0; i < n; i++) s[i] = pcm[i] << 16;
            return lame.lame_encode_buffer_int(gf, s, s, n, out, 0, out.length);
        }

        int flush(byte[] out) {
            int k = lame.lame_encode_flush(gf, out, 0, out.length);
            lame.lame_close(gf);
            return k;
        }
    }
}
