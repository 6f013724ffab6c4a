/*
 * Loads key=value settings from wxservice.properties under the user's home folder and, when asked,
 * builds each task named in the comma-separated tasks setting by reflection, passing itself as
 * both data exchange and scheduler. Tasks run on a shared pool of four daemon threads and hand
 * readings back through addData, which appends each to that day's history file and then notifies
 * data-exchange listeners, followed by service listeners. Every task receives the same Properties
 * object the service holds, so merges made by setConfiguration are visible to them. Settings
 * access and history writes all synchronize on the instance.
 */
package wxservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The weather service: loads its settings, starts its tasks, passes their events on and keeps
 * the history files.
 */
public class Service
    implements IService, IDataExchange, IServiceControl
{
    public static final ResourceBundle RESOURCES = ResourceBundle.getBundle("wxservice/Service");

    /**
     * With no user.home the empty default yields a path from the root, such as /wxservice on Unix.
     */
    public static final String BASE_DIR
        = System.getProperty("user.home", "") + File.separator + "wxservice";

    private static final File CONFIG_FILE = new File(BASE_DIR, "wxservice.properties");

    /**
     * Holds one file per day, named by the event date in the form yyyy-mm-dd.txt.
     */
    private static final File HISTORY_DIR = new File(BASE_DIR, "history");

    /** Threads for the scheduled tasks, so a slow upload does not hold up the others */
    private static final int TASK_THREADS = 4;

    private static final Logger LOGGER = Logger.getLogger(Service.class.getName());

    private final Properties m_config = new Properties();

    private final List<IDataExchangeListener> m_dataListeners = new CopyOnWriteArrayList<>();

    private final List<IServiceListener> m_listeners = new CopyOnWriteArrayList<>();

    /**
     * The pool keeps four threads, so at most four task runs proceed at once. The threads are
     * daemons, so the JVM can exit without the pool being shut down.
     */
    private final ScheduledThreadPoolExecutor m_scheduler
        = new ScheduledThreadPoolExecutor(TASK_THREADS, task -> {
            Thread thread = new Thread(task, Service.class.getName());
            thread.setDaemon(true);
            return thread;
        });

    /**
     * Construct a <code>Service</code> object.
     *
     * @param start Create the tasks named in the setting <code>tasks</code>.
     */
    public Service(boolean start)
    {
        // Without the file the settings stay empty and no task starts. A read failure is only
        // logged, so the service is still built.
        if (CONFIG_FILE.exists()) {
            try (InputStream in = new FileInputStream(CONFIG_FILE)) {
                m_config.load(in);
            }
            catch (IOException ioe) {
                LOGGER.warning(toMessage(ioe));
            }
        }
        if (start) {
            // For "missing, bad ,good," split drops the trailing empty entry and trimming turns "
            // bad " into "bad". With no tasks setting, "" splits into one blank entry, which is
            // skipped.
            for (String name : m_config.getProperty("tasks", "").split(",")) {
                if (!name.isBlank()) {
                    startTask(name.trim());
                }
            }
        }
    }

    /**
     * Text of an exception for the log.
     *
     * @param tx The exception.
     * @return Its message, or its <code>toString()</code> when it has none.
     */
    public static String toMessage(Throwable tx)
    {
        return (tx.getMessage() != null) ? tx.getMessage() : tx.toString();
    }

    private void startTask(String name)
    {
        try {
            // Looks up the class named by <name>.class and calls its public four-argument
            // constructor. The instance is not kept, so a task must register itself through
            // scheduleTask or addDataExchangeListener. An empty or unknown class gives
            // ClassNotFoundException, and a class without that constructor gives
            // NoSuchMethodException.
            Class.forName(m_config.getProperty(name + ".class", "").trim())
                .getConstructor(String.class, Properties.class, IDataExchange.class, IServiceControl.class)
                .newInstance(name, m_config, this, this);
            LOGGER.info("started task " + name);
        }
        catch (ReflectiveOperationException | RuntimeException ex) {
            // For an InvocationTargetException the cause is the constructor's own exception, which
            // is more useful in the log. Either way only this task is skipped and the remaining
            // names still start.
            Throwable cause = (ex.getCause() != null) ? ex.getCause() : ex;
            LOGGER.log(Level.SEVERE, "task " + name + ": " + toMessage(cause), cause);
        }
    }

    // ------------------------------ IServiceControl

    @Override
    public void scheduleTask(Runnable task, long delay, long period)
    {
        // Runs never overlap; a run longer than the period delays the next one. A run that throws
        // suppresses all later runs of that task. A period of zero or less makes this call throw
        // IllegalArgumentException.
        m_scheduler.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
    }

    // ------------------------------ IDataExchange

    @Override
    public void addDataExchangeListener(IDataExchangeListener listener)
    {
        m_dataListeners.add(listener);
    }

    @Override
    public void addData(DataEvent event)
    {
        // History comes first, then listeners, all on the calling task's thread. A listener that
        // throws stops the rest and propagates to the task. The copy-on-write lists let listeners
        // change during the loops.
        writeHistory(event);
        for (IDataExchangeListener listener : m_dataListeners) {
            listener.dataAdded(event);
        }
        for (IServiceListener listener : m_listeners) {
            listener.dataChanged(event);
        }
    }

    /**
     * Synchronized so lines from tasks on different pool threads do not interleave. The file is
     * chosen by the event's time, not the clock, and a failed write is only logged.
     */
    private synchronized void writeHistory(DataEvent event)
    {
        HISTORY_DIR.mkdirs();
        File file = new File(HISTORY_DIR, String.format("%tF.txt", event.getTime()));
        try (Writer out = new FileWriter(file, true)) {
            out.write(String.format("%1$tF %1$tT\t%2$s\t%3$s%n",
                                    event.getTime(), event.getName(), event.getValue()));
        }
        catch (IOException ioe) {
            LOGGER.warning(toMessage(ioe));
        }
    }

    // ------------------------------ IService

    @Override
    public synchronized Properties getConfiguration()
    {
        // The copy can be changed by the caller without touching the service's settings.
        return (Properties) m_config.clone();
    }

    @Override
    public synchronized void setConfiguration(Properties config) throws ServiceException
    {
        // Given keys overwrite, and all others are kept, so no key can be removed this way. The
        // merge happens before the write, so after a failed write it still holds in memory.
        m_config.putAll(config);
        new File(BASE_DIR).mkdirs();
        try (OutputStream out = new FileOutputStream(CONFIG_FILE)) {
            m_config.store(out, null);
        }
        catch (IOException ioe) {
            throw new ServiceException(toMessage(ioe));
        }
    }

    @Override
    public List<String> getFileNames()
    {
        // list() gives null before any event has created the folder, which becomes an empty list.
        // Natural order on yyyy-mm-dd names is date order.
        String[] names = HISTORY_DIR.list();
        List<String> list = new ArrayList<>((names != null) ? Arrays.asList(names) : List.of());
        list.sort(null);
        return list;
    }

    @Override
    public List<String> getFileData(String name) throws ServiceException
    {
        try {
            // The name is resolved inside the history folder and the whole file is read as UTF-8.
            // Any read error, such as an absent file, becomes a ServiceException starting with
            // "cannot read ".
            return Files.readAllLines(new File(HISTORY_DIR, name).toPath());
        }
        catch (IOException ioe) {
            throw new ServiceException("cannot read " + toMessage(ioe));
        }
    }

    @Override
    public void addListener(IServiceListener listener)
    {
        // The same listener may be added twice and is then notified twice; remove drops only the
        // first entry.
        m_listeners.add(listener);
    }

    @Override
    public void removeListener(IServiceListener listener)
    {
        m_listeners.remove(listener);
    }
}
