package com.solrolin.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrolin.plus.activity.LoginActivity;
import com.solrolin.plus.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Robolectric as the host: the stub server on this machine, and the system's part
 * of starting the screens the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static HttpServer busy;
    protected StubServer server;

    /** Starts the stub server, in place of a busy one that answerAll put on port 80. */
    @Before
    public void startHost() {
        if (busy != null) {
            busy.stop(0);
            busy = null;
        }
        server = StubServer.start(80);
    }

    /** Stops the stub server and puts one in its place that answers every request with this status and body. */
    protected static void answerAll(int status, String body) throws IOException {
        StubServer.stop();
        busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        busy.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        busy.start();
    }

    /** Runs the main looper, with the clock moving, until the condition holds (20 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle(0);
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app asks for a screen, and takes that request. */
    protected static Intent nextScreen() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Signs in on the password screen, as a user would, and returns the home screen it opens. */
    protected static MainActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cellphone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.iv_login_btn).performClick();
        waitUntil(login::isFinishing);
        return startNext(MainActivity.class);
    }

    /** The last shown TextView under root whose text is exactly this (a button comes after a title of the same words). */
    protected static TextView withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        TextView last = null;
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                last = (TextView) view;
            }
        }
        return last;
    }

    /** Starts the screen the app asked for last, as the system would, and checks its type. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = nextStarted();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
