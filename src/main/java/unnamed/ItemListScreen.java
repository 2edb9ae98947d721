package unnamed;

/**
 * Presents a full screen list of Named choices.
 */
public final class ItemListScreen extends ScrollableItemList {
	private Screen parentScreen;
	
	/**
	 * Constructs a new ItemListScreen and immediately sets up the softkeys.
	 */
	public ItemListScreen() {
		useZeroSpacing(0);
		Theme t = AppContext.getTheme();
		setSoftKeys(null, t.getSelectLabel());
	}
	
	public ItemListScreen(String title, Screen caller) {
		this();
		parentScreen = caller;
		setTitle(title);
		Theme t = AppContext.getTheme();
		setSoftKeys((caller == null ? null : t.getBackLabel()), t.getSelectLabel());
	}
	
	/**
	 * Adds a new entry to the list of choices.
	 * @param entry The Named entry providing a label and the action for the choice.
	 */
	public final void addEntry(Named entry) {
		ChoiceItem choice = new ChoiceItem(entry);
		addItem(choice);
	}
	
	/*
	 * Functions for opening and closing
	 * the choice screen.
	 */
	
	protected final void onClose() {
		if (parentScreen != null)
			parentScreen.display();
		super.onClose();
	}
	
	/*
	 * Screen-specific input handling.
	 */
	
	protected final void onCommand() {
		int index = getSelectedIndex();
		AbstractComponent item = getItem(index);
		// The choice's action runs, then the superclass hook.
		if (item instanceof ChoiceItem) {
			ChoiceItem choice = (ChoiceItem) item;
			setSelectedIndex(index);
			choice.onSelect();
		}
		
		super.onCommand();
	}
	
	protected final void handleKeyCode(int keyCode) {
		boolean cycleForward = false, cycleBack = false;
		// Selection wraps to the first entry when the last entry is selected; the superclass
		// handles the key first and the index is then reset.
		if (keyCode == -6) {
			if (getSelectedIndex() == getItemCount() - 1)
				cycleForward = true;
		} else if (keyCode == -1) {
			// Wraps back to the last entry only when there is more than one entry.
			if (getSelectedIndex() == 0 && getItemCount() > 1)
				cycleBack = true;
		}
		super.handleKeyCode(keyCode);
		if (cycleForward) {
			setSelectedIndex(0);
		} else if (cycleBack) {
			setSelectedIndex(getItemCount() - 1);
		}
	}
}
