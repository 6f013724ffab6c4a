package stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.Test;

import wxservice.DataEvent;
import wxservice.IService;
import wxservice.Service;
import wxservice.ServiceException;
import zalbefen.Factory;

/**
 * The monitor's web-service client, through the factory, against the WxServer stand-in.
 */
class WebServiceTest
{
    @Test
    void clientGetsSettingsHistoryAndEachEventOnce() throws Exception
    {
        new File(Service.BASE_DIR).mkdirs();
        try (Writer out = new FileWriter(Service.BASE_DIR + "/wxservice.properties")) {
            out.write("site.url=http://localhost/\n");
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://localhost:" + port + "/wxservice";
        Service service = new Service(true);
        Endpoint endpoint = Endpoint.publish(url, new WxServer(service));
        try {
            long time = System.currentTimeMillis();
            service.addData(new DataEvent(this, "wx.before", 1.0F, time - 10));
            service.addData(new DataEvent(this, "wx.first", 2.5F, time));

            IService client = Factory.getInstance(url, time - 5, 100);
            assertEquals("http://localhost/", client.getConfiguration().getProperty("site.url"));
            Properties changes = new Properties();
            changes.setProperty("site.station.id", "ST1");
            client.setConfiguration(changes);
            assertEquals("ST1", service.getConfiguration().getProperty("site.station.id"));

            String name = String.format("%tF.txt", time);
            assertTrue(client.getFileNames().contains(name));
            assertTrue(client.getFileData(name).contains(String.format("%tF %<tT\twx.first\t2.5", time)));
            ServiceException fault = assertThrows(ServiceException.class, () -> client.getFileData("none.txt"));
            assertTrue(fault.getMessage().startsWith("cannot read "), fault.getMessage());

            List<String> events = new CopyOnWriteArrayList<>();
            client.addListener(event -> events.add(event.getName() + "=" + event.getValue() + "@" + event.getTime()));
            for (int wait = 0; events.isEmpty() && wait < 100; wait++) {
                Thread.sleep(100);
            }
            service.addData(new DataEvent(this, "wx.second", 3.0F, time + 1));
            Thread.sleep(1000);
            assertEquals(List.of("wx.first=2.5@" + time, "wx.second=3.0@" + (time + 1)), events);
        }
        finally {
            endpoint.stop();
        }
    }
}
