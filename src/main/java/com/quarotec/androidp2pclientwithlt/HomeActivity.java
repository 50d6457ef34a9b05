/*
 * Runs the app's main tabbed screen: a ViewPager of fragments paired with a bottom navigation bar,
 * both built in onCreate from the same two conditions (the stored login phone and the custom app
 * type constant), so the fragment list and the tab list must stay aligned index by index.
 * Selecting a tab posts EventBus codes for some positions and moves the pager, while swiping the
 * pager selects the matching tab. An OnlineUpgrader listener and a two-second timeout runnable on
 * mHandle decide when an upgrade prompt appears. The activity is an EventBus subscriber from
 * onCreate to onDestroy; it handles logout events and a share event, and a delayed call accepts
 * pending device shares.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.MainFragments.HistoryFileFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MallFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MessageFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MyHomePageFragment;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.utils.PermissionUtils;
import com.quarotec.androidp2pclientwithlt.utils.PermissionsUtil;
import com.quarotec.txt2voicesynthesizer.OnlineText2Voice;
import com.quarotec.upgradeimpl.OnlineUpgrader;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds no static state besides the ARG_FROM key; the upgrade, tab and logout flows below all run
 * on the main thread, either directly or through runOnUiThread and ThreadMode.MAIN.
 */
public class HomeActivity extends BaseActivity {
    String TAG="HomeActivity";
    /** Intent extra telling where the home page was started from */
    final public static String ARG_FROM = "ARG_FROM";
    PermissionsUtil permissionsUtil;

    /**
     * True once the message fragment and tab are added; that tab takes index 0 and moves every
     * later tab up by one, which the tab switch and the initial selection both depend on.
     */
    private boolean hasMessageTab;

    /**
     * Set when P2PDefines.APP_CUSTOM_TYPE_GW equals 2; in that case neither the mall fragment nor
     * the mall tab is added.
     */
    private boolean isGreatWallApp;
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar mBottomNavigationBar;
    /**
     * Order must equal the bottom bar's item order, because the pager adapter returns entries by
     * index and the tab listener passes its position straight to setCurrentItem.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();

    @BindView(R.id.vp_home)
    ViewPager mVpHome;

    HistoryFileFragment mHisFrg = null;

    /**
     * Comes from ButterKnife.bind in onCreate and is released in onDestroy, so the bound views are
     * usable only between those two calls.
     */
    Unbinder unbinder = null;
    Typeface iconfont;

