package wxservice.formatter.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import wxservice.DataEvent;
import wxservice.IDataExchange;
import wxservice.IDataExchangeListener;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.sensor.data.Anemometer;
import wxservice.sensor.data.Barometer;
import wxservice.sensor.data.Hygrometer;
import wxservice.sensor.data.ISensorData;
import wxservice.sensor.data.PrecipitationRate;
import wxservice.sensor.data.PrecipitationTotal;
import wxservice.sensor.data.Thermometer;
import wxservice.sensor.data.WindVane;

/**
 * Formatter for sending data to <code>www.weatherbug.com</code>.
 *
 */
public class WeatherBug
{
    /** Date format for the read time */
    private final static DateFormat DATE
        = new SimpleDateFormat("yyyy-MM-dd'+'HH'%3a'mm'%3a'ss");

    /** Number symbols of the formats below: the URL values take a decimal point in every locale */
    private final static DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    /** Temperature format in fahrenheit */
    private final static DecimalFormat TEMPERATURE = new DecimalFormat("##0.0;-#0.0", SYMBOLS);

    /** Relative humidity format */
    private final static DecimalFormat HUMIDITY = new DecimalFormat("##0", SYMBOLS);

    /** Air pressure format in inches */
    private final static DecimalFormat AIR_PRESSURE = new DecimalFormat("00.00", SYMBOLS);

    /** Rainfall in inches */
    private final static DecimalFormat RAINFALL = new DecimalFormat("#0.00", SYMBOLS);

    /** Wind direction format in degrees */
    private final static DecimalFormat WIND_DIRECTION = new DecimalFormat("##0", SYMBOLS);

    /** Wind speed format in mph */
    private final static DecimalFormat WIND_SPEED = new DecimalFormat("##0.0", SYMBOLS);

    /** Class message logger */
    private final static Logger LOGGER
        = Logger.getLogger(WeatherBug.class.getName());

    /** Sensor data objects by event name */
    private Map<String, ISensorData> m_sensorData
        = new HashMap<>();

    /** Outside <code>Thermometer</code> object */
    private ISensorData m_thermometer = null;

    /** Outside <code>Anemometer</code> object */
    private ISensorData m_anemometer = null;

    /** Outside <code>WindVane</code> object */
    private ISensorData m_windVane = null;

    /** Outside <code>Hygrometer</code> object */
    private ISensorData m_hygrometer = null;

    /** Outside <code>Dewpoint</code> object */
    private ISensorData m_dewpoint = null;

    /** Outside <code>Barometer</code> object */
    private ISensorData m_barometer = null;

    /** Outside <code>PrecipitationRate</code> object */
    private ISensorData m_precipitationRate = null;

    /** Outside <code>PrecipitationTotal</code> object */
    private ISensorData m_precipitationTotal = null;

    /** Name for the <code>WeatherBug</code> */
    private String m_name = null;

    /** <code>WeatherBug</code> station id */
    private String m_stationId = null;

    /** <code>WeatherBug</code> password */
    private String m_password = null;

    /** <code>WeatherBug</code> station number */
    private int m_stationNum = 0;

    /** <code>WeatherBug</code> URL for site updates. */
    private String m_url = null;

    /** <code>IDataExchange</code> object for receiving data */
    private IDataExchange m_dataExchange = null;

    /** <code>IDataExchangeListener</code> object for receiving data */
    private IDataExchangeListener m_listener = new DataExchangeListener();

    /** Output interval in milliseconds */
    private long m_interval = 0;

