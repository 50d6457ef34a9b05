/*
 * Lays out and draws a two-column timeline behind a RecyclerView's items. getItemOffsets gives
 * every item a bottom gap of distance. It pins even positions 20 px from the left and odd
 * positions 20 px from the right, and pushes the second item three distances down so the columns
 * are staggered. onDraw then paints beneath the items one vertical line down the list's middle.
 * For each attached child it also paints a horizontal connector and a time icon on that line at
 * the child's vertical centre.
 */
package com.quarotec.androidp2pclientwithlt.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;

public class MyTimeLineItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    /**
     * Spacing unit in pixels for the side, bottom and top gaps.
     */
    private int distance;
    Drawable verticalLine;
    Drawable horizontalLine;
    Drawable timeIcon;

    public MyTimeLineItemDecoration(Context context, int distance) {
        mContext = context;
        this.distance = distance;
        verticalLine = ContextCompat.getDrawable(mContext, R.drawable.gray_line);// 中间的竖线
        horizontalLine = ContextCompat.getDrawable(mContext, R.drawable.horizontal_line);// 连接item与竖线的横线
        timeIcon = ContextCompat.getDrawable(mContext, R.drawable.time);// 时间点上的小图标
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 控制左右间距
        outRect.left = (int) (distance * 0.5);
        // With distance 30 both sides start at 15. The parity step below then replaces one side
        // with 20, so position 2 ends with left 20, right 15, bottom 30 and top 0.
        outRect.right = (int) (distance * 0.5);

        // 控制底部间距
        outRect.bottom = distance;

        // 控制顶部间距
        // 当前的position,从0开始
        if (parent.getChildAdapterPosition(view) == 0) {
            // Position 0 gets top distance and position 1 gets three times distance (90 for
            // distance 30); later positions keep top 0.
            outRect.top = distance;
        } else if (parent.getChildAdapterPosition(view) == 1) {

            // 控制间距
            outRect.top = distance * 3;
        }

        // 偶数位置固定左间距，奇数位置固定右间距
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.left = 20;
        } else {
            outRect.right = 20;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawCenterLine(c, parent);
        drawConnectorsAndIcons(c, parent);
    }

    /**
     * 画中间那条竖线
     */
    public void drawCenterLine(Canvas c, RecyclerView parent) {
        // 需要计算竖线的高度，可以根据每个itemView的离其父类的上、下间距决定

        // 竖线顶部
        int top = parent.getPaddingTop();
        // 竖线距离左边屏幕的距离
        int center = parent.getMeasuredWidth() / 2;

        // Only attached children are read, so the line spans the visible part of the list.
        int itemNum = parent.getChildCount();
        View lastItemView = parent.getChildAt(itemNum - 1);

        int bottom = 0;
        // The last two children sit in different columns, so either may reach lower. With no
        // children, bottom stays 0 and the line has no height.
        if (itemNum > 1) {
            View secondLastItemView = parent.getChildAt(itemNum - 2);
            // 取二者之间较大值
            bottom = secondLastItemView.getBottom() > lastItemView.getBottom() ? secondLastItemView.getBottom() : lastItemView.getBottom();
        } else if (itemNum == 1) {
            bottom = lastItemView.getBottom();
        }

        // The line is 2 px wide, centred on the parent's horizontal middle.
        verticalLine.setBounds(center - 1, top, center + 1, bottom);
        verticalLine.draw(c);
    }

    public void drawConnectorsAndIcons(Canvas c, RecyclerView parent) {

        // 中间竖线的位置，需要得出，因为需要根据它来确定连接线的位置
        int center = parent.getMeasuredWidth() / 2;

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);

            // 时间点图标的宽高
            int drawableWidth = DensityUtils.dp2px(mContext, 22);
            int drawableHeight = DensityUtils.dp2px(mContext, 22);

            // 图标顶部位置
            int top = (view.getBottom() - view.getTop()) / 2 + view.getTop() - drawableHeight / 2;
            // 图标底部位置
            int bottom = top + drawableHeight;

            // 横线的两端位置
            int left;
            int right = view.getRight();
            // A child starting left of center is in the left column, and its connector runs from
            // its left edge to the center. Because onDraw paints below the items, only the part
            // outside the item shows. A right-column child's connector runs from the center to its
            // right edge.
            if (view.getLeft() < center) {
                left = view.getLeft();
                right = center;
            } else {
                left = center;
            }

            int horizontalTop = (view.getBottom() - view.getTop()) / 2 + view.getTop();
            int horizontalBottom = horizontalTop + 2; // 指定横线的宽度
            horizontalLine.setBounds(left, horizontalTop, right, horizontalBottom);
            horizontalLine.draw(c);


            // The icon is centred on the middle line at the child's vertical middle: for a child
            // spanning 100–300 px and a 66 px icon it covers 167–233.
            timeIcon.setBounds(center - drawableWidth / 2, top, center + drawableWidth / 2, bottom);
            timeIcon.draw(c);

        }

    }
}
