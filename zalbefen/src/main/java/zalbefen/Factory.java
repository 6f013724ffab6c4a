/*
 * Chooses an IService implementation from the address prefix: "http:" builds a SOAP client,
 * "inproc:" builds an in-process Service, and any other prefix is rejected. The SOAP client passes
 * configuration and history calls straight to its port and turns each fault into a
 * ServiceException that carries only the fault's message. A daemon timer task polls the port for
 * sensor data newer than a moving timestamp and sends each sample as a DataEvent to the registered
 * listeners. The listener list is shared by the callers' threads and the timer thread, which is
 * why it is a synchronized list.
 */
package zalbefen;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import wxservice.DataEvent;
import wxservice.IService;
import wxservice.IServiceListener;
import wxservice.Service;
import wxservice.ServiceException;

import xmlns.uppiano_karl.wxservice.ServiceException_Exception;
import xmlns.uppiano_karl.wxservice.WebConfigData;
import xmlns.uppiano_karl.wxservice.WebSensorData;
import xmlns.uppiano_karl.wxservice.WxService;
import xmlns.uppiano_karl.wxservice.WxWebService;

/**
 * IService factory.
 */
public class Factory {
    private static final String TYPE_WS = "http:";
    private static final String TYPE_INPROC = "inproc:";

    /**
     * Not instantiable; instances come only from the static getInstance.
     */
    private Factory() {
        super();
    }

    /**
     * Each call builds a new service, and a null url throws NullPointerException at startsWith.
     * time and interval are used only for "http:" addresses and are ignored for "inproc:".
     */
    public static synchronized IService getInstance(String url, long time, long interval) throws MalformedURLException, ServiceException {
        if (url.startsWith(TYPE_WS)) {
            return new WebService(url, time, interval);
        } else if (url.startsWith(TYPE_INPROC)) {
            return new Service(true);
        } else {
            // The bundle text is a MessageFormat pattern that receives the rejected address as
            // argument {0}.
            throw new IllegalArgumentException(MessageFormat.format(Monitor.RESOURCES.getString("invalid.address"), url));
        }
    }

    //--------------------------------------------------------
    // INNER CLASS: WebService
    //--------------------------------------------------------

    private static class WebService implements IService {

        private static final Logger LOGGER = Logger.getLogger(WebService.class.getName());

        // --------------------------------------------------------
        // MEMBERS
        //--------------------------------------------------------

        private WxService m_port = null;
        /**
         * The timer thread reads this list while other threads add and remove listeners, so every
         * access goes through the synchronized wrapper.
         */
        private List<IServiceListener> m_listeners = Collections.synchronizedList(new ArrayList<IServiceListener>());

        // --------------------------------------------------------
        //  CONSTRUCTOR
        //--------------------------------------------------------

        WebService(String url, long time, long interval) throws MalformedURLException {
            final WxWebService service = new WxWebService(new URL(url + "?WSDL"),
                    new QName("urn:xmlns:uppiano-karl:wxservice", "WxWebService"));
            // A daemon timer, so polling never keeps the JVM alive after the window exits.
            final Timer timer = new Timer(PollingTask.class.getName(), true);
            // m_port is set before the task is scheduled because the first poll runs at once
            // (delay 0) on the timer thread and calls the port.
            m_port = service.getWxServicePort();
            // Fixed-delay repetition every interval milliseconds. Timer.schedule throws
            // IllegalArgumentException when interval is zero or negative.
            timer.schedule(new PollingTask(time), 0, interval);
        }

        // --------------------------------------------------------
        // IService Implementation
        //--------------------------------------------------------

        // ------------------------------ Configuration

        @Override
        public Properties getConfiguration() throws ServiceException {
            try {
                // Each remote key/value pair becomes a property, and a duplicate key keeps the
                // last value sent.
                final Properties properties = new Properties();
                final List<WebConfigData> cdList = m_port.getConfiguration();
                for (WebConfigData cd : cdList) {
                    properties.setProperty(cd.getKey(), cd.getValue());
                }
                return properties;
            } catch (ServiceException_Exception see) {
                // Only the fault's message is passed on; the SOAP exception is not chained as the
                // cause.
                throw new ServiceException(see.getFaultInfo().getMessage());
            }
        }