    /**
     * Construct an <code>WeatherBug</code> object.
     *
     * @param formatName Name of the <code>WeatherBug</code> from the resource file.
     * @param config Configuration data for the service object.
     * @param dataExchange <code>IDataExchange</code> for receiving data.
     * @param serviceControl <code>IServiceControl</code> for scheduling this task.
     */
    public WeatherBug(String formatName, Properties config, IDataExchange dataExchange,
                      IServiceControl serviceControl)
    {
        // read the weather service output interval
        m_interval = Long.parseLong(config.getProperty(formatName+".interval", "600000").trim());

        // read all required resources keys and IServiceControl associated key
        // and create the sensor data objects
        String dataKey = null;
        String listenKey = null;
        m_name = formatName;
        m_dataExchange = dataExchange;
        // A missing station number becomes 0. Text that is not a whole number throws
        // NumberFormatException out of the constructor, and so does a non-numeric interval above.
        m_stationNum = Integer.parseInt(config.getProperty(formatName+".station.number", "0").trim());
        // A missing setting falls back to the text "null", not a null reference. The URL and the
        // map keys below are therefore always built, and trim() cannot fail on a missing key.
        m_stationId = config.getProperty(formatName+".station.id", "null").trim();
        m_password = config.getProperty(formatName+".password", "null").trim();
        m_url = config.getProperty(formatName+".url", "null").trim();

        // read the outdoor temperature keys
        dataKey = config.getProperty(formatName+".temperature.data", "null").trim();
        listenKey = config.getProperty(formatName+".temperature.task", "null").trim();
        // The fourth argument is fixed at false here, while Wunderground passes its rapid.fire
        // setting in the same place.
        m_thermometer = new Thermometer(dataKey, listenKey, config, false);
        // Events reach this sensor only when named as the task key plus ".temperature". Each
        // sensor has its own suffix, so several sensors may share one task key. A repeated task
        // and suffix pair replaces the earlier map entry.
        m_sensorData.put(listenKey+".temperature", m_thermometer);

        // read the outdoor dewpoint key
        dataKey = config.getProperty(formatName+".dewpoint.data", "null").trim();
        listenKey = config.getProperty(formatName+".dewpoint.task", "null").trim();
        // Dewpoint reuses the Thermometer type and is told apart from temperature only by its
        // ".dewpoint" suffix.
        m_dewpoint = new Thermometer(dataKey, listenKey, config, false);
        m_sensorData.put(listenKey+".dewpoint", m_dewpoint);

        // read the outdoor wind direction key
        dataKey = config.getProperty(formatName+".wind.direction.data", "null").trim();
        listenKey = config.getProperty(formatName+".wind.direction.task", "null").trim();
        m_windVane = new WindVane(dataKey, listenKey, config, false);
        m_sensorData.put(listenKey+".direction", m_windVane);

        // read the outdoor wind speed key
        dataKey = config.getProperty(formatName+".wind.speed.data", "null").trim();
        listenKey = config.getProperty(formatName+".wind.speed.task", "null").trim();
        m_anemometer = new Anemometer(dataKey, listenKey, config, false);
        m_sensorData.put(listenKey+".speed", m_anemometer);

        // read the outdoor relative humidity key
        dataKey = config.getProperty(formatName+".humidity.data", "null").trim();
        listenKey = config.getProperty(formatName+".humidity.task", "null").trim();
        m_hygrometer = new Hygrometer(dataKey, listenKey, config, false);
        m_sensorData.put(listenKey+".humidity", m_hygrometer);

        // read the outdoor atmospheric pressure key
        dataKey = config.getProperty(formatName+".air.pressure.data", "null").trim();
        listenKey = config.getProperty(formatName+".air.pressure.task", "null").trim();
        m_barometer = new Barometer(dataKey, listenKey, config, false);
        m_sensorData.put(listenKey+".pressure", m_barometer);

        // read the outdoor precipitation rate key
        dataKey = config.getProperty(formatName+".rainfall.rate.data", "null").trim();
        listenKey = config.getProperty(formatName+".rainfall.rate.task", "null").trim();
        m_precipitationRate = new PrecipitationRate(dataKey, listenKey, config, false);
        m_sensorData.put(listenKey+".rate", m_precipitationRate);

        // read the outdoor precipitation total key
        dataKey = config.getProperty(formatName+".rainfall.total.data", "null").trim();
        listenKey = config.getProperty(formatName+".rainfall.total.task", "null").trim();
        m_precipitationTotal = new PrecipitationTotal(dataKey, listenKey, config, false);
        m_sensorData.put(listenKey+".total", m_precipitationTotal);

        // set formatters to use UTC time
        DATE.setTimeZone(TimeZone.getTimeZone("UTC"));

        // add the data listener
        m_dataExchange.addDataExchangeListener(m_listener);

        // schedule the format task
        serviceControl.scheduleTask(new FormatTask(), m_interval, m_interval);
    }

    /**
     * Get this <code>WeatherBug</code> name.
     *
     * @return String name of the <code>WeatherBug</code>.
     */
    public String toString()
    {
        return m_name;
    }

    /**
     * Class for receiving all data objects and saving values for later access.
     *
     */
    private class DataExchangeListener
        implements IDataExchangeListener
    {
        /**
         * Receive a value from the specified key.
         *
         * @param event Event containing key for value and the single value to
         * read and store.
         */
        public void dataAdded(DataEvent event)
        {
            // Events whose name matches no key in m_sensorData are ignored.
            ISensorData sensorData
                = m_sensorData.get(event.getName());

            if (sensorData != null) {
                sensorData.putData(event.getValue());
            }
        }
    }

