/*
 * Drives the timer, OTA, file, feedback, weather and ranking managers of AC against a CloudServer
 * with one Robot. setUp adds an owner and a guest and signs in the owner, so every test starts
 * signed in. Most timer tests follow one lifecycle: add, modify, close, list to see status 0, open
 * to see status 1, then delete and list nothing. The last test points service calls at a local
 * HttpServer that returns an unreadable or an empty body, to check the error codes of the group
 * calls. The helpers build tasks and requests, bind the Robot and check sign-in.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.TestSupport.await;
import static com.bradalin.cloudservice.TestSupport.run;
import static com.bradalin.cloudservice.TestSupport.startCloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.TestSupport.Result;
import com.bradalin.service.ACDeviceGroup;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTask;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedback;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACOTACheckInfo;
import com.bradalin.service.ACOTAUpgradeInfo;
import com.bradalin.service.ACPM25;
import com.bradalin.service.ACRankingValue;
import com.bradalin.service.ACUserCommand;
import com.bradalin.service.ACUserTask;
import com.bradalin.service.ACUserGroup;
import com.bradalin.service.ACUserTimerMgr;
import com.bradalin.service.ACWeather;
import com.bradalin.utils.Crc16Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.CloudServer;
import standin.Robot;

/**
 * The cloud jobs of the SDK (timers, OTA, files, feedback, weather, ranking) through the AC managers
 * against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    private static final String ROBOT_ID = "ROBOT0001";
    private static final String SUB_DOMAIN = "ilifex900";

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = startCloud(new Robot(ROBOT_ID, SUB_DOMAIN, 7));
        server.addAccount("owner@example.com", "secret-o");
        server.addAccount("guest@example.com", "secret-g");
        signIn("owner@example.com", "secret-o");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceTimerTaskLifecycle() throws Exception {
        // The device timer manager is bound to the logical id of the freshly bound Robot.
        ACDeviceTimerMgr timers = AC.deviceTimerMgr(bindRobot());
        // Code 70 and bytes {1, 2} must come back unchanged in the task's device message, together
        // with an id above zero from the server.
        ACDeviceTask added = await(cb -> timers.addTask(deviceTask("morning", 70, new byte[]{1, 2}), cb));
        assertTrue(added.getTaskId() > 0);
        assertEquals(70, added.getDeviceMsg().getCode());
        assertTrue(Arrays.equals(new byte[]{1, 2}, added.getDeviceMsg().getContent()));

        // The task returned by addTask is renamed and sent back, so the modify carries the
        // server's task id.
        added.setName("evening");
        run(cb -> timers.modifyTask(added, cb));
        // Closing before listing is what makes the listed status 0; opening afterwards must make
        // it 1.
        run(cb -> timers.closeTask(added.getTaskId(), cb));
        ACDeviceTask listed = await(timers::listTasks).get(0);
        assertEquals("evening", listed.getName());
        assertEquals(0, listed.getStatus());
        run(cb -> timers.openTask(added.getTaskId(), cb));
        assertEquals(1, await(timers::listTasks).get(0).getStatus());

        run(cb -> timers.deleteTask(added.getTaskId(), cb));
        assertTrue(await(timers::listTasks).isEmpty());
    }

    @Test
    public void userTimerTaskLifecycle() throws Exception {
        ACUserTimerMgr timers = AC.userTimerMgr();
        ACMsg req = new ACMsg();
        req.setName("startClean");
        req.put("mode", 2);
        ACUserTask task = new ACUserTask();
        task.setName("weekly");
        task.setTimeCycle("week[1,3,5]");
        task.setTimePoint("2024-01-01 08:00:00");
        // The request message travels inside the user command; the asserts below check that its
        // name and mode survive the round trip.
        task.setUserCommand(new ACUserCommand(SUB_DOMAIN, "ILife-X900-US", req));
        ACUserTask added = await(cb -> timers.addTask(task, cb));
        assertEquals("startClean", added.getUserCommand().getReq().getName());
        assertEquals(2, added.getUserCommand().getReq().getInt("mode"));

        // The cycle is changed from the weekly form to "day" and must read back that way.
        added.setTimeCycle("day");
        run(cb -> timers.modifyTask(added, cb));
        run(cb -> timers.closeTask(added.getTaskId(), cb));
        ACUserTask listed = await(timers::listTasks).get(0);
        assertEquals("day", listed.getTimeCycle());
        assertEquals(0, listed.getStatus());
        run(cb -> timers.openTask(added.getTaskId(), cb));
        assertEquals(1, await(timers::listTasks).get(0).getStatus());

        run(cb -> timers.deleteTask(added.getTaskId(), cb));
        assertTrue(await(timers::listTasks).isEmpty());
    }

    @Test
    public void deviceTaskGroupLifecycle() throws Exception {
        ACDeviceTimerMgr timers = AC.deviceTimerMgr(bindRobot());
        List<ACDeviceTask> tasks = new ArrayList<>(Arrays.asList(deviceTask("a", 70, new byte[]{1}), deviceTask("b", 71, new byte[]{2})));
        ACDeviceGroup group = await(cb -> timers.addTaskGroup(new ACDeviceGroup("week", tasks), cb));
        assertEquals(2, group.getTasks().size());

        // The group is modified through a new ACDeviceGroup with the same id, a new name and only
        // the first task, so the read below must show one task.
        run(cb -> timers.modifyTaskGroup(new ACDeviceGroup(group.getGroupId(), "weekend", tasks.subList(0, 1)), cb));
        // Closing the group closes its task, so the task read back has status 0; opening the group
        // sets it back to 1.
        run(cb -> timers.closeTaskGroup(group.getGroupId(), cb));
        ACDeviceGroup read = await(cb -> timers.getTaskGroupInfoById(group.getGroupId(), cb));
        assertEquals("weekend", read.getGroupName());
        assertEquals(1, read.getTasks().size());
        assertEquals(0, read.getTasks().get(0).getStatus());
        run(cb -> timers.openTaskGroup(group.getGroupId(), cb));
        assertEquals(1, await(timers::listTaskGroups).get(0).getTasks().get(0).getStatus());

        run(cb -> timers.deleteTaskGroup(group.getGroupId(), cb));
        assertTrue(await(timers::listTaskGroups).isEmpty());
    }

    @Test
    public void otaCheckConfirmAndDownload() throws Exception {
        long deviceId = bindRobot();
        byte[] firmware = "firmware 1.1.0 image".getBytes(StandardCharsets.UTF_8);
        // The same 0 passed here is also passed to checkUpdate, confirmUpdate and firmwareVersion.
        server.publishFirmware(0, "1.1.0", "faster mapping", "x900.bin", firmware);

        // A current version of 1.0.0 against the published 1.1.0 must report an update to 1.1.0.
        ACOTAUpgradeInfo info = await(cb -> AC.otaMgr().checkUpdate(SUB_DOMAIN, new ACOTACheckInfo(deviceId, ROBOT_ID, "1.0.0", 0), cb));
        assertTrue(info.hasUpdate());
        assertEquals("1.1.0", info.getTargetVersion());
        // The file is downloaded with the URL and checksum from the upgrade info and must equal
        // the published bytes.
        byte[] got = await(cb -> AC.fileMgr().downloadFile(info.getFiles().get(0).getDownloadUrl(), info.getFiles().get(0).getChecksum(), null, cb));
        assertTrue(Arrays.equals(firmware, got));

        // After the confirm, the server records 1.1.0 as the Robot's version.
        run(cb -> AC.otaMgr().confirmUpdate(SUB_DOMAIN, deviceId, "1.1.0", 0, cb));
        assertEquals("1.1.0", server.firmwareVersion(ROBOT_ID, 0));
        // With no version given, the check must still report no update, so the answer rests on the
        // version the confirm recorded.
        ACOTAUpgradeInfo after = await(cb -> AC.otaMgr().checkUpdate(SUB_DOMAIN, new ACOTACheckInfo(deviceId, ROBOT_ID, null, 0), cb));
        assertFalse(after.hasUpdate());
    }

    @Test
    public void fileUploadUrlAndDownloadWithCrc() throws Exception {
        byte[] data = "map snapshot bytes".getBytes(StandardCharsets.UTF_8);
        ACFileInfo file = new ACFileInfo("maps", "snapshot.bin");
        file.setData(data);
        new ACFileManager().cancelUpload(file); // no upload has made a client yet: nothing to cancel
        // Uploads the bytes with no progress listener, then asks for a download URL for the same
        // file.
        run(cb -> AC.fileMgr().uploadFile(file, null, cb));
        String url = await(cb -> AC.fileMgr().getDownloadUrl(file, 0, cb));

        // CRC16 over every byte of the data; this is the checksum the download is checked against.
        int crc = Crc16Util.GetCrc16(data, data.length);
        assertTrue(Arrays.equals(data, await(cb -> AC.fileMgr().downloadFile(url, crc, null, cb))));
        Result<byte[]> bad = new Result<>();
        // crc % 0xFFFF + 1 always differs from crc: for crc 0x1234 it gives 0x1235, and for crc
        // 0xFFFF it gives 1, so this download must fail with CHECK_CRC_FAILURE.
        AC.fileMgr().downloadFile(url, crc % 0xFFFF + 1, null, bad);
        assertEquals(ACException.CHECK_CRC_FAILURE, bad.failed().getErrorCode());
    }

    @Test
    public void feedbackWithPicture() throws Exception {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        ACFeedback feedback = new ACFeedback();
        feedback.setSubDomain(SUB_DOMAIN);
        feedback.setType("bug");
        feedback.addFeedback("text", "stops at the dock");
        // The picture is added under "pictures", and the stored feedback keeps a URL for it in
        // that array of "extend".
        feedback.addFeedbackPicture("pictures", picture);
        run(cb -> AC.feedbackMgr().submitFeedback(feedback, cb));

        JsonObject stored = server.feedback().get(0);
        assertEquals("stops at the dock", stored.getAsJsonObject("extend").get("text").getAsString());
        String url = stored.getAsJsonObject("extend").getAsJsonArray("pictures").get(0).getAsString();
        // Fetching the stored URL with a plain URL stream must return exactly the uploaded bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(picture, in.readAllBytes()));
        }
    }

    @Test
    public void latestAndHistoryWeather() throws Exception {
        JsonArray records;
        // Expected values come from the weather.json resource rather than from constants in the
        // test.
        try (InputStream in = getClass().getResourceAsStream("/weather.json")) {
            records = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("shenzhen");
        }
        // The last record is taken as the latest one, and its time and temperature must match the
        // latest weather.
        JsonObject last = records.get(records.size() - 1).getAsJsonObject();
        ACWeather latest = await(cb -> AC.weatherMgr().getLatestWeather("shenzhen", cb));
        assertEquals(last.get("time").getAsString(), latest.getTimestamp());
        assertEquals(last.get("temperature").getAsDouble(), latest.getTemperature(), 0.001);
        assertTrue(latest.getMinTemperature() <= latest.getTemperature() && latest.getTemperature() <= latest.getMaxTemperature());

        // Two days are asked for; the second entry is the most recent day, whose timestamp equals
        // the first ten characters of the last record's time.
        List<ACPM25> days = await(cb -> AC.weatherMgr().getLastDaysPM25("shenzhen", 2, cb));
        assertEquals(2, days.size());
        assertEquals(last.get("time").getAsString().substring(0, 10), days.get(1).getTimestamp());
        // Starts at Integer.MAX_VALUE so the first matching record sets the minimum; if no record
        // matched the day, the value stays there and the assertion fails.
        int dayMin = Integer.MAX_VALUE;
        for (int i = 0; i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            if (r.get("time").getAsString().startsWith(days.get(1).getTimestamp())) dayMin = Math.min(dayMin, r.get("pm25").getAsInt());
        }
        assertEquals(dayMin, days.get(1).getMin());
        // One hour is asked for, and its value must be the pm25 of the last record.
        List<ACPM25> hours = await(cb -> AC.weatherMgr().getLastHoursPM25("shenzhen", 1, cb));
        assertEquals(1, hours.size());
        assertEquals(last.get("pm25").getAsInt(), hours.get(0).getValue());
    }

    @Test
    public void scoresOfTwoUsersAreRanked() throws Exception {
        // One timestamp in seconds is shared by every ranking call, so all scores land in the same
        // day.
        long now = System.currentTimeMillis() / 1000;
        run(cb -> AC.rankingMgr().set("cleaned", now, 30, cb));
        long owner = AC.accountMgr().getUserId();
        AC.accountMgr().logout();
        signIn("guest@example.com", "secret-g");
        // The guest sets 20 and then adds 15, giving 35, above the owner's 30, so in descending
        // order the guest is first and the owner second.
        run(cb -> AC.rankingMgr().set("cleaned", now, 20, cb));
        run(cb -> AC.rankingMgr().inc("cleaned", now, 15, cb));

        List<ACRankingValue> ranks = await(cb -> AC.rankingMgr().ranks("cleaned", "day", now, 10, "desc", cb));
        assertEquals(2, ranks.size());
        assertEquals(AC.accountMgr().getUserId(), ranks.get(0).getUid());
        assertEquals(35, ranks.get(0).getValue(), 0.001);
        assertEquals(owner, ranks.get(1).getUid());
        assertEquals("guest@example.com", ranks.get(0).getProfile().getString("email"));
        assertEquals("owner@example.com", ranks.get(1).getProfile().getString("email"));
        // In ascending order the guest's 35 comes after the owner's 30, so the guest's place is 2.
        ACRankingValue guest = await(cb -> AC.rankingMgr().get("cleaned", "day", now, "asc", cb));
        assertEquals(2, guest.getPlace());
    }

    @Test
    public void taskGroupRepliesThatCannotBeReadOrLackTheGroupAreErrors() throws Exception {
        ACDeviceTimerMgr device = AC.deviceTimerMgr(bindRobot());
        // Held in an AtomicReference so the test thread can change the body that the server's
        // handler thread reads.
        AtomicReference<String> body = new AtomicReference<>("not json");
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", exchange -> {
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            // The headers mark each reply as an ack with a JSON payload, so the body itself is
            // what fails to parse or lacks the group.
            exchange.getResponseHeaders().set("X-Zc-Msg-Name", ACMsg.ACK_MSG);
            exchange.getResponseHeaders().set("Content-Type", ACMsg.JSON_PAYLOAD);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        garbled.start();
        // Service calls go to the local server until the finally block sets the route back to null
        // and stops the server.
        AC.setSendToLocalUDS("http://127.0.0.1:" + garbled.getAddress().getPort());
        try {
            // "not json" cannot be parsed, so each add, read and list reply must fail with
            // MARSHAL_ERROR.
            for (Result<?> reply : groupCalls(device, true)) {
                assertEquals(ACException.MARSHAL_ERROR, reply.failed().getErrorCode());
            }
            // "{}" parses but holds no group, so the add and read replies must fail with
            // ENTRY_EMPTY; the list calls are left out of this phase.
            body.set("{}");
            for (Result<?> reply : groupCalls(device, false)) {
                assertEquals(ACException.ENTRY_EMPTY, reply.failed().getErrorCode());
            }
        } finally {
            AC.setSendToLocalUDS(null);
            garbled.stop(0);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Adds and reads a user and a device task group, and lists both kinds if asked. */
    private static List<Result<?>> groupCalls(ACDeviceTimerMgr device, boolean lists) {
        // The user task gets a cycle and a command so the group it joins is complete.
        ACUserTask task = new ACUserTask();
        task.setTimeCycle("day");
        task.setUserCommand(new ACUserCommand(SUB_DOMAIN, "ILife-X900-US", new ACMsg()));
        Result<ACUserGroup> userAdded = new Result<>();
        Result<ACUserGroup> userRead = new Result<>();
        Result<ACDeviceGroup> deviceAdded = new Result<>();
        Result<ACDeviceGroup> deviceRead = new Result<>();
        AC.userTimerMgr().addTaskGroup(new ACUserGroup("week", Arrays.asList(task)), userAdded);
        // The group id "1" is arbitrary, since the local server answers every request with the
        // same body.
        AC.userTimerMgr().getTaskGroup("1", userRead);
        device.addTaskGroup(new ACDeviceGroup("week", Arrays.asList(deviceTask("a", 70, new byte[]{1}))), deviceAdded);
        device.getTaskGroupInfoById("1", deviceRead);
        // Replies come back in call order: user add, user read, device add, device read, then the
        // two lists if asked for.
        List<Result<?>> replies = new ArrayList<>(Arrays.asList(userAdded, userRead, deviceAdded, deviceRead));
        if (lists) {
            Result<List<ACUserGroup>> userGroups = new Result<>();
            Result<List<ACDeviceGroup>> deviceGroups = new Result<>();
            AC.userTimerMgr().listTaskGroups(userGroups);
            device.listTaskGroups(deviceGroups);
            replies.addAll(Arrays.asList(userGroups, deviceGroups));
        }
        return replies;
    }

    private void signIn(String email, String password) throws Exception {
        // Checks that the id returned by sign-in is the id the server holds for that email.
        assertEquals(server.userId(email), TestSupport.signIn(email, password));
    }

    private static long bindRobot() throws Exception {
        // Binds under the name "robot" and returns the logical id used by the device timer and OTA
        // calls.
        return TestSupport.bindRobot("robot").getDeviceId();
    }

    /**
     * Every task built here repeats daily at the same fixed time point and carries the given code
     * and content.
     */
    private static ACDeviceTask deviceTask(String name, int code, byte[] content) {
        ACDeviceTask task = new ACDeviceTask();
        task.setName(name);
        task.setTimeCycle("day");
        task.setTimePoint("2024-01-01 09:30:00");
        task.setDeviceMsg(new ACDeviceMsg(code, content));
        return task;
    }
}
