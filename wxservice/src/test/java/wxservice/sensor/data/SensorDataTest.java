/*
 * Exercises sensor data objects through the ISensorData interface: values go in with putData, and
 * reads of the average, peak, current, minimum and maximum show how a window of values is gathered
 * and closed. A read ends the window, so the next putData starts a new one. Each test builds its
 * own object with an empty Properties.
 */
package wxservice.sensor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class SensorDataTest
{
    @Test
    void averageAndPeakCoverTheValuesSinceTheLastRead()
    {
        ISensorData speed = new Hygrometer("speed", "wx", new Properties(), false);
        assertFalse(speed.dataAvailable());
        assertNull(speed.averageValue());
        speed.putData(4.0F);
        speed.putData(8.0F);
        speed.putData(6.0F);
        assertTrue(speed.dataAvailable());
        // The average is (4 + 8 + 6) / 3 = 6, and the peak is the largest of the three, 8.
        assertEquals(6.0F, speed.averageValue());
        assertEquals(8.0F, speed.peakValue());
        assertFalse(speed.dataAvailable());
        // a read value stays until the next value starts a new window
        assertEquals(6.0F, speed.currentValue());
        speed.putData(2.0F);
        assertEquals(2.0F, speed.averageValue());
        assertEquals(2.0F, speed.peakValue());
        // maximumValue(false) still gives 8 from the earlier window, while minimumValue gives 2
        // with true and null with false.
        assertEquals(8.0F, speed.maximumValue(false));
        assertEquals(2.0F, speed.minimumValue(true));
        assertNull(speed.minimumValue(false));
    }

    @Test
    void rapidFireStaysAvailableOnceAValueHasCome()
    {
        ISensorData temperature = new Thermometer("temperature", "wx", new Properties(), true);
        assertFalse(temperature.dataAvailable());
        temperature.putData(0.0F);
        // Built with true, a single reading of 0 comes back as 32, and data stays available after
        // the read.
        assertEquals(32.0F, temperature.averageValue());
        assertTrue(temperature.dataAvailable());
    }

    @Test
    void windDirectionIsAveragedAsVectors()
    {
        ISensorData direction = new WindVane("direction", "wx", new Properties(), false);
        direction.putData(300.0F);
        direction.putData(60.0F);
        // Averaged as unit vectors, 300 and 60 sum to (1, 0), which is 0 degrees, where a plain
        // mean would give 180.
        assertEquals(0.0F, direction.averageValue(), 0.01F);
        direction.putData(180.0F);
        direction.putData(270.0F);
        // The first read closed the window, so only 180 and 270 count: their vectors sum to (-1,
        // -1), which points at 225 degrees.
        assertEquals(225.0F, direction.averageValue(), 0.01F);
    }
}