    /**
     * Class for a scheduled event for sending data to the weather service.
     *
     */
    private class FormatTask
        implements Runnable
    {
        /** milliseconds in a day */
        private final long MILLIS_DAY  = 24L*60L*60L*1000L;

        /** Format for the number of seconds between data updates */
        private final DecimalFormat SECONDS = new DecimalFormat("##0.0");

        /** Connection time out in milliseconds for sending data */
        private final int CONNECT_TIMEOUT = 30000;

        /** Read time out in milliseconds for receiving data */
        private final int READ_TIMEOUT = 30000;

        /** Software Type for this version */
        private final String APP_VERSION
            = Service.RESOURCES.getString("app.version");

        /** Line separator for received data */
        private final String NEWLINE = "\n";

        /** Base URL for all data updates */
        private String m_urlBase = null;

        /**
         * Construct a <code>FormatTask</code> object.
         *
         */
        FormatTask()
        {
            // The fixed part of the query is built once, from fields the outer constructor has
            // already set. FormatTask must therefore be created only after those fields are
            // assigned. Values are appended as they stand, without URL encoding.
            StringBuilder sb = new StringBuilder(m_url);
            sb.append("?action=").append("live");
            sb.append("&ID=").append(m_stationId);
            // maskKey looks for exactly "&Key=" followed by the password, so this parameter must
            // keep that spelling and the "&" in front of it.
            sb.append("&Key=").append(m_password);
            sb.append("&Num=").append(m_stationNum);
            sb.append("&softwaretype=").append(APP_VERSION);
            sb.append("&partnerID=").append("1WIRE");
            m_urlBase = sb.toString();
        }

        /**
         * Send the available sensor data to the weather service.
         */
        public void run()
        {
            // Each flag needs both a sensor object and available data, so a null field is skipped
            // rather than dereferenced.
            boolean thermometer = (m_thermometer != null && m_thermometer.dataAvailable());
            boolean dewpoint = (m_dewpoint != null && m_dewpoint.dataAvailable());
            boolean hygrometer = (m_hygrometer != null && m_hygrometer.dataAvailable());
            boolean anemometer = (m_anemometer != null && m_anemometer.dataAvailable());
            // Wind direction is reported only when the average speed is above zero. In calm air
            // winddir is left out, while speed and gust are still sent.
            boolean windy = anemometer && m_anemometer.averageValue().floatValue() > 0.0F;
            boolean windVane = windy && (m_windVane != null && m_windVane.dataAvailable());
            boolean barometer = (m_barometer != null && m_barometer.dataAvailable());
            boolean precipRate = (m_precipitationRate != null && m_precipitationRate.dataAvailable());
            boolean precipTotal = (m_precipitationTotal != null && m_precipitationTotal.dataAvailable());
            // This is computed once per run, so the high and the low below receive the same reset
            // flag.
            boolean reset = isLastInterval(Calendar.getInstance(), m_interval);

            // don't send if there is no data available
            if (thermometer || dewpoint || barometer || anemometer
                 || windVane || hygrometer || precipRate || precipTotal)
            {
                // create the URL and append the current time
                StringBuilder sb = new StringBuilder(m_urlBase);
                // The time stamp is the moment of sending in UTC, not the time of any reading.
                // DATE writes each colon as %3a and the space as '+', so the value is already
                // URL-encoded. DATE is static and shared, and every constructor sets it to UTC.
                sb.append("&dateutc=").append(DATE.format(new Date()));

                if (thermometer) {
                    // Temperatures are rounded to one decimal: 72.46 gives "72.5" and -3.04 gives
                    // "-3.0".
                    sb.append("&tempf=").append(TEMPERATURE.format(m_thermometer.averageValue()));
                    // reset is true only during the last interval before local midnight. The same
                    // flag goes to both the maximum call and the minimum call.
                    sb.append("&tempfhi=").append(TEMPERATURE.format(m_thermometer.maximumValue(reset)));
                    sb.append("&tempflo=").append(TEMPERATURE.format(m_thermometer.minimumValue(reset)));
                }

                if (dewpoint) {
                    sb.append("&dewptf=").append(TEMPERATURE.format(m_dewpoint.averageValue()));
                }

                if (barometer) {
                    // The pattern forces two integer digits and two decimals: 29.9 gives "29.90"
                    // and 9.5 gives "09.50".
                    sb.append("&baromin=").append(AIR_PRESSURE.format(m_barometer.averageValue()));
                }

                if (windVane) {
                    sb.append("&winddir=").append(WIND_DIRECTION.format(m_windVane.averageValue()));
                }

                if (anemometer) {
                    sb.append("&windspeedmph=").append(WIND_SPEED.format(m_anemometer.averageValue()));
                    // The gust is the peak value, while the speed above is the average.
                    sb.append("&windgustmph=").append(WIND_SPEED.format(m_anemometer.peakValue()));
                }

                if (hygrometer) {
                    // Humidity is rounded to a whole percent: 45.6 gives "46".
                    sb.append("&humidity=").append(HUMIDITY.format(m_hygrometer.averageValue()));
                }

                if (precipRate) {
                    // Rainfall sends the current value rather than the average, with two decimals:
                    // 0.5 gives "0.50".
                    sb.append("&rainin=").append(RAINFALL.format(m_precipitationRate.currentValue()));
                }

                if (precipTotal) {
                    sb.append("&dailyrainin=").append(RAINFALL.format(m_precipitationTotal.currentValue()));
                }

                // send the data
                writeData(sb.toString());
            }
        }

        /**
         * Send the formatted data to the URL server.
         *
         * @param urlData Formatted data to send for updating site.
         */
        private void writeData(String urlData)
        {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlData);
                conn = (HttpURLConnection)url.openConnection();
                // conn.toString() includes the full URL with the station key, so it is masked
                // before logging.
                LOGGER.log(Level.FINEST, "send {0}", maskKey(conn.toString().trim()));
                // The timeouts are set before connect() so that they apply to this request.
                // Connecting and reading may each wait up to 30 seconds.
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.connect();
                // The response message and body are only logged, so the server's answer changes
                // nothing that follows.
                LOGGER.log(Level.FINEST, "resp {0}", conn.getResponseMessage().trim());
                LOGGER.log(Level.FINEST, "recv {0}", readData(conn.getInputStream()).trim());
            }
            catch (IOException ioe) {
                // The full URL is logged only on failure, at FINER, with the key masked.
                LOGGER.finer(maskKey(urlData));
                LOGGER.warning(Service.toMessage(ioe));
                LOGGER.log(Level.FINEST, ioe.toString(), ioe);
            }
            catch (RuntimeException rte) {
                // Runtime errors are logged and not rethrown, so no exception leaves run().
                LOGGER.severe(Service.toMessage(rte));
                LOGGER.log(Level.FINEST, rte.toString(), rte);
            }
            finally {
                // The connection is released after a failed send as well as after a sent one.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Hide the station key in URL text written to the log.
         *
         * @param text URL text containing the station key.
         * @return String with the station key masked.
         */
        private String maskKey(String text)
        {
            // Only the exact text "&Key=" followed by the password is replaced. URL text shaped
            // any other way is logged as it stands.
            return text.replace("&Key=" + m_password, "&Key=****");
        }

        /**
         * Read data sent back from HTTP request.  Any data sent back will be in line
         * with the firing of the command.
         *
         * @param is InputStream from HTTP request.
         * @return String returned by server.
         * @throws IOException Socket IO errors.
         */
        private String readData(InputStream is)
            throws IOException
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Lines are read only while the stream reports bytes ready. The loop never waits for a
            // slow reply and may return an empty string.
            while (is.available() > 0 && (line = br.readLine()) != null) {
                sb.append(line).append(NEWLINE);
            }

            return sb.toString();
        }

        /**
         * Determines if the last interval of a 24-hour period
         * has occurred. This determination is used to indicate when
         * daily highs and lows have been calculated and should be
         * reset.
         *
         * @param cal Calendar to get current time for comparison.
         * @param interval Milliseconds between data updates.
         * @return boolean is end-of-the-day interval.
         */
        private boolean isLastInterval(Calendar cal, long interval)
        {
            // Adding the zone and daylight offsets turns UTC milliseconds into local wall-clock
            // milliseconds, so the day boundary is local midnight. Adding one interval moves the
            // end of the day onto zero, so the remainder falls below the interval only during the
            // last interval before midnight.
            long time = interval + cal.getTimeInMillis()
                      + cal.get(Calendar.ZONE_OFFSET)
                      + cal.get(Calendar.DST_OFFSET);
            // With a 600000 ms interval, 23:55 local gives 86100000 + 600000 = 86700000. The
            // remainder is 300000, below 600000, so the result is true. At 23:45 local, 85500000 +
            // 600000 = 86100000, which is below 86400000, so the result is false. An interval of a
            // day or more makes every run true.
            return (time % MILLIS_DAY < interval);
        }
    }
}
