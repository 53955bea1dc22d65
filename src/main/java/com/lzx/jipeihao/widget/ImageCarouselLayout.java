/*
 * Shows a row of network images in a ViewPager that turns to the next page by itself every
 * CYCLE_DELAY milliseconds, with one dot per image marking the current page. setImageResources
 * stores the URLs and listener, builds the dots, sets a new CarouselAdapter that reads mUrls, and
 * restarts the timer. Page changes, from the timer or a swipe, reach showDot through the listener
 * set in the constructor. The timer runs on a Handler of the thread that built the view, and it is
 * removed when the view leaves its window.
 */
package com.lzx.jipeihao.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzx.jipeihao.R;

import java.util.ArrayList;

/**
 * 图片轮播：每页一张网络图片，定时翻页，圆点指示当前页，点击回调页码
 */
public class ImageCarouselLayout extends LinearLayout {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final int CYCLE_DELAY = 3000;
    private ViewPager mPager;
    private LinearLayout mGroup;
    private ArrayList<String> mUrls = new ArrayList<>();
    private ImageCycleViewListener mListener;
    private Handler mHandler = new Handler();
    private Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            // With zero or one image the runnable neither turns the page nor posts itself again,
            // so the cycle stops there.
            if (mUrls.size() > 1) {
                // Wraps past the last page: with 3 images, page 2 becomes (2 + 1) % 3 = 0.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mUrls.size());
                // The runnable posts itself again after each turn, which keeps the cycle going; a
                // swipe in between does not reset the delay.
                mHandler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCarouselLayout(Context context) {
        this(context, null);
    }

    public ImageCarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches ad_cycle_view's views to this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
        mPager = (ViewPager) findViewById(R.id.adv_pager);
        mGroup = (LinearLayout) findViewById(R.id.viewGroup);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    public void setImageResources(ArrayList<String> urls, ImageCycleViewListener listener) {
        mUrls = urls;
        mListener = listener;
        // Clears the dots of an earlier list so the dot count matches the new one.
        mGroup.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 5, 5, 5);
            mGroup.addView(dot);
        }
        mPager.setAdapter(new CarouselAdapter());
        // No page-change event fires for the first page, so its dot is marked here.
        showDot(0);
        // Removing first leaves only one pending runnable when this method is called again;
        // otherwise each call would add another cycle and the pages would turn faster.
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, CYCLE_DELAY);
    }

    private void showDot(int position) {
        for (int i = 0; i < mGroup.getChildCount(); i++) {
            ((ImageView) mGroup.getChildAt(i)).setImageResource(i == position ? R.mipmap.banner_dian_focus : R.mipmap.banner_dian_blur);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the Handler would keep turning pages of a detached view.
        mHandler.removeCallbacks(mCycle);
    }

    private class CarouselAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final SimpleDraweeView image = new SimpleDraweeView(getContext());
            image.setImageURI(Uri.parse(mUrls.get(position)));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the page index captured when the page was built; with no
                    // listener set, a tap does nothing.
                    if (mListener != null)
                        mListener.onImageClick(position, image);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }
}
