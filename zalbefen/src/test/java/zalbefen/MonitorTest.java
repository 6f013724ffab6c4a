/*
 * Starts the monitor from its main method against an in-process service and drives each of its
 * four tabs through their Swing components, then checks what the table, text areas, status line
 * and properties file show. The helpers search the component tree depth-first, and onScreen runs
 * work on the event dispatch thread and waits for it, which also lets any tasks already queued
 * there, such as table and log updates, run first. A second test checks that a missing argument is
 * refused with an exception, and that a rejected address is shown in a dialog before the program
 * exits with status 1.
 */
package zalbefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import wxservice.DataEvent;
import wxservice.IDataExchange;

/**
 * The monitor window, started as from the command line. Needs a display (xvfb-run).
 */
class MonitorTest
{
    /**
     * Returns the first component of the given type, or null, since casting null gives null.
     */
    private static <T extends Component> T find(Component root, Class<T> type)
    {
        return type.cast(find(root, type::isInstance));
    }

    /**
     * Buttons are found by their text from the resource bundle, the same text the panels use for
     * their labels.
     */
    private static JButton button(Component root, String key)
    {
        String text = Monitor.RESOURCES.getString(key);
        return (JButton) find(root, component -> component instanceof JButton
                                                 && text.equals(((JButton) component).getText()));
    }

    /**
     * The root is checked before its children, so the first match in depth-first pre-order wins;
     * the result is null when nothing matches.
     */
    private static Component find(Component root, Predicate<Component> test)
    {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                Component found = find(child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Run with an empty action, this waits until every task queued before it on the event dispatch
     * thread has run.
     */
    private static void onScreen(Runnable action) throws Exception
    {
        EventQueue.invokeAndWait(action);
    }

    @Test
    void inProcessMonitorShowsEachTabsData() throws Exception
    {
        // The file in the monitor's base directory starts with site.url alone; the configure tab
        // later shows it and saves a new value into it.
        File config = new File(Monitor.BASE_DIR, "wxservice.properties");
        config.getParentFile().mkdirs();
        try (Writer out = new FileWriter(config)) {
            out.write("site.url=http://localhost/\n");
        }
        Monitor.main(new String[] {"inproc:"});
        // main has returned by now, so the window is taken as the first visible Monitor among the
        // open frames.
        Monitor monitor = (Monitor) Arrays.stream(Frame.getFrames())
            .filter(frame -> frame instanceof Monitor && frame.isVisible()).findFirst().get();
        JTabbedPane tabs = find(monitor, JTabbedPane.class);
        // The first JLabel in the tree is taken as the status line.
        JLabel status = find(monitor, JLabel.class);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Logs", tabs.getTitleAt(3));
        assertEquals(String.format(Monitor.RESOURCES.getString("download.format"), "inproc:"), status.getText());

        // Monitor tab
        long time = System.currentTimeMillis();
        ((IDataExchange) monitor.getWxService()).addData(new DataEvent(this, "wx.temperature", 21.5F, time));
        // The panel moves the event onto the event dispatch thread, so the test waits for that
        // task before reading the table.
        onScreen(() -> { });
        JTable sensors = find(tabs.getComponentAt(0), JTable.class);
        assertEquals("wx.temperature", sensors.getValueAt(0, 0));
        assertEquals(21.5F, sensors.getValueAt(0, 1));
        assertEquals(String.format(Monitor.RESOURCES.getString("status.format"), time, "inproc:"), status.getText());

        // History tab
        @SuppressWarnings("unchecked")
        JList<String> files = find(tabs.getComponentAt(1), JList.class);
        onScreen(() -> {
            button(tabs, "history.refresh").doClick();
            // The history file is named after the event's date in %tF form, year-month-day;
            // selecting it fires the list listener, which loads the file within this same task.
            files.setSelectedValue(String.format("%tF.txt", time), false);
        });
        assertTrue(find(tabs.getComponentAt(1), JTextArea.class).getText().contains("\twx.temperature\t21.5"));

        // Configure tab
        JTable settings = find(tabs.getComponentAt(2), JTable.class);
        onScreen(() -> {
            // Row 0 holds the alphabetically first key; setting its value goes through the table
            // model into the monitor's configuration, and save sends it to the service, after
            // which the file read below has the new value.
            assertEquals("site.url", settings.getValueAt(0, 0));
            settings.setValueAt("http://localhost:8081/", 0, 1);
            button(tabs, "config.save").doClick();
        });
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(config)) {
            stored.load(in);
        }
        assertEquals("http://localhost:8081/", stored.getProperty("site.url"));

        // Logs tab
        Logger.getLogger(MonitorTest.class.getName()).warning("logged for the test");
        // The log handler appends on the event dispatch thread, so this empty task lets the text
        // arrive before the check.
        onScreen(() -> { });
        assertTrue(find(tabs.getComponentAt(3), JTextArea.class).getText().contains("logged for the test"));
        onScreen(monitor::dispose);
    }

    @Test
    void wrongStartIsRefused() throws Exception
    {
        IllegalArgumentException noArgument
            = assertThrows(IllegalArgumentException.class, () -> Monitor.main(new String[0]));
        assertEquals(Monitor.RESOURCES.getString("cmd.illegal.argument"), noArgument.getMessage());

        // the exit is turned into an exception, so that the test can see its status
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // main runs on another thread because it blocks while its dialog is open; the exit
            // with status 1 is expected as the cause of an InvocationTargetException.
            Future<?> start = CompletableFuture.runAsync(() -> assertEquals("exit 1",
                assertThrows(InvocationTargetException.class,
                             () -> Monitor.main(new String[] {"ftp://localhost/"})).getCause().getMessage()));
            JDialog dialog = null;
            // Polls every 100 ms, up to 100 times, for a visible dialog.
            for (int wait = 0; dialog == null && wait < 100; wait++) {
                Thread.sleep(100);
                dialog = (JDialog) Arrays.stream(Window.getWindows())
                    .filter(window -> window instanceof JDialog && window.isVisible()).findFirst().orElse(null);
            }
            assertEquals(MessageFormat.format(Monitor.RESOURCES.getString("invalid.address"), "ftp://localhost/"),
                         find(dialog, JOptionPane.class).getMessage());
            // Closing the dialog lets main go on to its exit; get then waits up to 10 seconds and
            // rethrows any assertion that failed on the other thread.
            dialog.dispose();
            start.get(10, TimeUnit.SECONDS);
        }
        finally {
            // Removing the manager restores normal exits for whatever runs after this test.
            System.setSecurityManager(null);
        }
    }
}
