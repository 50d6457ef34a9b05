/*
 * Feeds a RecyclerView with a home-screen list of devices, choosing per row between a
 * multi-channel grid, a large single-camera card and a compact single-camera card. getItemViewType
 * picks the layout from channelNum and the adapter's item type, onCreateViewHolder inflates it,
 * and onBindViewHolder looks up every child view, fills thumbnails, status icons and buttons from
 * a DeviceInfo, and tags each clickable view with a PositionTag. Every tagged click goes through
 * this adapter's onClick, which unpacks the tag and forwards row position and a control code to
 * the OnClickListener supplied at construction. The device list is shared with the caller by
 * reference, and the static isBuyCloud flag is shared by all adapter instances.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 主界面设备列表Adapter
 */
public class HomeDeviceListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, Serializable {
    /**
     * Layout modes stored in mItemType; they affect only rows with channelNum of 1 or less,
     * because multi-channel rows always use the NVR layout.
     */
    public static final int ITEM_TYPE_LARGE = 0;
    public static final int ITEM_TYPE_LITTLE = 1;
    private static final String TAG = "HomeDeviceListAdapter2";
    /**
     * Shared by all instances; this adapter only ever sets it to true, whenever it binds a
     * non-shared device that has bought cloud storage while cloud storage is enabled.
     */
    public static boolean isBuyCloud;

    private Context mContext;
    /**
     * Held by reference, so edits made by the caller show up only after the caller notifies the
     * adapter.
     */
    private List<DeviceInfo> mItemList;
    private int mItemType = ITEM_TYPE_LARGE;//刚开始默认大图模式
    /**
     * When true, channel thumbnails of multi-channel rows are not loaded during bind; see
     * setScrolling.
     */
    private boolean isScroll = false;
    private List<String> mIotList;


    // Views types
    private static final int VIEW_TYPE_IPC = 0;//普通ipc视图
    /**
     * View type codes returned by getItemViewType; they are separate from the ITEM_TYPE_ codes
     * even though both start at 0 and 1.
     */
    private static final int VIEW_TYPE_IPC_LITTLE = 1;//普通ipc视图
    private static final int VIEW_TYPE_NVR = 2;//NVR,一拖多视图




    /**
     * Receives every click handled in onClick; it is invoked without a null check, so it has to be
     * set whenever any tagged view can be clicked.
     */
    OnClickListener mListener;

    /**
     * Item点击事件回调
     */
    public interface OnClickListener {
        /**
         * 点击
         *
         * @param v     v
         * @param index index
         * @param type  type
         */
        void onItemClick(View v, int index, int type);
    }

    private String[] strPk;

    /**
     * 构造方法
     *
     * @param context  context
     * @param itemType itemType
     * @param mlist    mlist
     */
    public HomeDeviceListAdapter2(Context context, int itemType, List<DeviceInfo> mlist, OnClickListener clickListener, List<String> iotList) {
        // Keeps the caller's list and listener rather than copying them; itemType should be
        // ITEM_TYPE_LARGE or ITEM_TYPE_LITTLE.
        this.mContext = context;
        this.mItemList = mlist;
        this.mListener = clickListener;
        this.mItemType = itemType;
        this.mIotList = iotList;
    }


    /**
     * Only stores the flag and does not refresh the list, so the change takes effect the next time
     * a multi-channel row is bound.
     */
    public void setScrolling(boolean scroll) {
        this.isScroll = scroll;
    }


    /**
     * 大小item修改
     *
     * @param itemType 1为小item 0为大item
     */
    public void setItemType(int itemType) {
        // Full refresh is needed because the view type of single-channel rows depends on
        // mItemType, so every such row must be recreated with the other layout.
        this.mItemType = itemType;
        this.notifyDataSetChanged();
    }

    /**
     * 获取列表总大小
     *
     * @return int
     */
    @Override
    public int getItemCount() {
        return mItemList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Multi-channel devices always get VIEW_TYPE_NVR; e.g. channelNum 4 in compact mode still
        // yields the NVR layout, while channelNum 1 yields VIEW_TYPE_IPC_LITTLE only when
        // mItemType is ITEM_TYPE_LITTLE.
        DeviceInfo deviceItem = mItemList.get(position);
        int viewType = VIEW_TYPE_IPC;
        if(deviceItem.channelNum>1){
            viewType = VIEW_TYPE_NVR;
        }else{
            if(mItemType == ITEM_TYPE_LITTLE){
                viewType = VIEW_TYPE_IPC_LITTLE;
            }else {
                viewType =VIEW_TYPE_IPC;
            }
        }
        return viewType;
    }

