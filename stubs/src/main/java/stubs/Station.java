/*
 * Stand-in for the weather-station hardware: reads its readings from a key=value file instead of
 * the sensors.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Logger;

import wxservice.DataEvent;
import wxservice.IDataExchange;
import wxservice.IServiceControl;
import wxservice.Service;

/**
 * Task that hands the readings of its file to the service every interval, each as the event
 * <code>&lt;name&gt;.&lt;key&gt;</code>, in metric units.
 */
public class Station
{
    /** Class message logger */
    private final static Logger LOGGER = Logger.getLogger(Station.class.getName());

    /** Name for the <code>Station</code> */
    private final String m_name;

    /** Readings file, relative to the service's folder */
    private final Path m_file;

    /** <code>IDataExchange</code> object for handing data in */
    private final IDataExchange m_dataExchange;

    /**
     * Construct a <code>Station</code> object.
     *
     * @param name Name of the <code>Station</code> from the resource file.
     * @param config Configuration data for the service object.
     * @param dataExchange <code>IDataExchange</code> for handing data in.
     * @param serviceControl <code>IServiceControl</code> for scheduling this task.
     */
    public Station(String name, Properties config, IDataExchange dataExchange,
                   IServiceControl serviceControl)
    {
        long interval = Long.parseLong(config.getProperty(name + ".interval", "60000").trim());
        m_name = name;
        m_file = Paths.get(Service.BASE_DIR).resolve(config.getProperty(name + ".file", name + ".properties").trim());
        m_dataExchange = dataExchange;
        serviceControl.scheduleTask(this::readFile, 0, interval);
    }

    /**
     * Read the readings file and hand each value in.
     */
    private void readFile()
    {
        Properties readings = new Properties();
        try (InputStream in = Files.newInputStream(m_file)) {
            readings.load(in);
        }
        catch (IOException ioe) {
            LOGGER.warning(m_name + ": " + Service.toMessage(ioe));
            return;
        }
        long time = System.currentTimeMillis();
        for (String key : readings.stringPropertyNames()) {
            try {
                float value = Float.parseFloat(readings.getProperty(key).trim());
                m_dataExchange.addData(new DataEvent(this, m_name + "." + key, value, time));
            }
            catch (NumberFormatException nfe) {
                LOGGER.warning(m_name + "." + key + ": " + Service.toMessage(nfe));
            }
        }
    }

    public String toString()
    {
        return m_name;
    }
}
