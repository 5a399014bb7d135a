/*
 * A Handler base that keeps its owner only through a WeakReference and hands the referent, or null
 * once collected, to the subclass's two-argument handleMessage.
 */
package com.jalrilio.applock.ui.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakRefOuterHandler extends Handler {
	private WeakReference mWeakReference = null;

	@SuppressWarnings("unchecked")
	public WeakRefOuterHandler(final Object owner) {
		super();
		if (owner != null) {
			this.mWeakReference = new WeakReference(owner);
		} else {
			throw new NullPointerException();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.handleMessage(mWeakReference.get(), msg);
	}

	protected abstract void handleMessage(final Object owner,Message msg);
}
