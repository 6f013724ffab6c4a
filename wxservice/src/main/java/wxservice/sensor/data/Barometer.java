package wxservice.sensor.data;

import java.util.Properties;

/**
 * Air pressure, from hPa to inches of mercury.
 */
public class Barometer
    extends SensorData
{
    /** inches of mercury in one hPa */
    private static final float INHG_PER_HPA = 0.02953F;

    public Barometer(String dataKey, String listenKey, Properties config, boolean rapidFire)
    {
        super(dataKey, listenKey, config, rapidFire);
    }

    @Override
    protected float convert(float value)
    {
        return value * INHG_PER_HPA;
    }
}
