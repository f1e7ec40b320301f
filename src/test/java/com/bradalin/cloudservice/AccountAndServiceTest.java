package com.bradalin.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradalin.inspire.clientservice.Inspire;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import standin.CloudServer;
import standin.Robot;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountAndServiceTest {
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String SERVICE = "ILife-X900-US";

    private CloudServer cloud;

    /** Collects one callback result: the payload on success, the ACException on error. */
    private static class Result<T> extends PayloadCallback<T> {
        volatile Object value;
        volatile boolean done;

        @Override
        public void success(T payload) {
            value = payload;
            done = true;
        }

        @Override
        public void error(ACException e) {
            value = e;
            done = true;
        }

        Object await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("no callback", done);
            return value;
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer(new Robot("ROBOT0001", "ilifex900", 7));
        cloud.start();
        cloud.addAccount(EMAIL, PASSWORD);
        System.setProperty("ac.router", cloud.url());
        AC.init(RuntimeEnvironment.getApplication(), "demo_ac", 870L, AC.TEST_MODE);
        Inspire.EVENTS.clear();
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("ac.router");
    }

    private long login(String password) throws Exception {
        Result<Long> result = new Result<>();
        AC.accountMgr().login(EMAIL, password, result);
        Object value = result.await();
        if (value instanceof ACException) {
            throw (ACException) value;
        }
        return (Long) value;
    }

    private Object send(String method) throws Exception {
        ACMsg msg = new ACMsg();
        msg.setName(method);
        msg.put("speed", 2);
        Result<ACMsg> result = new Result<>();
        AC.sendToService(SERVICE, 1, msg, result);
        return result.await();
    }

    @Test
    public void signInStoresTheSession() throws Exception {
        long userId = login(PASSWORD);

        assertEquals(cloud.userId(EMAIL), userId);
        assertTrue(AC.accountMgr().isLogin());
        assertEquals(userId, AC.accountMgr().getUserId());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        ACException e = assertThrows(ACException.class, () -> login("wrong"));

        assertEquals(3502, e.getErrorCode());
        assertFalse(AC.accountMgr().isLogin());
    }

    @Test
    public void serviceCallWithoutSignInFails() throws Exception {
        Object value = send("setSpeed");

        assertEquals(ACException.NO_LOGIN, ((ACException) value).getErrorCode());
    }

    @Test
    public void signedServiceCallReachesTheCloud() throws Exception {
        login(PASSWORD);

        Object value = send("setSpeed");

        assertTrue(String.valueOf(value), value instanceof ACMsg);
        assertFalse(((ACMsg) value).isErr());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        login(PASSWORD);
        String token = PreferencesUtils.getString(AC.context, "galbetia_private_token");
        cloud.expireToken(EMAIL);

        Object value = send("setSpeed");

        assertTrue(String.valueOf(value), value instanceof ACMsg);
        assertNotEquals(token, PreferencesUtils.getString(AC.context, "galbetia_private_token"));
    }

    @Test
    public void serviceCallIsTracked() throws Exception {
        login(PASSWORD);

        send("setSpeed");

        Map.Entry<String, JSONObject> event = Inspire.EVENTS.get(Inspire.EVENTS.size() - 1);
        assertEquals("apm_app_uds_service", event.getKey());
        assertEquals(SERVICE, event.getValue().getJSONObject("data").getString("service_name"));
        assertEquals(0, event.getValue().getJSONObject("result").getInt("error_code"));
    }
}
