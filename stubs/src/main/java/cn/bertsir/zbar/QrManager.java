// Stand-in for zbar's cn.bertsir.zbar.QrManager (the app's modified copy with startScan1 and onOpenInputDialog):
// opens the scan screen QRActivity with the config given to init and reports to the callback.
package cn.bertsir.zbar;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import cn.bertsir.zbar.Qr.ScanResult;

public class QrManager {
    private static final QrManager INSTANCE = new QrManager();
    QrConfig options = new QrConfig();
    OnScanResultCallback resultCallback;

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig options) {
        this.options = options;
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback callback) {
        startScan1(0, activity, callback);
    }

    /** As startScan; mode (the product the scan is for) does not change this scan screen: it reads any QR code. */
    public void startScan1(int mode, Activity activity, OnScanResultCallback callback) {
        resultCallback = callback;
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);

        /** The input button of the scan screen was pressed; the screen is handed over (the app finishes it). */
        void onOpenInputDialog(AppCompatActivity activity);
    }
}
