/*
 * Shows a single localized text block as a scrollable help page, with setHelpPage choosing the
 * message key. Closing either returns to the previous screen or ends the MIDlet when the screen
 * manager is empty.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.Graphics;

/**
 *  Help screen. 
 */
public final class HelpScreen extends ScrollableItemList
{
    private TextBlock helpText = new TextBlock();
    
    public HelpScreen()
    {
        setTitle(LocalizationSupport.getMessage("help.title"));
        helpText.setAlignment(Graphics.LEFT);
        addItem(helpText);
        setSoftKeys(LocalizationSupport.getMessage("cmd.back"), null);
    }
    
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
    public final void setHelpPage(final String key)
    {
        helpText.setText(LocalizationSupport.getMessage(key));
    }    
}
