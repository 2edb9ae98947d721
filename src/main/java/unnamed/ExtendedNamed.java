package unnamed;

/**
 * Named element that can also be reset.
 */
public interface ExtendedNamed extends Named {

    /**
     * Returns the element to its starting state.
     */
    public void reset();

}
