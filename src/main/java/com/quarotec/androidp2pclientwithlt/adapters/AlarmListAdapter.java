/*
 * Binds a list of device alarms to RecyclerView rows that show a channel-prefixed alarm title, a
 * relative or absolute time, a thumbnail and a snapshot image. onBindViewHolder derives the title
 * first from the alarm's title text and then from its numeric alarmType. It formats the time
 * against local midnight from getTimesmorning. Tapping the snapshot opens ShowPicActivity with the
 * full picture URL, and tapping the row reports its position to the listener from
 * setOnItemClickListener, which takes effect only for rows bound after it is set.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.DevList.ShowPicActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.ViewHolder> {
    /**
     * Holds the caller's list reference as given, so later changes to it appear only once the
     * caller notifies the adapter.
     */
    private List<DeviceAlarm> mList;
    Context mContext;
    /**
     * Both formats use the default locale and time zone; the short one serves the today and
     * yesterday labels, the long one older alarms.
     */
    SimpleDateFormat dateTimeFormat= new SimpleDateFormat("MM-dd HH:mm:ss");
    SimpleDateFormat timeFormat= new SimpleDateFormat("HH:mm:ss");
    private ItemClickListener mItemClickListener;


    private String TAG = "AlarmListAdapter";

    public interface ItemClickListener {
        public void onItemClick(int position);

    }

    /**
     * Plain data holder filled by the caller; alarmTime is epoch milliseconds, as it is passed to
     * new Date, and ch is zero-based, with a negative value meaning no channel.
     */
    public static class DeviceAlarm {
        public long alarmTime;
        public int alarmType;
        public String title;
        public int ch;
        public String eventId;
        public String thumbUrl;
        public String picUrl;

    }

    public AlarmListAdapter(Context context, List<DeviceAlarm> data) {
        mContext = context;
        mList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_alarmlist1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DeviceAlarm item = mList.get(position);
        String time = "";
        int dtAlarm = -1;
        String ch = "";
        // Example at 14:00 local time: an alarm at 09:30 today shows the today label with
        // 09:30:00, one at 23:10 the evening before shows the yesterday label, and one two days
        // back shows only month-day and time.
        long todayMorning = getTimesmorning();
        // Times after local midnight are labelled today, and the 24 h before midnight are labelled
        // yesterday. DateUtils.DAY_IN_MILLIS = 86,400,000 ms. Anything older shows as
        // MM-dd HH:mm:ss.
        if (item.alarmTime > todayMorning) {
            time = mContext.getString(R.string.today) + " " + timeFormat.format(new Date(item.alarmTime));
        } else {
            if (item.alarmTime > todayMorning - DateUtils.DAY_IN_MILLIS) {
                time = mContext.getString(R.string.yestoday) + " " + timeFormat.format(new Date(item.alarmTime));
            } else {
                time = dateTimeFormat.format(new Date(item.alarmTime));
            }
        }

        // Channels are shown one-based: ch 0 becomes "[CH1]".
        if (item.ch >= 0) {
            ch = "[CH" + (item.ch + 1) + "]";
        } else {
            ch = "";
        }


        if (!TextUtils.isEmpty(item.thumbUrl)) {//缩略图
            holder.mAlarmIcon.setImageURI(item.thumbUrl);
        } else {
            // Clearing with a null URI keeps a recycled row from showing the previous item's
            // thumbnail.
            holder.mAlarmIcon.setImageURI((Uri) null);
        }
        // map the alarm title to an internal detection type
        if (item.title.equals("电瓶车")) {
            dtAlarm = 15000;
        } else if (item.title.equals("人形侦测")) {
            dtAlarm = 3;
        } else if (item.title.equals("移动侦测")) {
            dtAlarm = 2;
        }
        Log.d("TAG", "onBindViewHolder: item.alarmType" + item.alarmType);


        // The title-derived type wins over alarmType, so an item whose title is the motion string
        // shows the motion label even if alarmType is 150006. The codes 150006 to 150008 are
        // consulted only when the title matched none of the three strings.
        if (dtAlarm == 2) {
            holder.mAlarmTitle.setText(ch + mContext.getString(R.string.motion_detect));
        } else if (dtAlarm == 3) {
            holder.mAlarmTitle.setText(ch + mContext.getString(R.string.human_dete));
        } else if (dtAlarm == 15000) {
            holder.mAlarmTitle.setText(ch + mContext.getString(R.string.electromobile_dete));
        } else if (item.alarmType == 150006) {
            holder.mAlarmTitle.setText(ch + mContext.getString(R.string.car_dete));
        } else if (item.alarmType == 150007) {
            holder.mAlarmTitle.setText(ch + mContext.getString(R.string.moto_dete));
        } else if (item.alarmType == 150008) {
            holder.mAlarmTitle.setText(ch + mContext.getString(R.string.bicycle_dete));
        } else {
            holder.mAlarmTitle.setText(ch + mContext.getString(R.string.tip_alarm_happen1));
        }

        holder.mAlarmMotionType.setText(time);
        try {
            if (TextUtils.isEmpty(item.picUrl)) {
                holder.mSnapShow.setImageURI(Uri.parse("res:///" + R.drawable.complaint_pic));
                holder.mSnapShow.setVisibility(View.VISIBLE);
            } else {
                holder.mSnapShow.setImageURI(Uri.parse(item.picUrl));
                holder.mSnapShow.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

        holder.mSnapShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder cannot be opened; only a real picUrl launches the viewer.
                if (TextUtils.isEmpty(item.picUrl))
                    return;

                Intent intent = new Intent(mContext, ShowPicActivity.class);
                intent.putExtra("picUrl", item.picUrl);
                ActivityUtils.startActivity(intent);
            }
        });

        // The listener reports the position captured at bind time, not the holder's current
        // adapter position.
        if (mItemClickListener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mAlarmIcon;
        TextView mAlarmTitle;
        TextView mAlarmMotionType;
        SimpleDraweeView mSnapShow;

        public ViewHolder(View itemView) {
            super(itemView);
            mAlarmIcon = itemView.findViewById(R.id.id_alarm_icon);
            mAlarmTitle = itemView.findViewById(R.id.title);
            mAlarmMotionType = itemView.findViewById(R.id.motion_type);
            mSnapShow = itemView.findViewById(R.id.img_snap_show);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }


    /**
     * Epoch milliseconds of 00:00:00.000 today in the default time zone, found by zeroing the
     * clock fields of the current Calendar.
     */
    public static long getTimesmorning() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
