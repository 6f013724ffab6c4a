package wxservice;

/**
 * Scheduling of the service's tasks.
 */
public interface IServiceControl
{
    void scheduleTask(Runnable task, long delay, long period);
}
