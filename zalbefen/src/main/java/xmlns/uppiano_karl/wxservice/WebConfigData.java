/*
 * JAXB type for a single configuration entry; field access binds the key and value fields, written
 * in that order, and both stay null until set.
 */
package xmlns.uppiano_karl.wxservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One setting of the service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webConfigData", propOrder = {"key", "value"})
public class WebConfigData {

    protected String key;
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
