/*
 * Puts a full-size ViewPager inside a RelativeLayout and pages through a copied list of items,
 * while subclasses build each page's view and react to the item shown. startScroll should come
 * after the source is set: it applies the transformer, installs a new adapter, reports item 0 and
 * posts mScrollTask on the main-thread handler. Each run of that task advances one page and
 * reposts itself after the period. pauseScroll and detaching from the window remove the pending
 * task, which ends the chain until startScroll runs again.
 */
package com.jalrilio.applock.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A ViewPager of items that turns to the next item by itself: first after the delay, then every
 * period (both in seconds). Setters return the banner itself so they can be chained.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    protected ViewPager mViewPager;
    protected ArrayList<E> mDatas = new ArrayList<E>();
    private long mDelay = 5;
    private long mPeriod = 5;
    private Class<? extends ViewPager.PageTransformer> mTransformerClass;
    private OnItemClickL mOnItemClickL;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Advances one page, wrapping from the last item to item 0 (with 3 items: 0, 1, 2, 0), then
     * reposts itself; with one item or none it neither moves nor reposts, which ends the chain.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mDatas.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
                // mPeriod is read on every tick and is in seconds, so it is multiplied by 1000 for
                // the handler's milliseconds.
                mHandler.postDelayed(this, mPeriod * 1000);
            }
        }
    };

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onItemSelected(position);
            }
        });
    }

    /** The view of one item. */
    public abstract View onCreateItemView(int position);

    /** Called when an item is shown, first for item 0 when scrolling starts. */
    protected abstract void onItemSelected(int position);

    /**
     * Casts to the subclass type T so chained setters keep the subclass's own methods; the cast is
     * unchecked and only holds when a subclass names itself as T.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setSource(ArrayList<E> list) {
        // Copies the list, so later changes to the caller's list don't reach the banner.
        mDatas = new ArrayList<E>(list);
        return self();
    }

    public T setDelay(long delay) {
        mDelay = delay;
        return self();
    }

    public T setPeriod(long period) {
        mPeriod = period;
        return self();
    }

    public T setTransformerClass(Class<? extends ViewPager.PageTransformer> transformerClass) {
        mTransformerClass = transformerClass;
        return self();
    }

    public void setOnItemClickL(OnItemClickL l) {
        mOnItemClickL = l;
    }

    /** Shows the source from its first item and starts turning it when it has more than one. */
    public void startScroll() {
        // Removes any pending tick first so repeated calls don't run two chains at once.
        pauseScroll();
        if (mTransformerClass != null) {
            try {
                // The transformer is made by reflection through its no-argument constructor; any
                // failure is printed and the pager goes on without one.
                mViewPager.setPageTransformer(true, mTransformerClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fresh adapter makes the pager rebuild its pages from the current source.
        mViewPager.setAdapter(new InnerBannerAdapter());
        if (!mDatas.isEmpty()) {
            // The page-change listener only fires when the page changes, so the first item is
            // reported here by hand.
            onItemSelected(0);
        }
        if (mDatas.size() > 1) {
            mHandler.postDelayed(mScrollTask, mDelay * 1000);
        }
    }

    public void pauseScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the handler chain when the banner leaves the window; scrolling resumes only
        // through another startScroll.
        pauseScroll();
    }

    private class InnerBannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is its view, as instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position is final so each page's click listener reports the position that page was
            // built for.
            View view = onCreateItemView(position);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickL != null) {
                        mOnItemClickL.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
