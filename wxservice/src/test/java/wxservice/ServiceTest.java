/*
 * Tests Service against a settings file rewritten before each test in the real base folder, so
 * tests share the user's wxservice folder and history files. The settings name three tasks plus an
 * empty entry. One task's class does not exist, one class lacks the task constructor, and one is
 * RecordingTask, which records each construction in a static list.
 */
package wxservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServiceTest
{
    /** Task in the upload tasks' constructor form, that records its creation. */
    public static class RecordingTask
    {
        /**
         * Static, so entries survive across tests and Service instances; the start test clears it
         * first.
         */
        static final List<String> NAMES = new ArrayList<>();

        public RecordingTask(String name, Properties config, IDataExchange dataExchange,
                             IServiceControl serviceControl)
        {
            NAMES.add(name + "=" + config.getProperty(name + ".value"));
        }
    }

    private static final File CONFIG = new File(Service.BASE_DIR, "wxservice.properties");

    @BeforeEach
    void writeSettings() throws IOException
    {
        new File(Service.BASE_DIR).mkdirs();
        try (Writer out = new FileWriter(CONFIG)) {
            // java.lang.String has no four-argument constructor, so task bad fails with
            // NoSuchMethodException. The trailing comma adds no fourth task.
            out.write("tasks=missing, bad ,good,\nmissing.class=no.such.Task\n"
                      + "bad.class=java.lang.String\ngood.class=wxservice.ServiceTest$RecordingTask\n"
                      + "good.value=1\n");
        }
    }

    @Test
    void startsTheNamedTasksWhenAskedAndSkipsTheFailingOnes()
    {
        RecordingTask.NAMES.clear();
        // With false, settings are loaded but no task is constructed, so the list stays empty.
        new Service(false);
        assertEquals(List.of(), RecordingTask.NAMES);
        new Service(true);
        // Only good is recorded, and its value 1 shows the task received the loaded settings.
        assertEquals(List.of("good=1"), RecordingTask.NAMES);
    }

    @Test
    void eventsReachTheListenersAndTheDaysHistoryFile() throws Exception
    {
        Service service = new Service(false);
        List<String> seen = new ArrayList<>();
        service.addDataExchangeListener(event -> seen.add("data " + event.getName()));
        IServiceListener listener = event -> seen.add("service " + event.getValue());
        service.addListener(listener);
        long time = System.currentTimeMillis();
        service.addData(new DataEvent(this, "wx.temperature", 21.5F, time));
        service.removeListener(listener);
        service.addData(new DataEvent(this, "wx.humidity", 40.0F, time));
        // The order shows the data-exchange listener runs before the service listener. After
        // removal, humidity reaches only the data-exchange listener.
        assertEquals(List.of("data wx.temperature", "service 21.5", "data wx.humidity"), seen);

        String name = String.format("%tF.txt", time);
        assertTrue(service.getFileNames().contains(name));
        List<String> lines = service.getFileData(name);
        // Checks the second-last line because the humidity line follows it. Earlier runs on the
        // same day may have left lines above.
        assertEquals(String.format("%1$tF %1$tT\twx.temperature\t21.5", time), lines.get(lines.size() - 2));
        // Assumes no event was ever recorded for that date, so the file is absent and reading
        // fails.
        assertThrows(ServiceException.class, () -> service.getFileData("1999-01-01.txt"));
    }

    @Test
    void setConfigurationMergesAndStoresTheSettings() throws Exception
    {
        Service service = new Service(false);
        Properties changes = new Properties();
        changes.setProperty("good.value", "2");
        changes.setProperty("site.url", "http://localhost/");
        // good.value is overwritten, while missing.class from the file must survive the merge.
        service.setConfiguration(changes);

        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(CONFIG)) {
            stored.load(in);
        }
        assertEquals("2", stored.getProperty("good.value"));
        assertEquals("no.such.Task", stored.getProperty("missing.class"));
        // A fresh Service loading the written file must see exactly the stored settings.
        assertEquals(stored, new Service(false).getConfiguration());
    }
}
