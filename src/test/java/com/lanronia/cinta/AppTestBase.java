package com.lanronia.cinta;

import android.content.Context;
import android.os.Looper;

import com.lanronia.cinta.proportionalimageviewer.FcsCacheManager;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.User;
import com.lanronia.cinta.utils.UserPreferences;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one in-process stand-in server per JVM (the app reaches it through the
 * fcs.server setting), and the waits that the app's background work needs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static StubServer server;
    private static final AtomicInteger counter = new AtomicInteger();

    static {
        startServer();
    }

    protected static synchronized String startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("fcs.server", server.getUrl());
        return server.getUrl();
    }

    /** The stand-in server, e.g. for the event reports it keeps. */
    protected static StubServer server() {
        return server;
    }

    /** The main page's daily question counts as asked today, so that its dialog covers no other test. */
    /**
     * Each Robolectric sandbox (e.g. another graphics mode) loads this class anew with a server of
     * its own: point the app at this sandbox's server before the application starts.
     */
    @BeforeClass
    public static void pointAppAtServer() {
        startServer();
    }

    @Before
    public void questionAskedToday() {
        UserPreferences.setQuestionShowedForDate(context(), System.currentTimeMillis());
    }

    /**
     * Each test starts the app anew, but Picasso and FcsCacheManager keep their singletons in
     * statics: drop them so the next start builds them with its own context and cache folder.
     */
    @After
    public void forgetImageCache() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Field picassoSet = FcsCacheManager.class.getDeclaredField("picassoSet");
        picassoSet.setAccessible(true);
        picassoSet.set(null, false);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after about thirty seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.call());
    }

    protected static String uniqueEmail(String name) {
        return name + counter.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Signs a user up on the server the way SignupActivity does and returns its access token. */
    protected String signUpOnServer(String email, String password, String nickname, String gender,
                                    int interestIn, String birthDate) throws Exception {
        User user = new User(nickname, email, gender, interestIn, birthDate);
        user.setUserCountryCode("MY");
        JSONObject result = ServerRequestHandler.signUp(user, TaskUtils.toMD5(password), context(),
                TaskUtils.randomDeviceId(context()) + counter.incrementAndGet());
        return result.getString("aToken");
    }

    /** Signs a user up and stores its token and email as the app does after a sign-up. */
    protected String signUpAndLogIn(String email, String nickname, String gender) throws Exception {
        String token = signUpOnServer(email, "secret1", nickname, gender, "M".equals(gender) ? 2 : 1, "1990-05-01");
        UserPreferences.saveToken(context(), token);
        UserPreferences.saveEmail(context(), email);
        return token;
    }
}