    /**
     * Records when the activity was created; it is set once in onCreate.
     */
    long mUpdateTime = 0;
    /**
     * Built with no looper argument while the activity is constructed, so it posts to the main
     * thread; it is used only to post and cancel mCheckRunnable.
     */
    Handler mHandle = new Handler();
    /** Gives up waiting for the upgrade check result */
    Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "check upgrade timeout!");
            // Detaching the listener makes a status that arrives after the timeout go unnoticed;
            // the -1 passed to updateBtn only logs.
            OnlineUpgrader.getInstance().setListener(null);
            updateBtn(-1);
        }
    };

    /**
     * Upgrader callbacks are moved onto the UI thread before they touch dialogs, and any pending
     * timeout is cancelled first so that mCheckRunnable cannot detach the listener after a real
     * answer has arrived.
     */
    OnlineUpgrader.OnlineUpgraderListener mUpgradeListener = new OnlineUpgrader.OnlineUpgraderListener() {
        @Override
        public void OnUpgradeStatus(final int status) {
            Log.d(TAG, "HomeActivity1111111111");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // removeCallbacks does nothing when no timeout was posted, for example
                        // when the status came from the -1 branch of updateUI, which posts none.
                        mHandle.removeCallbacks(mCheckRunnable);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // A status of 1 opens the upgrade dialog; updateUI then reads the upgrader's
                    // current status again and may start another check.
                    updateBtn(status);
                    updateUI();
                }
            });
        }

        @Override
        public void OnDownloadCompleted(File apk_file) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void OnDownloadFail() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind below, since the bound views are looked
        // up in it.
        setContentView(R.layout.activity_home);

        // Registration is paired with unregister in onDestroy; events posted while this activity
        // is alive reach the Event method.
        EventBus.getDefault().register(this);

        // The stored phone is dereferenced by equals further down, so it must be non-null here.
        String phone=PreferencesStoreCw.GetOwnerLoginPhoneNumber(this);
        DeviceManager.getInstance().init(P2PApplication.getInstance());

        // A failure is only logged and startup continues; recording or speech files may then have
        // nowhere to go.
        if(!(initFileDir())){
            Log.d(TAG,"Init storage device fail..");
        }
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // The speech engine gets the application context, so it does not hold a reference to this
        // activity.
        OnlineText2Voice.getInstance().initEngine(getApplicationContext());
        unbinder = ButterKnife.bind(this);
        iconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        mUpdateTime = System.currentTimeMillis();
        String strFrom = getIntent().getStringExtra(ARG_FROM);
        Log.d(TAG, "Start Home page from:" + strFrom);
        // The listener is attached before the current status is read, so a change that lands right
        // after the read still reaches mUpgradeListener.
        OnlineUpgrader.getInstance().setListener(mUpgradeListener);
        updateBtn(OnlineUpgrader.getInstance().getStatus());
        updateUI();

        // Rebuilt from scratch on every create; a full list with the message and mall tabs is
        // Message, History, DeviceList, Mall, MyHome (5), and without both it is History,
        // DeviceList, MyHome (3).
        mFragmentList.clear();
        // The message tab is hidden for one particular account
        if(!phone.equals("13800000000")){
            hasMessageTab=true;
            mFragmentList.add(new MessageFragment());
        }
        mHisFrg = new HistoryFileFragment();
        mFragmentList.add(mHisFrg);
        mFragmentList.add(new DeviceListFragment2());

        if(2 == P2PDefines.APP_CUSTOM_TYPE_GW){ // no mall tab in this build
            isGreatWallApp=true;
        }else {
            mFragmentList.add(new MallFragment());
        }
        mFragmentList.add(new MyHomePageFragment());
        Log.d(TAG,"step 6");

        // Fixed mode matters to setBottomNavigationItem, which looks up the
        // fixed_bottom_navigation_* view ids of fixed-mode tabs.
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        // Uses the same phone test as the fragment list so that the tab count equals the fragment
        // count.
        if(!phone.equals("13800000000")) {
            hasMessageTab = true;
            mBottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.message_down, R.string.message).setInactiveIconResource(R.mipmap.message_up));
        }
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.monitoring_video_down, R.string.files).setInactiveIconResource(R.mipmap.monitoring_video_up))
              .addItem(new BottomNavigationItem(R.mipmap.monitoring_down,R.string.main_page).setInactiveIconResource(R.mipmap.monitoring_up))
                ;

        if(!isGreatWallApp){
            mBottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.mall_down,R.string.mall).setInactiveIconResource(R.mipmap.mall_up));
        }

        // initialise must follow every addItem call; the tab views that setBottomNavigationItem
        // edits are created by it.
        mBottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.more_down,R.string.mine).setInactiveIconResource(R.mipmap.more_up))
                .initialise();

        // Arguments are bottomMargin 8, iconSize 25 and textSize 10; the label's bottom padding
        // becomes 15-10-8/2 = 1dp, and the icon's bottom margin becomes 8/2 = 4 raw pixels.
        setBottomNavigationItem(mBottomNavigationBar,8,25,10);
        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // What each position means depends on hasMessageTab and isGreatWallApp, so the
                // four branches post their event codes for different index sets. Each post is
                // wrapped so that an exception thrown by a subscriber is only printed and the
                // pager still moves.
                if(hasMessageTab){
                    if(isGreatWallApp){
                        switch (position){
                            case 0:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(66320, ""));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }else {
                        switch (position) {
                            case 0:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(66320, ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:

                                break;
                            case 3:
                                if(false) { // mall tab event is switched off
                                    EventBus.getDefault().post(EventMsg.NewMsg(16386, ""));
                                }
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(66323, ""));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }else {
                    if(isGreatWallApp){
                        switch (position){
                            case 0:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case 2:

                                break;
                            case 3:
                                if(false){ // mall tab event is switched off
                                    EventBus.getDefault().post(EventMsg.NewMsg(16386, ""));
                                }
                                break;
                        }
                    }else {
                        switch (position){
                            case 0:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(66323, ""));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case 3:
                                if(false){ // mall tab event is switched off
                                    EventBus.getDefault().post(EventMsg.NewMsg(16386, ""));
                                }
                                break;
                        }
                    }
                }
                // Runs after every branch, so each tab tap moves the pager to the same index
                // without animation.
                mVpHome.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        // The later of the two setOffscreenPageLimit calls sets the value in effect, 6 or 4.
        // Either value keeps every page alive, because the list holds at most five fragments.
        if(hasMessageTab){
            mVpHome.setOffscreenPageLimit(6);
        }else {
            mVpHome.setOffscreenPageLimit(4);
        }
        if(isGreatWallApp){
            mVpHome.setOffscreenPageLimit(6);
        }else {
            mVpHome.setOffscreenPageLimit(4);
        }
        // The adapter serves the entries of mFragmentList; its count is fixed after onCreate
        // because the list is only cleared again in onDestroy.
        mVpHome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });

        // Keep the bottom bar in sync with swiped pages
        mVpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The check skips selectTab when a tab tap already moved the pager, so that the
                // tab is not selected a second time.
                if (mBottomNavigationBar.getCurrentSelectedPosition() != position) {
                    mBottomNavigationBar.selectTab(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With a weak password the dialog cannot be dismissed; confirming clears the flag and
        // posts LOG_OUT_RIGHT_NOW with body 2, which Event turns into the password-change flow.
        // Only when the password is not weak is the share check scheduled.
        if (GlobalData.isPasswordWeak) {
            TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.password_weak), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GlobalData.isPasswordWeak = false;
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LOG_OUT_RIGHT_NOW, 2));
                }
            }).setCanCancel(false);
        } else {
            // The three-second delay runs AutoAddSharingDevices on the main thread after the
            // screen is up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AutoAddSharingDevices(HomeActivity.this);
                }
            }, 3000);
        }

        PermissionUtils.dynamicReadPermission(this);
        // Both indexes open DeviceListFragment2: it sits at index 2 when Message comes first and
        // at index 1 otherwise, for example History(0), DeviceList(1).
        if(hasMessageTab){
            mBottomNavigationBar.selectTab(2);
            mVpHome.setCurrentItem(2, false);
        }else {
            mBottomNavigationBar.selectTab(1);
            mVpHome.setCurrentItem(1, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Clears the disableSlidingBack flag inherited from the base class before every touch,
        // then dispatches normally.
        disableSlidingBack = false;
        return super.dispatchTouchEvent(ev);
    }

    /** Accepts pending device shares addressed to this user */
    void AutoAddSharingDevices(final AppCompatActivity activity){
        // Fetches the share notice list and confirms every pending share where this user is the
        // receiver (isReceiver 1, status -1). Confirmations are sent without waiting for their
        // results, and the dialog appears as soon as at least one was sent.
        CwUserClient.getInstance().GetShareNoticeList(new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                CwUserClient.CwGetShareNoticeList result = (CwUserClient.CwGetShareNoticeList)response;
                Log.i(TAG, "Auto add sharing devices.");
                int bHaveShareDevice = 0;
                Set<String> batchIds = new HashSet<>();
                // With items A and B in batch X and C in batch Y, the HashSet lets only the first
                // item of each batch through, so ConfirmShare is called twice, once for X and once
                // for Y.
                for (CwUserClient.CwGetShareNoticeList.CwShareNoticeItem item : result.data){
                    if (item.isReceiver==1 && item.status==-1){
                        // Each batch is confirmed once, wherever its items are in the list.
                        if (batchIds.add(item.batchId)) {     // confirm each batch only once
                            GlobalData.lastShareDevice = true;

                            bHaveShareDevice = 1;
                            CwUserClient.getInstance().ConfirmShare(item.batchId, true, new CwUserClient.SubscriberListener() {
                                @Override
                                public void onSuccess(CwUserClient.CwResponse response) {
                                }

                                @Override
                                public void onFail(int error_no, String msg) {
                                    Log.e(TAG, "ConfirmShare onFail:" + error_no);
                                }
                            });
                        }
                    }
                }

                // When no pending share was found, no dialog is shown.
                if (0 == bHaveShareDevice)
                    return;

                // The dialog is wrapped in a try because the activity passed in can be any top
                // activity supplied by the event path.
                try {
                    TipDialogs.showNormalInfoDialog(activity, getString(R.string.tip), getString(R.string.tip_auto_add_device), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the dialog posts a fixed event code for other
                            // subscribers; this class has no case for it.
                            EventBus.getDefault().post(EventMsg.NewMsg(66309, ""));
                        }
                    }).setCanCancel(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error_no, String msg) {
                Log.w(TAG, "GetShareNoticeList onFail:" + error_no);
            }
        });
    }

    /**
    * Creates the local storage directories.
    * */
    boolean initFileDir(){
        // Creates four directories under GlobalData.storage_dir0 in a fixed order and stops at the
        // first failure, so the directories after a failed one are not attempted.
        // createOrExistsDir also returns true when the directory already exists.
        if(!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.RECORD_DIR)){
            Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.RECORD_DIR);
            return  false;
        }
        if(!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR)){
            Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR);
            return  false;
        }
        if(!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.RECORD_LT_TMP_DIR)){
            Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.RECORD_LT_TMP_DIR);
            return  false;
        }
        if(!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.APP_TTS_TMP_DIR)){
            Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.APP_TTS_TMP_DIR);
            return  false;
        }
        return true;
    }

