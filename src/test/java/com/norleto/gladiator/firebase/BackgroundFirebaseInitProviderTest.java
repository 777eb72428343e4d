/*
 * Checks that BackgroundFirebaseInitProvider waits for the main looper before starting Firebase.
 * It then brings up the app, Analytics and Sessions on named background threads, and hands
 * Sessions the activity resume it missed meanwhile.
 */
package com.norleto.gladiator.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundFirebaseInitProviderTest {

    /**
     * Joins every live thread with that name for up to 30 s each; a thread that has not started or
     * has already ended is simply skipped.
     */
    private static void join(String threadName) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName())) thread.join(30_000);
        }
    }

    @Test
    public void providerStartsFirebaseAnalyticsAndSessionsAfterTheMainLooperRan() throws Exception {
        Robolectric.setupContentProvider(BackgroundFirebaseInitProvider.class);
        assertTrue("waits for the main looper", FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());

        // The game's activity resumes while the main looper lets initialization go.
        Robolectric.buildActivity(Activity.class).setup();
        // Both threads must end before the app's options and components are read below.
        join("GladiatorFirebaseInit");
        join("GladiatorFirebaseAnalytics");

        FirebaseApp app = FirebaseApp.getInstance();
        assertEquals("1:123456789012:android:0123456789abcdef012345", app.getOptions().getApplicationId());
        assertEquals("gladiator-game", app.getOptions().getProjectId());
        // Checked by class name, so the registered connector must be the Analytics library's own
        // implementation.
        assertEquals("com.google.firebase.analytics.connector.AnalyticsConnectorImpl",
                app.get(AnalyticsConnector.class).getClass().getName());

        // Idles the main looper so queued work has run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> log = ShadowLog.getLogsForTag("GladiatorFirebaseInit").stream().map(item -> item.msg).toList();
        assertTrue(log.toString(), log.stream().anyMatch(msg -> msg.startsWith("Google Analytics started")));
        assertTrue(log.toString(), log.contains("Handed the resume Firebase Sessions missed during initialization over to it"));
        // Reads the Sessions library's internal lifecycle singleton by reflection; the mangled
        // getter name ties this to that library's internals, and TRUE means a pending foreground
        // was recorded.
        Object sessions = Class.forName("com.google.firebase.sessions.SessionsActivityLifecycleCallbacks").getField("INSTANCE").get(null);
        assertEquals(Boolean.TRUE, sessions.getClass().getMethod("getHasPendingForeground$com_google_firebase_firebase_sessions").invoke(sessions));
    }
}
