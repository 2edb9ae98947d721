package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * TextBox used by the text input dialog to edit an input field's text.
 */
final class TextInputBox extends TextBox implements CommandListener {
    // Local pointers
    private final InputField handler;
    /**
     * Screen shown again after the box closes, on save and on cancel alike.
     */
    private final Screen owner;

    // Buttons
    private final Command cancelCommand;
    private final Command saveCommand;

    /**
     * caller is not used; the text goes to handler.
     */
    public TextInputBox(InputField caller, Screen owner, InputField handler, String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);

        // Set pointers
        this.owner = owner;
        this.handler = handler;
        Theme theme = AppContext.getTheme();
        
        // Cancel button
        this.cancelCommand = new Command(theme.getCancelLabel(), Command.CANCEL, 1);
        super.addCommand(cancelCommand);

        // Save button
        this.saveCommand = new Command(theme.getOkLabel(), Command.OK, 2);
        super.addCommand(saveCommand);
        
        // Listen
        super.setCommandListener(this);
    }

    /** Overrides the CommandListener method to get commands */
    public void commandAction(Command comm, Displayable source) {
    	// Store the text only when saving
        if(comm == saveCommand) {
        	String text = this.getString();
            handler.setText(text);
        }
        
        // Display anyway
        owner.display();
        owner.refresh();
    }
}
