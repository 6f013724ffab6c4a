/*
 * Declares the calls a monitor makes on the weather service: reading and merging settings, listing
 * and reading history files, and adding or removing event listeners, each able to fail with
 * ServiceException.
 */
package wxservice;

import java.util.List;
import java.util.Properties;

/**
 * The wxservice as its monitor sees it.
 */
public interface IService
{
    Properties getConfiguration() throws ServiceException;

    void setConfiguration(Properties config) throws ServiceException;

    List<String> getFileNames() throws ServiceException;

    List<String> getFileData(String name) throws ServiceException;

    void addListener(IServiceListener listener) throws ServiceException;

    void removeListener(IServiceListener listener) throws ServiceException;
}
