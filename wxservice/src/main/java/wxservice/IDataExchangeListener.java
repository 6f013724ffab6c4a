package wxservice;

/**
 * Receives every event handed to an <code>IDataExchange</code>.
 */
public interface IDataExchangeListener
{
    void dataAdded(DataEvent event);
}
