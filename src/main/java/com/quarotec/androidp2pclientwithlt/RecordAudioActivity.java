/*
 * Records a short MP3 while the mic button is held and stops it when the finger is lifted or after
 * 8 seconds. It then asks whether to upload the file through the current device controller.
 * onCreate builds the views and requests storage and microphone permissions. A long press
 * initializes the recorder, sets MP3 at 16000 Hz with 8-bit PCM, starts the chronometer and calls
 * toggleRecording. The touch listener stops recording on finger up, and the tick listener enforces
 * the time cap. The result listener stores the finished file in recordFile, which the dialog's
 * confirm action uploads; isStart and isPause track recorder state, and doStop resets them.
 */
package com.quarotec.androidp2pclientwithlt;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.quarotec.androidp2pclientwithlt.deviceSettings.CurrentCtrl;
import com.quarotec.androidp2pclientwithlt.ext.LineWaveVoiceView;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.yanzhenjie.permission.AndPermission;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.util.Locale;

public class RecordAudioActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private static final String TAG = RecordAudioActivity.class.getSimpleName();

    @BindView(R.id.btRecord)
    Button btRecord;
    @BindView(R.id.btStop)
    Button btStop;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    Typeface mIconfont;
    @BindView(R.id.ivMic)
    Button ivMic;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    private Chronometer timer;

    /**
     * True while the recorder is running; cleared by a pause or by doStop.
     */
    private boolean isStart = false;

    /**
     * True after a pause, so the next toggle calls resume() instead of start().
     */
    private boolean isPause = false;

    @BindView(R.id.line_wave_animation)
    LineWaveVoiceView line_wave_animation;

    /**
     * One shared recorder instance, used by every method here.
     */
    final RecordManager recordManager = RecordManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        ButterKnife.bind(this);

        initAudioView();
        // No granted or denied callback is attached, so nothing below waits on the outcome of this
        // request.
        AndPermission.with(this)
                .runtime()
                .permission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                ).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the page resumes, any recording is stopped and both recorder listeners are
        // registered again.
        doStop();
        initRecordEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the recorder and resets the flags whenever the page is no longer visible.
        doStop();
    }

    private void initAudioView() {
        StatusBarUtil.setColor(RecordAudioActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(RecordAudioActivity.this);
        StatusBarUtil.hideFakeStatusBarView(RecordAudioActivity.this);

        /**
         * 设置字体图标
         * */
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        /**
         * 标题设置
         * */
        toolbar_title.setText("自定义语音");
        /**
         * 设置按钮可操作
         * */
        main_toolbar_iv_left.setOnClickListener(this);
        line_wave_animation.setText(getString(R.string.talking));

        timer = findViewById(R.id.timer);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                String time = chronometer.getText().toString();
                // The chronometer text is "MM:SS" and timeParts[1] is the seconds. For example, "00:08"
                // gives 8. Minutes are not read, so the cutoff relies on stopping at 8 seconds
                // within the first minute.
                String[] timeParts = time.split(":");
                int seconds = Integer.parseInt(timeParts[1]);
                Log.d(TAG, "onLongClick:时间：" + seconds);

                if (seconds >= 8) {
                    ToastUtils.showShort(getString(R.string.record_time_eight));

                    // The timer is stopped first so later ticks cannot reach this block again and
                    // open a second dialog.
                    timer.stop();
                    doStop();
                    showRecordAudioDialog();
                    // Cleared so that the finger lift after the cap does not run doStop and show
                    // the dialog a second time.
                    isUP = false;
                }
            }
        });

        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A short tap reaches onClick rather than the long-click listener, so no recording
                // starts.
                ToastUtils.showShort(getString(R.string.press_time_short));
            }
        });
        ivMic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                line_wave_animation.startRecord();
                ToastUtils.showShort(getString(R.string.start_record));

                // Runs on every long press: it re-initializes the recorder, points it at the
                // Record directory and registers the listeners. The format and config are applied
                // only after that.
                initRecord();
                recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
                // Each setter's result is passed back into changeRecordConfig, so each call
                // applies one setting to the current config.
                recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));
                recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_8BIT));


                // Setting the base to now makes the chronometer read 00:00 at the start and 00:08
                // after 8 seconds.
                timer.setBase(SystemClock.elapsedRealtime());
                //开始计时
                timer.start();

                // After doStop has cleared both flags, this call takes the start() branch and sets
                // isStart.
                toggleRecording();
                // Marks a hold in progress, so the finger-up handler stops only a recording that
                // this long press began.
                isUP = true;

                return true;
            }
        });
        ivMic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP is handled. Returning false leaves the event unconsumed, so the
                // button's click and long-click handling still receive it.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (isUP) {
                        line_wave_animation.stopRecord();

                        timer.stop();
                        //重置计时器
                        timer.setBase(SystemClock.elapsedRealtime());
                        doStop();
                        showRecordAudioDialog();
                    }

                }

                return false;
            }
        });
    }

    private void showRecordAudioDialog() {
        TipDialogs.showQuestionDialog(this, getString(R.string.tip), getString(R.string.tip_set_record_audio), getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // recordFile is set by the recorder's result callback. If no result has arrived,
                // reading it throws, and the catch shows the failure toast.
                try {
                    // The file the recorder reported for the last recording.
                    String filePath = recordFile.getAbsolutePath();
                    Log.d(TAG, "onClick:获取到的声音路径是:" + filePath);
                    // The upload goes through whichever controller the CurrentCtrl singleton
                    // currently holds.
                    CurrentCtrl.getInstance().getCurrentCtrl().P2PUploadMp3File(filePath);
                    // Reached only when the upload call does not throw. Otherwise the page stays
                    // open and says that it failed.
                    ToastUtils.showShort(getString(R.string.ptz_preset_set_success));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(getString(R.string.operation_fail));
                }
            }
        }, getString(R.string.cancel));
    }

    private void initRecord() {
        recordManager.init(P2PApplication.getInstance(), false);
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // For example, the root "/storage/emulated/0" gives "/storage/emulated/0/Record/".
        String recorderDir = String.format(Locale.getDefault(), "%s/Record/", sdPath);
        recordManager.changeRecordDir(recorderDir);
        initRecordEvent();
    }

    private void initRecordEvent() {
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                // Written from the recorder's callback and read later by the dialog's confirm
                // action.
                recordFile = result;
                ToastUtils.showShort(getString(R.string.record_file));
            }
        });

        recordManager.setRecordFftDataListener(new RecordFftDataListener() {
            @Override
            public void onFftData(byte[] data) {
            }
        });
    }

    /**
     * Set true by a long press. It is cleared only when the 8-second cap fires.
     */
    private boolean isUP;
    private File recordFile;
    /**
     * The generated binding calls this on every touch of btRecord or btStop and returns true.
     * Those buttons' own click handling therefore never runs, and this body does nothing.
     */
    @OnTouch({R.id.btRecord, R.id.btStop})
    public void onViewClicked(View view) {
    }

    /**
     * Clears both flags so the next toggleRecording calls start() rather than resume().
     */
    private void doStop() {
        // Stops the recorder first, then resets the label and both flags, so the next toggle
        // starts a fresh recording.
        recordManager.stop();
        btRecord.setText(getString(R.string.start_));
        isPause = false;
        isStart = false;
    }

    /**
     * Three states: running leads to pause, paused leads to resume, idle leads to start. Starting,
     * toggling and toggling again calls start(), pause(), then resume().
     */
    private void toggleRecording() {
        if (isStart) {
            recordManager.pause();
            btRecord.setText(getString(R.string.start_));
            isPause = true;
            isStart = false;
        } else {
            if (isPause) {
                recordManager.resume();
            } else {
                recordManager.start();
            }
            btRecord.setText(getString(R.string.pause_));
            isStart = true;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back button is handled, and it closes the page.
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }
}
