/*
 * Shows the account's devices as a pull-to-refresh list and routes taps on a row to live view,
 * alarms, sharing, settings, cloud storage, data top-up, rename or unbind. Device data lives in
 * DeviceManager, and loadDeviceInfo copies it into mDeviceInfoList, the list the adapter draws,
 * reusing old row objects by uid. Most updates arrive as EventBus messages that Event handles on
 * the main thread; it rebuilds or patches rows and then calls notifyDataSetChanged. Rename and
 * delete also go through the bus: the More menu posts 4103 or 4104 from a worker thread, and Event
 * opens the dialog. A FileObserver on the thumbnail folder refreshes image caches and posts 4120
 * after each file write.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.bertsir.zbar.QrConfig;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.quarotec.androidp2pclientwithlt.AlarmListActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.ChooseProductTypeActivity;
import com.quarotec.androidp2pclientwithlt.CW.AliDeviceInfo;
import com.quarotec.androidp2pclientwithlt.CloudStorageActivity;
import com.quarotec.androidp2pclientwithlt.CwCloudClient;
import com.quarotec.androidp2pclientwithlt.CwPanelDeviceHelper;
import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.ExtraFunction;
import com.quarotec.androidp2pclientwithlt.FlowManageMentActivity;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LT_CloudPlaybackActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.P2pIPCRealplayActivity;
import com.quarotec.androidp2pclientwithlt.P2pRealplayActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;
import com.quarotec.androidp2pclientwithlt.components.PTZNewCtrlView;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSharingManageActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.LanSettingCtrl;
import com.quarotec.androidp2pclientwithlt.deviceSettings.NvrInfoActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.NvrSubIpcAlarmSetActivity;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.utils.LittleScaleAnimation;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;

import deadline.statebutton.StateButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DeviceListFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeviceListFragment2 extends Fragment  implements HomeDeviceListAdapter2.OnClickListener, Serializable {
    public static final String TAG = "DeviceListFragment2";
    /**
     * Login access token, read in onCreateView and appended to the cloud purchase and data top-up
     * page addresses.
     */
    String accessToken;

    public DeviceListFragment2() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private String mParam1;
    private String mParam2;

    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.id_toolbar_normal) RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left) ResizableImageView main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right) ResizableImageView main_toolbar_iv_right;

    @BindView(R.id.lv_deviceList)
    RecyclerView lv_deviceList;

    @BindView(R.id.btn_in_empty_add)
    StateButton btn_in_empty_add;

    /**
     * Pull-to-refresh container. Its spinner is turned on before each list request and turned off
     * when DEVICE_LIST_UPDATED arrives, or after 2 seconds for login types other than 0.
     */
    @BindView(R.id.ptr_frame_layout)
    SwipeRefreshLayout ptr_frame_layout;

    /**
     * Empty-list tip. Only the data observer registered in Event shows or hides it, and
     * loadDeviceInfo never does.
     */
    @BindView(R.id.tip_empty_list)
    RelativeLayout mEmptyView;

    /***
     * 内容视图
     */
    private View mView = null;

    ProgressDialog wait_dialog = null;
    private LanSettingCtrl mCtrl;
    private DeviceManager.Device mMainDevice;
    /**
     * Holds the ch_status of the last device visited by loadDeviceInfo, so it reflects the final
     * entry of DeviceManager's list. onItemClick passes it to the NVR channel player.
     */
    private String chn_nvr_status;
    private QrConfig options;
    String last_action_name = "";
    /**
     * Row position of the pending action, boxed as Object and starting at -1. The delete
     * confirmation casts it back to Integer to find its row, so showDeleteDeviceDialog sets it
     * before opening that dialog.
     */
    Object last_action_param = -1;
    Object last_action_param1 = null;
    /**
     * Recreated in each onCreateView over the same mDeviceInfoList. That list is edited in place,
     * so the adapter sees changes after a notify.
     */
    HomeDeviceListAdapter2 mAdapter;
    // The adapter that the empty-tip observer is registered on.
    HomeDeviceListAdapter2 mEmptyTipAdapter;
    Unbinder unbinder;
    boolean isFirstGetList = false;
    /**
     * Non-NVR devices collected by the last loadDeviceInfo run.
     */
    List<DeviceManager.Device> mDevList = new ArrayList<>();
    /**
     * Rows in display order, shared with the adapter and indexed by the position values that taps
     * and menu events carry. A position stays valid only until the next loadDeviceInfo reorders or
     * rebuilds the rows.
     */
    List<HomeDeviceListAdapter2.DeviceInfo>mDeviceInfoList = new ArrayList<>();
    /**
     * Non-NVR rows of the current load. loadDeviceInfo serializes them to JSON under listStr in a
     * preferences file named by the account openId.
     */
    List<HomeDeviceListAdapter2.DeviceInfo> devAlarmList = new ArrayList<>();
    /**
     * Product keys of the account, filled asynchronously by getAllProduct. buyCloudService checks
     * a device's password field against this list before it opens the purchase page.
     */
    ArrayList<String> iotsList = new ArrayList<>();
    /**
     * True between onResume and onStop. Message 24592 only refreshes the list while it is set.
     */
    boolean inFront = false;
    /**
     * Created with the looper of the thread that builds the fragment. Panel callbacks post UI work
     * through it, and onDestroyView clears its queue.
     */
    Handler mHandle = new Handler();
    Handler mSendMsgHandle = new Handler();
    private DeviceManager.Device.SubDevice subDevice1;
    MFileObserver mRecObserver;
    /**
     * Account openId, read in onCreateView and used in the cloud purchase page address.
     */
    String openId = "";
    private List<HomeDeviceListAdapter2.DeviceInfo>mDeviceG4List = new ArrayList<>();
    /**
     * Time of the last accepted row tap, in milliseconds, used by the one-second tap guard in
     * onItemClick.
     */
    long lastItemClickTime = 0;
    ArrayList<AliDeviceInfo>mmmlist = new ArrayList<>();

    /**
     * Built in onCreate and used here only to clear stored preset images after a camera is
     * unbound.
     */
    private PTZNewCtrlView ptzNewCtrlView;
    PreferencesStore.LoginConfig loginbackInfo;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DeviceListFragment2.
     */
    public static DeviceListFragment2 newInstance(String param1, String param2) {
        // Both strings go into the argument bundle, so onCreate can read them back even after the
        // system recreates the fragment from that bundle.
        DeviceListFragment2 fragment = new DeviceListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // With no storage root no folders are made and mRecObserver stays null. The start call
        // checks for null, and the stop call sits in a catch.
        if (null != GlobalData.storage_dir0) {
            // createOrExistsDir also returns true when the folder already exists, so only a failed
            // create is logged.
            if (!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.APP_DIR)) {
                Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.APP_DIR);
            }

            if (!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR)) {
                Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR);
            }

            // Watches the thumbnail temp directory while the view exists (onCreateView starts it).
            // Each finished write there turns into a 4120 message, which repaints the list.
            mRecObserver = new MFileObserver(GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR);
        }

        ptzNewCtrlView = new PTZNewCtrlView(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        EventBus.getDefault().register(this);
        mView = inflater.inflate(R.layout.fragment_device_list_fragment2, container, false);
        unbinder = ButterKnife.bind(this, mView);
        // The observer starts with each view and stops in onDestroyView, so thumbnail writes are
        // only tracked while the view exists.
        if (mRecObserver != null) {
            mRecObserver.startWatching();
        }

        // Shared wait dialog for rename, delete and cloud lookups. onDestroyView dismisses it and
        // sets it to null, so each new view makes its own.
        wait_dialog = new ProgressDialog(getActivity());
        wait_dialog.setMessage(getString(R.string.tip_waitting));

        PreferencesStore.CAppConfig app_cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
        // The saved icon mode picks the row layout; the toolbar menu stores 0 for large icons and
        // 1 for small. The adapter is handed mDeviceInfoList and iotsList, which later loads fill
        // in place.
        mAdapter = new HomeDeviceListAdapter2(getActivity(), app_cfg.homePageIconMode, this.mDeviceInfoList, this, iotsList);
        Log.e(TAG,"mDeviceInfoList的数据是："+this.mDeviceInfoList);
        lv_deviceList.setAdapter(mAdapter);
        lv_deviceList.setLayoutManager(new LinearLayoutManager(getContext()));

        if(options == null ){
            options = new QrConfig.Builder()
                    .create();
        }



        // The add button inside the empty tip opens the same product type picker as the toolbar
        // plus button.
        btn_in_empty_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(new Intent(getActivity(), ChooseProductTypeActivity.class));
            }
        });

        // Setting this mark makes the next onResume start a list request, so each newly created
        // view loads fresh data from the server.
        GlobalData.refresh_device_list_mark = true;
        accessToken = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getAccessToken;
        ptr_frame_layout.setColorSchemeResources(R.color.blue_0);
        ptr_frame_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                if(Looper.myLooper()== Looper.getMainLooper()){
                    Log.d(TAG, "Refresh in main thread");
                }else{
                    Log.d(TAG, "Refresh not in main thread");
                }

                // Login type 0 asks the server for the list, and the spinner stops when
                // DEVICE_LIST_UPDATED comes back. Any other type sends no request here and just
                // stops the spinner after 2000 ms.
                if(GlobalData.last_login_type==0){
                    CwUserClient.getInstance().GetDevicesList();
                }else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ptr_frame_layout.setRefreshing(false);
                        }
                    }, 2000);
                }
            }
        });

        main_toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config is read again on each tap, so the check mark matches the last saved
                // choice.
                PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());

                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.home_pop_type_select_menu, popupMenu.getMenu());
                // Mode 1 checks the small-icon item. Any other value, including 0, checks the
                // large-icon item.
                if(cAppConfig.homePageIconMode==1){
                    MenuItem homeLittleIconMode = popupMenu.getMenu().findItem(R.id.menu_little_icon_show);
                    homeLittleIconMode.setChecked(true);
                }else {
                    MenuItem homeLargeIconMode = popupMenu.getMenu().findItem(R.id.menu_large_icon_show);
                    homeLargeIconMode.setChecked(true);
                }

                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each choice rebuilds the rows, switches the adapter layout and then
                        // saves the mode, so the next onCreateView starts with the same layout.
                        switch (menuItem.getItemId()){
                            case R.id.menu_large_icon_show:
                                PreferencesStore.CAppConfig largeIconconfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                                largeIconconfig.homePageIconMode = 0;
                                loadDeviceInfo();
                                mAdapter.setItemType(0);
                                PreferencesStore.SetAppConfig(P2PApplication.getInstance(), largeIconconfig);
                                break;
                            case R.id.menu_little_icon_show:
                                PreferencesStore.CAppConfig littleIConConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                                littleIConConfig.homePageIconMode = 1;
                                loadDeviceInfo();
                                mAdapter.setItemType(1);
                                PreferencesStore.SetAppConfig(P2PApplication.getInstance(), littleIConConfig);
                                break;
                        }
                        return true;
                    }
                });
            }
        });

        main_toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs a 300 ms pulse to 1.14 times size and opens the product picker only once
                // the animation ends.
                LittleScaleAnimation.animate(view, 300, 1.14f, new LittleScaleAnimation.LittleScaleInterface() {
                    @Override
                    public void onAnimationEnd(View view) {
                        ActivityUtils.startActivity(new Intent(getActivity(), ChooseProductTypeActivity.class));
                    }
                });
            }
        });

        openId = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getOpenId;
        return mView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "HistoryFileFragment onViewCreated");
        toolbar_title.setText(getString(R.string.main_page));


        PreferencesStore.CAppConfig app_cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
        // Clears the first-use flag the first time a view is created. Nothing else in this class
        // reads it.
        if(app_cfg.isFirstUsage){
            app_cfg.isFirstUsage = false;
            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), app_cfg);
        }
    }

    void refreshDeviceList(){
        // Asks the server for the device list. The answer comes back as a DEVICE_LIST_UPDATED
        // event, which Event turns into a rebuild of the rows.
        CwUserClient.getInstance().GetDevicesList();
    }

    @Override
    public void onResume() {
        super.onResume();
        inFront = true;
        // This mark is only cleared here; it triggers no reload of its own.
        if(GlobalData.reload_device_list_mark){
            Log.d(TAG, "onResume:DeviceList1");
            Log.d(TAG,"reload device list onResume.");
            GlobalData.reload_device_list_mark = false;
        }

        if(GlobalData.refresh_device_list_mark){
            Log.d(TAG, "onResume:DeviceList2");

            ptr_frame_layout.setRefreshing(true);
            refreshDeviceList();
            // Cleared after the request, so later resumes send no request unless the mark is set
            // again.
            GlobalData.refresh_device_list_mark = false;
        }

        String newAddedSucInfo = PreferencesStoreCw.GetBindDevSucRefresh(getContext());
        if(!TextUtils.isEmpty(newAddedSucInfo)){
            // A stored value of "1" triggers one refresh. Writing "0" afterwards keeps later
            // resumes from repeating it.
            if(newAddedSucInfo.equals("1")){
                Log.d(TAG, "onResume:DeviceList3");

                ptr_frame_layout.setRefreshing(true);
                refreshDeviceList();
                PreferencesStoreCw.SaveBindDevSucRefresh(getContext(), "0");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        inFront = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mRecObserver is null when onCreate had no storage root. The empty catch absorbs that
        // case.
        try{
            mRecObserver.stopWatching();
        }catch (Exception e){

        }
        // ButterKnife's unbind clears the bound view fields, so nothing after this point may touch
        // them until the next onCreateView binds again.
        unbinder.unbind();
        unbinder=null;
        try {
            wait_dialog.dismiss();
            wait_dialog=null;
            // Dropping queued runnables keeps panel-callback toasts and redraws from running after
            // the view is gone.
            if(mHandle!=null){
                mHandle.removeCallbacksAndMessages(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Pairs with the register in onCreateView, so no bus message reaches the fragment while
        // its views are unbound.
        EventBus.getDefault().unregister(this);
        // Product keys are dropped with the view. The next loadDeviceInfo requests them again.
        iotsList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg){
        // Runs on the main thread for each bus message. The message type picks the action, and
        // _msg_body carries a payload whose type depends on the message.
        switch (msg._msg_type) {
            case EventMsg.DEVICE_LIST_UPDATED:     //设备列表已更新
                // notifyDataSetChanged triggers onChanged, which shows the empty tip when the
                // adapter has no items and hides it otherwise.
                // Registered once per adapter: each new view makes a new adapter.
                if (mEmptyTipAdapter != mAdapter) {
                    mEmptyTipAdapter = mAdapter;
                    mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

                        @Override
                        public void onChanged() {
                            super.onChanged();
                            if (mAdapter.getItemCount() > 0) {
                                mEmptyView.setVisibility(View.GONE);
                            } else {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                // The body of this message is a SuccessOrNot. The spinner stops whatever the
                // result.
                EventMsg.SuccessOrNot res = (EventMsg.SuccessOrNot) msg._msg_body;
                ptr_frame_layout.setRefreshing(false);

                try{
                    // Reason -1 shows a failure dialog and still rebuilds from the device data
                    // already held below. Reason 401 wipes the saved token, closes every activity,
                    // opens login and returns before any reload.
                    if (!res.result && res.reason == -1) {
                        TipDialogs.showNormalInfoDialog((AppCompatActivity) getActivity(), getString(R.string.tip), getString(R.string.tip_get_device_list_fail));
                    }else if(!res.result && res.reason == 401){

                        try {
                            PreferencesStoreCw.SaveLoginToken(getActivity(), "");
                            ActivityUtils.finishAllActivities();
                            ExtraFunction.StartDefaultLoginActivity(getContext());
                            return;
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Rebuilds the rows from DeviceManager, redraws them (which also updates the empty
                // tip through the observer), then asks DeviceManager to refresh cloud data.
                Log.w(TAG, "loadAbilityFromDB called");
                loadDeviceInfo();
                mAdapter.notifyDataSetChanged();
                DeviceManager.getInstance().refreshCloudInfo();

                break;
            // Forced refresh: shows the spinner and requests the list even when the fragment is
            // not in front.
            case 66309:
                ptr_frame_layout.setRefreshing(true);
                refreshDeviceList();
                break;
            case 8450:
                break;
            // This refresh request is honoured only while inFront is set, so a hidden list sends
            // no request for it.
            case 24592:
                if(inFront){
                    refreshDeviceList();
                }
                break;
            case 4103:      //修改设备名称
                // The body is the Integer row position posted by the More menu from a worker
                // thread. Here on the main thread the rename dialog can be shown.
                showChangeDevNameDialog((Integer) msg._msg_body);
                break;
            case 4104:      //删除设备
                showDeleteDeviceDialog((Integer) msg._msg_body);
                break;
            case 4119:
                Log.w(TAG, "unsupport!");
                break;
            case 4120: {    //缩略图已更新
                // The body is the file name from MFileObserver. The list is redrawn at once so
                // rows reload their thumbnails; three seconds later only a log line reports
                // whether Fresco holds the image in memory.
                final String path = (String) msg._msg_body;
                mAdapter.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse("file://" + GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR + "/" + path);
                        Log.i(TAG, path + " are you in cache? " + Fresco.getImagePipeline().isInBitmapMemoryCache(uri));
                        Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
                    }
                }, 3000);
            }
                break;
            case 8194:
                try {
                    // The body is a device uid. Only the matching row gets the channel count,
                    // channel status and cached cloud flag. With no matching row nothing changes,
                    // and a uid missing from DeviceManager throws and is caught.
                    String uid = (String) msg._msg_body;

                    for (HomeDeviceListAdapter2.DeviceInfo info : mDeviceInfoList) {
                        if (info.uid.equals(uid)) {
                            DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(uid);
                            info.channelNum = dev.channel_num;
                            info.ch_status = dev.channel_status;
                            CwCloudClient.DeviceCloudInfo cloudInfo = CwCloudClient.getInstance().GetCloudInfoFromHistory(uid);
                            // With no cached cloud record, isBuyCloudStorage keeps its previous
                            // value.
                            if(cloudInfo!=null){
                                if(cloudInfo.getCloudStatus() == 1){
                                    info.isBuyCloudStorage = true;
                                }else {
                                    info.isBuyCloudStorage = false;
                                }
                            }
                            break;
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.d(TAG, "LT_SINGLE_NVR_CHN_CHANGE");
                mAdapter.notifyDataSetChanged();
                break;
            case 8195:
                try {
                    // Full rebuild and redraw. Exceptions from the rebuild are caught, so the
                    // handler returns normally.
                    loadDeviceInfo();
                    mAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 8242:
                // Rebuilds the rows without notifying the adapter, so the screen shows the new
                // data only at the next redraw.
                loadDeviceInfo();
                break;
            case 8243:
                Log.d(TAG, "LT_UPDATE_DEVICE_LIST_ITEM");
                try {
                    // The body holds the iotId in arg0 and the new mode in arg1. Rows shared by
                    // another user keep their mode.
                    EventMsg.MultiArgument multiArg = (EventMsg.MultiArgument) msg._msg_body;
                    String iotId = (String)multiArg.arg0;
                    int monitorMode = (int)multiArg.arg1;
                    for (HomeDeviceListAdapter2.DeviceInfo info : mDeviceInfoList) {
                        if (info.uid.equals(iotId)) {
                            if (!info.sharedByOther) {
                                info.monitorMode = monitorMode;
                            }
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 8241:{
                try{
                    // The body is a cloud iotId. For NVRs that id belongs to the first sub-device,
                    // so each top-level device is mapped to that id (its own uid for a camera) to
                    // find the owning row. Example: an NVR with uid N whose first sub-device is S
                    // matches gid S, and dev_uid becomes N.
                    String gid = (String)msg._msg_body;
                    CwCloudClient.DeviceCloudInfo cloudInfo = CwCloudClient.getInstance().GetCloudInfoFromHistory(gid);
                    String dev_uid = "";
                    for (DeviceManager.Device dev:DeviceManager.getInstance().devicesList) {
                        if(dev.isNVRSub){
                            continue;
                        }
                        String subgid = "";

                        // An NVR without sub-devices maps to the empty string and matches no gid
                        // except an empty one.
                        if (dev.isNVR){
                            try {
                                subgid = dev.subDevicesList.get(0).uid;
                            }catch (Exception e){
                                subgid = "";
                            }

                        }else{
                            subgid = dev.uid;
                        }

                        if(subgid.equals(gid)){
                            dev_uid = dev.uid;
                            break;
                        }
                    }

                    // Status 1 marks cloud storage as active, and any other status clears the
                    // flag. With no match dev_uid stays empty and no row changes.
                    for (HomeDeviceListAdapter2.DeviceInfo info : mDeviceInfoList) {
                        if (info.uid.equals(dev_uid)) {
                            if(cloudInfo.getCloudStatus() == 1){
                                info.isBuyCloudStorage = true;
                            }else {
                                info.isBuyCloudStorage = false;
                            }
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                // Runs after the catch, so the list is redrawn even when the lookup above failed.
                mAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Returns the SIM ICCID trimmed for the top-up pages, or null when the device has no SIM
     * support or trimming throws (null or too short). Values matching the prefix pattern keep 19
     * characters and others keep 20. Example: "89860312345678901234" becomes
     * "8986031234567890123", while "89012345678901234567" stays whole.
     */
    private String getIccid(DeviceManager.Device dev) {
        try{
            if(dev.isQuectelSimCardSupport){
                String iccid = dev.iccid;
                if(RegexUtils.isMatch("^(8986)(03|11).*$", iccid)){
                    iccid = iccid.substring(0, 19);
                }else {
                    iccid = iccid.substring(0, 20);
                }

                return iccid;
            }else{
                Log.e(TAG, "dev no sim type support?");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * childPos names the part of row position that was tapped: 0 to 63 an NVR channel, -1 the row
     * itself, 100 alarms, 101 sharing, 102 the More menu, 103 cloud storage, 104 the arm/disarm
     * toggle. Other values do nothing after the tap guard.
     */
    @Override
    public void onItemClick(View view, int position, int childPos) {
        // A tap less than 1000 ms after the last accepted one is dropped without moving the
        // timestamp. Example: accepted at 5000, 5600 dropped, 6001 accepted.
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis-lastItemClickTime< 1000){
            return;
        }else {
            lastItemClickTime = currentTimeMillis;
        }

         // The channel index goes straight to the player together with the total channel count and
         // the saved NVR status.
         if(childPos >= 0 && childPos < 64){  //nvr点击
            HomeDeviceListAdapter2.DeviceInfo info = mDeviceInfoList.get(position);

            Intent intent = new Intent(getActivity(), P2pRealplayActivity.class);
            intent.putExtra("ARG_PLAY_TITLE", info.title);
            intent.putExtra("ARG_SERIAL_ID", info.uid);
            intent.putExtra("ARG_PLAY_USERNAME", info.username);
            intent.putExtra("ARG_PLAY_PASSWORD", info.password);
            intent.putExtra("ARG_PLAY_CHANNEL", childPos);
            intent.putExtra("ARG_TOTAL_CHANNEL", info.channelNum);
            intent.putExtra("ARG_IS_NVR", info.isNVR);
            intent.putExtra("ARG_NVR_STATUS", chn_nvr_status);

            ActivityUtils.startActivity(intent);
        }else if (childPos == -1) {    //ipc点击
            Log.d(TAG, "onItemClick: ipc");
            HomeDeviceListAdapter2.DeviceInfo info = mDeviceInfoList.get(position);
            DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(info.uid);

            // Computed before the online check and used only for camera rows with SIM support.
            String iccid = getIccid(dev);
            if (!info.isOnline) {
                Toast.makeText(getContext(), R.string.offline_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            // Tapping the NVR row as a whole opens playback on channel 0.
            if(info.isNVR){
                //跳转播放界面
                Intent intent = new Intent(getActivity(), P2pRealplayActivity.class);
                intent.putExtra("ARG_PLAY_TITLE", info.title);
                intent.putExtra("ARG_SERIAL_ID", info.uid);
                intent.putExtra("ARG_PLAY_USERNAME", info.username);
                intent.putExtra("ARG_PLAY_PASSWORD", info.password);
                intent.putExtra("ARG_PLAY_CHANNEL", 0);
                intent.putExtra("ARG_TOTAL_CHANNEL", info.channelNum);
                intent.putExtra("ARG_IS_NVR", info.isNVR);
                ActivityUtils.startActivity(intent);
            }else {
                //跳转播放界面
                Intent intent = new Intent(getActivity(), P2pIPCRealplayActivity.class);
                // The camera player gets the whole row list, cast to Serializable (ArrayList
                // implements it), plus this position. ARG_DEVICE_MSG is always "1".
                intent.putExtra("ARG_PLAY_USERNAME", info.username);
                intent.putExtra("ARG_PLAY_PASSWORD", info.password);
                intent.putExtra("ARG_POSITION", position);
                intent.putExtra("ARG_DEVICE_LIST", (Serializable)mDeviceInfoList);
                intent.putExtra("ARG_ECHO_CANCELLATION",info.echoCancellation );
                intent.putExtra("ARG_DEVICE_MSG","1");
                if(info.isNVR){

                }else {
                    // SIM-capable cameras also get the trimmed ICCID, which is null when getIccid
                    // could not trim it.
                    if(dev.isQuectelSimCardSupport){
                        intent.putExtra("ARG_SUP4G", iccid);
                    }
                }

                Log.e(TAG,"mDevList:"+mDeviceInfoList);
                ActivityUtils.startActivity(intent);
            }

        }else if (childPos == 100) {    //报警点击
            HomeDeviceListAdapter2.DeviceInfo info = mDeviceInfoList.get(position);
            Log.e(TAG, "DeviceListFragment2_channelNum:"+info.channelNum);
            // The replay speed flag comes from the DeviceManager record. The other extras come
            // from the row.
            DeviceManager.Device dev= DeviceManager.getInstance().findDeviceFromUid(info.uid);
            //跳转报警图列表界面
            Intent intent = new Intent(getContext(), AlarmListActivity.class);
            intent.putExtra("ARG_GID", info.uid);
            intent.putExtra("ARG_REPLAY_SPEED", dev.replaySpeedSupport);
            intent.putExtra("ARG_USERNAME", info.username);
            intent.putExtra("ARG_PWD", info.password);
            intent.putExtra("ARG_TITLE", info.title);
            intent.putExtra("ARG_IS_BUY_CLOUD", info.isBuyCloudStorage);
            intent.putExtra("ARG_IS_SHARED_BY_OTHER", info.sharedByOther);
            ActivityUtils.startActivity(intent);

            // The alarm badge is cleared locally once the alarm screen opens. Nothing here saves
            // that state, but loadDeviceInfo keeps it because it reuses row objects.
            info.alarmNotifyShow = false;
            mAdapter.notifyDataSetChanged();
        }else if (childPos == 101) {    //分享点击
            //跳转分享界面
            HomeDeviceListAdapter2.DeviceInfo info = mDeviceInfoList.get(position);
            Intent intent = new Intent(getContext(), DeviceSharingManageActivity.class);
            intent.putExtra("ARG_GID", info.uid);
            ActivityUtils.startActivity(intent);
        }else if (childPos == 102) {    //更多菜单
            // Items are added by title and matched by title in the listener, so each title string
            // must differ from the others.
            final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(view.getContext(), R.style.popupMenuStyle);
            PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, view);
            Menu menu = popupMenu.getMenu();
            final HomeDeviceListAdapter2.DeviceInfo devInfo = mDeviceInfoList.get(position);

            // Rename is always first and Delete always last. The items between depend on device
            // type, sharing, online state and the region flag.
            menu.add(getString(R.string.rename));

            DeviceManager.Device device = null;
            try {
                device = DeviceManager.getInstance().findDeviceFromUid(devInfo.uid);

                if(devInfo.isNVR){
                    if(devInfo.isOnline){
                        // The arm/disarm item for NVR sub-cameras appears only for online NVRs
                        // that the user owns or that allow settings.
                        if(!device.sharedByOther || device.isSettingsSupport){
                            menu.add(getString(R.string.deploy_removal));
                        }
                    }
                }

                // Data top-up appears only for owned cameras with SIM support, and only when
                // IS_INTERNATIONAL_OR_CHINA is true.
                if(!devInfo.isNVR){
                    if(!devInfo.sharedByOther){
                        if (device.isQuectelSimCardSupport){
                            if(GlobalData.IS_INTERNATIONAL_OR_CHINA){
                                menu.add(getString(R.string.flow_recharge));
                            }
                        }
                    }
                }

                // For an owned, online camera, Settings is hidden when the stored owner login
                // number equals one fixed value. For an owned, online NVR it needs
                // ipcOnlineUpdateSupport.
                if(devInfo.isOnline){
                    if(!devInfo.sharedByOther){
                        if (!devInfo.isNVR){
                            String ownerPhoneNumber = PreferencesStoreCw.GetOwnerLoginPhoneNumber(getContext());
                            if(!ownerPhoneNumber.equals("15500001234")){
                                menu.add(getString(R.string.setting));
                            }
                        } else {
                            if(device.ipcOnlineUpdateSupport){
                                menu.add(getString(R.string.setting));
                            }
                        }
                    }

                }

                // An owned device whose owner number differs from that fixed value gets one cloud
                // item when IS_INTERNATIONAL_OR_CHINA is true: renew when the row says cloud is
                // active, open otherwise.
                if(!devInfo.sharedByOther){
                    String ownerPhoneNumber = PreferencesStoreCw.GetOwnerLoginPhoneNumber(P2PApplication.getInstance().getApplicationContext());
                    if(!ownerPhoneNumber.equals("15500001234")){
                        if (GlobalData.IS_INTERNATIONAL_OR_CHINA){
                            if(devInfo.isBuyCloudStorage){    //当前有云存储
                                menu.add(R.string.renew_cloud);
                            }else {
                                menu.add(R.string.open_cloud);
                            }
                        }
                    }

                }

            }catch (Exception e){
                // A missing DeviceManager record throws inside the checks. The catch keeps the
                // items added so far, and Delete is still added after it.
                e.printStackTrace();
            }

            menu.add(getString(R.string.delete));

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    final String selection = item.getTitle().toString();
                    Log.d(TAG, "selection:" + selection);
                    if (selection.equals(getString(R.string.rename))) {
                        // Rename and delete are posted to the bus from a new thread. Event
                        // receives them on the main thread and opens the matching dialog for this
                        // position.
                        new Thread(new Runnable() {
                            public void run() {
                                EventBus.getDefault().post(EventMsg.NewMsg(4103, position));
                            }
                        }).start();
                    }else if (selection.equals(getString(R.string.move_to_top))) {
                    }
                    else if (selection.equals(getString(R.string.delete))) {
                        try{
                            new Thread(new Runnable() {
                                public void run() {
                                    EventBus.getDefault().post(EventMsg.NewMsg(4104, position));
                                }
                            }).start();
                        }catch (Exception e){
                            e.printStackTrace();

                        }

                    }else if (selection.equals(getString(R.string.setting))) {
                        HomeDeviceListAdapter2.DeviceInfo devInfo = mDeviceInfoList.get(position);
                        // NVRs open their info screen. Cameras open device settings in P2P mode
                        // (ARG_LAN_OR_P2P 0) and get the SIM flag only when they support it.
                        if (devInfo.isNVR){
                            Intent intent = new Intent(getActivity(), NvrInfoActivity.class);
                            intent.putExtra("ARG_SERIAL_ID", devInfo.uid);
                            intent.putExtra("ARG_CHANNEL_NUM", devInfo.channelNum);
                            ActivityUtils.startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), DeviceSettingsActivity.class);
                            intent.putExtra("ARG_LAN_OR_P2P", 0);
                            intent.putExtra("ARG_PLAY_TITLE", devInfo.title);
                            intent.putExtra("ARG_SERIAL_ID", devInfo.uid);
                            intent.putExtra("ARG_PLAY_USERNAME", devInfo.username);
                            intent.putExtra("ARG_PLAY_PASSWORD", devInfo.password);
                            intent.putExtra("ARG_PLAY_CHANNEL", 0);
                            DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(devInfo.uid);
                            if(dev.isQuectelSimCardSupport){
                                intent.putExtra("ARG_IS_QUECTELSIMCARD", true);
                                ActivityUtils.startActivity(intent);
                            }else {
                                ActivityUtils.startActivity(intent);
                            }
                        }

                    }else if (selection.equals(getString(R.string.flow_recharge))) {   //流量充值

                        HomeDeviceListAdapter2.DeviceInfo devInfo = mDeviceInfoList.get(position);
                        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(devInfo.uid);
                        // The device id for the shop page is the password and username joined by
                        // "@", the same form that buyCloudService builds.
                        String deviceId = dev.password+"@"+dev.username;

                        try{
                            if(dev.isQuectelSimCardSupport){
                                String iccid = dev.iccid;
                                String flowUrl = "";
                                // Same trimming rule as getIccid: 19 characters for matching
                                // prefixes, 20 otherwise. A short or null value throws into the
                                // empty catch, and no page opens.
                                if(RegexUtils.isMatch("^(8986)(03|11).*$", iccid)){
                                    iccid = iccid.substring(0, 19);
                                }else {
                                    iccid = iccid.substring(0, 20);
                                }

                                String openId = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getOpenId;

                                // Each custom-type constant equal to 2 picks one page, checked in
                                // this order; if none equals 2, nothing opens. The first page
                                // takes only the ICCID. The other two also carry the openId,
                                // access token and device id.
                                if (2 == P2PDefines.APP_CUSTOM_TYPE_GW){
                                    flowUrl = "http://flow.example/great/index.html?iccid="+iccid;
                                    Intent intent = new Intent(getContext(), FlowManageMentActivity.class);
                                    intent.putExtra("ARG_URL", flowUrl);
                                    intent.putExtra("ARG_TITLE", "");
                                    ActivityUtils.startActivity(intent);
                                }else if (2 == P2PDefines.APP_CUSTOM_TYPE_AC18PRO){
                                    flowUrl = "https://mall.example/h5mall/traffic4g/info?openId="
                                            +openId+
                                            "&iccid="+iccid+
                                            "&Authorization=YOUR_AUTHORIZATION_KEY" +
                                            "&AnjToken="+accessToken+
                                            "&deviceId="+deviceId;
                                    Intent intent = new Intent(getContext(), FlowManageMentActivity.class);
                                    intent.putExtra("ARG_URL", flowUrl);
                                    intent.putExtra("ARG_TITLE", "");
                                    ActivityUtils.startActivity(intent);
                                }else if (2 == P2PDefines.APP_CUSTOM_TYPE_FN){
                                    flowUrl = "https://mall.example/h5mall/traffic4g/info?openId="
                                            +openId+
                                            "&iccid="+iccid+
                                            "&Authorization=YOUR_AUTHORIZATION_KEY" +
                                            "&AnjToken="+accessToken+
                                            "&deviceId="+deviceId;

                                    Intent intent = new Intent(getContext(), FlowManageMentActivity.class);
                                    intent.putExtra("ARG_URL", flowUrl);
                                    intent.putExtra("ARG_TITLE", "");
                                    ActivityUtils.startActivity(intent);
                                }
                            }else{
                                Log.e(TAG, "dev no sim type support?");
                            }
                        }catch (Exception e){

                        }

                    } else if(selection.equals(getString(R.string.deploy_removal))){

                        HomeDeviceListAdapter2.DeviceInfo devInfo = mDeviceInfoList.get(position);
                        // Only NVRs get this item, so this check repeats the one used to build the
                        // menu.
                        if (devInfo.isNVR){
                            //nvr 去设置ipc布撤防
                            Intent intent = new Intent(getActivity(), NvrSubIpcAlarmSetActivity.class);
                            intent.putExtra("ARG_SERIAL_ID", devInfo.uid);
                            ActivityUtils.startActivity(intent);
                        }
                    } else if(selection.equals(getString(R.string.modify_device_pwd))){
                        last_action_name = getString(R.string.modify_device_pwd);
                        last_action_param = position;
                        try{
                            new Thread(new Runnable() {
                                public void run() {
                                    EventBus.getDefault().post(EventMsg.NewMsg(4119, position));
                                }
                            }).start();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else if (selection.equals(getString(R.string.open_cloud))){
                        // SIM-capable devices must confirm a warning before the purchase flow.
                        // Other devices go straight in, and both paths call buyCloudService with
                        // buy_detail false.
                        if (devInfo.isQuectelSimCardSupport){
                            TipDialogs.showQuestionDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                                    getString(R.string.g4_device_cloud_tip_content), getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                buyCloudService(position, false);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    getString(R.string.cancel)
                            );
                        }else {
                            try {
                                buyCloudService(position, false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else if (selection.equals(getString(R.string.renew_cloud))){
                        // Renew takes the same path as open. The fresh server lookup in
                        // buyCloudService decides what comes next.
                        if (devInfo.isQuectelSimCardSupport){
                            TipDialogs.showQuestionDialog((AppCompatActivity) getActivity(), getString(R.string.warn),
                                    getString(R.string.g4_device_cloud_tip_content), getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                buyCloudService(position, false);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    getString(R.string.cancel)
                            );
                        }else {
                            try {
                                buyCloudService(position, false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
            });

            popupMenu.show();
        }else if(childPos == 103){
            // The cloud button on the row uses buy_detail true, so a device with active cloud
            // storage opens playback instead of the shop.
            buyCloudService(position,true);
        }else if (childPos == 104){ //手机一键布撤防
            HomeDeviceListAdapter2.DeviceInfo devInfo = mDeviceInfoList.get(position);
            CwPanelDeviceHelper cwPanelDevicceHelper = new CwPanelDeviceHelper(getContext(), devInfo.uid);

            // Toggles between 0 and 1, and a row at -1 becomes 0. The new value is written to the
            // row and the device record before the request; the callback only redraws and shows a
            // toast.
            final int monitorMode = (devInfo.monitorMode == 0) ? 1 : 0;
            devInfo.monitorMode = monitorMode;
            try {
                DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(devInfo.uid);
                dev.monitoringMode = monitorMode;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            cwPanelDevicceHelper.setMonitoringMode(monitorMode, new IPanelCallback() {
                @Override
                public void onComplete(boolean ok, Object data) {
                    Log.d(TAG, "setMonitoringMode finished.");
                 if(ok){
                     // The panel callback is not assumed to run on the main thread, so its UI work
                     // is posted through mHandle.
                     mHandle.post(new Runnable() {
                         @Override
                         public void run() {
                             mAdapter.notifyDataSetChanged();
                             // Mode 0 shows the deploy message and mode 1 the removal message.
                             if(monitorMode==0){
                                 Toast.makeText(getContext(), R.string.deploy_success, Toast.LENGTH_SHORT).show();
                             }else {
                                 Toast.makeText(getContext(), R.string.removal_success, Toast.LENGTH_SHORT).show();
                             }
                         }
                     });
                 }else {
                     mHandle.post(new Runnable() {
                         @Override
                         public void run() {
                             Toast.makeText(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                         }
                     });
                 }
                }
            });
        }

    }


    /**
     * Opens cloud playback when the device's cloud storage is active. Otherwise it opens the
     * purchase page if the account's product keys include dev.password, and shows a warning if
     * not. buy_detail true uses a cached record when one exists and fetches only when none is
     * cached. False always fetches and then goes to purchase or warning.
     */
    public void buyCloudService(int position, boolean buy_detail){
        HomeDeviceListAdapter2.DeviceInfo devInfo = mDeviceInfoList.get(position);
        String title = devInfo.title;
        String iotId = null;
        String deviceName = null;

        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(devInfo.uid);

        // NVR cloud storage is tied to the first sub-device. Example: an NVR titled "Shop" with
        // sub-device S uses iotId S and the title "Shop CH1". Without sub-devices the fixed id
        // "123" is used.
        if (devInfo.isNVR){
            if(dev==null || dev.subDevicesList.size()<=0){
                iotId = "123";
            }else {
                iotId = dev.subDevicesList.get(0).uid;
            }

            title += " CH1";
        }else {
            iotId = devInfo.uid;
        }

        // Built from the password and username of the DeviceManager record, and used in the
        // purchase page address.
        String deviceId = dev.password+"@"+dev.username;
        deviceName = dev.titleName;
        Log.d(TAG, "PK: "+dev.password);

        // The purchase page address carries the openId, iotId, access token, device id and device
        // name.
        final String url = "https://mall.example/h5mall/cloudStorage/product?openId="+openId+"&iotId="+iotId+"&Authorization=YOUR_AUTHORIZATION_KEY&AnjToken="+accessToken+"&deviceId="+deviceId+"&deviceName="+deviceName;
        // A null result sends the buy_detail true path to a fresh server lookup.
        CwCloudClient.DeviceCloudInfo deviceCloudInfo = CwCloudClient.getInstance().GetCloudInfoFromHistory(iotId);
        // Final copies, so the async callbacks below can read these values.
        final String iotId1 = iotId;
        final String title1 = title;
        final boolean isBuyCloudService = buy_detail;
        if(isBuyCloudService){
            try {
                if (deviceCloudInfo != null){
                    if (deviceCloudInfo.getCloudStatus() == 1){
                        Intent cntrIntent = new Intent(getContext(), LT_CloudPlaybackActivity.class);
                        cntrIntent.putExtra("ARG_TITLE", title1);
                        cntrIntent.putExtra("ARG_GID", iotId1);
                        ActivityUtils.startActivity(cntrIntent);
                    }else {
                        // dev.password is matched against the product keys loaded by
                        // getAllProduct, and is also logged as PK above.
                        if(iotsList.contains(dev.password)){
                            Intent intent = new Intent(getContext(), CloudStorageActivity.class);
                            intent.putExtra("ARG_URL", url);
                            intent.putExtra("ARG_TITLE", "");
                            ActivityUtils.startActivity(intent);
                        }else {
                            TipDialogs.showNormalInfoDialog((AppCompatActivity)getActivity(),
                                    getString(R.string.warn),  getString(R.string.tip_can_not_buy_cloud),
                                    new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            wait_dialog.dismiss();
                        }
                    }
                }else {
                    // The wait dialog covers the lookup and is hidden in both callbacks. A reply
                    // for a different iotId returns before the hide.
                    wait_dialog.show();
                    CwCloudClient.getInstance().GetCloudInfo(iotId, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {
                            CwCloudClient.DeviceCloudInfo cloudInfo = (CwCloudClient.DeviceCloudInfo)response;
                            // Replies are matched by iotId, so a reply for another device does not
                            // open a screen for this one.
                            if(!cloudInfo.getIotId().equals(iotId1)){
                                return;
                            }
                            wait_dialog.hide();
                            if (cloudInfo.getCloudStatus() == 1){
                                Intent cntrIntent = new Intent(getContext(), LT_CloudPlaybackActivity.class);
                                cntrIntent.putExtra("ARG_TITLE", title1);
                                cntrIntent.putExtra("ARG_GID", iotId1);
                                ActivityUtils.startActivity(cntrIntent);
                            }else {
                                //购买云存储
                                Intent intent = new Intent(getContext(), CloudStorageActivity.class);

                                intent.putExtra("ARG_URL", url);
                                intent.putExtra("ARG_TITLE", "");
                                ActivityUtils.startActivity(intent);
                            }
                        }

                        @Override
                        public void onFail(int error, String reason) {
                            wait_dialog.hide();

                            TipDialogs.showNormalInfoDialog((AppCompatActivity)getActivity(),
                                    getString(R.string.warn),  getString(R.string.tip_can_not_buy_cloud),
                                    new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                        }
                    });

                }
            }catch (Exception e) {
                ToastUtils.showShort(getString(R.string.operation_fail));
                e.printStackTrace();
            }
        }else {
            // Menu path. Here isBuyCloudService is false, so the status in the reply does not
            // choose the screen; only the product key check does.
            wait_dialog.show();
            CwCloudClient.getInstance().GetCloudInfo(iotId, new CwUserClient.SubscriberListener() {
                @Override
                public void onSuccess(CwUserClient.CwResponse response) {
                    CwCloudClient.DeviceCloudInfo cloudInfo = (CwCloudClient.DeviceCloudInfo)response;
                    if(!cloudInfo.getIotId().equals(iotId1)){
                        return;
                    }
                    wait_dialog.hide();
                    if (isBuyCloudService){
                        Intent cntrIntent = new Intent(getContext(), LT_CloudPlaybackActivity.class);
                        cntrIntent.putExtra("ARG_TITLE", title1);
                        cntrIntent.putExtra("ARG_GID", iotId1);
                        ActivityUtils.startActivity(cntrIntent);
                    } else {
                        //购买云存储
                        if(iotsList.contains(dev.password)){
                            Log.d(TAG, "buyCloudServicezzz1010101010:"+dev.password);

                            Intent intent = new Intent(getContext(), CloudStorageActivity.class);
                            intent.putExtra("ARG_URL", url);
                            intent.putExtra("ARG_TITLE", "");
                            ActivityUtils.startActivity(intent);
                        }else {
                            TipDialogs.showNormalInfoDialog((AppCompatActivity)getActivity(),
                                    getString(R.string.warn),  getString(R.string.tip_can_not_buy_cloud),
                                    new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onFail(int error, String reason) {
                    wait_dialog.hide();

                    TipDialogs.showNormalInfoDialog((AppCompatActivity)getActivity(),
                            getString(R.string.warn),  getString(R.string.tip_can_not_buy_cloud),
                            new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            });
        }

    }

    /**
     * Appends the account's product keys to iotsList when the reply arrives. A failure leaves the
     * list as loadDeviceInfo cleared it. Two overlapping requests can add a key twice, which does
     * not affect the contains checks.
     */
    void getAllProduct(){
        CwUserClient.getInstance().getIotProduct(new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                CwUserClient.OwnerAllProductResponse data = (CwUserClient.OwnerAllProductResponse)response;
                for (int i =0;i<data.data.size();i++){
                    iotsList.add(data.data.get(i).getProductKey());
                }
            }

            @Override
            public void onFail(int error, String reason) {

            }
        });
    }

    /**
     * Rebuilds mDeviceInfoList from DeviceManager.devicesList without notifying the adapter, so
     * callers redraw. Existing row objects are reused by uid, so fields not set here, such as
     * alarmNotifyShow, survive a reload.
     */
    public void loadDeviceInfo(){
        iotsList.clear();
        devAlarmList.clear();
        mDeviceG4List.clear();
        // Snapshot taken before clearing, so the old rows can be matched by uid below.
        List<HomeDeviceListAdapter2.DeviceInfo> old_list = new ArrayList<>();
        old_list.addAll(mDeviceInfoList);
        mDeviceInfoList.clear();
        // Product keys are requested first and arrive asynchronously, so iotsList may still be
        // empty when this method returns.
        getAllProduct();
        // Holds DeviceManager's lock while devicesList and each device's fields are read.
        synchronized (DeviceManager.getInstance().lt_locker) {
        mDevList.clear();
        // The outer loop runs exactly once.
        for (int i = 0; i < 1; i++) {
            for (DeviceManager.Device dev : DeviceManager.getInstance().devicesList) {
                if(dev.isNVRSub)  //子设备不再列表显示
                    continue;
                HomeDeviceListAdapter2.DeviceInfo devInfo = null;
                for (HomeDeviceListAdapter2.DeviceInfo oldInfo : old_list) {
                    if (oldInfo.uid.equals(dev.uid)) {
                        devInfo = oldInfo;
                        break;
                    }
                }
                if (devInfo == null) {
                    devInfo = new HomeDeviceListAdapter2.DeviceInfo();
                }
                devInfo.uid = dev.uid;
                // Overwritten below. NVRs count as online from loginState alone, while other
                // devices also need mobleLicense.
                devInfo.isOnline = dev.loginState == DeviceManager.Device.STATE_DEVICE_ONLINE;

                devInfo.netWorkType = dev.netWorkType;
                devInfo.wifiQuality = dev.wifiQuality;
                devInfo.serialNum=dev.serialNum;
                devInfo.echoCancellation=dev.voiceIntercomType;
                if(dev.isNVR){
                    devInfo.isOnline = dev.loginState == DeviceManager.Device.STATE_DEVICE_ONLINE;
                }else {
                    devInfo.isOnline = dev.loginState == DeviceManager.Device.STATE_DEVICE_ONLINE && dev.mobleLicense;

                }
                devInfo.loginState = dev.loginState;
                // The thumbnail is named uid.jpg inside the folder MFileObserver watches, so
                // rewriting it triggers a cache refresh and a 4120 redraw.
                devInfo.thumbnailPath = GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR + "/" + dev.uid + ".jpg";

                devInfo.title = dev.titleName;
                // An empty name gets a default title. That title is also written to the device
                // record and sent to the server as its nickname, and a failed upload is only
                // logged.
                if(TextUtils.isEmpty(devInfo.title)){
                    if(dev.isNVR){
                        devInfo.title = getString(R.string.unnamed_nvr);
                    }else {
                        devInfo.title = getString(R.string.unnamed_camera);
                    }

                    try{
                        dev.titleName = devInfo.title;
                        dev.thisDevServerInfo.setNickName(devInfo.title);
                        CwUserClient.getInstance().ChangeDeviceNickName(dev.thisDevServerInfo.getIotId(), devInfo.title, new CwUserClient.SubscriberListener() {
                            @Override
                            public void onSuccess(CwUserClient.CwResponse response) {

                            }

                            @Override
                            public void onFail(int error, String reason) {
                                Log.e(TAG, "ChangeDeviceNickName onFail:"+error);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                devInfo.username = dev.username;
                devInfo.password = dev.password;
                // The alarm entry is offered for cameras only.
                devInfo.alarm_support = !dev.isNVR;
                devInfo.share_support = P2PDefines.isShareDeviceEnable;
                devInfo.sharedByOther = dev.sharedByOther;

                // Cloud status uses the same id rule as buyCloudService: the first sub-device for
                // NVRs, the device's own uid otherwise. A missing cache entry counts as not
                // bought.
                String iotId = "";
                if(dev.isNVR){
                    try {
                        iotId = dev.subDevicesList.get(0).uid;
                    }catch (Exception e){

                    }
                }else {
                    iotId = dev.uid;
                }
                CwCloudClient.DeviceCloudInfo cloudInfo = CwCloudClient.getInstance().GetCloudInfoFromHistory(iotId);
                if (cloudInfo != null){
                    if(cloudInfo.getCloudStatus() == 1){
                        devInfo.isBuyCloudStorage = true;
                    }else {
                        devInfo.isBuyCloudStorage = false;
                    }
                }else {
                    devInfo.isBuyCloudStorage = false;
                }

                // -1 marks the toggle as unavailable: the device lacks monitor-mode support, or
                // another user shared it without settings support.
                if(dev.monitorModeSupport){
                    if(dev.sharedByOther && !dev.isSettingsSupport){
                        devInfo.monitorMode = -1;
                    }else {
                        devInfo.monitorMode = dev.monitoringMode;
                    }
                }else {
                    devInfo.monitorMode = -1;
                }
                devInfo.isNVR = dev.isNVR;
                devInfo.channelNum = dev.channel_num;
                devInfo.ch_status = dev.channel_status;
                devInfo.isQuectelSimCardSupport = dev.isQuectelSimCardSupport;
                // Overwritten on each device, so after the loop it holds the last device's status.
                chn_nvr_status = devInfo.ch_status;
                // Channel status is saved per uid only when both values are non-empty.
                if(!TextUtils.isEmpty(devInfo.ch_status)&&!TextUtils.isEmpty(devInfo.uid)){
                    PreferencesStore.setNvrStatus(getContext(), devInfo.uid, devInfo.ch_status);
                }

                // The most recently bound device goes to the top, and the others keep
                // DeviceManager order. Example: devices A, B, C with lastBindDevice C give rows C,
                // A, B.
                if(GlobalData.lastBindDevice.equals(devInfo.uid)){
                    mDeviceInfoList.add(0, devInfo);
                }else {
                    mDeviceInfoList.add(devInfo);
                }

                    if (!devInfo.isNVR) {

                        devAlarmList.add(devInfo);

                        // The growing camera list is re-serialized and committed synchronously
                        // after each camera, so the stored JSON ends up holding every camera of
                        // this load.
                        String openId = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getOpenId;

                        SharedPreferences.Editor edit = getActivity().getSharedPreferences(openId, Context.MODE_PRIVATE).edit();
                        String deviceList = new Gson().toJson(devAlarmList);
                        edit.putString("listStr", deviceList);
                        edit.commit();

                }
                if (!dev.isNVR) {

                    mDevList.add(dev);
                }
            }
        }
        }
    }



    /**
     * Asks for a new name for the row at dev_pos and sends it to the server as the device
     * nickname. The rows are rebuilt only after the server accepts the name.
     */
    void showChangeDevNameDialog(final int dev_pos){
        TipDialogs.InputDialog.show((AppCompatActivity) this.getActivity(), getString(R.string.tip), getString(R.string.tip_input_device_name), getString(R.string.ok), new TipDialogs.InputDialog.InputDialogOkButtonClickListener(){
            @Override
            public boolean onClick(String input) {
                // Input is rejected, in this order, when it is empty, when it contains a space, or
                // when it is longer than 40 characters. For example, a 41-character name fails the
                // last check.
                if (input.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.tip_input_name_first), Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (input.contains(" ")) {
                    Toast.makeText(getActivity(), getString(R.string.tip_empty_space), Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (input.length() > 40) {
                    Toast.makeText(getActivity(), getString(R.string.tip_device_name_too_long), Toast.LENGTH_LONG).show();
                    return true;
                }
                try {
                    // A missing row or device throws here and is caught, so no request is sent.
                    final HomeDeviceListAdapter2.DeviceInfo deviceInfo = mDeviceInfoList.get(dev_pos);
                    final DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(deviceInfo.uid);

                    last_action_name = getString(R.string.rename);
                    last_action_param = dev_pos;

                    wait_dialog.show();
                    final String newDevName = input;
                    // Only the top-level device's nickname is sent. The sub-device names below are
                    // changed locally.
                    CwUserClient.getInstance().ChangeDeviceNickName(dev.thisDevServerInfo.getIotId(), newDevName, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {
                            wait_dialog.hide();

                            dev.titleName = newDevName;

                            Toast.makeText(getActivity(), getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                            try {
                                if(dev.isNVR){
                                    int n = 1;
                                    // Sub-devices are renamed name[CHn] in list order with n
                                    // starting at 1. A sub-device missing from DeviceManager does
                                    // not use up a number. Example: "Shop" with two found
                                    // sub-devices gives "Shop[CH1]" and "Shop[CH2]".
                                    for(DeviceManager.Device.SubDevice subDevice:dev.subDevicesList){
                                        DeviceManager.Device subDev = DeviceManager.getInstance().findDeviceFromUid(subDevice.uid);
                                        if(subDev == null){
                                            Log.e(TAG, "Not find sub device uid:"+subDevice.uid);
                                            continue;
                                        }
                                        try{
                                            String newIpcName = String.format("%s[CH%s]", newDevName, n++);
                                            // Only names that differ are rewritten.
                                            if(!newIpcName.equals(subDev.titleName)){
                                                subDev.titleName = newIpcName;
                                                subDev.thisDevServerInfo.setNickName(newIpcName);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            loadDeviceInfo();
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(int error, String reason) {
                            wait_dialog.hide();
                            Toast.makeText(getActivity(), getString(R.string.tip_another_name), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        }, getString(R.string.cancel));


    }

    /**
     * Unbinds the device at position from the account. Devices shared by another user are unbound
     * at once. Owned devices need one confirmation, and a second one when their cached cloud
     * status is 1. Nothing happens when last_login_type is -1.
     */
    void showDeleteDeviceDialog(final int position){
        final HomeDeviceListAdapter2.DeviceInfo devInfo = mDeviceInfoList.get(position);
        final DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(devInfo.uid);
        if(GlobalData.last_login_type!=-1){

            // last_action_param carries the position into the confirmation listener below.
            this.last_action_name = getString(R.string.unbind_dev_check_cloud);
            this.last_action_param = position;

            // The unbind request uses the device uid. The cloud check below uses the row's uid,
            // which loadDeviceInfo sets to the same value.
            final String iotId = dev.uid;
            if(dev.sharedByOther){
                CwUserClient.getInstance().UnBindDevice1(iotId, new CwUserClient.SubscriberListener(){

                    @Override
                    public void onSuccess(CwUserClient.CwResponse response) {
                        wait_dialog.hide();

                        // The device is removed from DeviceManager before the rebuild, so the
                        // rebuilt list leaves its row out.
                        DeviceManager.getInstance().removeDevice(devInfo.uid);
                        loadDeviceInfo();
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(P2PApplication.getInstance(), R.string.operation_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(int error, String reason) {
                        wait_dialog.hide();
                        Toast.makeText(P2PApplication.getInstance(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                    }
                });

            }else {
                try {
                    TipDialogs.showQuestionDialog((AppCompatActivity) this.getActivity(), getString(R.string.tip), getString(R.string.tip_delete_device), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position comes from last_action_param rather than the method
                            // parameter, so it is the value that field holds when OK is tapped.
                            int position = (Integer)last_action_param;
                            final HomeDeviceListAdapter2.DeviceInfo deviceInf = mDeviceInfoList.get(position);
                            String uid = deviceInf.uid;

                            CwCloudClient.DeviceCloudInfo cloudInfo = CwCloudClient.getInstance().GetCloudInfoFromHistory(uid);

                            // A missing cache entry makes getCloudStatus throw
                            // NullPointerException. That is caught below and handled as no cloud
                            // storage.
                            try{
                                if(cloudInfo.getCloudStatus() == 1){
                                    Log.d(TAG, "onClick:当前有云存储");
                                    TipDialogs.showQuestionDialog((AppCompatActivity) getActivity(), getString(R.string.tip),
                                            getString(R.string.tip_delete_device_cloud), getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only this path shows the wait dialog before its
                                                    // unbind request.
                                                    wait_dialog.show();
                                                    CwUserClient.getInstance().UnBindDevice1(iotId, new CwUserClient.SubscriberListener(){

                                                        @Override
                                                        public void onSuccess(CwUserClient.CwResponse response) {
                                                            wait_dialog.hide();

                                                            DeviceManager.getInstance().removeDevice(deviceInf.uid);
                                                            loadDeviceInfo();
                                                            mAdapter.notifyDataSetChanged();
                                                            Toast.makeText(P2PApplication.getInstance(), R.string.operation_success, Toast.LENGTH_SHORT).show();

                                                            // For cameras, the five preset images
                                                            // <iotId>_preset1.jpg to <iotId>_preset5.jpg in the
                                                            // thumbnail folder are cleared on a background
                                                            // thread.
                                                            if(!dev.isNVR){
                                                                new Thread(new Runnable(){
                                                                    @Override
                                                                    public void run() {

                                                                        for(int i =1;i<6;i++){
                                                                            String presetPath = GlobalData.storage_dir0+ P2PDefines.APP_THUMB_TMP_DIR + "/" + iotId + "_preset"+i+".jpg";
                                                                            if (!TextUtils.isEmpty(presetPath)) {
                                                                                ptzNewCtrlView.clearPreset(presetPath);
                                                                            }
                                                                        }

                                                                    }
                                                                }).start();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(int error, String reason) {
                                                            wait_dialog.hide();
                                                            Toast.makeText(P2PApplication.getInstance(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            },
                                            getString(R.string.cancel));
                                }else {
                                    //没有购买
                                    CwUserClient.getInstance().UnBindDevice1(iotId, new CwUserClient.SubscriberListener(){

                                        @Override
                                        public void onSuccess(CwUserClient.CwResponse response) {
                                            wait_dialog.hide();

                                            DeviceManager.getInstance().removeDevice(deviceInf.uid);
                                            loadDeviceInfo();
                                            mAdapter.notifyDataSetChanged();
                                            Toast.makeText(P2PApplication.getInstance(), R.string.operation_success, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFail(int error, String reason) {
                                            wait_dialog.hide();
                                            Toast.makeText(P2PApplication.getInstance(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }catch (NullPointerException e){
                                e.printStackTrace();
                                //没有购买
                                CwUserClient.getInstance().UnBindDevice1(iotId, new CwUserClient.SubscriberListener(){

                                    @Override
                                    public void onSuccess(CwUserClient.CwResponse response) {
                                        wait_dialog.hide();

                                        DeviceManager.getInstance().removeDevice(deviceInf.uid);
                                        loadDeviceInfo();
                                        mAdapter.notifyDataSetChanged();
                                        Toast.makeText(P2PApplication.getInstance(), R.string.operation_success, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFail(int error, String reason) {
                                        wait_dialog.hide();
                                        Toast.makeText(P2PApplication.getInstance(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    }, getString(R.string.cancel));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Watches one folder for CLOSE_WRITE, so events fire after a writer closes the file rather
     * than while it is being written. onEvent runs on the FileObserver's own thread, not the main
     * thread.
     */
    private class MFileObserver extends FileObserver {
        String mWatchDir;

        public MFileObserver(String path) {
            super(path, FileObserver.CLOSE_WRITE);
            mWatchDir = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // path is the file name relative to the watched folder and can be null. A null name is
            // ignored.
            if (path == null) {
                return;
            }

            try {
                // For jpg names the stale cached bitmap is evicted first, then the new file is
                // prefetched into the disk and memory caches, so rows that redraw get the fresh
                // image.
                if (path.endsWith("jpg")) {
                    Uri uri = Uri.parse("file://" + GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR + "/" + path);
                    Fresco.getImagePipeline().evictFromCache(uri);
                    Fresco.getImagePipeline().prefetchToDiskCache
                            (ImageRequest.fromUri(uri), null);
                    Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri), null);
                    Log.i(TAG, path + " had be preloaded");
                }

                // The jpg check only gates the cache work; the event is posted for any file name,
                // and Event handles it on the main thread.
                EventBus.getDefault().post(EventMsg.NewMsg(4120, path));
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
