/*
 * JAXB type for one sensor event: a name, a float value and a long time, bound through field
 * access and written in that order. Until they are set, value and time are 0.
 */
package xmlns.uppiano_karl.wxservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One sensor event of the service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webSensorData", propOrder = {"name", "value", "time"})
public class WebSensorData {

    protected String name;
    protected float value;
    protected long time;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long value) {
        this.time = value;
    }
}
