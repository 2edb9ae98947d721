/*
 * Builds a scrollable list screen showing either the categories of the application's directory or
 * the files of one category. Each row is an item that is given this screen and its category or
 * file. The right soft key activates the selected row through onCommand, and the left one pops the
 * screen manager.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.util.Enumeration;

public final class DirectoryScreen extends ScrollableItemList {
    /**
     * Displays the files in the given category
     */
    public DirectoryScreen(final DirectoryCategory category) {
        useZeroSpacing(0);
        setTitle(category.getLocalizedName());
        setSoftKeys(LocalizationSupport.getMessage("cmd.back"),
                  LocalizationSupport.getMessage("cmd.ok"));

        DirectoryFile file;
        Enumeration files = category.getFiles();
        String               label;
        String fileType;
        
        while (files.hasMoreElements()) {
            fileType = FileUtils.getExtension((file = (DirectoryFile) files
                                               .nextElement()).getUrl()).toLowerCase();

            // Categories whose icon id is "1" also show the author, as in "(mp3) Author - Title".
            // Others show only "(mp3) Title". The tag is the lowercased extension of the file's
            // URL.
            label = (category.getIconId().equals("1"))
                        ? (new StringBuffer()).append("(").append(fileType).append(") ").append(file.getAuthor())
                                              .append(" - ")
                                              .append(file.getLocalizedName()).toString()
                        : (new StringBuffer()).append("(").append(fileType).append(") ").append(file.getLocalizedName())
                                              .toString();

            // The second text is the formatted size, and the file is passed for both object
            // parameters of the item.
            addItem(new FileItem(this, label, FormatUtil
                                                .formatSize(file.getSize()), null,
                                        file, file));
        }
    }

    /**
     * Creates a screen listing the directory categories of the
     * directory
     */
    public DirectoryScreen() {
        final Directory directory = DMMobile.getDirectory();
        useZeroSpacing(0);
        setTitle(LocalizationSupport.getMessage("window.directory.title",
                directory.getVersion()));
        setSoftKeys(LocalizationSupport.getMessage("cmd.back"),
                  LocalizationSupport.getMessage("cmd.ok"));

        // If adding categories fails, the error is logged and the rows added so far stay, so the
        // screen is still built.
        try {
            DirectoryCategory category;
            Enumeration categories = directory.getCategories();
            
            while (categories.hasMoreElements()) {
                addItem(new CategoryItem(this, (category = (DirectoryCategory) 
                                    categories.nextElement()).getLocalizedName(),
                                "(" + String.valueOf(category.fileCount()) + 
                                ")",
                                category.getIconId(), category, category));
            }
        } catch (Exception ex) {
            Logger.error(new StringBuffer().append(
                    "[DirectoryScreen.init()] Cannot initialize the directory screen: ")
                                           .append(ex.toString()).toString());
        }
    }

    protected final void onCommand() {
        // Invoke the item's handler
        final DirectoryItem item;
        // Casts the selected row to DirectoryItem, and a null row is skipped. The superclass
        // command handling runs in either case.
        if ((item = (DirectoryItem) getItem(getSelectedIndex())) != null) {
            item.onActivate();
        }

        super.onCommand();
    }

    protected final void onClose() {
        DMMobile.getScreenManager().popScreen();

        super.onClose();
    }

    protected final void onKeyPressed(final int keyCode) {
        super.onKeyPressed(keyCode);
        handleKeyCode(keyCode);
    }
}
