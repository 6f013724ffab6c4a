/*
 * Checked exception for a service fault that carries the JAXB detail object; getFaultInfo returns
 * the detail given to the constructor.
 */
package xmlns.uppiano_karl.wxservice;

import javax.xml.ws.WebFault;

/**
 * Fault of the service, with its detail.
 */
@WebFault(name = "ServiceException", targetNamespace = "urn:xmlns:uppiano-karl:wxservice")
public class ServiceException_Exception extends Exception {

    private ServiceException faultInfo;

    public ServiceException_Exception(String message, ServiceException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public ServiceException getFaultInfo() {
        return faultInfo;
    }
}
