package unnamed;

/**
 * Element with a label that can be refreshed.
 */
public interface Named {

    /**
     * Updates whatever the label is built from.
     */
    public void refresh();

    public String getLabel();
}
