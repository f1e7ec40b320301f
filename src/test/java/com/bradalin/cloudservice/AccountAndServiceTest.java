/*
 * Covers sign-in, service calls and their tracking against the CloudServer that
 * TestSupport.startCloud starts with one Robot. setUp adds a single account and empties
 * Inspire.EVENTS, so each test sees only the events it caused itself. The send helper asks a
 * service for the user's device count and returns whatever the Result received, either an ACMsg or
 * an ACException, so tests can assert on success and failure alike. tearDown stops the server and
 * clears the ac.router system property so it cannot carry over into the next test.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.TestSupport.signIn;
import static com.bradalin.cloudservice.TestSupport.startCloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.bradalin.cloudservice.TestSupport.Result;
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

import java.util.Map;

import standin.CloudServer;
import standin.Robot;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountAndServiceTest {
    private static final String EMAIL = "owner@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String SERVICE = "zc-bind";

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = startCloud(new Robot("ROBOT0001", "ilifex900", 7));
        cloud.addAccount(EMAIL, PASSWORD);
        Inspire.EVENTS.clear();
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("ac.router");
    }

    /** Asks a service how many devices the user has. */
    private Object send(String service) throws Exception {
        ACMsg msg = new ACMsg();
        msg.setName("getDeviceCountOfUser");
        Result<ACMsg> result = new Result<>();
        AC.sendToService(service, 1, msg, result);
        // Returns the failure as a value instead of throwing it, which lets callers check error
        // codes directly.
        return result.await();
    }

    @Test
    public void signInStoresTheSession() throws Exception {
        long userId = signIn(EMAIL, PASSWORD);

        // The id the SDK returns must be the one the server assigned to this email.
        assertEquals(cloud.userId(EMAIL), userId);
        assertTrue(AC.accountMgr().isLogin());
        assertEquals(userId, AC.accountMgr().getUserId());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        ACException e = assertThrows(ACException.class, () -> signIn(EMAIL, "wrong"));

        // The server's error code must reach the caller unchanged, and no session may be stored
        // after the failure.
        assertEquals(3502, e.getErrorCode());
        assertFalse(AC.accountMgr().isLogin());
    }

    @Test
    public void serviceCallWithoutSignInFails() throws Exception {
        Object value = send(SERVICE);

        // Without a session the call fails on the client with NO_LOGIN; the cast throws if any
        // other kind of value came back.
        assertEquals(ACException.NO_LOGIN, ((ACException) value).getErrorCode());
    }

    @Test
    public void signedServiceCallReachesTheCloudAndAServiceItLacksFails() throws Exception {
        signIn(EMAIL, PASSWORD);

        Object value = send(SERVICE);
        // A service name the server does not provide, used to check the error code 3004 passed
        // back for it.
        Object absent = send("no-such-service");

        assertTrue(String.valueOf(value), value instanceof ACMsg);
        // Zero because nothing is bound in this test.
        assertEquals(0, ((ACMsg) value).getInt("count"));
        assertEquals(3004, ((ACException) absent).getErrorCode());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        signIn(EMAIL, PASSWORD);
        // Reads the stored token before the server expires it, so the check below can tell that a
        // new one was stored.
        String token = PreferencesUtils.getString(AC.context, "galbetia_private_token");
        cloud.expireToken(EMAIL);

        // The call must still succeed: the token is refreshed and the call retried, which leaves a
        // different token in the preferences.
        Object value = send(SERVICE);

        assertTrue(String.valueOf(value), value instanceof ACMsg);
        assertNotEquals(token, PreferencesUtils.getString(AC.context, "galbetia_private_token"));
    }

    @Test
    public void serviceCallIsTrackedWithThePhoneId() throws Exception {
        // without the phone-state permission the id comes from the MAC or the build properties
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // Re-initialises AC after the permission has been withdrawn, in TEST_MODE and with another
        // domain and id.
        AC.init(RuntimeEnvironment.getApplication(), "demo_ac", 870L, AC.TEST_MODE);
        signIn(EMAIL, PASSWORD);

        send(SERVICE);

        // The last recorded event belongs to the service call just made.
        Map.Entry<String, JSONObject> event = Inspire.EVENTS.get(Inspire.EVENTS.size() - 1);
        assertEquals("apm_app_uds_service", event.getKey());
        assertEquals(SERVICE, event.getValue().getJSONObject("data").getString("service_name"));
        assertEquals(0, event.getValue().getJSONObject("result").getInt("error_code"));
        // The phone id must be non-empty even without the phone-state permission.
        assertFalse(event.getValue().getString("pid").isEmpty());
    }
}
