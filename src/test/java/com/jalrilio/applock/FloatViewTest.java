package com.jalrilio.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.ui.widget.floatview.FloatCurtainView;
import com.jalrilio.applock.ui.widget.floatview.FloatView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Job 25: the lock service's float icon opens the hot-word curtain; a tap beside it closes it. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    @Rule
    public final FreshStores stores = new FreshStores();

    @Test
    public void floatIconOpensTheCurtain() {
        Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        FloatView icon = null;
        FloatCurtainView curtain = null;
        for (View view : wm.getViews()) {
            if (view instanceof FloatView) {
                icon = (FloatView) view;
            } else if (view instanceof FloatCurtainView) {
                curtain = (FloatCurtainView) view;
            }
        }
        assertTrue(icon.isOnShow());
        assertEquals(View.GONE, curtain.getVisibility());

        icon.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, curtain.getVisibility());
        assertFalse(icon.isOnShow());

        curtain.findViewById(R.id.float_curtain_mask).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, curtain.getVisibility());
    }
}
