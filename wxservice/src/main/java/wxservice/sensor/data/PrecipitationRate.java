package wxservice.sensor.data;

import java.util.Properties;

/**
 * Rainfall rate, from mm/h to in/h.
 */
public class PrecipitationRate
    extends SensorData
{
    /** mm in one inch */
    private static final float MM_PER_INCH = 25.4F;

    public PrecipitationRate(String dataKey, String listenKey, Properties config, boolean rapidFire)
    {
        super(dataKey, listenKey, config, rapidFire);
    }

    @Override
    protected float convert(float value)
    {
        return value / MM_PER_INCH;
    }
}