    /**
     * 创建view
     *
     * @param parent   parent
     * @param viewType viewType
     * @return RecyclerView.ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // Unknown view types fall through to the large single-camera layout, so both single-camera
        // layouts share IPCViewHolder and must contain the same view ids.
        switch (viewType) {
            case VIEW_TYPE_NVR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_nvr_list2, parent, false);
                holder = new NVRViewHolder(view);
                break;
            case VIEW_TYPE_IPC_LITTLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_devices_list2_little, parent, false);
                holder = new IPCViewHolder(view);
                break;
            case VIEW_TYPE_IPC:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_devices_list2, parent, false);
                holder = new IPCViewHolder(view);
                break;

        }
        return holder;
    }


    /**
     * 绑定view
     *
     * @param holder   holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {//holder 是缓存的ViewHolder

        Log.d(TAG, "onBindViewHolder: "+mItemList.size());
        // Every child view is looked up again on each bind and written into the holder fields, so
        // a recycled holder never keeps references from an older layout.
        final DeviceInfo itemListEntity = mItemList.get(position);
        View root_view ;//当前item根view

        // Multi-channel branch: rebuilds the whole channel grid on every bind, then applies title,
        // status, share, cloud and per-channel overlays.
        if(holder instanceof HomeDeviceListAdapter2.NVRViewHolder){
            NVRViewHolder nvrHolder = (HomeDeviceListAdapter2.NVRViewHolder) holder;
            root_view = nvrHolder.root_view;
            nvrHolder.itemType = mItemType;
            nvrHolder.ch_num = itemListEntity.channelNum;

            nvrHolder.item_root = root_view.findViewById(R.id.item_root);

            nvrHolder.offline_cover = root_view.findViewById(R.id.offline_layout);
            nvrHolder.tv_offline = root_view.findViewById(R.id.tv_offline);
            nvrHolder.tv_check_power_tip = root_view.findViewById(R.id.tv_check_power_tip);
            nvrHolder.tv_devicePosition = root_view.findViewById(R.id.tv_devicePosition);
            nvrHolder.btn_share = root_view.findViewById(R.id.btn_share);
            nvrHolder.from_shared_layout = root_view.findViewById(R.id.from_shared_layout);
            nvrHolder.iv_dev_status = root_view.findViewById(R.id.iv_dev_status);
            nvrHolder.mNvrShare = root_view.findViewById(R.id.from_shared_layout);
            // Index -1 marks a click on the row itself, as opposed to a channel cell or a button.
            nvrHolder.item_root.setTag(PositionTag.getNew(position,-1));
            nvrHolder.item_root.setOnClickListener(this);
            nvrHolder.mExpand = root_view.findViewById(R.id.btn_expand);
            nvrHolder.mBtnMoreNvr = root_view.findViewById(R.id.btn_more_nvr);
            nvrHolder.mBtnCloudNvr = root_view.findViewById(R.id.btn_cloud_nvr);
            nvrHolder.mBtnCloudLl = root_view.findViewById(R.id.btn_cloud_ll);
            nvrHolder.mBtnMoreLl = root_view.findViewById(R.id.btn_more_ll);
            nvrHolder.expandableLayoutItem = root_view.findViewById(R.id.expand_item);
            // The holder may be recycled from another device, so the channel list and all four
            // rows are emptied before new channel cells are added.
            nvrHolder.shotScreenViewList.clear();
            // Two fixed rows always show the first channels; two extended rows live inside the
            // expandable section and take the rest.
            LinearLayout fixLayout1 = root_view.findViewById(R.id.fix_channel_line1);
            LinearLayout fixLayout2 = root_view.findViewById(R.id.fix_channel_line2);
            LinearLayout extendLayout1 = root_view.findViewById(R.id.hide_items_line1);
            LinearLayout extendLayout2 = root_view.findViewById(R.id.hide_items_line2);
            //清空固定与扩展的通道布局
            fixLayout1.removeAllViews();
            fixLayout2.removeAllViews();
            extendLayout1.removeAllViews();
            extendLayout2.removeAllViews();

            nvrHolder.mBtnMoreNvr.setOnClickListener(this);
            nvrHolder.mBtnCloudNvr.setOnClickListener(this);

            if (nvrHolder.mExpand != null) {

                // The expand button carries its holder as tag so its click listener can reach the
                // expandable section; collapsing here resets any open state left by a previous
                // device before isExpand is restored further down.
                nvrHolder.mExpand.setTag(nvrHolder);
                nvrHolder.expandableLayoutItem.hideNow();
                nvrHolder.mExpand.setImageResource(R.drawable.down_icon);

            }

            //通道数补齐为偶数
            int ch_count = itemListEntity.channelNum%2==0?itemListEntity.channelNum:itemListEntity.channelNum+1;
            // Cell count is rounded up to even so both rows stay the same length; e.g. channelNum
            // 5 gives 6 cells, and the sixth is an empty padding cell with no click listener.
            for (int i = 0; i < ch_count; i++){

                // A new channel view is inflated on every bind, which is why the grid rows are
                // cleared first.
                View shotView = LayoutInflater.from(mContext).inflate(R.layout.item_nvr_channel,null,false);//通道视图
                SimpleDraweeView image = shotView.findViewById(R.id.channel_shotScreenShow);
                // Channel cells carry their zero-based channel index, so the listener receives 0
                // for the first channel.
                image.setTag(PositionTag.getNew(position,i));

                try {
                    if(i<itemListEntity.channelNum){
                        image.setOnClickListener(this);
                        // While scrolling, real channels get a click listener but no image, which
                        // leaves the freshly inflated cell without a thumbnail until the next
                        // bind.
                        if(!isScroll){//滑动屏幕不设置图片
                            // Status is read per channel from ch_status; if that string is shorter
                            // than channelNum, charAt throws and the catch below shows the empty
                            // drawable.
                            char ch_s = itemListEntity.ch_status.charAt(i);
                            if(ch_s=='0'){
                                image.setImageURI(Uri.parse("res:///" + R.drawable.empty));
                            }else {
                                // Per-channel thumbnails are named from the device thumbnail path,
                                // e.g. channel index 2 reads thumbnailPath followed by "_ch2.jpg";
                                // a missing file falls back to the empty drawable.
                                String path = itemListEntity.thumbnailPath+"_ch"+i+".jpg";
                                File f = new File(path);
                                if(f.exists()){
                                    image.setImageURI(Uri.parse("file://"+path));
                                }else {
                                    image.setImageURI(Uri.parse("res:///" + R.drawable.empty));
                                }
                            }
                        }
                    }else {
                        image.setOnClickListener(null);
                        image.setImageURI("");
                    }


                }catch(Exception e){
                    // Any failure while picking the channel image falls back to the empty drawable
                    // instead of aborting the bind.
                    image.setImageURI(Uri.parse("res:///" + R.drawable.empty));

                }

                TextView shotTitle = shotView.findViewById(R.id.tv_show_ch_num);
                // Labels are one-based while tags are zero-based; channel index 0 is shown as "1".
                shotTitle.setText(String.valueOf(i+1));//设置通道号


                //前6个通道放在固定布局,其余放在扩展布局
                LinearLayout evenRow, oddRow;
                // Indexes 0 to 5 go to the fixed rows and 6 onward to the extended rows; e.g.
                // channelNum 9 gives 10 cells, with indexes 6 to 9 hidden until expanded.
                if(i<6){
                    evenRow = fixLayout1;
                    oddRow = fixLayout2;
                }else {
                    evenRow = extendLayout1;
                    oddRow = extendLayout2;
                }

                // Even indexes fill the first row and odd ones the second, so with 6 cells row one
                // shows labels 1, 3, 5 and row two shows 2, 4, 6.
                if(i%2==0){//偶数
                    evenRow.addView(shotView);
                }else {//奇数
                    oddRow.addView(shotView);
                }


                // Kept in grid order so the status loops below can match cell i to character i of
                // ch_status.
                nvrHolder.shotScreenViewList.add(shotView);
            }
            // The expanded state lives on DeviceInfo, not on the holder, so reopening here is what
            // keeps a row expanded after it scrolls off and is rebound.
            if(itemListEntity.isExpand){//列表在展开的状态,重建时需要设置回来
                if(!nvrHolder.expandableLayoutItem.isOpened()){
                    nvrHolder.expandableLayoutItem.showNow();
                    nvrHolder.mExpand.setImageResource(R.drawable.up_icon);
                }
            }


                // A new listener is attached on each bind; it captures this bind's DeviceInfo so
                // toggling updates that device's isExpand.
                nvrHolder.mExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder comes from the button tag set above, not from the enclosing bind.
                    NVRViewHolder holder = (NVRViewHolder) v.getTag();

                    if (holder.expandableLayoutItem != null) {

                        if (holder.expandableLayoutItem.isOpened()) {

                            holder.expandableLayoutItem.hideByUser();
                            holder.mExpand.setImageResource(R.drawable.down_icon);
                            // Writing isExpand back is what lets the restore step above reopen or
                            // keep closed this row on the next bind.
                            itemListEntity.isExpand = false;
                        } else {

                            holder.expandableLayoutItem.show();
                            holder.mExpand.setImageResource(R.drawable.up_icon);
                            itemListEntity.isExpand = true;
                        }
                    }
                }
            });




            // Only more than 6 channels spill into the extended rows, so the expand button is
            // shown only then; e.g. channelNum 6 fits the fixed rows and hides it.
            if (itemListEntity.channelNum > 6) {
                nvrHolder.mExpand.setVisibility(View.VISIBLE);
            } else {
                nvrHolder.mExpand.setVisibility(View.GONE);
            }
            // In develop mode the label shows password and username joined by "@" over up to two
            // lines instead of the title.
            if(GlobalData.developMode){
                nvrHolder.tv_devicePosition.setMaxLines(2);
                nvrHolder.tv_devicePosition.setText(itemListEntity.password+"@"+itemListEntity.username);
            }else {
                nvrHolder.tv_devicePosition.setText(itemListEntity.title);
                if(itemListEntity.channelNum > 1){
                    if(!itemListEntity.sharedByOther){//不是分享过来的设备
                        nvrHolder.mNvrShare.setVisibility(View.GONE);
                    }else {
                        nvrHolder.mNvrShare.setVisibility(View.VISIBLE);
                        nvrHolder.tv_devicePosition.setText(itemListEntity.title);////显示标题
                    }
                }else {
                    nvrHolder.tv_devicePosition.setText(itemListEntity.title);////显示标题
                }
            }

            if(itemListEntity.isOnline){
                nvrHolder.iv_dev_status.setBackgroundResource(R.drawable.nvr_online);
            }else {
                nvrHolder.iv_dev_status.setBackgroundResource(R.drawable.nvr_offline);
            }
            // The cloud container starts visible and is then narrowed: the sim-card-support flag
            // hides it, and the region or cloud-disabled branches below can set it invisible
            // instead.
            nvrHolder.mBtnCloudLl.setVisibility(View.VISIBLE);
            if (itemListEntity.isQuectelSimCardSupport) {
                //是否在支持购买流量的列表中
                nvrHolder.mBtnCloudLl.setVisibility(View.GONE);
            }

            // Share is offered only for devices that support sharing and were not shared to this
            // user.
            if(itemListEntity.share_support&&!itemListEntity.sharedByOther){
                nvrHolder.btn_share.setVisibility(View.VISIBLE);
                nvrHolder.btn_share.setOnClickListener(this);//设置分享监听
            }else {//不支持分享
                nvrHolder.btn_share.setVisibility(View.GONE);
            }


            // The cloud button needs both the region flag and the global cloud switch, and is
            // never offered for devices shared by others.
            if(GlobalData.IS_INTERNATIONAL_OR_CHINA){
                if(P2PDefines.CloudStorageEnable&&!itemListEntity.sharedByOther){


                    if (itemListEntity.isBuyCloudStorage) {
                        isBuyCloud = true;
                        nvrHolder.mBtnCloudNvr.setImageResource(R.drawable.btn_cloud_ok);
                    } else {
                        nvrHolder.mBtnCloudNvr.setImageResource(R.drawable.btn_cloud);
                    }
                }else {
                    nvrHolder.mBtnCloudLl.setVisibility(View.INVISIBLE);
                }
            }else {
                nvrHolder.mBtnCloudLl.setVisibility(View.INVISIBLE);
            }

            // Online device: each channel cell gets an overlay chosen from its ch_status
            // character; '1' hides the overlay, '0', '2' and any other character show it with
            // no-device, offline or init text.
            if(itemListEntity.isOnline){//设备在线

                Log.d(TAG, "itemListEntity.ch_status"+itemListEntity.ch_status);
                RelativeLayout offlineChLayout ;
                TextView offlineChTv;
                int i_ch=0;
                for (View shotView:nvrHolder.shotScreenViewList) {
                     offlineChLayout  = shotView.findViewById(R.id.ch_offline_layout);
                     offlineChTv = shotView.findViewById(R.id.ch_tv_offline);
                    // Cells past the end of ch_status, including the padding cell, get no overlay.
                    if(i_ch<itemListEntity.ch_status.length()){
                        char ch_s = itemListEntity.ch_status.charAt(i_ch);
                        if(ch_s == '0'){//无硬件
                            offlineChLayout.setVisibility(View.VISIBLE);
                            offlineChTv.setText(R.string.no_device);
                        }else if(ch_s == '1'){
                            offlineChLayout.setVisibility(View.GONE);
                        }else if(ch_s == '2'){//离线
                            offlineChLayout.setVisibility(View.VISIBLE);
                            offlineChTv.setText(R.string.offline_tip);
                        }else {//初始化
                            offlineChLayout.setVisibility(View.VISIBLE);
                            offlineChTv.setText(R.string.init_tip);
                        }
                    }else {
                        offlineChLayout.setVisibility(View.GONE);
                    }

                    i_ch++;

                }

            }else {//设备离线
                // Offline device: every cell, padding included, is covered, and the text depends
                // only on whether the device is still initialising.
                RelativeLayout offlineChLayout ;
                TextView offlineChTv;
                for (View shotView:nvrHolder.shotScreenViewList
                ) {
                    offlineChLayout  = shotView.findViewById(R.id.ch_offline_layout);
                    offlineChTv = shotView.findViewById(R.id.ch_tv_offline);
                    offlineChLayout.setVisibility(View.VISIBLE);
                    if(itemListEntity.loginState==DeviceManager.Device.STATE_DEVICE_INIT){
                        offlineChTv.setText(R.string.init_tip);
                    }else {
                        offlineChTv.setText(R.string.offline_tip);
                    }
                }

            }

            //分享设备信息
            nvrHolder.btn_share.setTag(PositionTag.getNew(position,101));//按钮点击分享
            // Button tags use codes 101 share, 102 more and 103 cloud, which the listener receives
            // in place of a channel index.
            nvrHolder.mBtnMoreNvr.setTag(PositionTag.getNew(position,102));//更多按钮
            nvrHolder.mBtnCloudNvr.setTag(PositionTag.getNew(position,103));//云存储购买
        }else if(holder instanceof IPCViewHolder){
            // Single-camera branch, used for both large and compact layouts; it sets the
            // thumbnail, title, network icon, buttons and offline cover.
            IPCViewHolder viewHolder = (IPCViewHolder) holder;

            root_view = viewHolder.root_view;
            viewHolder.itemType = mItemType;
            viewHolder.item_root = root_view.findViewById(R.id.item_root);
            viewHolder.imgv_shotScreenShow = root_view.findViewById(R.id.draweeView_shotScreenShow);
            viewHolder.offline_cover = root_view.findViewById(R.id.offline_layout);
            viewHolder.tv_offline = root_view.findViewById(R.id.tv_offline);
            viewHolder.tv_check_power_tip = root_view.findViewById(R.id.tv_check_power_tip);
            viewHolder.tv_devicePosition = root_view.findViewById(R.id.tv_devicePosition);
            viewHolder.iv_dev_status = viewHolder.root_view.findViewById(R.id.iv_dev_status);
            viewHolder.btn_deploy_alarm = viewHolder.root_view.findViewById(R.id.btn_deploy_alarm);
            viewHolder.btn_deploy_alarm_img = viewHolder.root_view.findViewById(R.id.btn_deploy_alarm_img);
            viewHolder.btn_share = viewHolder.root_view.findViewById(R.id.btn_share);
            viewHolder.btn_share_img = viewHolder.root_view.findViewById(R.id.btn_share_img);
            viewHolder.btn_cloud = viewHolder.root_view.findViewById(R.id.btn_cloud);
            viewHolder.btn_cloud_img = viewHolder.root_view.findViewById(R.id.btn_cloud_img);
            viewHolder.btn_more = viewHolder.root_view.findViewById(R.id.btn_more);
            viewHolder.from_shared_layout = viewHolder.root_view.findViewById(R.id.from_shared_layout);

            // As for multi-channel rows, -1 means the row itself was clicked.
            viewHolder.item_root.setTag(PositionTag.getNew(position,-1));
            viewHolder.item_root.setOnClickListener(this);

            SimpleDraweeView image = viewHolder.imgv_shotScreenShow;

            try {
                // A missing or unreadable thumbnail file shows the empty drawable; the catch also
                // covers a failing path.
                File f = new File(itemListEntity.thumbnailPath);
                if(f.exists()){
                    image.setImageURI(Uri.parse("file://"+itemListEntity.thumbnailPath));
                }else {
                    image.setImageURI(Uri.parse("res:///" + R.drawable.empty));
                }
            }catch(Exception e){
                image.setImageURI(Uri.parse("res:///" + R.drawable.empty));

            }


            // Develop mode shows password and username instead of the title, as in the
            // multi-channel branch.
            if(GlobalData.developMode){
                viewHolder.tv_devicePosition.setMaxLines(2);
                viewHolder.tv_devicePosition.setText(itemListEntity.password+"@"+itemListEntity.username);
            }else {
                viewHolder.tv_devicePosition.setText(itemListEntity.title);////显示标题
                if(itemListEntity.channelNum > 1){

                    if(!itemListEntity.sharedByOther){//不是分享过来的设备
                        viewHolder.tv_devicePosition.setText(itemListEntity.title);////显示标题
                    }else {
                        String from_shared = mContext.getString(R.string.from_shared);
                        viewHolder.tv_devicePosition.setText("["+from_shared+"]"+itemListEntity.title);////显示来分享标识
                    }
                }else {
                    viewHolder.tv_devicePosition.setText(itemListEntity.title);////显示标题
                }
            }

            Log.d(TAG, "onBindViewHolder:当前获取的设备网络状态："+itemListEntity.netWorkType);
            // netWorkType selects the status icon family: 0 wired, 1 wireless, 2 4G, and any other
            // value, including the default -99, uses the generic online and offline icons.
            if (itemListEntity.netWorkType == 0) {//有线
                if (itemListEntity.isOnline) {
                    viewHolder.iv_dev_status.setBackgroundResource(R.drawable.ipc_online);
                } else {
                    viewHolder.iv_dev_status.setBackgroundResource(R.drawable.ipc_offline);
                }
            } else if (itemListEntity.netWorkType == 1) {//无线

                if (itemListEntity.isOnline) {
                    // Positive wireless quality is banded as 1 to 10 one bar, 11 to 30 two, 31 to
                    // 50 three and above 50 four; e.g. 25 shows two bars.
                    if (itemListEntity.wifiQuality > 0) {
                        if (itemListEntity.wifiQuality <= 10) {
                            viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_one);
                        } else if (itemListEntity.wifiQuality <= 30) {
                            viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_two);
                        } else if (itemListEntity.wifiQuality <= 50) {
                            viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_three);
                        } else {
                            viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_four);
                        }
                    } else {
                        // Zero or negative quality uses a second table: -95 gives one bar, -80
                        // two, -60 three; -100 or lower and values from -54 to 0 reach the last
                        // branch and show four bars, while the default -99 shows one.
                        if (itemListEntity.wifiQuality > -100 && itemListEntity.wifiQuality <= -88) {//1格显示
                            viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_one);
                        } else if (itemListEntity.wifiQuality > -88 && itemListEntity.wifiQuality <= -77) {//2格显示
                            viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_two);
                        } else if (itemListEntity.wifiQuality > -77 && itemListEntity.wifiQuality <= -55) {//3格显示
                            viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_three);
                        } else {//4格显示
                            viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_online_four);
                        }
                    }
                } else {
                    viewHolder.iv_dev_status.setBackgroundResource(R.drawable.wifi_offline);
                }

            } else if (itemListEntity.netWorkType == 2) {//4G

                if (itemListEntity.isOnline) {
                    // 4G quality bands: below 50 one bar, 50 to 64 two, 65 to 77 three, 78 to 88
                    // four, 89 and above five; e.g. 70 shows three bars and the default -99 shows
                    // one.
                    if (itemListEntity.wifiQuality < 50) {//1格显示
                        viewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_one);
                    } else if (itemListEntity.wifiQuality >= 50 && itemListEntity.wifiQuality < 65) {//2格显示
                        viewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_two);
                    } else if (itemListEntity.wifiQuality >= 65 && itemListEntity.wifiQuality < 78) {//3格显示
                        viewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_three);
                    } else if (itemListEntity.wifiQuality >= 78 && itemListEntity.wifiQuality < 89) {//4格显示
                        viewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_four);
                    } else {//5格显示
                        viewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_online_five);
                    }
                } else {
                    viewHolder.iv_dev_status.setBackgroundResource(R.drawable.g4_offline);
                }
            } else {
                if(itemListEntity.isOnline){
                    viewHolder.iv_dev_status.setBackgroundResource(R.drawable.dev_online);
                }else {
                    viewHolder.iv_dev_status.setBackgroundResource(R.drawable.dev_offline);
                }
            }


            // The share image, not its container, receives the listener and the 101 tag set near
            // the end of this branch.
            if(itemListEntity.share_support&&!itemListEntity.sharedByOther){
                viewHolder.btn_share_img.setVisibility(View.VISIBLE);
                viewHolder.btn_share_img.setOnClickListener(this);//设置分享监听
            }else {//不支持分享
                viewHolder.btn_share_img.setVisibility(View.GONE);
            }

            try {
                if(itemListEntity.isOnline){

                    // monitorMode 0 and 1 show the arm button with the enable or disable icon; any
                    // other value, including the default -1, hides it, and offline devices never
                    // show it.
                    if(itemListEntity.monitorMode==0){
                        viewHolder.btn_deploy_alarm.setVisibility(View.VISIBLE);
                        viewHolder.btn_deploy_alarm.setOnClickListener(this);
                        viewHolder.btn_deploy_alarm_img.setImageResource(R.drawable.deploy_alarm_enable);
                    }else if(itemListEntity.monitorMode==1){
                        viewHolder.btn_deploy_alarm.setVisibility(View.VISIBLE);
                        viewHolder.btn_deploy_alarm.setOnClickListener(this);
                        viewHolder.btn_deploy_alarm_img.setImageResource(R.drawable.deploy_alarm_disable);
                    }else {
                        viewHolder.btn_deploy_alarm.setVisibility(View.GONE);
                    }


                }else {//离线不显示
                    viewHolder.btn_deploy_alarm.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            if(GlobalData.IS_INTERNATIONAL_OR_CHINA){
                if(P2PDefines.CloudStorageEnable&&!itemListEntity.sharedByOther){


                    // Visible and clickable only when the region flag and global cloud switch are
                    // on and the device is not shared from someone else.
                    viewHolder.btn_cloud.setVisibility(View.VISIBLE);
                    viewHolder.btn_cloud.setOnClickListener(this);//云存储按钮监听

                    if (itemListEntity.isBuyCloudStorage) {
                        isBuyCloud = true;
                        viewHolder.btn_cloud_img.setImageResource(R.drawable.btn_cloud_ok);
                    } else {
                        viewHolder.btn_cloud_img.setImageResource(R.drawable.btn_cloud);
                    }
                }else {
                    viewHolder.btn_cloud.setVisibility(View.GONE);
                }
                // For devices with the sim-card-support flag the cloud button stays only if cloud
                // storage is already bought; otherwise it is hidden even when the branch above
                // showed it.
                if (itemListEntity.isQuectelSimCardSupport) {
                    //是否在支持购买流量的列表中
                    if (itemListEntity.isBuyCloudStorage) {
                        viewHolder.btn_cloud_img.setImageResource(R.drawable.btn_cloud_ok);
                    } else {
                        viewHolder.btn_cloud.setVisibility(View.GONE);
                    }
                }
            }else {
                viewHolder.btn_cloud.setVisibility(View.GONE);
            }


            String loginPhoneNumber = PreferencesStoreCw.GetOwnerLoginPhoneNumber(P2PApplication.getInstance().getApplicationContext());
            // Applied after all region and cloud branches, so a stored owner number equal to this
            // fixed string hides the cloud button whatever they decided.
            if (loginPhoneNumber.equals("00000000000")) {
                viewHolder.btn_cloud.setVisibility(View.GONE);
            }

            // The more button always gets the shared listener; its 102 tag is set near the end of
            // this branch.
            viewHolder.btn_more.setOnClickListener(this);


            if(itemListEntity.isOnline){//设备在线
                viewHolder.offline_cover.setVisibility(View.GONE);
            }else {//设备离线

                // Offline cover text distinguishes a device still initialising from one that is
                // offline; the power-check tip appears only for offline devices in the large
                // layout.
                if(itemListEntity.loginState==DeviceManager.Device.STATE_DEVICE_INIT){
                    viewHolder.tv_offline.setText(R.string.init_tip);
                    viewHolder.tv_check_power_tip.setVisibility(View.GONE);
                }else {
                    viewHolder.tv_offline.setText(R.string.offline_tip);
                    if(mItemType == ITEM_TYPE_LARGE){
                        viewHolder.tv_check_power_tip.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.tv_check_power_tip.setVisibility(View.GONE);
                    }

                }
                viewHolder.offline_cover.setVisibility(View.VISIBLE);
            }

            // Shared devices show the shared badge instead of the bracketed title prefix.
            if(itemListEntity.sharedByOther){
                viewHolder.from_shared_layout.setVisibility(View.VISIBLE);
            }else {
                viewHolder.from_shared_layout.setVisibility(View.GONE);
            }

            //分享设备信息
            viewHolder.btn_share_img.setTag(PositionTag.getNew(position,101));//按钮点击分享
            // Codes 101 share, 102 more, 103 cloud and 104 arm are delivered to the listener as
            // the type argument.
            viewHolder.btn_more.setTag(PositionTag.getNew(position,102));//更多按钮
            viewHolder.btn_cloud.setTag(PositionTag.getNew(position,103));//云存储购买
            viewHolder.btn_deploy_alarm.setTag(PositionTag.getNew(position,104));//一键布防
        }




    }


    /**
     * item单击监听
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Every view wired to this adapter carries a PositionTag, so the cast holds for all of
        // them; pos is the row position captured at bind time.
        PositionTag positionTag = (PositionTag) v.getTag();
        Log.d(TAG, "click pos:"+positionTag.pos +" index:" +positionTag.index);
        mListener.onItemClick(v, positionTag.pos, positionTag.index);

    }


    /**
     * 点击位置标记:列表位置与子控件索引
     */
    private static class PositionTag {
        /**
         * pos is the adapter position at bind time; index is -1 for the row, a zero-based channel
         * index for channel cells, or a button code from 101 to 104.
         */
        int pos;
        int index;

