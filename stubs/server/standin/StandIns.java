// Starts the stand-ins the app talks to on loopback (the robot, the cloud server and its
// websocket gateway) once per JVM, and points the SDK at them through its settings.
package standin;

public class StandIns {
    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_PASSWORD = "demo1234";

    private static StandIns instance;

    public final Robot robot;
    public final CloudServer cloud;
    public final Gateway gateway;

    private StandIns() throws Exception {
        robot = new Robot("ROBOT0001", "ilifex900", 7);
        cloud = new CloudServer(robot);
        gateway = new Gateway(cloud);
        robot.start();
        cloud.start();
        gateway.start();
        cloud.addAccount(DEMO_EMAIL, DEMO_PASSWORD);
        System.setProperty("ac.router", cloud.url());
        System.setProperty("ac.gateway", gateway.url());
    }

    public static synchronized StandIns get() throws Exception {
        if (instance == null) {
            instance = new StandIns();
        }
        return instance;
    }
}
