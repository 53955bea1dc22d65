/*
 * Shows one text tab per PlatterModel in a horizontally scrolling row. It paints an underline,
 * dividers between the tabs and an indicator bar under the selected tab. setTitleData rebuilds the
 * tabs and selects the first one. A tap stores the new selectedPosition, recolors the tabs and
 * passes the tab index to the DataChangedInfterface. onDraw reads selectedPosition and the tabs'
 * bounds, so colors and heights set through the setters show at the next redraw, while
 * shouldExpand, textSize and the tab background are applied only as tabs are built and must be set
 * before setTitleData.
 */
package com.lzx.jipeihao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzx.jipeihao.model.PlatterModel;

import java.util.List;

/**
 * 拼盘标签栏：每个拼盘一个标签，点击的标签被选中并通知页面切换数据
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Receives the index of a tapped tab; the first tab that setTitleData selects on its own does
     * not trigger it.
     */
    public interface DataChangedInfterface {
        void pagerDataChanged(int position);
    }

    private LinearLayout tabsContainer;
    private DataChangedInfterface changedInfterface;
    private int selectedPosition = 0;
    private boolean shouldExpand = false;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    /**
     * The heights and textSize are pixels: tabs use COMPLEX_UNIT_PX and onDraw draws with these
     * values as they are.
     */
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int textSize = 12;
    private int textColor = 0xFF666666;
    /**
     * Equal to textColor by default, so the selected tab differs in color only once this is set.
     */
    private int selectedTextColor = 0xFF666666;
    /**
     * 0 means no background resource is put on the tabs.
     */
    private int tabBackgroundResId = 0;
    private Paint paint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so that with shouldExpand the
        // weighted tabs can share the whole width.
        setFillViewport(true);
        // The strip paints its own bars in onDraw, which a ViewGroup skips unless this flag is
        // cleared.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setChangedInfterface(DataChangedInfterface changedInfterface) {
        this.changedInfterface = changedInfterface;
    }

    public void setTitleData(List<PlatterModel> datas) {
        tabsContainer.removeAllViews();
        // A new list always starts on its first tab, even when the old selection would still be in
        // range.
        selectedPosition = 0;
        for (int i = 0; i < datas.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(datas.get(i).productName);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(24, 0, 24, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (tabBackgroundResId != 0)
                tab.setBackgroundResource(tabBackgroundResId);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    updateTabStyles();
                    if (changedInfterface != null)
                        changedInfterface.pagerDataChanged(position);
                }
            });
            // With shouldExpand each tab gets zero width and weight 1, so all tabs get equal
            // widths; otherwise each tab is as wide as its text plus 24 px of padding on each
            // side.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        // The indicator bar moves only when the strip redraws, hence the invalidate.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // Stops one short of the last tab, so there is one divider between each pair of tabs and
        // none after the last; each divider is inset 12 px from top and bottom.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), 12, tab.getRight(), height - 12, paint);
        }
        // getChildAt gives null when there are no tabs, and then no indicator is drawn.
        View selected = tabsContainer.getChildAt(selectedPosition);
        if (selected != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(selected.getLeft(), height - indicatorHeight, selected.getRight(), height, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
    }
}
