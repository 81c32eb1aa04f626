/*
 * Unit tests for three tools: the renderer pool, the double-tap guard and the class that
 * MonitorService's notification reopens. Each works on shared static or singleton state, so the
 * tests reset or overwrite that state before reading it.
 */
package com.zalnotra.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.solrolin.plus.AppTestBase;
import com.zalnotra.ui.OneToManyActivity;
import com.zalnotra.ui.OneToOne;
import com.zalnotra.utils.ButtonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.tkwebrtc.SurfaceViewRenderer;

import java.util.HashSet;
import java.util.Set;

public class ToolsTest extends AppTestBase {

    @Test
    public void rendererPoolHandsOutOnlyFreeRenderersAndReusesFreedOnes() {
        Context context = RuntimeEnvironment.getApplication();
        TkVideoViewCatchUtils pool = TkVideoViewCatchUtils.getmInstance();
        // The pool is a singleton shared with other tests, so it is cleared first and again at the
        // end.
        pool.onClearAllSurfaceViewPeerid();
        Set<SurfaceViewRenderer> bound = new HashSet<SurfaceViewRenderer>();
        // Forty distinct peers must get forty distinct renderers, since the set's add fails on a
        // repeat.
        for (int i = 0; i < 40; i++) {
            assertTrue(bound.add(pool.getRenderer(context, "peer" + i)));
        }
        SurfaceViewRenderer freed = pool.getRenderer(context, "leaving");
        FrameLayout container = new FrameLayout(context);
        container.addView(freed);
        // Freeing a renderer detaches it from its parent and makes it the next one handed out.
        pool.onClearSurfaceViewPeerid(freed);
        assertNull(freed.getParent());
        assertSame(freed, pool.getRenderer(context, "joining"));

        // An empty peer id gets a free renderer without binding it, so the next peer gets that
        // same renderer.
        SurfaceViewRenderer untagged = pool.getRenderer(context, "");
        assertFalse(bound.contains(untagged));
        assertSame(untagged, pool.getRenderer(context, "next"));
        pool.onClearAllSurfaceViewPeerid();
    }

    @Test
    public void doubleTapIsWithinOneSecondOfTheAcceptedTap() {
        long now = System.currentTimeMillis();
        // Setting the fields by hand fixes the last accepted tap. 900 ms ago counts as a double
        // tap and keeps the stored time; 1100 ms ago does not, and the time of this tap is stored.
        ButtonUtils.viewid = 7;
        ButtonUtils.lastClickTime = now - 900;
        assertTrue(ButtonUtils.isFast2DoubleClick(7));
        assertEquals(now - 900, ButtonUtils.lastClickTime);
        ButtonUtils.lastClickTime = now - 1100;
        assertFalse(ButtonUtils.isFast2DoubleClick(7));
        assertTrue(ButtonUtils.lastClickTime >= now);
        assertTrue(ButtonUtils.isFast2DoubleClick(7));
        // A different view id is never a double tap. A stored time 60 s in the future is not one
        // either.
        assertFalse(ButtonUtils.isFast2DoubleClick(8));
        ButtonUtils.lastClickTime = now + 60000;
        assertFalse(ButtonUtils.isFast2DoubleClick(8));
    }

    @Test
    public void notificationReopensTheClassroomClassItWasStartedFor() {
        assertEquals(OneToOne.class.getName(), target(OneToOne.class.getName()));
        assertEquals(OneToManyActivity.class.getName(), target("other"));
        MonitorService restarted = Robolectric.buildService(MonitorService.class).create().get();
        // A null intent is what Android passes when it restarts a sticky service. With no KEY
        // extra to go by, the notification gets no tap intent.
        restarted.onStartCommand(null, 0, 1);
        assertNull(shadowOf(restarted).getLastForegroundNotification().contentIntent);
    }

    private static String target(String key) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MonitorService.class).putExtra(MonitorService.KEY, key);
        MonitorService service = Robolectric.buildService(MonitorService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The flags must be exactly FLAG_ACTIVITY_SINGLE_TOP, so a tap reuses the classroom
        // already on top instead of stacking another.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
        return tap.getComponent().getClassName();
    }
}