        PositionTag(int pos, int index) {
            this.pos = pos;
            this.index = index;
        }

        /**
         * Builds a new tag on every call; tags are never reused between views.
         */
        static PositionTag getNew(int pos, int index) {
            return new PositionTag(pos, index);
        }
    }


    /**
     * NVR Holder类
     */
    static class NVRViewHolder extends RecyclerView.ViewHolder {


        /**
         * Fields are populated in onBindViewHolder, not in the constructor, and are overwritten on
         * each bind.
         */
        View root_view;
        /**
         * item的默认类型 0为大，1为小
         */
        int itemType = ITEM_TYPE_LARGE;
        /**
         * 通道数
         */
        int ch_num;
        /**
         * 背景布局
         */
        LinearLayout item_root;
        /**
         * 遮罩层
         */
        RelativeLayout offline_cover;
        /**
         * 离线标识
         */
        TextView tv_offline;
        /**
         * 查看电源标识
         */
        TextView tv_check_power_tip;

        /**
         * 设备名称
         */
        TextView tv_devicePosition;

        /**
         * 是否为分享设备图标
         */
        LinearLayout from_shared_layout;

        /**
         * 设备分享按钮
         */
        LinearLayout btn_share;

        /**
         * 更多按钮
         */
        LinearLayout btn_more;


