/*
 * Checks the splash screen's account step. Each test starts WelcomeActivity, runs its timer and
 * waits for the screen it opens next. Two tests start an ActivationServer on the activation_url
 * string and check how many requests reached it; the server-down test starts none. The stored
 * account id is cleared before each test, and any server is stopped after it.
 */
package com.dji.tools.droplet.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.host.ActivationServer;
import com.dji.tools.droplet.module.activate.ActivationManager;
import com.dji.tools.droplet.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivationServer server;

    @Before
    public void clearAccount() {
        ActivationManager.setAccountId(null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the splash, lets it run out and waits for the screen it opens. */
    private Intent runSplash() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Advances the main looper by 2.5 seconds; the splash's own delays must fit inside that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Polls with real sleeps so work on other threads can finish and post back: up to 100
        // rounds of 50 ms, about 5 seconds, then null.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Runs anything posted along with the start before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void splashStoresIssuedIdAndOpensList() throws Exception {
        server = new ActivationServer(app.getString(R.string.activation_url));
        Intent next = runSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With no stored id, exactly one request is made and the issued id is saved.
        assertEquals(1, server.requests());
        assertFalse(TextUtils.isEmpty(ActivationManager.getAccountId()));
    }

    @Test
    public void serverDownShowsNetworkErrorAndStillOpensList() throws Exception {
        // No server is started here, so the request fails; the splash must still open the list and
        // show the net_error toast.
        Intent next = runSplash();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.net_error)));
    }

    @Test
    public void storedIdAsksNothing() throws Exception {
        server = new ActivationServer(app.getString(R.string.activation_url));
        ActivationManager.setAccountId("issued-before");
        Intent next = runSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With an id already stored, no request is made and the id stays as it was.
        assertEquals(0, server.requests());
        assertEquals("issued-before", ActivationManager.getAccountId());
    }
}