/**
 * Statuses -1 and 0 only log. Status 1 opens the upgrade question dialog, and any other value,
 * including the 10 passed from that dialog's button, only produces the two logs before the switch.
 */
public  void  updateBtn(int status){
    Log.d(TAG, "HomeActivity22222222");
    Log.i(TAG, "Update button status1:" + status);
    switch (status) {
        case -1:
            // The log text is kept as escaped literals and is printed as written.
            Log.d(TAG,"updateBtnHomeActivity:"+"\u65e0\u7248\u672c\u5347\u7ea7");
            break;
        case 0:
            Log.d(TAG,"updateBtnHomeActivity:"+"\u672a\u68c0\u6d4b\u672a\u4e0b\u8f7d");
            break;
        case 1:
            // A new version is available
            TipDialogs.showQuestionDialog(HomeActivity.this, getString(R.string.upgrade_tip_app), getString(R.string.tip_upgrade_app), getString(R.string.upgrade_go_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateBtn(10);
                    OnlineUpgrader.getInstance().startUpgrade();
                    ToastUtils.showShort(R.string.download_backround_tip);
                }
            }, getString(R.string.next_time_again));
            Log.d(TAG,"updateBtnHomeActivity:"+"\u6709\u65b0\u7248\u672c");
            break;
    }
}

