package wxservice;

import java.util.EventObject;

/**
 * One sensor value with its name and time.
 */
public class DataEvent extends EventObject
{
    /** Event name, the task name followed by the sensor suffix */
    private final String m_name;

    /** Value in metric units */
    private final float m_value;

    /** Time of the reading in milliseconds */
    private final long m_time;

    public DataEvent(Object source, String name, float value, long time)
    {
        super(source);
        m_name = name;
        m_value = value;
        m_time = time;
    }

    public String getName()
    {
        return m_name;
    }

    public float getValue()
    {
        return m_value;
    }

    public long getTime()
    {
        return m_time;
    }
}
