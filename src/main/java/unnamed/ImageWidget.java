package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Component that displays a single image.
 */
public final class ImageWidget extends AbstractComponent {

    /**
     * Image to draw
     */
    private Image image;

    /**
     * Initialises image and assocaited elements from file path
     * @param location File path of image to load
     */
    public final void loadImage(String location) throws IOException {
        image = Image.createImage(location);
        // Bounds are reset so the preferred size is recomputed from the new image.
        resetBounds();
    }

    protected final void paintContent(Graphics g, Theme context, int w, int h, boolean highlighted) {
        if (image != null) {
            // Center image vertically, place it horizontally by alignment
            int alignment = getAlignment();
            // The anchor uses the same horizontal alignment, so x is the left edge, the center or
            // the right edge.
            int anchor = alignment | Graphics.TOP;
            int x, y;

            y = (h - image.getHeight()) / 2;
            if (alignment == Graphics.LEFT) {
                x = 0;
            } else if (alignment == Graphics.HCENTER) {
                x = w / 2;
            } else {
                x = w;
            }

            g.drawImage(image, x, y, anchor);
        }
    }

    protected final int[] computePreferredSize(Theme context, int w, int h) {
        if (image == null) {
            // An image must be loaded before the size is asked for.
            throw new IllegalStateException();
        }
        return new int[] { image.getWidth(), image.getHeight() };
    }
}
