/*
 * JAX-WS client for the service: it is built from a WSDL location and a service name, and it hands
 * out a proxy for the WxServicePort port, typed as WxService.
 */
package xmlns.uppiano_karl.wxservice;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client of the wxservice web service.
 */
@WebServiceClient(name = "WxWebService", targetNamespace = "urn:xmlns:uppiano-karl:wxservice")
public class WxWebService extends Service {

    public WxWebService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "WxServicePort")
    public WxService getWxServicePort() {
        return super.getPort(new QName("urn:xmlns:uppiano-karl:wxservice", "WxServicePort"), WxService.class);
    }
}
