/*
 * Keeps one process-wide registry of devices built from AliDeviceInfo records, including NVR
 * gateways and their per-channel devices, and fills in each device's capability flags. addDevice
 * creates or refreshes a Device and calls UpdateParams, whose property reply can feed parseCapFuns
 * and the ability checks; parseCapFuns links an NVR's channel list to channel devices already in
 * devicesList, so those must be added first. Most walks over devicesList hold lt_locker, and
 * results reach the rest of the app as EventBus messages. Capability strings are also kept in the
 * lt_device_capacity table through DBService and replayed by loadAbilityFromDB, while the
 * constructor picks the storage root into GlobalData.storage_dir0.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.quarotec.androidp2pclientwithlt.CW.AliDeviceInfo;
import com.quarotec.androidp2pclientwithlt.CW.NVRPropertiesResp;
import com.quarotec.androidp2pclientwithlt.ResultConfigCallback.ResultCallBack;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.deviceSettings.LanSettingCtrl;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;

import ipc.android.sdk.com.NetSDK_AppType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManager {
    final static public String TAG = "DeviceManager";
    /**
     * Created eagerly when the class loads, so the storage search in the constructor runs once,
     * before init or any other call.
     */
    private static DeviceManager ourInstance = new DeviceManager();


    /**
     * Stays null until init; the capacity helpers below open their own DBService instead of using
     * this one.
     */
    DBService dbService = null;
    Application mAppContext = null;

    /**
     * Lets a repeated init return 0 early, so EventBus registration happens only once.
     */
    boolean mIsInit = false;

    //all current registed device
    public final Object lt_locker = new Object();
    /**
     * Order matters: addDevice inserts a device that was just bound or shared at index 0 and
     * appends all others; most readers and writers below lock lt_locker around access.
     */
    public ArrayList<Device> devicesList = new ArrayList<>();
    /**
     * Only cleared by clear in this class.
     */
    public List<CloudDevice> cloudList = new ArrayList<>();

    public static DeviceManager getInstance() {
        return ourInstance;
    }

    /**
     * Builds the candidate list with the primary external storage, then the mounted SD cards, and
     * keeps the first path where the record directory already exists or can be created. For
     * example, with candidates [primary, card] where creating the directory under primary fails,
     * storage_dir0 becomes the card path.
     */
    private DeviceManager() {
        try {
            String storage0_path = Environment.getExternalStorageDirectory().getAbsolutePath();

            List<String> internalExternalStorages =  SDCardUtils.getMountedSDCardPath();

            // Added at the front only when missing; if the card list already contains it, its
            // existing position is kept.
            if (!internalExternalStorages.contains(storage0_path)) {
                internalExternalStorages.add(0, storage0_path);
            }

            boolean storageFound = false;

            for (String path : internalExternalStorages) {
                storageFound = FileUtils.createOrExistsDir(path + P2PDefines.RECORD_DIR);

                if (storageFound) {
                    GlobalData.storage_dir0 = path;
                    Log.i(TAG, "All files will store at " + path);
                    break;
                }
                else {
                    Log.i(TAG, "Create dir fail " + path + P2PDefines.RECORD_DIR);
                }
            }

            // Applies only while storage_dir0 is still null, that is when no candidate succeeded
            // and nothing set it before; the first candidate is then used even though its record
            // directory is absent.
            if (GlobalData.storage_dir0 == null && internalExternalStorages.size() > 0) {
                GlobalData.storage_dir0 = internalExternalStorages.get(0);
            }
        }
        catch (Exception e) {
            // Any failure is only logged, leaving storage_dir0 at whatever value it had reached.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("EnhancedSwitchMigration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg e) {
        switch (e._msg_type) {
            case EventMsg.NETWORK_STATE_CHANGED:

                boolean ret = (boolean) e._msg_body;

            break;
        }
    }

    public int init(Application app) {
        if (mIsInit) {
            Log.w(TAG, "DeviceManager init before.");
            return 0;
        }

        EventBus.getDefault().register(this);

        mAppContext = app;

        Log.i(TAG, "DeviceManager init.");

        dbService = new DBService(app);

        mIsInit = true;

        return 0;
    }


    /**
     * Linear scan under lt_locker returning the first device whose uid equals gid, or null when
     * none does.
     */
    public Device findDeviceFromUid(String gid) {
        synchronized (lt_locker) {
            for (Device device : devicesList) {
                if (device.uid.equals(gid)) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Devices keep the product key in password and the device name in username (addDevice and
     * parseCapFuns fill them that way), so both must match; the first match wins.
     */
    public Device findDeviceFromAliDeviceName(String productKey, String deviceName) {
        synchronized (lt_locker) {
            for (Device device : devicesList) {
                if (device.password.equals(productKey) && device.username.equals(deviceName)) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Returns the thumbnail file name: "<uid>.jpg" for a plain device, or
     * "<nvrUid>.jpg_ch<index>.jpg" for a channel device, where index is its zero-based position in
     * the NVR's subDevicesList. For example a channel at position 1 under NVR "N1" gives
     * "N1.jpg_ch1.jpg". An unknown uid, or a channel found under no NVR, yields "".
     */
    public String getDeviceThumbName(String uid) {
        String name = "";
        Device device = findDeviceFromUid(uid);
        if (device == null) return name;
        if (device.isNVRSub) {
            synchronized (lt_locker) {
                for (Device dev : devicesList) {
                    if (dev.isNVR) {
                        int ch = 0;
                        for (Device.SubDevice sub : dev.subDevicesList) {
                            if (sub.uid.equals(uid)) {
                                name = dev.uid + ".jpg_ch" + ch + ".jpg";
                                // This break only leaves the channel loop; later NVRs are still
                                // scanned, so if the uid were listed under two NVRs the last one
                                // would win.
                                break;
                            }
                            ch++;
                        }
                    }
                }
            }

        }
        else {
            name = uid + ".jpg";
        }

        return name;
    }

    /**
     * Substring test: returns the first device whose username occurs anywhere inside p2pCode, so
     * an empty username would match any code and list order decides between several matches.
     */
    public Device findDeviceFromLanP2pCode(String p2pCode) {
        synchronized (lt_locker) {
            for (Device device : devicesList) {
                if (p2pCode.contains(device.username)) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Empties both lists only; GlobalData, the database and any timers or helpers of the removed
     * devices are left as they are.
     */
    public void clear() {
        devicesList.clear();
        cloudList.clear();
    }

    /**
     * Creates or refreshes the Device for id and returns it. The nick name is split into title and
     * area, ownership and online state come from devInfo, and UpdateParams starts the asynchronous
     * property fetch in both branches, so each call installs a new panel helper. A new device goes
     * to index 0 when it matches the last bound device or a share was just made; otherwise it is
     * appended.
     */
    public Device addDevice(String id, String name, String username, String password, String devTypeName, AliDeviceInfo devInfo) {
        Log.i(TAG, "add p2p id:" + id);

        int commonlyUsed = 0;
        String titleName = "";
        String areaName = "";

        //find config
        try {
            // Both helpers catch their own exceptions, so commonlyUsed normally stays 0. For name
            // "Cam-Hall" the title stays "Cam-Hall" (only a trailing "-" is removed) and the area
            // becomes "Hall".
            titleName = DeviceName.getTitleName(name);
            areaName = DeviceName.getAreaName(name);
            commonlyUsed = 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            commonlyUsed = -1;
        }

        // Clamps the shared area index to be non-negative before any device uses it.
        if (GlobalData.max_in_area_index < 0) {
            GlobalData.max_in_area_index = 0;
        }

        // commonlyUsed is 0 or -1 here, so this can raise the shared maximum only up to 0.
        if (commonlyUsed > GlobalData.max_in_frequently_index) {
            GlobalData.max_in_frequently_index = commonlyUsed;
        }

        boolean sharedByOther = false;
        // An owned value of 0 marks the device as shared by another account; any other value
        // counts as owned.
        if (devInfo.getOwned() == 0)
            sharedByOther = true;

        int loginState = Device.STATE_DEVICE_OFFLINE;
        if (devInfo.isOnline())
            loginState = Device.STATE_DEVICE_ONLINE;

        Device device = findDeviceFromUid(id);

        if (device == null) {
            Device new_device = new Device(id);

            new_device.titleName = titleName;
            new_device.areaName = areaName;
            new_device.commonlyUsed = commonlyUsed;
            new_device.inAreaIndex = 0;
            new_device.devTypeIndex = 0;
            new_device.devTypeName = devTypeName;
            new_device.sharedByOther = sharedByOther;
            new_device.username = username;
            new_device.password = password;
            new_device.thisDevServerInfo = devInfo;
            new_device.loginState = loginState;
            new_device.isNVRSub = devInfo.isSubDevice();
            // NVR gateways are recognised by node type "GATEWAY", channel devices by isSubDevice.
            new_device.isNVR = devInfo.getNodeType().equals("GATEWAY");

            // Called before the device is listed; the property reply arrives later through a
            // callback.
            new_device.UpdateParams();

            synchronized (lt_locker) {

                // Both username and password must occur as substrings of lastBindDevice, or the
                // share flag must be set; the flags are reset right after, so only the next
                // matching device is promoted to the front.
                if ((GlobalData.lastBindDevice.contains(username) && GlobalData.lastBindDevice.contains(password)) || GlobalData.lastShareDevice) {
                    devicesList.add(0, new_device);

                    GlobalData.lastBindDevice = "";
                    GlobalData.lastShareDevice = false;

                }
                else {
                    devicesList.add(new_device);
                }
            }
            return new_device;
        }
        else {
            // The update branch keeps the device's list position and leaves isNVR, isNVRSub,
            // subDevicesList and all capability flags as they were; only the fields below are
            // overwritten.
            Log.i(TAG, "Only update " + id);

            device.titleName = titleName;
            device.areaName = areaName;
            device.commonlyUsed = commonlyUsed;
            device.inAreaIndex = 0;
            device.devTypeIndex = 0;
            device.devTypeName = devTypeName;
            device.sharedByOther = sharedByOther;
            device.username = username;
            device.password = password;
            device.thisDevServerInfo = devInfo;
            device.loginState = loginState;

            device.UpdateParams();

            return device;
        }
    }

    /**
     * Drops each registered device whose uid is not the iotId of some entry in deviceInfoList. For
     * example with devices [A, B, C] and a list holding A and C, only B is removed. An empty list
     * removes all devices, and so does a null list, since the failing loop is caught and leaves
     * exist false.
     */
    public void checkAndRemoveNonExist(List<AliDeviceInfo> deviceInfoList) {
        try {
            synchronized (lt_locker) {
                Iterator<Device> itDev = devicesList.iterator();

                while (itDev.hasNext()) {
                    Device dev = itDev.next();
                    boolean exist = false;
                    try {
                        for (AliDeviceInfo deviceInfo : deviceInfoList) {
                            if (dev.uid.equals(deviceInfo.getIotId())) {
                                exist = true;
                                break;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!exist) {
                        // Removal goes through the iterator so the ongoing loop does not throw
                        // ConcurrentModificationException.
                        itDev.remove();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lookup and the removal take the lock separately; returns -1 for an unknown id and 0 once
     * the device is removed from the list.
     */
    public int removeDevice(String id) {

        Device device = findDeviceFromUid(id);
        if (device == null) {
            return -1;
        }
        else {
            synchronized (lt_locker) {
                devicesList.remove(device);
                return 0;
            }
        }
    }

    /**
     * Applies a stored or received capacity string to a registered device without writing it to
     * the database; returns -1 when the uid is not registered, otherwise 0 whatever parseCapFuns
     * does.
     */
    public int setCapacity(String id, String capacity) {
        Device device = findDeviceFromUid(id);
        if (device == null) {
            return -1;
        }
        else {
            parseCapFuns(device, capacity);
            return 0;
        }
    }

    /**
     * For an NVR, capacity is a JSON channel list: each item is matched to a registered channel
     * device by ProductKey and DeviceName, renamed to "<NVR title>[CH<n>]", and recorded as a
     * SubDevice with its ChannelState. For a plain device the string is only stored. Any exception
     * is logged and 0 is still returned, leaving isCapSet unchanged if the failure came before it
     * was set.
     */
    public static int parseCapFuns(Device device, String capacity) {
        try {
            if (device.isNVR) {
                NVRPropertiesResp.NVRChannelList channelList = JSON.parseObject(capacity, NVRPropertiesResp.NVRChannelList.class);

                device.channel_status = "";
                // A new list on each call, so re-parsing replaces the channels instead of
                // appending to them.
                device.subDevicesList = new LinkedList<>();
                for(NVRPropertiesResp.NVRChannelList.NVRChannelListItem channelInfo : channelList.value) {
                    String name = channelInfo.DeviceName;
                    int status = channelInfo.ChannelState;
                    Log.d(TAG, "NVR channel find:" + name);
                    Device sub = DeviceManager.getInstance().findDeviceFromAliDeviceName(channelInfo.ProductKey, name);
                    // Items with no registered device are skipped, so they get no SubDevice and no
                    // status digit.
                    if (sub == null) {
                        Log.e(TAG, "Not find deviceName:" + name);
                        continue;
                    }

                    try {
                        // For NVR title "Gate" and ChannelNumber 2 this gives "Gate[CH2]"; the
                        // nick name on the server record is rewritten only when the title changes,
                        // and getAliDeviceList relies on the "[CH1]" suffix.
                        String new_title = String.format("%s[CH%s]", device.titleName, channelInfo.ChannelNumber);
                        if (!new_title.equals(sub.titleName)) {
                            sub.titleName = new_title;
                            sub.thisDevServerInfo.setNickName(new_title);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // One digit per matched channel in list order, e.g. states 1, 0, 1 give "101".
                    device.channel_status = device.channel_status.concat(String.valueOf(status));

                    Device.SubDevice sc = new Device.SubDevice();
                    sc.uid = sub.uid;
                    sc.username = channelInfo.DeviceName;
                    sc.password = channelInfo.ProductKey;
                    sc.status = status;

                    device.subDevicesList.add(sc);
                }

                // Counts every JSON item, skipped ones included, so it can exceed the size of
                // subDevicesList; an empty list is raised to 1.
                device.channel_num = channelList.value.size();
                if (device.channel_num <= 0) device.channel_num = 1;

                device.isCapSet = true;
                device.capFuncs = capacity;

                // Posted with the NVR uid after capFuncs is stored, so subscribers see the
                // finished channel list.
                EventBus.getDefault().post(EventMsg.NewMsg(8194, device.uid));
            }
            else {
                device.isCapSet = true;
                device.capFuncs = capacity;
            }


        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Skips work when this exact string is already applied or the string is empty; otherwise
     * parses it and persists it under the device uid with a short-lived DBService that is closed
     * right after the insert.
     */
    public static int addCapFuns(Device device, String capacity) {
        if (device.isCapSet && capacity.equals(device.capFuncs)) {
            return 0;
        }

        if (capacity.equals("")) {
            return 0;
        }

        parseCapFuns(device, capacity);

        DBService dbService = new DBService(P2PApplication.getInstance());
        dbService.insertCapacity(device.uid, capacity);
        dbService.close();

        return 0;
    }

    /**
     * Replays each row of lt_device_capacity through setCapacity. Rows whose _gid is not
     * registered are ignored because setCapacity returns -1, so this only has effect after the
     * devices have been added; for an NVR its channel devices must be present as well.
     */
    public void loadAbilityFromDB() {
        DBService dbService = new DBService(P2PApplication.getInstance());
        ArrayList<HashMap<String, Object>> capacityRows = new ArrayList<>();
        dbService.queryCapacity(capacityRows, "select * from lt_device_capacity", null);

        for (int i = 0; i < capacityRows.size(); i++) {
            String id = capacityRows.get(i).get("_gid").toString();
            String capacity = capacityRows.get(i).get("_capacity").toString();
            DeviceManager.getInstance().setCapacity(id, capacity);
            Log.d(TAG, id + " load capacity:" + capacity);
        }

        dbService.close();
    }


    /**
     * Counts every registered entry, NVR gateways and channel devices included, unlike
     * getAliDeviceList.
     */
    public int getAliDeviceCount() {
        return devicesList.size();
    }

    /**
     * Builds the display list of server records: NVR gateways are left out, and of each NVR's
     * channels only the one whose nick name ends in "[CH1]" is kept. The result is sorted by nick
     * name with empty names last, e.g. "B", "", "A" becomes "A", "B", "".
     */
    public List<AliDeviceInfo> getAliDeviceList() {
        List<AliDeviceInfo> aliDeviceList = new LinkedList<>();
        synchronized (lt_locker) {
            for (Device device : devicesList) {
                if (!device.isNVR && !(device.isNVRSub && (TextUtils.isEmpty(device.thisDevServerInfo.getNickName()) || !device.thisDevServerInfo.getNickName().endsWith("[CH1]")))) {
                    aliDeviceList.add(device.thisDevServerInfo);
                }
            }
        }

        Collections.sort(aliDeviceList, new Comparator<AliDeviceInfo>() {
            @Override
            public int compare(AliDeviceInfo o1, AliDeviceInfo o2) {
                try {
                    // Entries with an empty nickname go after the others.
                    if (TextUtils.isEmpty(o1.getNickName())) return TextUtils.isEmpty(o2.getNickName()) ? 0 : 1;
                    if (TextUtils.isEmpty(o2.getNickName())) return -1;

                    // String.compareTo orders by character code, so uppercase names sort before
                    // lowercase ones.
                    return o1.getNickName().compareTo(o2.getNickName());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A failing comparison counts as equal, so those two entries keep whatever
                    // relative order the sort gives them.
                    return 0;
                }

            }
        });

        return aliDeviceList;
    }

    /**
     * Linear scan without lt_locker; returns the first server record whose iotId matches, or null.
     */
    public AliDeviceInfo findAliDeviceInfo(String iotId) {
        for (Device device : devicesList) {
            if (device.thisDevServerInfo.getIotId().equals(iotId)) {
                return device.thisDevServerInfo;
            }
        }

        return null;
    }

    /**
     * Channel devices return early in UpdateCloudInfo and NVRs query through their first channel,
     * so a gateway with its channels produces at most one request.
     */
    public void refreshCloudInfo() {
        for (Device device : devicesList) {
            device.UpdateCloudInfo();
        }
    }

    /**
     * Helpers for nick names of the form "<title>-<area>".
     */
    public static class DeviceName {
        /**
         * Appends the device's area to a new title, e.g. title "Cam" with area "Hall" gives
         * "Cam-Hall"; an empty or null area returns the title unchanged.
         */
        public static String fromChangeName(Device device, String title) {
            if (TextUtils.isEmpty(device.areaName)) {
                return title;
            }

            title += "-" + device.areaName;

            return title;
        }

        /**
         * Builds the name from the device's stored title and the new area, e.g. "Cam" and "Yard"
         * give "Cam-Yard"; a null or empty area gives just the stored title.
         */
        public static String fromChangeRoom(Device device, String areaName, String titleName) {
            if (areaName == null || areaName.equals("")) {
                return device.titleName;
            }

            return device.titleName + "-" + areaName;
        }

        /**
         * Only a trailing "-" is cut, so "Cam-" becomes "Cam" while "Cam-Hall" is returned whole;
         * a null name throws inside, is caught, and null is returned.
         */
        public static String getTitleName(String nickName) {
            try {
                if (nickName.endsWith("-")) {
                    nickName = nickName.substring(0, nickName.lastIndexOf("-"));
                }
            }
            catch (Exception e) {
            }

            return nickName;
        }

        /**
         * Returns the second "-" segment: "Cam-Hall" gives "Hall", "a-b-c" gives "b", and "Cam" or
         * null gives "" through the caught exception.
         */
        public static String getAreaName(String nickName) {
            try {
                String[] names = nickName.split("-");
                return names[1];
            }
            catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Packs a title and three indexes into one string joined by "S", with each "-" written as "M"
     * so negative numbers survive the split. For example title "Cam", commonlyUsed -1, inAreaIndex
     * 2 and devTypeIndex 0 give "CamSM1S2S0", and reading field 1 back yields -1.
     */
    public static class OpenKeyStrName {
        final public static String spliter_str = "S";
        final public static String minus_str = "M";

        /**
         * The readers split on every "S", so they assume the title contains none; an "S" in the
         * title shifts the fields that follow it.
         */
        public static String fromChangeRoom(Device device, String areaName, String titleName) {
            String packed = "";

            String commonlyUsedStr = String.valueOf(device.commonlyUsed);
            String inAreaIndexStr = String.valueOf(device.inAreaIndex);
            String devTypeIndexStr = String.valueOf(device.devTypeIndex);

            try {
                titleName = titleName.replace("-", minus_str);
                commonlyUsedStr = commonlyUsedStr.replace("-", minus_str);
                inAreaIndexStr = inAreaIndexStr.replace("-", minus_str);
                devTypeIndexStr = devTypeIndexStr.replace("-", minus_str);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            packed += (titleName + spliter_str);
            packed += (commonlyUsedStr + spliter_str);
            packed += (inAreaIndexStr + spliter_str);
            packed += (devTypeIndexStr);

            return packed;
        }

        /**
         * Returns -1 on any missing or non-numeric field, while getInAreaIndex and getDevTypeIndex
         * fall back to 0.
         */
        public static int getCommUsedIndex(String openKeyName) {
            try {
                String[] items = openKeyName.split(spliter_str);
                return Integer.parseInt(items[1].replace(minus_str, "-"));
            }
            catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        public static int getInAreaIndex(String openKeyName) {
            try {
                String[] items = openKeyName.split(spliter_str);
                return Integer.parseInt(items[2].replace(minus_str, "-"));
            }
            catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public static int getDevTypeIndex(String openKeyName) {
            try {
                String[] items = openKeyName.split(spliter_str);
                return Integer.parseInt(items[3].replace(minus_str, "-"));
            }
            catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Holds one device's identity, state and capability flags. UpdateParams fetches panel
     * properties through helper; short ability strings lead to getAbility and sendNoticeToDev over
     * LanSettingCtrl, with a Handler retry and a Timer resend, and getG4License refreshes
     * mobleLicense from a remote query.
     */
    public static class Device {
        public String uid;

        public String username;
        public String password;

        /**
         * Starts at STATE_DEVICE_INIT; addDevice sets STATE_DEVICE_ONLINE or STATE_DEVICE_OFFLINE,
         * and UpdateParams only probes abilities while online.
         */
        public int loginState = STATE_DEVICE_INIT;

        public boolean isLanDevice = false;
        public boolean isNVR = false;
        public boolean isNVRSub = false;
        private boolean mIsSuccess;
        /**
         * Built in getG4License as "<password>@<username>", that is product key and device name.
         */
        private String mDeviceId;
        public static final int MOBILE_QUERY = 1;
        public static final int SENDNOTICETODEV = 2;

        public boolean isAllow = false;
        public int streamVideoQuality = 1;
        /**
         * -99 means not yet read; UpdateParams replaces it with the reported property, as it does
         * for wifiQuality and voiceIntercomType.
         */
        public int netWorkType = -99;
        public String serialNum = "";   //来自设备信息
        public int wifiQuality = -99;
        public int voiceIntercomType = -99;
        public boolean ipcOnlineUpdateSupport = false;  //IPC在线更新支持
        public boolean alarmPushSettingSupport = false; //IPC报警设置支持
        public boolean nvrRebootSupport = false;  //NVR重启支持
        public boolean replaySpeedSupport = false;  //回放倍速
        public boolean multiStreamSupport = false;  //多码流支持
        public boolean monitorModeSupport = false;  //监听模式支持
        /**
         * Level 0 to 4 chosen by parseAbilityString from the ptz tokens; 0 means no ptz_control.
         */
        public int suppotPtz = 0;
        public boolean suppotWifi = false;
        public boolean suppotAP = false;
        public boolean suppotSD = false;
        public boolean suppotMD = false;
        public boolean suppotPD = false;
        public boolean suppotPDPA = false;
        public boolean suppotPDPA2 = false;
        public boolean suppotPDTrack = false;
        public boolean suppotOTA = false;
        public boolean suppot4G = false;
        public boolean suppotAudUpload = false;
        public boolean suppotLight = false;
        public boolean suppotCAR = false;
        public boolean suppotMOTO = false;
        public boolean suppotELECTRICBICYCLE = false;
        public boolean suppotBICYCLE = false;
        public boolean suppotOnlineUpdate = false;
        public boolean suppotReboot = false;
        public boolean suppotMultiStream = false;
        public boolean suppotreplay_speed = false;
        public boolean suppotScareOff = false;
        public boolean supportMonitor = false;
        public boolean suppotRBLgiht = false;
        public boolean suppot3D_PTZ = false;
        public boolean suppotEle_Zoom = false;
        public boolean deviceManufacturer = false;
        public boolean isGetDeviceAbility = false;
        public boolean supportAec_Enable = false;
        /**
         * Stays -1 until the MonitoringMode property is read.
         */
        public int monitoringMode = -1; //监听模式
        public String iccid = "";
        public boolean isQuectelSimCardSupport = false;




        public String SerialID = "";
        public String MacAddr = "";
        public int dhcpEnable = 0;

        public long lanUserHandle = 0;

        public String osdTitleName = "";

        //change by user configuration
        public String titleName = "";
        public String areaName = "";

        /**
         * -1 until addDevice stores 0, or -1 when name parsing failed; OpenKeyStrName packs it
         * into open-key names.
         */
        public int commonlyUsed = -1;
        public int inAreaIndex = 0;
        public int devTypeIndex = 0;
        public String devTypeName = "";

        /**
         * Starts true; changed only by getG4License replies, and set true again when the ability
         * string lacks mobile_net.
         */
        public boolean mobleLicense = true;   //4G卡授权许可证

        public boolean sharedByOther = false;

        public boolean isLivePlaySupport = true;
        public boolean isPlaybackSupport = true;

        public boolean isSettingsSupport = true;

        public boolean isPtzSupport = true;
        public boolean isTalkSupport = true;

        public String shareChannels = "";

        //能力集合
        public boolean isCapSet = false;
        /**
         * The last capacity string applied; addCapFuns compares against it to skip repeats.
         */
        public String capFuncs = "";

        /**
         * Shared by all UpdateParams calls and never reset, so property retries are limited over
         * the object's lifetime, not per call.
         */
        private int mPanelDevInitCount = 0;

        //CwPanelDeviceHelper开发助手
        public CwPanelDeviceHelper helper;

        /**
         * Null until parseCapFuns runs for an NVR; UpdateCloudInfo reads its first element.
         */
        public LinkedList<SubDevice> subDevicesList;
        public int channel_num = 1;
        /**
         * One ChannelState digit per matched channel, in channel-list order.
         */
        public String channel_status = "";

        LanSettingCtrl lanSettingCtrl = null;
        //getAbility失败后延时重试
        private EffectInVisiableHandler mtimeHandler;

        //notice send handle定时器
        private Timer timer;

        //阿里对象
        public AliDeviceInfo thisDevServerInfo;

        /**
         * The three login states; only these values are assigned to loginState in this class.
         */
        public static final int STATE_DEVICE_INIT = -999;
        public static final int STATE_DEVICE_ONLINE = -1000;
        public static final int STATE_DEVICE_OFFLINE = -1001;


        public Device(String uid) {
            this.uid = uid;
        }
        /**
         * Leaves uid null and only sets the LAN flag.
         */
        public Device(boolean isLanDevice) {
            this.isLanDevice = isLanDevice;
        }

        /**
         * Replaces lanSettingCtrl, sends system control 1125, then queries abilities. On failure
         * it replaces the timer held in the field with one that resends at once and then every
         * 120000 ms (1000*60*2). A later success cancels it.
         */
        public void sendNoticeToDev() {
                // Each call builds a fresh controller and stores it in the field, which
                // MyTimerTask reads, so a running timer sends through whatever controller the
                // field holds at that moment.
                lanSettingCtrl = new LanSettingCtrl(uid,-1,"","");
                lanSettingCtrl.P2PSystemControl(1125,new NetSDK_AppType(0).toXmlString());
                lanSettingCtrl.getAbilityCaps(-1, new ResultCallBack() {
                    @Override
                    public void onComplete(boolean ret, Object obj) {
                        if (ret){
                            if (timer!=null){
                                Log.d(TAG, "onComplete:取消Timer");
                                timer.cancel();
                            }
                        }else {
                            if (timer!=null){
                                timer.cancel();
                            }
                            // A cancelled java.util.Timer cannot schedule again, so a new Timer is
                            // made; with delay 0 the first resend runs immediately on the timer's
                            // thread.
                            timer = new Timer();
                            timer.schedule(new MyTimerTask(),0,1000*60*2);
                        }

                    }
                });
        }
        /**
         * Asks the device for its ability string. Each reply first triggers sendNoticeToDev;
         * success parses the string and sets isGetDeviceAbility, failure schedules getAbility
         * again after 1500 ms through a new handler, so retries repeat until a query succeeds.
         */
        public void getAbility(){
            lanSettingCtrl = new LanSettingCtrl(uid,-1,"","");
            lanSettingCtrl.getAbilityCaps(-1, new ResultCallBack() {
                @Override
                public void onComplete(boolean ret, Object obj) {
                    // Runs on success and failure alike, and sendNoticeToDev makes its own ability
                    // query, so each reply here leads to one more query there.
                    sendNoticeToDev();
                    if (ret){
                        //重新获取支持功能
                        parseAbilityString((String) obj);
                        isGetDeviceAbility = true;
                    }else {
                        isGetDeviceAbility = false;
                        // new Handler() binds to the Looper of the thread running this callback;
                        // that thread must have one or the constructor throws.
                        mtimeHandler = new EffectInVisiableHandler();
                        Message retryMsg = mtimeHandler.obtainMessage(EffectInVisiableHandler.MSG_GET_ABILITY);
                        mtimeHandler.sendMessageDelayed(retryMsg,1500);
                    }
                }
            });
        }
        /**
         * Each flag comes from a plain substring test on the ability string, so a token inside a
         * longer token also counts. Most flags are recomputed on each call, but suppotAP is forced
         * false and suppotScareOff can only go from false to true. The mobile_net token also
         * decides the 4G licence path for non-NVR devices.
         */
        public void parseAbilityString(String extraCapabilities) {
            if (extraCapabilities.contains("storage_support")) {
                suppotSD = true;
            }
            else {
                suppotSD = false;
            }

            if (extraCapabilities.contains("wireless_station")) {
                suppotWifi = true;
            }
            else {
                suppotWifi = false;
            }
            //车辆功能设置
            if (extraCapabilities.contains("VehicleElectricbicycle")) {
                suppotELECTRICBICYCLE = true;
            }
            else{
                suppotELECTRICBICYCLE = false;
            }
            if (extraCapabilities.contains("VehicleCar")) {
                suppotCAR = true;
            }
            else{
                suppotCAR = false;
            }
            if(extraCapabilities.contains("VehicleMoto")){
                suppotMOTO = true;
            }else {
                suppotMOTO = false;
            }
            if(extraCapabilities.contains("VehicleBicycle")){
                suppotBICYCLE = true;
            }else {
                suppotBICYCLE = false;
            }
            if (extraCapabilities.contains("md_18x22")) {
                suppotMD = true;
            }
            else{
                suppotMD = false;
            }
            suppotAP = false;

            if (extraCapabilities.contains("VideoPD")) {
                suppotPD = true;
            }
            else{
                suppotPD = false;
            }

            if (extraCapabilities.contains("pd_polygon_area")) {
                suppotPDPA = true;
            }
            else{
                suppotPDPA = false;
            }

            if (extraCapabilities.contains("pd2rectconf")) {
                suppotPDPA2 = true;
            }
            else{
                suppotPDPA2 = false;
            }

            if (extraCapabilities.contains("humantrack")) {
                suppotPDTrack = true;
            }
            else{
                suppotPDTrack = false;
            }
            // With mobile_net a non-NVR device asks the server for its licence; without it the
            // licence is granted locally and event 8195 is posted with an empty body.
            if (extraCapabilities.contains("mobile_net")) {
                suppot4G = true;
                if (!isNVR){
                    getG4License();
                }

            }
            else{
                suppot4G = false;
                if (!isNVR){
                    mobleLicense = true;
                    EventBus.getDefault().post(EventMsg.NewMsg(8195,""));
                }
            }

            // Levels by token: ptz_control with ptz_all_ctrl, ptz_zoom, ptz_focus and ptz_iris
            // gives 3; without ptz_iris 2; without ptz_focus 1; without ptz_zoom 4; ptz_control
            // without ptz_all_ctrl 3; no ptz_control 0.
            if (extraCapabilities.contains("ptz_control")) {
                if(extraCapabilities.contains("ptz_all_ctrl")){
                    if (extraCapabilities.contains("ptz_zoom")) {
                        if(extraCapabilities.contains("ptz_focus")){
                            if(extraCapabilities.contains("ptz_iris")){
                                suppotPtz = 3;
                            }else{
                                suppotPtz = 2;
                            }
                        }else{
                            suppotPtz = 1;
                        }
                    }else {
                        suppotPtz = 4;
                    }
                }else{
                    suppotPtz = 3;
                }

            }
            else{
                suppotPtz = 0;
            }

            if (extraCapabilities.contains("p2p_aud_upload")) {
                suppotAudUpload = true;
            }
            else{
                suppotAudUpload = false;
            }

            if (extraCapabilities.contains("ledtype_set")) {
                suppotLight = true;
            }
            else{
                suppotLight = false;
            }

            // light_two_pwm is consulted only when ledtype_set is absent, so either token enables
            // the light setting.
            if (!suppotLight) {
                if (extraCapabilities.contains("light_two_pwm")) {
                    suppotLight = true;
                }
                else{
                    suppotLight = false;
                }
            }

            // Once true it stays true across later calls, because the check is skipped.
            if (!suppotScareOff){
                if (extraCapabilities.contains("scare_off")) {
                    suppotScareOff = true;
                }
                else{
                    suppotScareOff = false;
                }
            }
            if (extraCapabilities.contains("alarm_led")){
                suppotRBLgiht = true;
            }else {
                suppotRBLgiht = false;
            }
            if (extraCapabilities.contains("positioning_3d")){
                suppot3D_PTZ =true;
            }else {
                suppot3D_PTZ = false;
            }
            if (extraCapabilities.contains("ele_zoom")){
                suppotEle_Zoom = true;
            }else {
                suppotEle_Zoom = false;
            }
            if (extraCapabilities.contains("aec_enable")) {
                Log.d(TAG, "parseAbilityString:双讲");
                supportAec_Enable = true;
            }else {
                Log.d(TAG, "parseAbilityString:单讲");
                supportAec_Enable = false;
            }

        }
        /**
         * Creates and registers a new panel helper, then, except for NVR channel devices, requests
         * the device properties. The reply sets the NVR channel list through addCapFuns, the
         * standalone stream, network, SIM and intercom fields, the serial number and the ability
         * flags; each read sits in its own try, so a missing property leaves only its own field
         * unchanged.
         */
        public void UpdateParams() {
            //create and init, then waittong for callback
            helper = new CwPanelDeviceHelper (P2PApplication.getInstance(), uid);
            helper.RegisterEvents();



            if(isNVRSub) {
                return;
            }

            helper.getProperties(new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                    // On failure the same callback is passed again. The check comes before the
                    // increment, so from count 0 there are four retries (counts 1 to 4) before
                    // giving up; since the counter is a field, later calls get fewer.
                    if(!b) {
                        Log.d (TAG, "getProps(), fail try again,");
                        if (mPanelDevInitCount > 3) {
                            return;
                        }

                        mPanelDevInitCount++;
                        //try init again
                        helper.getProperties(this);

                        return;
                    }

                    try {
                        if (isNVR) {
                            // For an NVR the ChannelList node is turned into a string and handed
                            // to addCapFuns, which parses it into channels and saves it to the
                            // database when it changed.
                            Object channel_list = JSONPath.eval(o, "$.data.ChannelList");

                            String strNvrDevInfoList = channel_list.toString();
                            addCapFuns(Device.this, strNvrDevInfoList);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    //ipc system about information
                    if (!isNVR && !isNVRSub)
                    {
                        try
                        {
                            Object resultQuality = JSONPath.eval(o, "$.data.StreamVideoQuality.value");
                            streamVideoQuality = Integer.parseInt(resultQuality.toString());
                            Log.d(TAG, "get streamVideoQuality:"+ streamVideoQuality);
                        }
                        catch (Exception e)
                        {
                        }

                        try{
                            Object objMonitoringMode = JSONPath.eval(o, "$.data.MonitoringMode.value");
                            monitoringMode = Integer.parseInt(objMonitoringMode.toString());
                            // Posted with the uid and the new mode, third argument 0, after the
                            // field is set.
                            EventBus.getDefault().post(EventMsg.NewMsg(8243, new EventMsg.MultiArgument(uid, monitoringMode, 0)));

                        }
                        catch (Exception e)
                        {

                        }

                        try
                        {
                            // All three SIM values must be present; a missing one makes toString
                            // throw, so the SIM support flag and iccid keep their previous values.
                            Object manufacturerObj = JSONPath.eval(o, "$.data.SIMInfo2.value.Manufacturer");
                            Object modelObj = JSONPath.eval(o, "$.data.SIMInfo2.value.Model");
                            Object simNoObj = JSONPath.eval(o, "$.data.SIMInfo2.value.ICCID");

                            String Manufacturer = manufacturerObj.toString();
                            Log.d(TAG,"onComplete:SIM卡详细信息："+Manufacturer);
                            String Model = modelObj.toString();
                            String iccidNumber = simNoObj.toString();
                            Log.d(TAG, "Device Sim Info " + Manufacturer + " " + Model + " ICCID:" + iccidNumber);
                            isQuectelSimCardSupport=true;
                            iccid = iccidNumber;
                        }
                        catch (Exception e){

                        }

                        try {
                            Object NetworkTypeObj = JSONPath.eval(o, "$.data.NetworkType.value");
                            netWorkType = Integer.parseInt(NetworkTypeObj.toString());
                            Log.d(TAG, "onComplete:获取设备网络类型："+netWorkType);
                        } catch (Exception e) {
                            Log.d(TAG, "onComplete:获取设备网络类型异常：");
                        }

                        try
                        {
                            Object wifiObj = JSONPath.eval(o, "$.data.WifiQuality.value");
                            int Quality = Integer.parseInt(wifiObj.toString());
                            Log.d(TAG, "onComplete:获取设备wifi质量："+wifiQuality);
                            wifiQuality = Quality;
                        }
                        catch (Exception e){

                        }

                        try {
                            Object VoiceIntercomTypeObj = JSONPath.eval(o, "$.data.VoiceIntercomType.value");
                            int Type = Integer.parseInt(VoiceIntercomTypeObj.toString());
                            voiceIntercomType = Type;
                            Log.d(TAG, "onNotify:获取到的对讲类型："+Type);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //设备序列号
                    try {
                        Object Sn = JSONPath.eval(o, "$.data.SN.value");
                        String deviceSn = Sn.toString();
                        // A serial equal to the device name is stored as "", so serialNum only
                        // holds a value that differs from username.
                        if (deviceSn.equals(username)){
                            serialNum = "";
                        }else {
                            serialNum = deviceSn;
                        }

                        Log.d(TAG, "onComplete:获取设备序列号："+deviceSn);

                    } catch (Exception e) {

                    }

                    try{
                        Object extraCapabilitiesObj = JSONPath.eval(o, "$.data.ExtraCapabilities");

                        if (extraCapabilitiesObj != null){
                            String extraCapabilities = extraCapabilitiesObj.toString();

                            //能力串较短时向设备获取能力
                            if (extraCapabilities.length()<1000 ){
                                if (loginState==STATE_DEVICE_ONLINE){
                                    if (!isGetDeviceAbility){
                                        getAbility();
                                    }else {
                                        if (suppot4G){
                                            getG4License();
                                        }
                                    }
                                }
                            }else{
                                parseAbilityString(extraCapabilities);
                                isGetDeviceAbility = true;
                            }

                            Log.d(TAG, uid+" extraCapabilities:"+extraCapabilities);
                            // These two flags are only ever set true here, never cleared.
                            if (extraCapabilities.contains("ipc_update_online")){
                                ipcOnlineUpdateSupport = true;
                            }
                            if (extraCapabilities.contains("monitor_support")){
                                monitorModeSupport = true;
                            }

                            // NVRs read these from the string; other devices get alarm push and
                            // multi-stream set true unconditionally, and nvrRebootSupport is left
                            // as it was.
                            if (isNVR) {
                                alarmPushSettingSupport = extraCapabilities.contains("alarm_push");
                                multiStreamSupport = extraCapabilities.contains("multi_stream");
                                nvrRebootSupport = extraCapabilities.contains("nvr_reboot");
                            }
                            else {
                                alarmPushSettingSupport = true;
                                multiStreamSupport = true;
                            }

                            replaySpeedSupport = extraCapabilities.contains("replay_speed");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }



        /**
         * Queries cloud info and posts event 8241 with the returned iotId on success; failures are
         * ignored. Channel devices do nothing, and an NVR asks with its first channel's uid,
         * returning without a request when subDevicesList is null or empty.
         */
        public void UpdateCloudInfo() {
            if (isNVRSub) {
                return;
            }

            String reqdevid = uid;
            if (isNVR) {
                try {
                    reqdevid = subDevicesList.get(0).uid;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            CwCloudClient.getInstance().GetCloudInfo(reqdevid, new CwUserClient.SubscriberListener() {
                @Override
                public void onSuccess(CwUserClient.CwResponse r) {
                    CwCloudClient.DeviceCloudInfo cloudInfo = (CwCloudClient.DeviceCloudInfo) r;

                    EventBus.getDefault().post(EventMsg.NewMsg(8241, cloudInfo.getIotId()));
                }

                @Override
                public void onFail(int i, String s) {

                }
            });
        }
        //获取4G授权许可证
        public void getG4License(){
            // Identifier "<product key>@<device name>" used by both server calls below.
            mDeviceId = password+"@"+username;

            // A path is chosen only by a custom-type constant equal to 2; when neither branch
            // matches, nothing is requested and mobleLicense is unchanged.
            if ((P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 2) || (P2PDefines.APP_CUSTOM_TYPE_FN == 2)) {

                //查询设备授权权限
                CwUserClient.getInstance().G4LicenseQuery(mDeviceId, iccid, new CwUserClient.SubscriberListener() {
                    @Override
                    public void onSuccess(CwUserClient.CwResponse r) {
                        CwUserClient.OwnerG4LicenseQueryResponse response = (CwUserClient.OwnerG4LicenseQueryResponse) r;
                        // success is compared as the string "true"; the first entry of data
                        // supplies the licence.
                        if ("true".equals(response.success)){
                            mobleLicense =  response.data.get(0).getAllow();
                            Log.d(TAG, "onSuccess:获取到的4G许可证："+response.data.get(0).getAllow());
                            EventBus.getDefault().post(EventMsg.NewMsg(8195,""));
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                    }
                });

            }else if (P2PDefines.APP_CUSTOM_TYPE_GW == 2){
                Log.d(TAG, "getG4License:长城4G卡绑定设备iccd + 设备uid;"+iccid+mDeviceId);
                CwUserClient.getInstance().BindSimCard(iccid, mDeviceId, "deviceSmsSet", new CwUserClient.SubscriberListener() {
                    @Override
                    public void onSuccess(CwUserClient.CwResponse r) {
                        Log.d(TAG, "onSuccess:绑定sim卡成功");
                        // The SIM check starts only when the bind reply message equals the fixed
                        // success text; mobleLicense becomes true only when the check reports both
                        // check and contract true, and is otherwise left as it was.
                        if (r.msg.equals("操作成功")){
                            //进行sim卡校验
                            Log.d(TAG, "onSuccess:校验成功iccid:"+iccid);
                            CwUserClient.getInstance().CheckSimCard(iccid, mDeviceId, "smsCheck", new CwUserClient.SubscriberListener() {
                                @Override
                                public void onSuccess(CwUserClient.CwResponse response1) {
                                    Log.d(TAG, "onSuccess:校验成功！");
                                    CwUserClient.GreatWallCheckSimCardResponse greatWallCheckSimCardResponse =
                                                                                             (CwUserClient.GreatWallCheckSimCardResponse) response1;
                                    boolean check = greatWallCheckSimCardResponse.isCheck();
                                    boolean contract = greatWallCheckSimCardResponse.isContract();

                                    if (check && contract){
                                        mobleLicense = true;
                                        EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
                                    }

                                }

                                @Override
                                public void onFail(int i, String s) {
                                    Log.d(TAG, "onFail:校验失败"+i);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {

                    }
                });
            }

        }
        //定时自动发送
        class MyTimerTask extends TimerTask{
            @Override
            public void run() {
                Log.d(TAG, "run:定时器发送消息！");
                // Runs on the Timer's own thread every two minutes, reading the lanSettingCtrl
                // field at run time.
                lanSettingCtrl.P2PSystemControl(1125,new NetSDK_AppType(0).toXmlString());
            }
        }

        /**
         * NVR child device
         */
        public static class SubDevice implements Serializable {
            /**
             * uid of the matching registered channel Device; username and password hold its device
             * name and product key, as on Device.
             */
            public String uid;
            public String username;
            public String password;

            public String title = "";
            /**
             * Defaults to 1 and is overwritten with ChannelState by parseCapFuns.
             */
            public int status = 1;
        }
        private class EffectInVisiableHandler extends Handler {
            private static final int MSG_GET_ABILITY = 1;
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // MSG_GET_ABILITY is the only message handled; others are ignored.
                    case MSG_GET_ABILITY:
                        getAbility();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
