/*
 * Stand-in for the wxservice web-service server: publishes the WxService port, backed by an
 * in-process Service, at the address given on the command line.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import wxservice.DataEvent;
import wxservice.IServiceListener;
import wxservice.Service;
import wxservice.ServiceException;
import xmlns.uppiano_karl.wxservice.ServiceException_Exception;
import xmlns.uppiano_karl.wxservice.WebConfigData;
import xmlns.uppiano_karl.wxservice.WebSensorData;
import xmlns.uppiano_karl.wxservice.WxService;

@WebService(endpointInterface = "xmlns.uppiano_karl.wxservice.WxService",
            targetNamespace = "urn:xmlns:uppiano-karl:wxservice",
            serviceName = "WxWebService", portName = "WxServicePort")
public class WxServer
    implements WxService, IServiceListener
{
    private final Service m_service;

    /** Every event the service has passed on, in order */
    private final List<DataEvent> m_events = new ArrayList<>();

    public WxServer(Service service)
    {
        m_service = service;
        m_service.addListener(this);
    }

    public static void main(String[] args)
    {
        Endpoint.publish(args[0], new WxServer(new Service(true)));
        System.out.println("WxServer published at " + args[0]);
    }

    @Override
    public synchronized void dataChanged(DataEvent event)
    {
        m_events.add(event);
    }

    @Override
    public List<WebConfigData> getConfiguration()
    {
        List<WebConfigData> list = new ArrayList<>();
        Properties config = m_service.getConfiguration();
        for (String key : config.stringPropertyNames()) {
            WebConfigData data = new WebConfigData();
            data.setKey(key);
            data.setValue(config.getProperty(key));
            list.add(data);
        }
        return list;
    }

    @Override
    public void setConfiguration(List<WebConfigData> config) throws ServiceException_Exception
    {
        Properties properties = new Properties();
        for (WebConfigData data : config) {
            properties.setProperty(data.getKey(), data.getValue());
        }
        try {
            m_service.setConfiguration(properties);
        }
        catch (ServiceException se) {
            throw fault(se);
        }
    }

    @Override
    public List<String> getFileNames()
    {
        return m_service.getFileNames();
    }

    @Override
    public List<String> getFileData(String name) throws ServiceException_Exception
    {
        try {
            return m_service.getFileData(name);
        }
        catch (ServiceException se) {
            throw fault(se);
        }
    }

    @Override
    public synchronized List<WebSensorData> getSensorData(long time)
    {
        List<WebSensorData> list = new ArrayList<>();
        for (DataEvent event : m_events) {
            if (event.getTime() > time) {
                WebSensorData data = new WebSensorData();
                data.setName(event.getName());
                data.setValue(event.getValue());
                data.setTime(event.getTime());
                list.add(data);
            }
        }
        return list;
    }

    private static ServiceException_Exception fault(ServiceException se)
    {
        xmlns.uppiano_karl.wxservice.ServiceException info = new xmlns.uppiano_karl.wxservice.ServiceException();
        info.setMessage(se.getMessage());
        return new ServiceException_Exception(se.getMessage(), info);
    }
}
