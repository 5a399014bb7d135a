package com.jalrilio.applock;

import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.db.AppLockrDBHelper;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.manager.AllAppInfoManager;
import com.jalrilio.applock.manager.LockAppInfoManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.widget.lock.LockStyleData;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's stores are singletons that keep the first Context (and database) they get, while
 * each Robolectric test has a new application: this rule makes them start again from it before
 * a test, and leave nothing to the next one.
 */
public class FreshStores extends ExternalResource {

    private static final Class<?>[] STORES = {AppLockrDBHelper.class, LockAppDbManager.class,
            SharedDbManager.class, ThemeDbManager.class, BasedSharedPref.class, LockStyleData.class,
            BitmapCacheManager.class, AllAppInfoManager.class, LockAppInfoManager.class};

    @Override
    protected void before() throws IllegalAccessException {
        forget();
    }

    @Override
    protected void after() {
        try {
            forget();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget() throws IllegalAccessException {
        for (Class<?> c : STORES) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
