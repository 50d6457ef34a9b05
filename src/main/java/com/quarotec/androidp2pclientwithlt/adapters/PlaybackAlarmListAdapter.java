/*
 * Binds recorded alarm clips to RecyclerView rows that show a snapshot, an alarm-type title, the
 * clip length in seconds and the start time. Each bound row gets a (position, channel) pair as its
 * view tag. One shared click listener reads that tag back to call the ItemClickListener. Rows are
 * wired only when a listener was set before they were bound.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PlaybackAlarmListAdapter extends RecyclerView.Adapter<PlaybackAlarmListAdapter.ViewHolder> {
    private List<AlarmItem> mList;
    Context mContext;
    private ItemClickListener mItemClickListener;

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public interface ItemClickListener {
        public void onItemClick(int position, int ch);
    }

    public static class AlarmItem {
        public long timestamp;
        public long fileDuration;
        public String snapshotImg;
        public int alarmType;
    }

    public PlaybackAlarmListAdapter(Context context, List<AlarmItem> data) {
        mContext = context;
        mList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_playback_alarm_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AlarmItem item = mList.get(position);
        // Falls back to the row index as the time text if formatting the time or loading the
        // snapshot throws.
        String timeStr = String.valueOf(position);
        try {
            timeStr = timeFormat.format(new Date(item.timestamp));
            holder.mHeadIcon.setImageURI(item.snapshotImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only codes 2 and 32 have their own titles; any other value, including 0, uses the
        // generic alarm label.
        switch (item.alarmType) {
            case 2:
                holder.mTitle.setText(R.string.motion_detect);
                break;
            case 32:
                holder.mTitle.setText(R.string.human_dete);
                break;
            default:
                holder.mTitle.setText(R.string.alarm_default);
                break;
        }
        // Built as label, number and unit, so a 30 s clip reads as the duration label followed by
        // 30 and the seconds label.
        holder.mSubTitle.setText(mContext.getString(R.string.duration) + String.valueOf(item.fileDuration) + mContext.getString(R.string.second));
        holder.mRightTitle.setText(timeStr);
        // The channel reported to the listener is always 0 for this list.
        if (mItemClickListener != null) {
            // tag holds (position, channel)
            holder.itemView.setTag(new Pair<>(position, 0));
            holder.itemView.setOnClickListener(onRootClick);
        }

    }

    /**
     * A single listener instance serves every row and learns which row was tapped only from the
     * tag set in onBindViewHolder. A missing or differently typed tag is caught and printed.
     */
    private View.OnClickListener onRootClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Pair<Integer, Integer> pair = (Pair<Integer, Integer>) v.getTag();
                mItemClickListener.onItemClick(pair.first, pair.second);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mHeadIcon;
        TextView mTitle;
        TextView mSubTitle;
        TextView mRightTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mHeadIcon = itemView.findViewById(R.id.id_snapshot);
            mTitle = itemView.findViewById(R.id.title);
            mSubTitle = itemView.findViewById(R.id.sub_title);
            mRightTitle = itemView.findViewById(R.id.right_title);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

}
