package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 *  Help screen. 
 */
public final class HelpScreen extends ScrollableItemList
{
    private TextBlock options = new TextBlock();
    
    /**
     * Flag 4 on the text block is kept as it stands.
     */
    public HelpScreen()
    {
        setTitle(LocalizationSupport.getMessage("help.title"));
        options.setAlignment(4);
        addItem(options);
        setTitles(LocalizationSupport.getMessage("cmd.back"), null);
    }
    
    /**
     * Returns to the previous screen, or closes the MIDlet when this is the only one.
     */
    public final void onClose()
    {
        if (!DMMobile.getScreenManager().empty())
            DMMobile.getScreenManager().popScreen();
        else 
            DMMobile.getMidlet().notifyDestroyed();
    }
    
    /**
     *  Show the localized help text for the given key.
     */
    public final void addHelpText(final String text)
    {
        options.setText(LocalizationSupport.getMessage(text));
    }    
}
