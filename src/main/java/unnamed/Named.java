package unnamed;

/**
 * Element with a label and an action, such as a menu entry.
 */
public interface Named {

    /**
     * Runs the element's action.
     */
    public void execute();

    public String getLabel();
}
