/*
 * Keeps humidity readings unchanged, using SensorData's identity conversion and plain arithmetic
 * average.
 */
package wxservice.sensor.data;

import java.util.Properties;

/**
 * Relative humidity in percent.
 */
public class Hygrometer
    extends SensorData
{
    public Hygrometer(String dataKey, String listenKey, Properties config, boolean rapidFire)
    {
        super(dataKey, listenKey, config, rapidFire);
    }
}