        /**
         * NVR单独显示来分享
         */
        LinearLayout mNvrShare;
        /**
         * Background switches between online and offline multi-channel icons.
         */
        ImageView iv_dev_status;
        /**
         * nvr更多按钮
         */
        ImageView mBtnMoreNvr;
        /**
         * nvr云存储按钮
         */
        ImageView mBtnCloudNvr;
        /**
         * nvr云存储按钮容器
         */
        LinearLayout mBtnCloudLl;
        /**
         * nvr更多按钮容器
         */
        LinearLayout mBtnMoreLl;

        /**
         * expand按钮
         */
        ImageButton mExpand;

        /**
         * 截屏通道视图显示
         */
        LinkedList<View> shotScreenViewList = new LinkedList<>();


        /**
         * 展开后,超过6个通道的容器
         */
        ExpandableLayoutItem expandableLayoutItem;



        /**
         * 构造
         *
         * @param itemView itemView
         */
        public NVRViewHolder(View itemView) {
            super(itemView);
            root_view = itemView;
        }


    }


    /**
     * Serves both single-camera layouts; onBindViewHolder fills its fields on every bind.
     */
    static class IPCViewHolder
            extends RecyclerView.ViewHolder  {


        /**
         * 当前item根view
         */
        View root_view;

        /**
         * item的默认类型 0为大，1为小
         */
        int itemType = ITEM_TYPE_LARGE;
        /**
         * 背景布局
         */
        LinearLayout item_root;
        /**
         * 截屏展示
         */
        SimpleDraweeView imgv_shotScreenShow;
        /**
         * 遮罩层
         */
        RelativeLayout offline_cover;
        /**
         * 离线标识
         */
        TextView tv_offline;
        /**
         * 查看电源标识
         */
        TextView tv_check_power_tip;

        /**
         * 设备名称
         */
        TextView tv_devicePosition;

        /**
         * 是否为分享设备图标
         */
        LinearLayout from_shared_layout;

        /**
         * 一键布防按钮
         */
        LinearLayout btn_deploy_alarm;

        /**
         * 一键布防ImageView
         */
        ResizableImageView btn_deploy_alarm_img;

        /**
         * 设备分享按钮
         */
        LinearLayout btn_share;

        /**
         * 设备分享ImageView
         */
        ResizableImageView btn_share_img;

        /**
         * 云存储按钮
         */
        LinearLayout btn_cloud;

        /**
         * 云存储ImageView
         */
        ResizableImageView btn_cloud_img;

        /**
         * 更多按钮
         */
        LinearLayout btn_more;

        /**
         * Background carries the network type and signal bars chosen in onBindViewHolder.
         */
        ImageView iv_dev_status;

        /**
         * expand按钮
         */
        ImageButton mExpand;


        ExpandableLayoutItem expandableLayoutItem;


        /**
         * 构造
         *
         * @param itemView itemView
         */
        public IPCViewHolder(View itemView) {
            // Only the root view is stored here; child lookups happen during bind.
            super(itemView);
            this.root_view = itemView;
        }
    }


