/*
 * Full-screen LCDUI canvas that hosts one Screen and paints it between an optional title bar and
 * an optional soft-key bar. It maps raw key codes to negated game actions and two soft-key codes,
 * then routes keys and taps to the screen. Platform flags set once at class load decide whether
 * soft keys are also added as LCDUI Commands and whether the system title is set. Each key press
 * starts a repeating timer, which the next press, a release or hideNotify cancels, and menu
 * commands are replayed as soft-key presses.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class ScreenCanvas extends Canvas implements CommandListener {
    /**
     * Set once by the static initializer below and only read after that.
     */
    private static boolean isBlackBerry    = false;
    private static boolean isJ9            = false;
    private static boolean isIntentDevice  = false;
    
    /**
     * Milliseconds before the first repeat of a held key, and then between repeats.
     */
    private static final int INITIAL_KEY_DELAY = 200;
    private static final int REPEAT_EVERY = 200;

    // Mapped soft key codes
    private static final int LEFT_KEY  = -21;
    /**
     * mapKey folds the raw codes -6, -21 and -1 into LEFT_KEY and -7, -22 and -4 into RIGHT_KEY,
     * once the game-action check has not claimed them.
     */
    private static final int RIGHT_KEY = -22;
    
    private final Screen screen;
    /**
     * Non-null only while a key repeat is running. Creating and cancelling it take this object's
     * monitor.
     */
    private Timer repeatTimer = null;

    /**
     * Make paint draw the matching soft key as pressed until the release or hideNotify.
     */
    private boolean leftPressed;
    private boolean rightPressed;

    private Command leftCommand;
    private Command rightCommand;

    static {
        // A null platform property becomes "", so the "intent" check below does not match.
        final String platform = System.getProperty("microedition.platform");
        
        String platformToCheck = (platform == null) ? "" : platform.toLowerCase();

        try {
            // A BlackBerry is detected by the presence of this RIM UI class. Any Throwable,
            // including a class-loading error, counts as absent.
            Class.forName("net.rim.device.api.ui.UiApplication");
            ScreenCanvas.isBlackBerry = true;
        } catch (Throwable t) {
            ScreenCanvas.isBlackBerry = false;
        }

        try {
            Class.forName("java.lang.J9VMInternals");
            ScreenCanvas.isJ9 = true;
        } catch (Throwable t) {
            ScreenCanvas.isJ9 = false;
        }
        
        // Matches "intent" anywhere in the lowercased platform name.
        if (platformToCheck.indexOf("intent") > -1) {
            ScreenCanvas.isIntentDevice = true;
        } else {
            ScreenCanvas.isIntentDevice = false;
        }
    }

    public ScreenCanvas(final Screen screen) {
        this.screen = screen;
        // Full-screen mode leaves the whole area to paint, which draws its own title and soft-key
        // bars.
        setFullScreenMode(true);
        setCommandListener(this);
    }
    
    private synchronized void cancelRepeat() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    protected final void keyPressed(final int code) {
        int mappedCode;
        
        mappedCode = mapKey(code);
        
        // A new press ends any repeat still running from an earlier key.
        cancelRepeat();
        // handleKeyCode sees the mapped code before onClose or onCommand runs.
        screen.handleKeyCode(mappedCode);

        if (mappedCode == LEFT_KEY) {
            if (screen.hasSoftKeys()) {
                leftPressed = true;
                repaintSoftKeys(true);
            }
            
            screen.onClose();
        } else if (mappedCode == RIGHT_KEY) {
            if (screen.hasSoftKeys()) {
                rightPressed = true;
                repaintSoftKeys(true);
            }
            
            screen.onCommand();
        }
        
        synchronized (this) {
            repeatTimer = new Timer();
            // Scheduled after the handlers return, so it starts even when onClose or onCommand has
            // just switched screens. The task first fires 200 ms after the press and then every
            // 200 ms.
            repeatTimer.schedule(new TimeoutTask(this, mappedCode), INITIAL_KEY_DELAY, REPEAT_EVERY);
        }
    }

    // Keep in sync with keyPressed !
    protected final void keyReleased(final int code) {
        int mappedCode;
        
        // The repeat stops before the screen sees the release. The soft-key bar is repainted
        // without serviceRepaints, so it updates on the next normal paint.
        cancelRepeat();

        mappedCode = mapKey(code);
        
        screen.onKeyReleased(mappedCode);

        if (screen.hasSoftKeys()) {
            if (mappedCode == LEFT_KEY) {
                leftPressed = false;
                repaintSoftKeys(false);
            } else if (mappedCode == RIGHT_KEY) {
                rightPressed = false;
                repaintSoftKeys(false);
            }
        }
    }
    
    /**
     * Worked cases: on an Intent device code 13 becomes -8, and any code above 6, such as a digit
     * key, passes through. Otherwise a non-zero game action is negated, so FIRE (8) becomes -8.
     * The soft-key codes become LEFT_KEY or RIGHT_KEY, and anything else passes through.
     */
    private int mapKey(final int code) {
        if (ScreenCanvas.isIntentDevice && code == 13) {
            return -8;
        }

        if (code > 6) {
            return code;
        }
        
        int action;
        // Map game keys
        try {
            // getGameAction may throw IllegalArgumentException for a code the device does not
            // know, and the raw code is returned in that case.
            action = getGameAction(code);
        } catch (Exception ex) {
            return code;
        }        

        if (action != 0 ) {
            return action * -1;
        }
        
        if (code == -6 || code == -21 
            || code == -1) {
            return LEFT_KEY;
        }

        if (code == -7 || code == -22 
            || code == -4) {
            return RIGHT_KEY;
        }
        
        return code;
    }

    /**
     * The y sent to the screen is measured from below the title. For example, with a 20 px title a
     * tap at y=50 arrives as 30. Taps on the title or on the soft-key bar are not passed on.
     */
    protected final void pointerPressed(final int x, final int y) {
        final Theme theme           = AppContext.getTheme();
        boolean     buttonhandled   = false;
        boolean     screenhasTitle;

        if (screen.hasSoftKeys()) {
            final int softKeyHeight = theme.getSoftKeyHeight();

            // A tap in the bottom soft-key band goes to onClose on the left half and onCommand on
            // the right half.
            if (y > (super.getHeight() - softKeyHeight)) {
                // The left half of the soft-key bar acts like the left soft key and the right half
                // like the right one.
                if (x < (super.getWidth() / 2)) {
                    screen.onClose();
                } else {
                    screen.onCommand();
                }

                buttonhandled = true;
            }
        }

        screenhasTitle = screen.hasTitle();

        if ((!buttonhandled) && (screenhasTitle)
                 && (y < theme.getTitleHeight())) {
            buttonhandled = true;
        }

        if (!buttonhandled) {
            screen.handlePointerPressed(x,
                     (screenhasTitle) ? (y - theme.getTitleHeight()) : y);
        }

        super.pointerPressed(x, y);
    }

    protected final void pointerDragged(final int x, final int y) {
        final int paramy = (screen.hasTitle())
                           ? (y - AppContext
                              .getTheme
                              ().getTitleHeight()) : y;
        screen.handlePointerDragged(x, paramy);

        super.pointerDragged(x, y);
    }

    protected final void pointerReleased(final int x, final int y) {
        final int paramy = (screen.hasTitle())
                           ? (y - AppContext
                              .getTheme
                              ().getTitleHeight()) : y;
        screen.handlePointerReleased(x, paramy);

        super.pointerReleased(x, y);
    }

    /**
     * Passes the title to LCDUI only when canSetTitle returns false, which happens on J9 or Intent
     * devices.
     */
    public final void setTitle(final String title) {
        if (!canSetTitle()) {
            super.setTitle(title);
        }
    }

    /**
     * Configures soft keys, add commands.
     *
     * @param leftText Left label
     * @param rightText Right label
     */
    public final void setSoftKeys(final String leftText,
                                  final String rightText) {
        // When hasStandardSoftKeys is true, no Commands are added. Otherwise old commands are
        // removed first, so repeated calls replace the commands and do not stack them.
        if (!hasStandardSoftKeys()) {
            if (leftCommand != null) {
                removeCommand(leftCommand);
                leftCommand = null;
            }

            if (rightCommand != null) {
                removeCommand(rightCommand);
                rightCommand = null;
            }

            if (leftText != null) {
                // On BlackBerry the priorities are swapped so the right command ranks first.
                leftCommand = new Command(leftText, Command.CANCEL,
                                          (ScreenCanvas.isBlackBerry)
                                          ? 2 : 1);
                addCommand(leftCommand);
            }

            if (rightText != null) {
                rightCommand = new Command(rightText, Command.OK,
                                           (ScreenCanvas.isBlackBerry)
                                           ? 1 : 2);
                addCommand(rightCommand);

                if ((ScreenCanvas.isJ9 || ScreenCanvas.isIntentDevice) && (leftText == null)) {
                    // Empty left command on J9 and Intent devices
                    leftCommand = new Command("", Command.CANCEL, 1);
                    addCommand(leftCommand);
                }
            }
        }
    }

    /**
     * React to a left or right command event.
     */
    public final void commandAction(final Command command,
                                    final Displayable screen) {
        // Each command is replayed as a full press and release, so it goes through the same
        // mapping, soft-key highlighting and repeat-timer handling as a physical key.
        if (leftCommand != null && command == leftCommand) {
            keyPressed(LEFT_KEY);
            keyReleased(LEFT_KEY);
        }

        if (rightCommand != null && command == rightCommand) {
            keyPressed(RIGHT_KEY);
            keyReleased(RIGHT_KEY);
        }
    }

    /**
     * True only when none of the three platform flags is set.
     */
    public static boolean hasStandardSoftKeys() {
        return !ScreenCanvas.isBlackBerry && 
               !ScreenCanvas.isJ9 && 
               !ScreenCanvas.isIntentDevice;
    }

    /**
     * False on J9 or Intent devices, whatever the BlackBerry flag says.
     */
    public static boolean canSetTitle() {
        return !ScreenCanvas.isJ9 && !ScreenCanvas.isIntentDevice;
    }

    /**
     * Clears the repeat and the pressed state, so a key whose release never arrives while the
     * canvas is hidden does not keep repeating or stay drawn as pressed.
     */
    protected final void hideNotify() {
        cancelRepeat();
        leftPressed = false;
        rightPressed = false;

        super.hideNotify();
    }
    
    /**
     * Repaints only the bottom strip as tall as the soft-key bar. With immediate set,
     * serviceRepaints blocks until that repaint has been done.
     */
    private void repaintSoftKeys(final boolean immediate) {
        final Theme   theme = AppContext.getTheme();
        final int softKeyHeight = theme.getSoftKeyHeight();
     
        repaint(0, getHeight() - softKeyHeight, getWidth(), softKeyHeight);
        
        if (immediate) {
            serviceRepaints();
        }
    }
    
    protected final void paint(final Graphics graphics) {
        try {
            final Theme  theme = AppContext.getTheme();
            final int     width = getWidth();
            final int    height = getHeight();
            int topHeight       = 0;
            int bottomHeight    = 0;
    
            String topLabel = null;
            String leftLabel = null;
            String rightLabel = null;
    
            final int saveClipX      = graphics.getClipX();
            final int saveClipY      = graphics.getClipY();
            final int saveClipWidth  = graphics.getClipWidth();
            final int saveClipHeight = graphics.getClipHeight();
    
            // The title is fetched even when hasTitle is false, but it is drawn only when the
            // title height is above zero.
            topLabel = this.screen.getTitle();
    
            if (this.screen.hasTitle()) {
                topHeight = theme.getTitleHeight();
            }
    
            if (this.screen.hasSoftKeys()) {
                leftLabel    = this.screen.getLeftLabel();
                rightLabel   = this.screen.getRightLabel();
    
                // Missing labels become empty strings, so paintSoftKeys always gets non-null text.
                if (leftLabel == null) {
                    leftLabel = "";
                }
    
                if (rightLabel == null) {
                    rightLabel = "";
                }
    
                bottomHeight = theme.getSoftKeyHeight();
            }
    
            // Example: a height of 320 with a 20 px title and a 30 px soft-key bar leaves 270 px
            // for the screen, drawn with the origin moved down by 20.
            final int visibleHeight = height - topHeight - bottomHeight;
    
            // Translate and clip for screen paint
            graphics.translate(0, topHeight);
            graphics.clipRect(0, 0, width, visibleHeight);
            // The screen body is painted only when Screen.isClipped passes for the body rectangle
            // in its moved coordinates.
            if (Screen.isClipped(graphics, 0, 0, width, visibleHeight)) {
                // White background
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(graphics.getClipX(), graphics.getClipY(),
                                  graphics.getClipWidth(),
                                  graphics.getClipHeight());
                graphics.setFont(theme.getFont());
                graphics.setColor(128);
                this.screen.paint(graphics);
            }
    
            // Restore clip and translate back; we're done with the screen
            // paint.
            graphics.translate(0, -topHeight);
            // Restores the saved clip, so the header and soft-key checks test against the original
            // repaint region and not against the body's region.
            graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
    
            // Draw header
            if(topHeight > 0 && Screen.isClipped(graphics, 0, 0, width, topHeight)) {
                graphics.clipRect(0, 0, width, topHeight);
                theme.paintTitle(graphics, topLabel, width, topHeight);
    
                // Reset clipping
                graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
            }
    
            // Draw soft key section
            if ((bottomHeight > 0)
                && Screen.isClipped(graphics, 0, (getHeight() - bottomHeight), width, bottomHeight)) {
                // Moves the origin to the top of the soft-key bar, so the bar is filled and the
                // theme draws in local coordinates.
                graphics.translate(0, (getHeight() - bottomHeight));
                graphics.clipRect(0, 0, width, bottomHeight);
                graphics.setColor(128);
                graphics.fillRect(0, 0, width, bottomHeight);
                theme.paintSoftKeys(graphics, leftLabel, leftPressed, rightLabel,
                                   rightPressed, width, bottomHeight);
                graphics.translate(0, -(getHeight() - bottomHeight));
    
                // Reset clipping
                graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
            }
        } catch (Throwable ex) {
            // Log and continue so the exception does not propagate
            Logger.error(
                new StringBuffer().append("Unhandled exception in paint for ")
                                  .append(screen).append(": ").append(ex).toString());
        }
    }

    /**
     * Package-level access to the screen this canvas hosts.
     */
    static Screen getScreen(ScreenCanvas canvas) {
        return canvas.screen;
    }
}
