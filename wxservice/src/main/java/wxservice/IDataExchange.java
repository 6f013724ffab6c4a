package wxservice;

/**
 * Exchange of sensor events between the producing and the consuming tasks.
 */
public interface IDataExchange
{
    void addDataExchangeListener(IDataExchangeListener listener);

    void addData(DataEvent event);
}