    /**
     * ITEM信息类
     */
    public static class DeviceInfo implements Serializable {
        /**
         * 设备的UID
         */
        public String uid = "";
        /**
         * 设备是否在线
         */
        public boolean isOnline = false;
        /**
         * Starts in the init state, so an offline device not yet updated shows the init text
         * rather than the offline text.
         */
        public int loginState = DeviceManager.Device.STATE_DEVICE_INIT;
        /**
         * 设备的截图路径
         */
        public String thumbnailPath = "";
        /**
         * 设备的名字
         */
        public String title = "";


        /**
         * 设备的用户名
         */
        public String username = "";
        /**
         * 设备的密码
         */
        public String password = "";
        /**
         * 是否支持报警
         */
        public boolean alarm_support = false;
        /**
         * 是否支持分享
         */
        public boolean share_support = false;
        /**
         * 设备是否来之分享
         */
        public boolean sharedByOther = false;
        /**
         * 是否购买云存储
         */
        public boolean isBuyCloudStorage=false;
        /**
         * 报警状态,0和1以外不显示布防图标
         */
        public int monitorMode = -1;

        public boolean alarmNotifyShow = false;


        /**
         * The layout is chosen from channelNum, not from this flag.
         */
        public boolean isNVR = false;
        /**
         * 如果是nvr,才需要处理
         * 默认一个通道
         */
        public int  channelNum = 1;
        /**
         * 通道状态
         */
        public String ch_status = "";

        /**
         * 设备使用的sim卡iccid
         */
        public String iccid = "";

        /**
         * IOTID
         */
        public String iotId = "";

        public boolean isQuectelSimCardSupport = false;
        /**
         * Default -99 falls in the one-bar band for both wireless and 4G when the device is
         * online.
         */
        public int wifiQuality = -99;
        /**
         * Default -99 matches no known type, so the generic online and offline icons are used.
         */
        public int netWorkType = -99;
        public String serialNum = "";
        public int echoCancellation = -99;
        /**
         * 是否展开,默认不展开
         * 需要记录当前item状态
         */
        public boolean isExpand = false;
    }
}
