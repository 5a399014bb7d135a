package com.jalrilio.applock.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A static wrapper for handler to deal with memory leak problem
 * 
 * @param <T> type of the outer instance held weakly
 */
public class StaticInnerHandlerWrapper<T> extends Handler {

	/**
	 * Held weakly so that pending messages do not keep the outer object alive.
	 */
	private final WeakReference<T> mOuterInstanceRef;

	public StaticInnerHandlerWrapper(T outerInstance) {
		// Binds to the calling thread's looper, so that thread must have one.
		this(outerInstance, Looper.myLooper());
	}

	public StaticInnerHandlerWrapper(T outerInstance, Looper looper) {
		super(looper);
		if (outerInstance == null)
			throw new NullPointerException("outerInstance is null");

		this.mOuterInstanceRef = new WeakReference<T>(outerInstance);
	}

	/**
	 * Returns null once the outer instance has been collected, so handlers must check before use.
	 */
	public T getOuterInstance() {
		return mOuterInstanceRef.get();
	}
}
