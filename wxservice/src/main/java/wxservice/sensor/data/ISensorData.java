package wxservice.sensor.data;

/**
 * Values of one sensor, in the unit of its upload field.
 */
public interface ISensorData
{
    void putData(float value);

    boolean dataAvailable();

    Float averageValue();

    Float currentValue();

    Float peakValue();

    Float maximumValue(boolean reset);

    Float minimumValue(boolean reset);
}
