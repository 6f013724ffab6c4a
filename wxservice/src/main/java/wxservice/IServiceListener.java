package wxservice;

/**
 * Receives the sensor events of an <code>IService</code>.
 */
public interface IServiceListener
{
    void dataChanged(DataEvent event);
}
