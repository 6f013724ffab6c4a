package wxservice.sensor.data;

import java.util.Properties;

/**
 * Wind speed, from m/s to mph.
 */
public class Anemometer
    extends SensorData
{
    /** mph in one m/s */
    private static final float MPH_PER_MPS = 2.236936F;

    public Anemometer(String dataKey, String listenKey, Properties config, boolean rapidFire)
    {
        super(dataKey, listenKey, config, rapidFire);
    }

    @Override
    protected float convert(float value)
    {
        return value * MPH_PER_MPS;
    }
}
