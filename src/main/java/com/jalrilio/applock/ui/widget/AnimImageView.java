/*
 * Shows frames by posting mNext on a main-thread handler: each run sets the next resource on the
 * ImageView and reposts itself after frameMillis. setAnimation must come before start. Without
 * looping, the last frame stays once the list is used up; with looping, the index wraps to 0.
 */
package com.jalrilio.applock.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

/**
 * Plays a list of drawables as frames on an ImageView.
 */
public class AnimImageView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mImageView;
    private List<Integer> mFrames;
    private int mFrame;
    private boolean mLoop;
    private int mFrameMillis;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mFrame >= mFrames.size()) {
                if (!mLoop) {
                    return;
                }
                mFrame = 0;
            }
            mImageView.setImageResource(mFrames.get(mFrame++));
            mHandler.postDelayed(this, mFrameMillis);
        }
    };

    public void setAnimation(ImageView imageView, List<Integer> frames) {
        mImageView = imageView;
        mFrames = frames;
    }

    public void start(boolean loop, int frameMillis) {
        // Stopping first keeps a restart from running two chains at once.
        stop();
        mLoop = loop;
        mFrameMillis = frameMillis;
        mFrame = 0;
        mNext.run();
    }

    public void stop() {
        mHandler.removeCallbacks(mNext);
    }
}