        @Override
        public void setConfiguration(Properties config) throws ServiceException {
            try {
                // keys() enumerates only the table's own entries, not chained defaults, while
                // getProperty below does resolve defaults. A key that exists only in the defaults
                // is therefore never sent.
                final Enumeration<?> keys = config.keys();
                final List<WebConfigData> cdList = new ArrayList<>();
                while (keys.hasMoreElements()) {
                    final String key = keys.nextElement().toString();
                    final WebConfigData cd = new WebConfigData();
                    cd.setKey(key);
                    cd.setValue(config.getProperty(key));
                    cdList.add(cd);
                }
                // The whole configuration goes to the port in one call.
                m_port.setConfiguration(cdList);
            } catch (ServiceException_Exception see) {
                throw new ServiceException(see.getFaultInfo().getMessage());
            }
        }

        // ------------------------------ History

        @Override
        public List<String> getFileNames() throws ServiceException {
            try {
                return m_port.getFileNames();
            } catch (ServiceException_Exception see) {
                throw new ServiceException(see.getFaultInfo().getMessage());
            }
        }

        @Override
        public List<String> getFileData(String name) throws ServiceException {
            try {
                return m_port.getFileData(name);
            } catch (ServiceException_Exception see) {
                throw new ServiceException(see.getFaultInfo().getMessage());
            }
        }

        // ------------------------------ Data events

        @Override
        public void addListener(IServiceListener listener) throws ServiceException {
            // Duplicates are not checked, so a listener added twice receives each event twice;
            // remove drops only one occurrence.
            m_listeners.add(listener);
        }

        public void removeListener(IServiceListener listener) throws ServiceException {
            m_listeners.remove(listener);
        }

        // --------------------------------------------------------
        // INNER CLASSES
        //--------------------------------------------------------

        //-------------------- PollingTask

        class PollingTask extends TimerTask {
            // --------------------------------------------------------
            // MEMBERS
            //--------------------------------------------------------

            private long m_time = 0;

            // --------------------------------------------------------
            // CONSTRUCTOR
            //--------------------------------------------------------

            PollingTask(long time) {
                // m_time is the watermark: the newest sample time seen so far, and the lower bound
                // passed to each poll.
                m_time = time;
            }

            // --------------------------------------------------------
            // TimerTask Implementation
            //--------------------------------------------------------

            @Override
            public void run() {
                try {
                    // With no listeners nothing is fetched and the watermark stays put, so the
                    // first listener added later receives everything since the last delivered
                    // sample.
                    if (m_listeners.size() > 0) {
                        final List<WebSensorData> data = getSensorData(m_time);
                        LOGGER.log(Level.FINEST, "data.size = {0}", data.size());
                        for (WebSensorData sd : data) {
                            // The watermark only moves forward. From 1000 with samples at 1200 and
                            // 1100 it ends at 1200, whatever order the samples arrive in.
                            m_time = Math.max(m_time, sd.getTime());
                            fireDataChanged(new DataEvent(this, sd.getName(), sd.getValue(), sd.getTime()));
                        }
                    }
                } catch (ServiceException warning) {
                    LOGGER.warning(Service.toMessage(warning));
                    LOGGER.log(Level.FINEST, warning.toString(), warning);
                } catch (RuntimeException unexpected) {
                    LOGGER.severe(Service.toMessage(unexpected));
                    LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
                }
            }

            /**
             * Translates a port fault into ServiceException so that run() handles it in its
             * warning branch.
             */
            private List<WebSensorData> getSensorData(long time) throws ServiceException {
                try {
                    return m_port.getSensorData(time);
                } catch (ServiceException_Exception see) {
                    throw new ServiceException(see.getFaultInfo().getMessage());
                }
            }

            private void fireDataChanged(DataEvent event) {
                // Iterates over a snapshot taken in one synchronized toArray call, so removals
                // during the loop, including the one below, cannot disturb the iteration.
                final IServiceListener[] listeners = m_listeners.toArray(new IServiceListener[m_listeners.size()]);
                for (IServiceListener listener : listeners) {
                    try {
                        listener.dataChanged(event);
                    } catch (RuntimeException unexpected) {
                        LOGGER.severe(Service.toMessage(unexpected));
                        LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
                        // A listener that throws is removed for good and gets no later events; the
                        // others in the snapshot are still notified.
                        m_listeners.remove(listener);
                    }
                }
            }
        }
    }
}
