/*
 * Each test builds a fresh Monitor on the Swing event thread and, where it needs one, starts the
 * gate server as a child Java process. Clicks and timer ticks are pushed through the event thread,
 * and the results are read from private Monitor fields by reflection. A tick calls the timer's
 * first listener directly, so results never wait on real timer delays. A separate
 * SuperSecretProtocol object reads or writes gates without going through the Monitor.
 */
package com.dalrabex.adhoc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs the real Monitor against the gate server stand-in in stubs/, started as the README starts it.
class MonitorTest {

    /**
     * Lets lambdas throw checked exceptions, which the Runnable passed to invokeAndWait cannot do.
     */
    interface Step {
        void run() throws Exception;
    }

    private Monitor monitor;
    /**
     * Null whenever no server process is running; stop_server resets it so close_all knows whether
     * one is left to stop.
     */
    private Process server;

    @BeforeEach
    void open_monitor() throws Exception {
        on_edt(() -> monitor = new Monitor());
    }

    @AfterEach
    void close_all() throws Exception {
        // Stopping the server before disposing means the child process is killed even when a test
        // fails midway.
        if (server != null) {
            stop_server();
        }
        on_edt(() -> monitor.dispose());
    }

    @Test
    void connect_shows_version_message_and_gates() throws Exception {
        start_server();
        // Gate 3 is written before connecting, so connecting alone must load current values; the
        // untouched gate 4 shows the default "0", unselected but enabled.
        other_connection().write(3, 1);
        click("connect_button");
        assertEquals("connected", label("connected_label"));
        assertEquals("2.1", label("version_label"));
        assertEquals("all gates ready", label("message_label"));
        assertGate(3, "1", true, true);
        assertGate(4, "0", false, true);
    }

    @Test
    void clicking_a_gate_writes_it_and_waits_for_the_next_tick() throws Exception {
        start_server();
        click("connect_button");
        for (int i = 1; i < 10; i++) {
            // Compares the x positions of neighbouring buttons, nine pairs from gate 0 to gate 9,
            // so the gates must run left to right in order.
            assertTrue(((AbstractButton) field("gate" + (i - 1))).getX() < ((AbstractButton) field("gate" + i)).getX(),
                    "gate " + i + " stands right of gate " + (i - 1));
        }
        click("gate5");
        // The write reaches the server at once, yet the monitor's buttons keep their old state and
        // gate 0 is disabled until the next tick refreshes them.
        assertEquals("1", other_connection().read(5));
        assertGate(0, "0", false, false);
        tick();
        assertGate(5, "1", true, true);
        click("gate5");
        // Gate 5 is now selected, so the second click writes "0" back.
        assertEquals("0", other_connection().read(5));
    }

    @Test
    void tick_shows_changes_and_a_server_that_closed() throws Exception {
        start_server();
        click("connect_button");
        other_connection().write(7, 1);
        tick();
        assertGate(7, "1", true, true);
        // The tick after the kill must detect the closed connection and show every gate as "-".
        stop_server();
        tick();
        assertEquals("disconnected", label("connected_label"));
        assertEquals("CONNECTION CLOSED BY SERVER", label("timeout_label"));
        assertGate(7, "-", false, false);
    }

    @Test
    void connect_with_no_server_stays_disconnected() throws Exception {
        click("connect_button");
        tick();
        assertEquals("disconnected", label("connected_label"));
        // With no server at all the timeout label stays empty, unlike the closed-by-server case.
        assertEquals("", label("timeout_label"));
        assertGate(0, "-", false, false);
    }

    @Test
    void disconnect_stops_using_the_connection() throws Exception {
        start_server();
        click("connect_button");
        click("connect_button");
        // Collects every record published on Monitor's logger during one tick; an empty list shows
        // that the tick after a disconnect publishes no log record.
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger(Monitor.class.getName());
        logger.addHandler(handler);
        try {
            tick();
        } finally {
            // Removing the handler in finally keeps a failing tick from leaving it attached to the
            // shared logger for later tests.
            logger.removeHandler(handler);
        }
        assertEquals(List.of(), records);
        assertEquals("disconnected", label("connected_label"));
        assertEquals("Connect", ((AbstractButton) field("connect_button")).getText());
        for (int i = 0; i < 10; i++) {
            assertGate(i, "-", false, false);
        }
        // A third click connects again, so a disconnect leaves the Monitor reusable.
        click("connect_button");
        assertEquals("connected", label("connected_label"));
    }

    private void start_server() throws Exception {
        // Launches the server source file with the running JVM's own launcher, passing version
        // "2.1" and the status message.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "stubs/GateServer.java", "2.1", "all gates ready")
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which it does only after binding its
        // port, so the first connect cannot beat the listen; merged stderr also unblocks it if
        // startup fails.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    private void stop_server() throws Exception {
        // waitFor makes sure the process has exited before the next tick looks at the connection.
        server.destroy();
        server.waitFor();
        server = null;
    }

    private static SuperSecretProtocol other_connection() throws Exception {
        return new SuperSecretProtocol();
    }

    private static void on_edt(Step step) throws Exception {
        // A lambda cannot assign a local, so the array carries the event thread's exception back
        // and it is rethrown on the test thread.
        Exception failure[] = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private void tick() throws Exception {
        // Passes a null event, so this needs the timer to have at least one listener and that
        // listener to ignore its event.
        on_edt(() -> Monitor.timer.getActionListeners()[0].actionPerformed(null));
    }

    private void click(String button) throws Exception {
        on_edt(() -> ((AbstractButton) field(button)).doClick());
    }

    private Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared in Monitor itself, and setAccessible opens
        // private ones.
        Field field = Monitor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(monitor);
    }

    private String label(String name) throws Exception {
        return ((JLabel) field(name)).getText();
    }

    private void assertGate(int i, String text, boolean selected, boolean enabled) throws Exception {
        AbstractButton gate = (AbstractButton) field("gate" + i);
        assertEquals(text, gate.getText());
        assertEquals(selected, gate.isSelected());
        assertEquals(enabled, gate.isEnabled());
    }
}
