package wxservice.sensor.data;

import java.util.Properties;

/**
 * Base of the sensor data classes. Average and peak cover the values since the last read, where
 * the first value after a read starts a new window; maximum and minimum cover the day.
 */
public abstract class SensorData
    implements ISensorData
{
    /** Repeat the latest values on every send */
    private final boolean m_rapidFire;

    /** Values came since the last read */
    private boolean m_available = false;

    /** A value came at any time */
    private boolean m_received = false;

    /** The next value starts a new window */
    private boolean m_read = true;

    private int m_count = 0;

    private float m_sum = 0.0F;

    private float m_peak = 0.0F;

    private float m_current = 0.0F;

    private Float m_maximum = null;

    private Float m_minimum = null;

    /**
     * Construct a <code>SensorData</code> object.
     *
     * @param dataKey Name of the sensor's data.
     * @param listenKey Name of the task sending the sensor's events.
     * @param config Configuration data for the service object.
     * @param rapidFire Data stays available once any value has come.
     */
    protected SensorData(String dataKey, String listenKey, Properties config, boolean rapidFire)
    {
        m_rapidFire = rapidFire;
    }

    /**
     * Turn a metric value into the unit of the upload field.
     *
     * @param value Value in metric units.
     * @return float converted value.
     */
    protected float convert(float value)
    {
        return value;
    }

    /** Start a new window for the average. */
    protected void clear()
    {
        m_sum = 0.0F;
    }

    /** Add a converted value to the average's window. */
    protected void accumulate(float value)
    {
        m_sum += value;
    }

    /** Average of the window's <code>count</code> values. */
    protected float average(int count)
    {
        return m_sum / count;
    }

    @Override
    public synchronized void putData(float value)
    {
        float data = convert(value);
        if (m_read) {
            m_read = false;
            m_count = 0;
            m_peak = data;
            clear();
        }
        accumulate(data);
        m_count++;
        m_peak = Math.max(m_peak, data);
        m_current = data;
        m_maximum = (m_maximum == null) ? data : Math.max(m_maximum, data);
        m_minimum = (m_minimum == null) ? data : Math.min(m_minimum, data);
        m_available = true;
        m_received = true;
    }

    @Override
    public synchronized boolean dataAvailable()
    {
        return m_rapidFire ? m_received : m_available;
    }

    @Override
    public synchronized Float averageValue()
    {
        return read() ? average(m_count) : null;
    }

    @Override
    public synchronized Float currentValue()
    {
        return read() ? m_current : null;
    }

    @Override
    public synchronized Float peakValue()
    {
        return read() ? m_peak : null;
    }

    @Override
    public synchronized Float maximumValue(boolean reset)
    {
        Float maximum = m_maximum;
        if (reset) {
            m_maximum = null;
        }
        return maximum;
    }

    @Override
    public synchronized Float minimumValue(boolean reset)
    {
        Float minimum = m_minimum;
        if (reset) {
            m_minimum = null;
        }
        return minimum;
    }

    /**
     * Mark the window as read.
     *
     * @return boolean a value has come.
     */
    private boolean read()
    {
        m_read = true;
        m_available = false;
        return m_count > 0;
    }
}
