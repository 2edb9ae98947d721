/*
 * Runnable whose run method just calls Updater.sendNotification.
 */
package unnamed;

final class NotificationTask implements Runnable
{
    public final void run()
    {
        Updater.sendNotification();
    }
}
