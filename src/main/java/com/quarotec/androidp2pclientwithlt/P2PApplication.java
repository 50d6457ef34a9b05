/*
 * Application class that sets up singletons and SDKs once, and only in the main process. onCreate
 * stores the instance for getInstance and picks the help HTML directory. It then either runs
 * initSDK at once or polls every 500 ms until the user accepts the announcement. initSDK starts
 * image, dialog, event, Wi-Fi, network, upgrade and LAN components, copies saved app and alarm
 * settings into static fields, registers the WeChat app id for the build flavor, and finally sets
 * GlobalData.isNetSDKInit. The class also subscribes to EventBus to build alarm text for Ali push
 * messages.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.quarotec.upgradeimpl.OnlineUpgrader;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.fresco.FrescoImageLoader;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.libemp4.Emp4Module;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class P2PApplication extends AApplication implements Serializable {

    private static final String TAG = "P2PApplication";

    //单例
    public static P2PApplication mInstance;
    /**
     * Created in initSDK, so it stays null until the SDK has been initialized.
     */
    public static IWXAPI mWxApi;
    public static P2PApplication getInstance() {
        return mInstance;
    }

    /**
     * Both handlers are created when the Application object is constructed on the main thread, so
     * they post to the main looper.
     */
    Handler mInitAppTaskHandler = new Handler();
    Handler mInitWeChatIdTaskHandler = new Handler();

    Runnable mInitTaskRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

     void initSDK(){
         Log.i(TAG, "initSDK start...");
         P2PApplication app = P2PApplication.getInstance();
         new AliIOTInitHelper().onCreate(app);

         //初始化图片框架
         Fresco.initialize(this);

         //初始化Dialogv3
         InitDialogV3();

         //初始化eventBus
         if(!EventBus.getDefault().isRegistered(this)) {
             EventBus.getDefault().register(app);
         }

         //初始化WIFI管理类
         XWifiManager.getInstance().init(app);

         //设置网络监听
         IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
         registerReceiver(new NetworkMonitorReceiver(), intentFilter);

         // Sets the upgrade id, the CwUserClient app key and the record/app directories before any
         // later step that may use them.
         initBuglyUpdate(app);
         LanDeviceManager.getInstance().init(getApplicationContext());

         //初始化Emp4Module
         Emp4Module.init();

         //初始化安卓工具类
         Utils.init(app);

         //设置大图显示
         BigImageViewer.initialize(FrescoImageLoader.with(app));

         //读取配置
         GlobalData.isUDPRelayModeOpen = PreferencesStore.GetAppConfig(getInstance()).isUdpRelayMode;
         PreferencesStore.CAlarmConfig alarmConfig = PreferencesStore.GetAlarmConfig(getApplicationContext());
         AliPushMessageReceiver.isAlarmEnable = alarmConfig.enable;
         AliPushMessageReceiver.isAlarmSound = alarmConfig.sound;
         AliPushMessageReceiver.isAlarmVibrator = alarmConfig.vibrator;
         AliPushMessageReceiver.isAlarmPopup = alarmConfig.popup;
         AliPushMessageReceiver.alarmDuration = alarmConfig.alarmDuration;
         AliPushMessageReceiver.isAuxChnEnable = alarmConfig.auxChnEnable;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // The builder has no detections enabled, so any earlier VM policy is replaced by one
            // that checks nothing.
            final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        //微信SDK初始化
        mWxApi = WXAPIFactory.createWXAPI(app, "", false);
        //根据编译的app类型注册对应的微信app id,类型在P2PDefines中
        if(P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 2){
            mWxApi.registerApp("WECHAT_APP_ID_AC18PRO");
        }else if(P2PDefines.APP_CUSTOM_TYPE_FN == 2){
            Log.d(TAG, "initSDK:初始化当前app是彩虹云");
            mWxApi.registerApp("WECHAT_APP_ID_FN");
        }else if(P2PDefines.APP_CUSTOM_TYPE_GW == 2){
            mWxApi.registerApp("WECHAT_APP_ID_GW");
        }

        // Set last, so a true value means every step above has run.
        GlobalData.isNetSDKInit = true;
     }

    /**
     *
     * @param app
     * 初始化bugly更新
     *
     */
    public void initBuglyUpdate(P2PApplication app){
        // 检查更新
        OnlineUpgrader.getInstance().checkUpdate();

        // 初始化设备升级检测
        if(P2PDefines.APP_CUSTOM_TYPE_FN == 2){
            OnlineUpgrader.getInstance().initLib(app, "UPGRADE_APP_ID_FN");
            CwUserClient.getInstance().setAppKey("CW_APP_KEY_FN");
            P2PDefines.RECORD_DIR = "/CHYRecord";
            P2PDefines.APP_DIR = "/FNCaiHongYun";
        }else if(P2PDefines.APP_CUSTOM_TYPE_GW == 2){
            OnlineUpgrader.getInstance().initLib(app, "UPGRADE_APP_ID_GW");
            CwUserClient.getInstance().setAppKey("CW_APP_KEY_GW");
            P2PDefines.RECORD_DIR = "/GWRecord";
            P2PDefines.APP_DIR = "/GWall";
        }else{
            P2PDefines.RECORD_DIR = "/ac18Record";
            P2PDefines.APP_DIR = "/ac18pro";
            OnlineUpgrader.getInstance().initLib(app, "UPGRADE_APP_ID_AC18PRO");
            CwUserClient.getInstance().setAppKey("CW_APP_KEY_AC18PRO");
        }
    }



    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that getInstance() already returns this object for any
        // code reached from here on.
        mInstance = this;
        super.onCreate();

        // Secondary processes of the app return here and skip all initialization below.
        if(!getPackageName().equals(ThreadTools.getProcessName(this, android.os.Process.myPid()))){
            return;
        }

        //对声明网页文件的路径进行初始化
        if(P2PDefines.APP_CUSTOM_TYPE_FN == 2){
            GlobalData.announceHtmlDir = "file:///android_asset/HelpHtml/gw";
        }else{
            GlobalData.announceHtmlDir = "file:///android_asset/HelpHtml/ac18pro";
        }

        //需要显示声明时，等待用户同意声明后再初始化SDK
        if(PreferencesStore.GetAppConfig(this).isAnouncementWillShow) {
            // Polls every 500 ms until GlobalData.isAgreementOk becomes true, then runs initSDK
            // once and stops reposting. Until then, dialogs use the library defaults rather than
            // the style set in InitDialogV3.
            mInitAppTaskHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(GlobalData.isAgreementOk){
                        initSDK();
                    }
                    else{
                        //没有同意就不要初始化,继续等待
                        mInitAppTaskHandler.postDelayed(this,500);
                    }
                }
            }, 0);
        }else{
            //直接初始化
            GlobalData.isAgreementOk = true;
            initSDK();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as early as possible, before classes stored in them are
        // loaded.
        MultiDex.install(this);
    }

    private void InitDialogV3(){
        TextInfo textInfo = new TextInfo();
        textInfo.setFontSize(14);
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;
        DialogSettings.tipTheme = DialogSettings.THEME.LIGHT;
        // One TextInfo object is shared by the menu, content and button text, so all three use
        // font size 14.
        DialogSettings.menuTextInfo = textInfo;
        DialogSettings.contentTextInfo = textInfo;
        DialogSettings.buttonTextInfo = textInfo;
        DialogSettings.defaultCancelButtonText = getString(R.string.cancel);
    }


    private static boolean checkHuaweiDevice() {
        // The brand is compared ignoring case, so "HUAWEI" or "Honor" also return true.
        if (Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor")) {
            return true;
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            // This message carries an AliPushMessage body; text is built only when the alarm type maps to
            // a name. For example, nickName "Door" with channel 2 gives "Door[CH2] " followed by
            // the detect string and the name.
            case EventMsg.ALI_PUSH_MESSAGE:{
                Log.w(TAG, "event comm.");
                EventMsg.AliPushMessage aliMessage = (EventMsg.AliPushMessage)msg._msg_body;

                StringBuilder msgBuilder = new StringBuilder();

                String name = CwUserClient.AliAlarmTypeToName(getInstance(), aliMessage.aliAlarmType);

                if(!name.isEmpty()) {
                    msgBuilder.append(aliMessage.nickName);
                    // A negative channel leaves out the "[CH n] " tag, and the detect text follows
                    // the nick name directly.
                    if(aliMessage.channel >= 0) {
                        msgBuilder.append("[CH" + aliMessage.channel + "] ");
                    }
                    msgBuilder.append(getString(R.string.detect)).append(name);
                    Log.w(TAG, "show alarm notice from iot msg");
                }
                else {
                    Log.w(TAG, "unHandle ali alarm " + aliMessage.aliAlarmType);
                }

                break;
            }
            default:
                break;
        }
    }

}
