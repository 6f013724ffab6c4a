package wxservice;

/**
 * Failure of an <code>IService</code> call.
 */
public class ServiceException extends Exception
{
    public ServiceException(String message)
    {
        super(message);
    }
}
