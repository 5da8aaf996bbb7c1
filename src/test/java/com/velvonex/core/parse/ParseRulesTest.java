/*
 * Checks, under Robolectric, the call gate and lifecycle counter of ProjectDecorator, how config
 * beans build a class from its name, and the empty values read for missing manifest metadata. The
 * decorator test drives one instance through init, a failed login, a login, the login response and
 * a failed payment. After each step it reads the lifecycle held by the SdkStatusManager singleton,
 * and it records listener callbacks in the calls buffer. The metadata test clears MetaInfo's
 * cached static fields through reflection before and after reading, since those fields outlive a
 * single test.
 */
package com.velvonex.core.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.google.gson.Gson;
import com.velvonex.base.exception.VelvonexRuntimeException;
import com.velvonex.base.utils.AppManager;
import com.velvonex.base.utils.GameResourceUtil;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.SdkStatusManager;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.parse.channel.ChannelBean;
import com.velvonex.core.parse.project.GameProject;
import com.velvonex.core.parse.project.ProjectBean;
import com.velvonex.core.parse.project.ProjectDecorator;
import com.velvonex.ysdk.YsdkChannelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The rules ChannelApi rests on: the ProjectDecorator lifecycle and its not-init errors, and how
 * the config beans create their class.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseRulesTest {

    /**
     * Each listener built by init(), login() and pay() appends one word here, so the order of
     * callbacks can be checked as a single string, for example "init login-fail ".
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void decoratorRefusesCallsBeforeInitAndTracksTheLifecycle() {
        ProjectDecorator decorator = new ProjectDecorator();
        // Before init, showPrivacy returns false instead of throwing, unlike the four calls
        // checked next.
        assertFalse(decorator.showPrivacy());
        // Each call must throw VelvonexRuntimeException with a message ending in "sdk not init";
        // reaching fail() means the gate let the call through.
        for (Runnable call : new Runnable[]{() -> decorator.login(null), decorator::onLoginResponse,
                decorator::logout, decorator::uploadRoleInfo}) {
            try {
                call.run();
                fail("accepted before init");
            } catch (VelvonexRuntimeException expected) {
                assertTrue(expected.getMessage().endsWith("sdk not init"));
            }
        }

        // init returns a wrapper, and calling initSuccess on it forwards to the test's listener
        // and sets the lifecycle to 1.
        decorator.init(init()).initSuccess();
        assertEquals(1, lifecycle());
        // onLoginFail on the login wrapper records "login-fail " and leaves the lifecycle at 1.
        decorator.login(login()).onLoginFail(4, "no");
        assertEquals("init login-fail ", calls.toString());
        assertEquals(1, lifecycle());
        // A login with no answer yet moves the lifecycle to 2, and onLoginResponse then moves it
        // to 3.
        decorator.login(login());
        assertEquals(2, lifecycle());
        decorator.onLoginResponse();
        assertEquals(3, lifecycle());
        // pay raises the lifecycle to 4 and returns a wrapping PayListener; payFail on that
        // wrapper reports to the test's listener and drops the lifecycle back to 3.
        PayListener pay = decorator.pay(pay());
        assertEquals(4, lifecycle());
        pay.payFail();
        assertEquals(3, lifecycle());

        // a second init answers at once and hands back no wrapper
        assertNull(decorator.init(init()));
        // The trailing "init " shows that the second init still called initSuccess on the
        // listener, even though it returned null.
        assertEquals("init login-fail pay-fail init ", calls.toString());
    }

    @Test
    public void beansCreateTheNamedClassElseNull() {
        // Each bean is parsed from its class_name field alone, and invokeGetInstance builds that
        // class.
        Gson gson = new Gson();
        assertTrue(gson.fromJson("{\"class_name\":\"com.velvonex.ysdk.YsdkChannelAPI\"}", ChannelBean.class)
                .invokeGetInstance() instanceof YsdkChannelAPI);
        assertTrue(gson.fromJson("{\"class_name\":\"" + GameProject.class.getName() + "\"}", ProjectBean.class)
                .invokeGetInstance() instanceof GameProject);
        // An unknown class name gives null rather than an exception.
        assertNull(gson.fromJson("{\"class_name\":\"com.velvonex.none.NoChannel\"}", ChannelBean.class).invokeGetInstance());
        // a class of the wrong type gives null too
        assertNull(gson.fromJson("{\"class_name\":\"" + GameProject.class.getName() + "\"}", ChannelBean.class)
                .invokeGetInstance());
    }

    @Test
    public void missingManifestEntriesAndAssetsReadEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppManager needs the application context before MetaInfo can read manifest metadata.
        AppManager.getInstance().setContext(app);
        // Removing the two keys from Robolectric's mutable package info makes the manifest read as
        // having neither entry.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.remove("VELVONEX_APP_ID");
        metaData.remove("VELVONEX_CHANNEL_ID");
        // MetaInfo caches these values in static fields; setting them to null forces a fresh read
        // of the now-missing entries.
        for (String cached : new String[]{"appId", "channelId"}) {
            Field field = MetaInfo.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Missing entries read as an empty app id and as channel id 0.
        assertEquals("", MetaInfo.getAppId());
        assertEquals(0, MetaInfo.getIntChannelId());
        // this build ships no H5 resource version file
        assertTrue(GameResourceUtil.gameResObjectToHashMap().isEmpty());
        // Cleared again so that later tests in the same JVM do not see the empty values.
        for (String cached : new String[]{"appId", "channelId"}) {
            Field field = MetaInfo.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static int lifecycle() {
        // The lifecycle is held by the SdkStatusManager singleton, not by the decorator, so it is
        // read from there.
        return SdkStatusManager.getInstance().getSdkLifecycle();
    }

    private InitListener init() {
        return new InitListener() {
            @Override
            public void initSuccess() {
                calls.append("init ");
            }

            @Override
            public void initFail(int code, String msg) {
                calls.append("init-fail ");
            }
        };
    }

    private LoginListener login() {
        return new LoginListener() {
            @Override
            public void onLoginSuccess(String authorizeCode) {
                calls.append("login ");
            }

            @Override
            public void onLoginFail(int code, String msg) {
                calls.append("login-fail ");
            }
        };
    }

    private PayListener pay() {
        return new PayListener() {
            @Override
            public void paySuccess(String velvonexOrderId) {
                calls.append("pay ");
            }

            @Override
            public void payFail() {
                calls.append("pay-fail ");
            }
        };
    }
}
