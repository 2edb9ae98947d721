package unnamed;

/**
 * Named entry that selects an index in a Controller and shows its screen.
 */
final class ItemAction implements Named {
	private final String label;
	private final int index;
	private final Controller controller;
	
	public ItemAction(Controller controller, String label, int index) {
		this.controller = controller;
		this.label = label;
		this.index = index;
	}
	
	/**
	 * Returns the text label for performing the command.
	 * @return The command's text label.
	 */
	public final String getLabel() {
		return label;
	}
	
	public final void execute() {
		// Selects the entry first, then shows the controller's screen and refreshes it so the new
		// selection is displayed.
		controller.setSelectedIndex(index);
		Screen parent = controller.getParent();
		parent.display();
		parent.refresh();
	}
}
