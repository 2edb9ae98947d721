package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Directory entry for a category: opens the list of its files.
 */
final class CategoryItem extends DirectoryItem {
	private final DirectoryCategory category;

	CategoryItem(DirectoryScreen owner, String label, String detail, String iconId, Object item,
			DirectoryCategory category) {
		super(label, detail, iconId, item);
		this.category = category;
	}

	/**
	 * Each activation pushes a new DirectoryScreen for this category onto the screen stack.
	 */
	public final void onActivate() {
		DMMobile.getScreenManager().pushScreen(new DirectoryScreen(category));
	}
}
