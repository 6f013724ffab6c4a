/*
 * JAX-WS port interface in the service's namespace. Its operations read and replace the
 * configuration as key-value entries, list file names, read a named file as lines of text, and
 * fetch sensor events for a given time. Every operation can fail with the service fault.
 */
package xmlns.uppiano_karl.wxservice;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * Port type of the wxservice web service.
 */
@WebService(name = "WxService", targetNamespace = "urn:xmlns:uppiano-karl:wxservice")
public interface WxService {

    @WebMethod
    @WebResult(name = "return")
    List<WebConfigData> getConfiguration() throws ServiceException_Exception;

    @WebMethod
    void setConfiguration(@WebParam(name = "config") List<WebConfigData> config) throws ServiceException_Exception;

    @WebMethod
    @WebResult(name = "return")
    List<String> getFileNames() throws ServiceException_Exception;

    @WebMethod
    @WebResult(name = "return")
    List<String> getFileData(@WebParam(name = "name") String name) throws ServiceException_Exception;

    @WebMethod
    @WebResult(name = "return")
    List<WebSensorData> getSensorData(@WebParam(name = "time") long time) throws ServiceException_Exception;
}
