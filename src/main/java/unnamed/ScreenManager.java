/*
 * A stack of earlier screens. pushScreen saves the current screen and shows the new one, and
 * popScreen shows the most recently saved screen again. Popping an empty stack throws an
 * AppException with this class's id.
 */
package unnamed;

import java.util.Stack;

public final class ScreenManager extends Stack {
    private static int serialId = AppException.nextId();
    
    public final void pushScreen(final Screen screen) {
        if (screen == null) {
            throw new NullPointerException(
                    "[ScreenManager.pushScreen()] Null pointer");
        }
        // A null current screen is pushed as well, and popScreen later removes it without showing
        // anything.
        push(AppContext.getCurrentScreen());
        screen.display();
    }
    
    public static void showScreen(final Screen screen) {
        screen.display();
    }

    /**
     * Displays the previous screen
     */
    public final void popScreen() {
        if (!empty()) {
            Screen nextScreen;
            
            if ((nextScreen = (Screen) pop()) != null) {
                nextScreen.display();
            }
        } else {
            throw new AppException(null, "ScreenManager", "popScreen",
                                   "Stack is empty", serialId );
        }
    }
}
