/*
 * Stand-in for the Samsung Pass SDK's SpassFingerprint, which no registry serves. It is a device
 * without a fingerprint sensor: no finger is registered, and identifying cannot start.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onStarted();

        void onReady();

        void onFinished(int eventStatus);
    }

    public interface RegisterListener {
        void onFinished();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new IllegalStateException("This device has no fingerprint sensor");
    }

    public void cancelIdentify() {
    }

    public void registerFinger(Context context, RegisterListener listener) {
        listener.onFinished();
    }
}
