package unnamed;

/**
 * Runnable that runs the owner's task via Directory.saveDirectory.
 */
final class FeedbackSender implements Runnable
{
    private final Directory owner;
    
    FeedbackSender(final Directory owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        Directory.saveDirectory(owner);
    }
}
