package unnamed;

/**
 * Named element whose action can also run on top of the current screen.
 */
public interface ExtendedNamed extends Named {

    /**
     * Runs the action, pushing its screen over the current one instead of replacing it.
     */
    public void executeOnTop();

}
