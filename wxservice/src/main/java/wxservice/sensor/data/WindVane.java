/*
 * Replaces SensorData's plain sum with per-window sums of sines and cosines, so the average is the
 * direction of the summed unit vectors and the count is not needed.
 */
package wxservice.sensor.data;

import java.util.Properties;

/**
 * Wind direction in degrees, averaged as vectors so that 350 and 10 give 0.
 */
public class WindVane
    extends SensorData
{
    private double m_sumSin = 0.0;

    private double m_sumCos = 0.0;

    public WindVane(String dataKey, String listenKey, Properties config, boolean rapidFire)
    {
        super(dataKey, listenKey, config, rapidFire);
    }

    @Override
    protected void clear()
    {
        m_sumSin = 0.0;
        m_sumCos = 0.0;
    }

    @Override
    protected void accumulate(float value)
    {
        m_sumSin += Math.sin(Math.toRadians(value));
        m_sumCos += Math.cos(Math.toRadians(value));
    }

    @Override
    protected float average(int count)
    {
        // atan2 returns -180 to 180 degrees. Adding 360 and taking the remainder maps this to 0 to
        // 360, so a lone 270 gives atan2(-1, 0) = -90, which becomes 270.
        double degrees = Math.toDegrees(Math.atan2(m_sumSin, m_sumCos));
        return (float) ((degrees + 360.0) % 360.0);
    }
}
