/*
 * Converts each Celsius reading to Fahrenheit before SensorData stores it, so 20 becomes 68 and
 * all averages, peaks and extremes are in Fahrenheit.
 */
package wxservice.sensor.data;

import java.util.Properties;

/**
 * Temperature, from degrees C to degrees F.
 */
public class Thermometer
    extends SensorData
{
    @Override
    protected float convert(float value)
    {
        return value * 9.0F / 5.0F + 32.0F;
    }

    public Thermometer(String dataKey, String listenKey, Properties config, boolean rapidFire)
    {
        super(dataKey, listenKey, config, rapidFire);
    }
}
