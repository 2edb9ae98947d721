package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Single-choice control that shows the selected string in an InputField and opens a full-screen
 * list to change it.
 */
public final class Controller extends AbstractComponent {
    private Vector         choices   = new Vector();
    /**
     * Defaults to 0. That index is valid once anything is appended, and paintContent rejects an
     * empty list.
     */
    private int            selectedIndex;
    private InputField     field     = new InputField();
    
    /**
     * Appends the specified text element to this choice group.
     * @param item the new element
     * @return the new element's index
     * @throws IllegalArgumentException if choice is null
     */
    public final int append(final String item) {
        if (item == null) {
            throw new IllegalArgumentException(
            "Cannot append null choice");
        }
        
        final int itemNum = choices.size();
        choices.addElement(item);
        
        return itemNum;
    }
    
    /**
     * Returns the index number of the element currently
     * selected.
     * @return the selected index
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * Selects the element referenced by index
     * @param elementNum the element to be selected
     * @throws IndexOutOfBoundsException if elementNum is
     * invalid.
     */
    public final void setSelectedIndex(final int elementNum) {
        // Checked against the current size. Choices can only be appended, so a stored index stays
        // valid.
        if (elementNum < 0 || elementNum >= choices.size()) {
            throw new IndexOutOfBoundsException(
                    "elementNum not a possible choice");
        }
        
        this.selectedIndex = elementNum;
    }
    
    /**
     * The field is shown only while the control is shown.
     */
    protected final void onShow() {
        field.setVisible(true);
        
        super.onShow();
    }

    protected final void onHide() {
        field.setVisible(false);

        super.onHide();
    }

    protected final void paintContent(final Graphics graphics,
                                     final Theme theme, final int w, final int h, final boolean isFocused) {
        String text;
        if (choices.size() == 0) {
            throw new IllegalStateException("RadioButton has no values");
        }
        
        text = (String) choices.elementAt(selectedIndex);
        field.setText(text);
        field.paint(graphics, theme, getParent(), 0, 0, w, h, isFocused);
    }

    protected final int[] computePreferredSize(final Theme theme,
                                            final int availWidth,
                                            final int availHeight) {
        int[] prefSize;
        
        if ((prefSize = field.getPreferredSize(theme, availWidth, availHeight)) != null) {
            return prefSize;
        }
        
        return null;
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Codes -1 and -6 get the default handling. Every other key opens the choice list.
     */
    public final void onKeyPressed(final int keyCode) {
        switch (keyCode) {
        case -1:
        case -6:
            super.onKeyPressed(keyCode);
            break;
        default:
        	showChoiceList();
        break;
        }
    }

    /**
     * Any tap opens the list instead of moving focus.
     */
    public final void onPointerPressed(final int x, final int y) {
    	showChoiceList();
    }
    
    private void showChoiceList() {
        final ItemListScreen choiceList = new ItemListScreen(null, getParent());

        int                  itemNum = 0;
        
        Enumeration choiceElems = choices.elements();
        String buffer; 
        
        while (choiceElems.hasMoreElements()) {
            buffer = (String) choiceElems.nextElement();
            
            // Indexes follow append order, so each action's index matches its position in choices.
            choiceList.addEntry(new ItemAction(this, buffer, itemNum));
            ++itemNum;
        }
        
        // Set the current position in the list
        choiceList.setSelectedIndex(selectedIndex);
        
        choiceList.display();
    }
}
