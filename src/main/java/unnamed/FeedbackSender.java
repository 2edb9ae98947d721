package unnamed;

/**
 * Runnable that runs the owner's task via TaskOwner.runTask.
 */
final class FeedbackSender implements Runnable
{
    private final TaskOwner owner;
    
    FeedbackSender(final TaskOwner owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        TaskOwner.runTask(owner);
    }
}
