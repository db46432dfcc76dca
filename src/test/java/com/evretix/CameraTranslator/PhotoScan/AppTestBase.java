/*
 * Base class for Robolectric tests that need an HTTP server and fresh static state. Before the
 * first test in a JVM, startServer launches StandInServer.java as a child java process on a free
 * loopback port and publishes its URL in the standin.url system property; later tests reuse that
 * server. After each test, resetStatics nulls the static object fields of the listed classes and
 * restores the String and number statics the app relies on. await lets a test wait for callbacks
 * posted to the main looper.
 */
package com.evretix.CameraTranslator.PhotoScan;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server (started once, on a free loopback port) and clears the
 * app's static state afterwards, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Classes whose static object references would otherwise survive from one test to the next in
     * the same JVM. Class.forName loads each one, so a name that no longer resolves makes
     * resetStatics throw ClassNotFoundException after every test.
     */
    private static final String[] STATIC_HOLDERS = {
            "com.evretix.CameraTranslator.PhotoScan.view.fragment.main.HistoryPhotoScanFragment",
            "com.evretix.CameraTranslator.PhotoScan.controller.database.HistoryHelper",
            "com.evretix.CameraTranslator.PhotoScan.controller.utils.Utils",
            "com.evretix.CameraTranslator.PhotoScan.controller.utils.ControllerCamera",
            "com.evretix.CameraTranslator.PhotoScan.controller.canvas.CustomCanvas",
            "com.evretix.CameraTranslator.PhotoScan.view.fragment.main.FragmentDetectPhotoScan",
            "com.evretix.CameraTranslator.PhotoScan.view.activity.CameraPhotoScanActivity",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig",
            "com.google.ads.consent.ConsentInformation"};

    @Before
    public void startServer() throws Exception {
        // The class lock and the system property together ensure the server starts only once per
        // JVM, even when tests run on several threads.
        synchronized (AppTestBase.class) {
            if (System.getProperty("standin.url") == null) {
                System.setProperty("standin.url", startStandIn());
            }
        }
    }

    /** Starts a stand-in server process (extra JVM args, e.g. -Dstandin.config=FILE) and returns its URL. */
    public static String startStandIn(String... jvmArgs) throws Exception {
        int port;
        // Port 0 asks the OS for any free port. The socket is closed at once so that the child
        // process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Uses the java launcher of the running JDK, which can run a single .java source file
        // directly without a separate compile step.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<>(Arrays.asList(java, "-Dstandin.port=" + port));
        // The extra arguments go before the source file, so the launcher treats them as JVM
        // options rather than program arguments.
        command.addAll(Arrays.asList(jvmArgs));
        command.add("stubs/server/StandInServer.java");
        // Merging stderr into stdout lets one reader see all output, so the child cannot block on
        // an unread error stream.
        final Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The shutdown hook kills the child when the test JVM exits; nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Blocks until the server prints its ready line, echoing any earlier lines. A null line
        // means the process ended before becoming ready.
        while ((line = out.readLine()) != null && !line.startsWith("standin server on")) {
            System.out.println(line);
        }
        if (line == null) throw new IllegalStateException("stand-in server did not start");
        // Keeps reading after startup so the child never stalls on a full output pipe. The thread
        // is a daemon so it does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
        return "http://127.0.0.1:" + port;
    }

    @After
    public void resetStatics() throws Exception {
        for (String name : STATIC_HOLDERS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Final fields cannot be reassigned this way. Primitives cannot hold null, and
                // Strings are skipped, so the values that need resetting are set by hand below.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType() != String.class) {
                    // setAccessible lets private fields be cleared as well.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.evretix.CameraTranslator.PhotoScan.controller.utils.Const.TRANSLATE_GOOGLE = "";
        com.evretix.CameraTranslator.PhotoScan.controller.utils.Const.getDataParam = "";
        // With 0 days and 2 launches, AppRater shows its dialog on the second app_launched call in
        // a test.
        com.evretix.CameraTranslator.PhotoScan.model.MyConstants.DAYS_UNTIL_PROMPT = 0;
        com.evretix.CameraTranslator.PhotoScan.model.MyConstants.LAUNCHES_UNTIL_PROMPT = 2;
        com.evretix.CameraTranslator.PhotoScan.controller.canvas.CustomCanvas.textTran = null;
    }

    /** Runs the main looper until the condition holds (async HTTP answers arrive on it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Waits at most 30 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle runs every task already posted to the main looper, which is where HTTP
            // callbacks such as TranslateAsync's are delivered. The condition is checked after
            // each drain.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
