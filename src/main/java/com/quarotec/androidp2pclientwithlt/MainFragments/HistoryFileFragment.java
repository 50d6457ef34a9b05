/*
 * Rebuilds a list of the files in the record folder under storage_dir0 each time loadFiles runs.
 * Each row shows the file name and its modification time. The fragment receives EventBus messages
 * only between onCreateView and onDestroyView, the span in which its bound views exist. Each row
 * carries its File as tag, so onRootClick can decide from the file itself whether to open it.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quarotec.androidp2pclientwithlt.DevList.ShowPicActivity;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Files tab: the snapshots and recordings in the record folder, newest first, read again each time
 * the tab is selected (message 16385). A picture opens in ShowPicActivity.
 */
public class HistoryFileFragment extends Fragment implements SettingsItem.OnRootClickListener {
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.id_add_item_root)
    LinearLayout add_item_root;
    @BindView(R.id.empty_tip)
    TextView empty_tip;
    Unbinder unbinder;
    /**
     * Formats each row's subtitle from lastModified in the device's default time zone.
     */
    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_file, container, false);
        unbinder = ButterKnife.bind(this, view);
        toolbar_title.setText(R.string.files);
        // Paired with the unregister in onDestroyView, so no event reaches loadFiles after unbind
        // has cleared add_item_root.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if (msg._msg_type == 16385) {
            loadFiles();
        }
    }

    void loadFiles() {
        // Cleared first so each reload replaces the rows instead of adding to them.
        add_item_root.removeAllViews();
        // Sub-folders such as the thumbnails are left out.
        File[] files = new File(GlobalData.storage_dir0 + P2PDefines.RECORD_DIR).listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile();
            }
        });
        // listFiles returns null when the folder is missing or cannot be read; an empty array then
        // leads to the empty tip instead of an exception.
        if (files == null) {
            files = new File[0];
        }
        // Descending by modification time: a file modified at 2000 ms sorts before one at 1000 ms,
        // because compare returns Long.compare(1000, 2000) = -1.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) {
            add_item_root.addView(new SettingsItem(getContext())
                    .initMine(0, f.getName(), mFormat.format(new Date(f.lastModified())), isPicture(f))
                    .setRootPaddingTopBottom(10, 10)
                    .setTextContentSize(14)
                    .setDividerBottomHeight(1)
                    .setOnRootClickListener(this, f));
        }
        empty_tip.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The extension check ignores case, so "SNAP.JPG" counts as a picture; names without one of
     * the three endings do not.
     */
    static boolean isPicture(File f) {
        String name = f.getName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    @Override
    public void onRootClick(View root) {
        File f = (File) root.getTag();
        // Files that are not pictures fall through, so tapping them does nothing.
        if (isPicture(f)) {
            Intent intent = new Intent(getContext(), ShowPicActivity.class);
            intent.putExtra("picUrl", Uri.fromFile(f).toString());
            ActivityUtils.startActivity(intent);
        }
    }
}