/**
 * Reads the upgrader's status. For 1 it does nothing, because updateBtn already handles the
 * prompt. For -1 it starts a check with no timeout. For 0 it starts a check guarded by the
 * two-second timeout, which mUpgradeListener cancels if a status arrives first.
 */
void updateUI() {
    Log.d(TAG, "HomeActivity33333333");
    if (OnlineUpgrader.getInstance().getStatus() != 1) {
        if (OnlineUpgrader.getInstance().getStatus() == -1) {
            OnlineUpgrader.getInstance().checkUpdate();
        }
        else if (OnlineUpgrader.getInstance().getStatus() == 0) {
            // Not checked yet: check now and stop waiting after a timeout
            mHandle.postDelayed(mCheckRunnable, 2000);
            OnlineUpgrader.getInstance().checkUpdate();
        }
    }
}

    @Override
    protected void onResume() {
        super.onResume();
            // Only logs the IoT credential times; nothing is refreshed or changed here.
            IoTCredentialManage instance = IoTCredentialManageImpl.getInstance(P2PApplication.getInstance());
            if (instance != null) {
                IoTCredentialData ioTCredentialData = instance.getIoTCredential();
                if (ioTCredentialData != null) {
                    SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Log.d(TAG, "ioTCredentialData.iotTokenCreateTime:" + sfd.format(ioTCredentialData.iotTokenCreateTime));
                    Log.d(TAG, "ioTCredentialData.iotTokenExpireTime:" + ioTCredentialData.iotTokenExpireTime);
                    Log.d(TAG, "ioTCredentialData.refreshTokenCreateTime:" + sfd.format(ioTCredentialData.refreshTokenCreateTime));
                    Log.d(TAG, "ioTCredentialData.refreshTokenExpireTime:" + ioTCredentialData.refreshTokenExpireTime);
                    long current = System.currentTimeMillis();
                    // The token counts as valid only when its creation time plus its expire value
                    // is more than one hour past now, so a token ending within the next hour logs
                    // nothing.
                    if(ioTCredentialData.iotTokenCreateTime + ioTCredentialData.iotTokenExpireTime > current + DateUtils.HOUR_IN_MILLIS){
                        Log.d(TAG, "ioTCredentialData valid");
                    }
                }
            }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is cleared so the singleton upgrader no longer calls back into this
        // destroyed activity, and EventBus is unregistered to match the register call in onCreate.
        mFragmentList.clear();
        OnlineUpgrader.getInstance().setListener(null);

        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        Log.w(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Both branches send the task to the background instead of finishing this activity.
        // Returning true consumes the back key, and other keys return false as unhandled.
        if(keyCode==KeyEvent.KEYCODE_BACK){         // back key sends the app to the background
            if(GlobalData.last_login_type<0 ){
                moveTaskToBack(true);
            }
            else {
                moveTaskToBack(true);
            }

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Time of the last logout event handled, used for the one-second debounce; it starts at 0, so
     * the first event always passes.
     */
    private long lastLogOutTime=0;
    /**
     * ThreadMode.MAIN delivers events on the main thread, which the dialogs, toasts and activity
     * changes below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg){
        switch (msg._msg_type){
            case EventMsg.LOG_OUT_RIGHT_NOW:{
                Log.d(TAG, "LOG_OUT_RIGHT_NOW");
                long curTime = System.currentTimeMillis();
                // With events at 1000 ms and 1500 ms, the second is dropped because 1500 is not
                // greater than 1000 + 1000.
                if (curTime > (lastLogOutTime + 1000)) {// ignore repeated logout events within one second
                    lastLogOutTime = curTime;
                    try {
                        // The body must be an Integer; any other type fails the cast and is caught
                        // by the outer catch, so no logout happens.
                        int loginOut = (int) msg._msg_body;
                        if (loginOut == 1) {// logged in elsewhere
                            // Sets the announcement flag and saves the config before leaving, so
                            // the flag is persisted ahead of the next screen.
                            PreferencesStore.CAppConfig sysCfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                            sysCfg.isAnouncementWillShow = true;
                            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), sysCfg);

                            Log.d(TAG, "Event: \u9000\u51fa\u767b\u5f551");
                            Toast.makeText(P2PApplication.getInstance(), R.string.login_other_where, Toast.LENGTH_SHORT).show();

                            try {
                                // Every activity, this one included, is finished before the login
                                // screen starts, and the stored login token is cleared only after
                                // that.
                                ActivityUtils.finishAllActivities();
                                ExtraFunction.StartDefaultLoginActivity(this);
                                PreferencesStoreCw.SaveLoginToken(P2PApplication.getInstance(), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (loginOut == 2) {
                            // weak password: force the user to change it
                            PreferencesStore.CAppConfig sysCfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                            sysCfg.isAnouncementWillShow = true;
                            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), sysCfg);

                            Log.d(TAG, "Event: \u9000\u51fa\u767b\u5f552");

                            // Opens ModifyPasswordActivity with ARG_FROM_WEEK_PWD set, clears the
                            // token and logs out of the LoginBusiness session, whose callbacks
                            // ignore the result.
                            ActivityUtils.finishAllActivities();
                            Intent intent = new Intent(this, ModifyPasswordActivity.class);
                            intent.putExtra("ARG_FROM_WEEK_PWD", true);
                            ActivityUtils.startActivity(intent);
                            PreferencesStoreCw.SaveLoginToken(P2PApplication.getInstance(), "");
                            LoginBusiness.logout(new ILogoutCallback() {
                                @Override
                                public void onLogoutSuccess() {
                                }
                                @Override
                                public void onLogoutFailed(int code, String message) {
                                }

                            });
                        } else {
                            Log.d(TAG, "Event: \u9000\u51fa\u767b\u5f553");

                            // Any other body logs out on the server with the stored access token
                            // behind a wait dialog. Success and failure both dismiss the dialog
                            // and return to the login screen, but only success sets the
                            // announcement flag.
                            final TipDialog dialog = WaitDialog.show(this, getString(R.string.tip_waitting));
                            CwUserClient.getInstance().logout(PreferencesStore.getLoginbackInfo(this).getAccessToken, new CwUserClient.SubscriberListener() {
                                @Override
                                public void onSuccess(CwUserClient.CwResponse response) {
                                    PreferencesStore.CAppConfig sysCfg = PreferencesStore.GetAppConfig(HomeActivity.this);
                                    sysCfg.isAnouncementWillShow = true;
                                    PreferencesStore.SetAppConfig(HomeActivity.this, sysCfg);

                                    Log.d(TAG, "onSuccess: \u767b\u51fa\u6210\u529f\uff01");
                                    dialog.doDismiss();
                                    try {
                                        ActivityUtils.finishAllActivities();
                                        ExtraFunction.StartDefaultLoginActivity(HomeActivity.this);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void onFail(int error_no, String msg) {
                                    dialog.doDismiss();
                                    try {
                                        ActivityUtils.finishAllActivities();
                                        ExtraFunction.StartDefaultLoginActivity(HomeActivity.this);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Only logs the arrival of cloud device info.
            case 8240:{
                Log.d(TAG, "get cloud device info come.");

                break;
            }
            case 66308:{
                // Runs the share check on whichever activity is on top; that activity must be an
                // AppCompatActivity for the cast to succeed.
                AutoAddSharingDevices(((AppCompatActivity)ActivityUtils.getTopActivity()));
                break;
            }
        }
    }

    /** Adjusts tab height, icon size and label size through the bar's private mTabContainer */
    private void setBottomNavigationItem(BottomNavigationBar bottomNavigationBar, int bottomMargin, int iconSize, int textSize){
        // Reaches the bar's private mTabContainer by reflection. Only fields declared on the
        // runtime class are searched, so if no field has that name the method changes nothing.
        Class barClass = bottomNavigationBar.getClass();
        Field[] fields = barClass.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            if(field.getName().equals("mTabContainer")){

                try {
                    LinearLayout tabContainer = (LinearLayout)field.get(bottomNavigationBar);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                    // The tab strip is set to 48dp with no padding, and each tab container below
                    // gets the same 48dp height with 15dp of horizontal padding.
                    layoutParams.height = dip2px(48);
                    tabContainer.setLayoutParams(layoutParams);
                    tabContainer.setPadding(0,0,0,0);

                    for (int j = 0; j < tabContainer.getChildCount(); j++) {
                        View tabView = tabContainer.getChildAt(j);
                        FrameLayout.LayoutParams tabViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,dip2px(48));
                        // These ids belong to fixed-mode tab views; each lookup has to find its
                        // view for the size changes to apply.
                        FrameLayout container = tabView.findViewById(R.id.fixed_bottom_navigation_container);
                        container.setLayoutParams(tabViewLayoutParams);
                        container.setPadding(dip2px(15),dip2px(0),dip2px(15),dip2px(0));

                        TextView labelView = tabView.findViewById(R.id.fixed_bottom_navigation_title);
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                        labelView.setIncludeFontPadding(false);

                        // With textSize 10 and bottomMargin 8 this is 15-10-4 = 1dp. The halving
                        // is integer division, so a bottomMargin of 9 also gives 4.
                        labelView.setPadding(0,0,0,dip2px(15-textSize-bottomMargin/2));

                        ImageView iconView = tabView.findViewById(R.id.fixed_bottom_navigation_icon);
                        FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(dip2px(iconSize),dip2px(iconSize));
                        // The margin is used as raw pixels and is not run through dip2px, unlike
                        // the icon's size.
                        iconViewLayoutParams.setMargins(0,0,0,bottomMargin/2);
                        iconViewLayoutParams.gravity = Gravity.CENTER;
                        iconView.setLayoutParams(iconViewLayoutParams);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel: 48dp at density 2.75 gives 132.5, truncated to 132, and 15dp at density 1.5
     * gives 23.
     */
    public int dip2px(float dpValue) {
        float scale = this.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
