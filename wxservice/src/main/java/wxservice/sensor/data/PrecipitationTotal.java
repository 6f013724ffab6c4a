package wxservice.sensor.data;

import java.util.Properties;

/**
 * Rainfall total, from mm to inches.
 */
public class PrecipitationTotal
    extends SensorData
{
    /** mm in one inch */
    private static final float MM_PER_INCH = 25.4F;

    public PrecipitationTotal(String dataKey, String listenKey, Properties config, boolean rapidFire)
    {
        super(dataKey, listenKey, config, rapidFire);
    }

    @Override
    protected float convert(float value)
    {
        return value / MM_PER_INCH;
    }
}
