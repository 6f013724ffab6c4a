/*
 * Runs the Wunderground and WeatherBug upload tasks end to end. Each test writes settings naming
 * one task, site, that takes every sensor from task wx, builds a started Service, feeds it events,
 * and reads the query strings a loopback HTTP server records. Uploads are awaited through a
 * blocking queue with timeouts, so a missing upload shows as a null poll instead of a hang. The
 * WeatherBug test shifts the default time zone so local midnight falls between two sends.
 */
package wxservice.formatter.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import wxservice.DataEvent;
import wxservice.Service;

/**
 * The upload tasks, started by the service from its settings, sending to a local HTTP server.
 */
class UploadTaskTest
{
    private static final long DAY = 24L * 60L * 60L * 1000L;

    /**
     * Filled on the HTTP server's thread and drained by the test thread, so it must be a blocking,
     * thread-safe queue.
     */
    private final BlockingQueue<String> m_queries = new LinkedBlockingQueue<>();

    private HttpServer m_server;

    @BeforeEach
    void startServer() throws IOException
    {
        // Port 0 lets the system choose a free port, later read back for site.url.
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/", exchange -> {
            m_queries.add(exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        m_server.start();
    }

    @AfterEach
    void stopServer()
    {
        m_server.stop(0);
    }

    /**
     * Overwrites the shared settings file each time. The extra text is appended as is, so it must
     * end with a newline. The returned Service has already built and scheduled the site task.
     */
    private Service start(String taskClass, long interval, String extra) throws IOException
    {
        new java.io.File(Service.BASE_DIR).mkdirs();
        try (Writer out = new FileWriter(Service.BASE_DIR + "/wxservice.properties")) {
            out.write("tasks=site\nsite.class=wxservice.formatter.task." + taskClass
                      + "\nsite.interval=" + interval
                      + "\nsite.url=http://localhost:" + m_server.getAddress().getPort() + "/site"
                      + "\nsite.station.id=ST1\nsite.password=pw\n" + extra);
            // Links each listed sensor of site to events from task wx.
            for (String sensor : new String[] {"temperature", "dewpoint", "humidity", "air.pressure",
                    "wind.speed", "wind.direction", "rainfall.rate", "rainfall.total"}) {
                out.write("site." + sensor + ".task=wx\n");
            }
        }
        return new Service(true);
    }

    /**
     * Each value becomes a separate event named wx.<name>, so several values land in the same
     * window before the next send.
     */
    private static void add(Service service, String name, float... values)
    {
        for (float value : values) {
            service.addData(new DataEvent(service, "wx." + name, value, System.currentTimeMillis()));
        }
    }

    @Test
    void wundergroundSendsEachIntervalOnlyWithNewData() throws Exception
    {
        Service service = start("Wunderground", 1000, "");
        add(service, "temperature", 20.0F, 30.0F);
        add(service, "dewpoint", 10.0F);
        add(service, "pressure", 1013.25F);
        add(service, "speed", 4.0F, 6.0F);
        add(service, "direction", 350.0F, 10.0F);
        add(service, "humidity", 45.6F);
        add(service, "rate", 12.7F);
        add(service, "total", 25.4F);
        add(service, "unknown", 1.0F);

        String query = m_queries.poll(5, TimeUnit.SECONDS);
        assertTrue(query.matches("ID=ST1&PASSWORD=pw&softwaretype=wxservice-1.0&action=updateraw"
                                 + "&dateutc=\\d{4}-\\d\\d-\\d\\d\\+\\d\\d%3a\\d\\d%3a\\d\\d&.*"), query);
        // The expected figures are converted window values. Temperature is (68+86)/2 = 77.0, 10 °C
        // is 50.0, and 1013.25×0.02953 ≈ 29.92. Wind 4 and 6 m/s are 8.95 and 13.42 mph, averaging
        // 11.2 with a 13.4 gust. 350 and 10 degrees as vectors give 0, 12.7 mm/h is 0.50, and 25.4
        // mm is 1.00.
        assertTrue(query.endsWith("&tempf=77.0&dewptf=50.0&baromin=29.92&winddir=0"
                                  + "&windspeedmph=11.2&windgustmph=13.4&humidity=46"
                                  + "&rainin=0.50&dailyrainin=1.00"), query);
        // no new values, no upload
        assertNull(m_queries.poll(1500, TimeUnit.MILLISECONDS));

        // calm air: no wind direction
        add(service, "speed", 0.0F);
        add(service, "direction", 90.0F);
        // A gust of 0.0 instead of 13.4 shows the peak window restarted after the previous send.
        assertTrue(m_queries.poll(5, TimeUnit.SECONDS).endsWith("&windspeedmph=0.0&windgustmph=0.0"));
    }

    @Test
    void wundergroundRapidFireRepeatsTheLatestValues() throws Exception
    {
        // The 500 ms interval should appear as rtfreq=0.5, and the upper-case TRUE must still
        // enable rapid fire.
        Service service = start("Wunderground", 500, "site.rapid.fire=TRUE\n");
        add(service, "temperature", -20.0F);
        for (int i = 0; i < 2; i++) {
            String query = m_queries.poll(5, TimeUnit.SECONDS);
            assertTrue(query.contains("&action=updateraw&realtime=1&rtfreq=0.5&dateutc="), query);
            // -20 °C is -4.0 °F. It appears in two successive uploads although only one event
            // came.
            assertTrue(query.endsWith("&tempf=-4.0"), query);
        }
    }

    @Test
    void weatherBugSendsDailyHighAndLowAndResetsThemBeforeMidnight() throws Exception
    {
        long interval = 2000;
        long now = System.currentTimeMillis();
        // local time at the first send is half an interval before midnight
        long offset = Math.floorMod(DAY - interval / 2 - (now + interval), DAY);
        TimeZone zone = TimeZone.getDefault();
        // Offsets over half a day are moved down by a day, keeping the same local time of day. For
        // example, 82,799,000 becomes -3,601,000. The default zone is global to the JVM, so it is
        // restored in finally.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "UTC"));
        try {
            Service service = start("WeatherBug", interval, "site.station.number=7\n");
            add(service, "temperature", 10.0F, 20.0F);
            String query = m_queries.poll(5, TimeUnit.SECONDS);
            assertTrue(query.startsWith("action=live&ID=ST1&Key=pw&Num=7&softwaretype=wxservice-1.0"
                                        + "&partnerID=1WIRE&dateutc="), query);
            // 10 and 20 °C are 50 and 68 °F, so the average is 59.0, the high 68.0 and the low
            // 50.0.
            assertTrue(query.endsWith("&tempf=59.0&tempfhi=68.0&tempflo=50.0"), query);

            // after midnight the day starts again from the next value
            add(service, "temperature", 15.0F);
            query = m_queries.poll(5, TimeUnit.SECONDS);
            // 15 °C is 59.0 °F. High and low both equal it, so neither 68 nor 50 carried into the
            // new day.
            assertEquals("&tempf=59.0&tempfhi=59.0&tempflo=59.0", query.substring(query.indexOf("&tempf=")));
        }
        finally {
            TimeZone.setDefault(zone);
        }
    }
}
