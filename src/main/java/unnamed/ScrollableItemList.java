/*
 * Lays out a vertical list of components, scrolls it, and tracks one selected item driven by keys
 * and pointer taps. Item tops are cached in itemPositions, whose extra last slot holds the total
 * content height, alongside itemWidths. Mutators only set layoutDirty; paint then rebuilds the
 * layout before drawing and keeps the selected item at the same offset from the view top.
 * needsScrollbar computes the layout lazily and, when content overflows, recomputes it six pixels
 * narrower for the scrollbar.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollableItemList extends Screen {

    private Vector items = new Vector();
    /**
     * -1 means no selection; computeLayout turns it into 0.
     */
    private int selectedIndex = -1; //single selected element supported
    private int margin = 5;
    /**
     * Vertical gap after each item, starting equal to the margin of 5; it is counted inside each
     * item's slot, so an item's height is the next position minus spacing minus its own top.
     */
    private int spacing = margin;

    private int scrollOffset = 0;

    private int[] itemWidths = null;
    /**
     * One entry per item plus a last entry holding the total content height; null means the layout
     * must be computed before any index is read.
     */
    private int[] itemPositions = null;

    private boolean layoutDirty;


    public ScrollableItemList() {
    }

    /**
     * Hides every item before the base class handles hiding, so no item is left marked visible.
     */
    public final void onHide() {
        for (Enumeration e = this.items.elements(); e.hasMoreElements(); ) {
            AbstractComponent item = (AbstractComponent)e.nextElement();
            item.setVisible(false);
        }
        super.onHide();
    }


    public final void addItem(AbstractComponent item) {
        this.layoutDirty = true;
        this.items.addElement(item);
    }
    public final void insertItem(AbstractComponent item, int pos) {
        this.layoutDirty = true;
        // The selection index is shifted up when the item goes at or before it, to keep pointing
        // at the same element.
        if (this.selectedIndex >= pos && this.selectedIndex < this.items.size()) {
            this.selectedIndex++;
            // The old positions no longer match the index, so the layout is rebuilt from the top.
            this.itemPositions = null;
        }
        this.items.insertElementAt(item, pos);
    }

    public final void removeItem(AbstractComponent item) {
        int itemPos = this.items.indexOf(item);
        this.removeItemAt(itemPos);
    }
    public final void removeItemAt(int pos) {
        if (pos < 0) {
            return;
        }
        this.items.removeElementAt(pos);
        // Removing the selected item clears the selection; removing one above it shifts the index
        // down so it still points at the same element.
        if (this.selectedIndex == pos) {
            this.selectedIndex = -1;
        } else if (this.selectedIndex > pos) {
            this.selectedIndex--;
        }
        this.layoutDirty = true;
    }
    public final void clearItems() {
        this.items.removeAllElements();
        this.selectedIndex = -1;
        this.layoutDirty = true;
    }

    public final int getItemCount() {
        return this.items.size();
    }
    public final AbstractComponent getItem(int itemPos) {
        AbstractComponent item = null;
        if (itemPos >= 0 && itemPos < this.items.size()) {
            item = (AbstractComponent)this.items.elementAt(itemPos);
        }
        return item;
    }


    /**
     * A missing selection (-1) is reported as 0, so callers cannot tell "none" from the first
     * item.
     */
    public final int getSelectedIndex() {
        return this.selectedIndex < 0 ? 0 : this.selectedIndex;
    }

    /**
     * Scrolls so the item's top sits one spacing below the view top, then clamps to the scrollable
     * range. With a total of 400, usable height 300 and the item at 350, offset 345 is clamped to
     * 100; content no taller than the view gives offset 0.
     */
    public final void setSelectedIndex(int index) {
        if (index < 0 || index >= this.items.size()) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        this.selectedIndex = index;
        if (this.itemPositions == null) {
            this.computeLayout(AppContext.getTheme(), this.getWidth(), this.getUsableHeight());
        }
        if (index == 0) {
            this.scrollOffset = 0;
        } else {
            this.scrollOffset = this.itemPositions[index] - this.spacing;
        }

        int hidden = this.itemPositions[this.itemPositions.length-1] - this.getUsableHeight();
        if (hidden <= 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset > hidden) {
            this.scrollOffset = hidden;
        }
    }

    public final void selectItem(AbstractComponent item) {
        int index = 0;
        for (Enumeration e = this.items.elements(); e.hasMoreElements(); index++) {
            if (e.nextElement() == item) {
                break;
            }
        }
        if (index < this.items.size()) {
            this.setSelectedIndex(index);
        }
    }

    protected synchronized void paint(Graphics g) {
        // The rebuild has to come before anything reads the positions, because add, remove, title
        // and soft-key changes only mark the layout dirty.
        if (this.layoutDirty) {
            this.rebuildLayout();
            this.layoutDirty = false;
        }
        Theme theme = AppContext.getTheme();
        int h = this.getUsableHeight();
        if (this.needsScrollbar()) {
            int w = super.getWidth();
            theme.drawScrollbar(g, 0, 0, w, h,
                                this.scrollOffset,
                                this.itemPositions[this.itemPositions.length-1]);
        }
        int w = this.getWidth();
        int bottom = this.scrollOffset + h;
        Enumeration e = this.items.elements();
        for (int i = 0; i < this.itemPositions.length-1; i++) { //the last elem specifies the whole height
            AbstractComponent item = (AbstractComponent)e.nextElement();
            int top = this.itemPositions[i];
            int itemHeight = this.itemPositions[i+1] - this.spacing - top;

            // Items lying wholly above the offset, or starting at or below the view bottom, are
            // hidden and skipped; the rest are marked visible and drawn at their top minus the
            // offset.
            if (top >= bottom || top+itemHeight <= this.scrollOffset) {
                item.setVisible(false);
                continue;
            } else {
                item.setVisible(true);
            }
            int x = this.margin;
            int y = top - this.scrollOffset;
            if (!this.isClipped(g, x, y, w, itemHeight)) {
                continue;
            }

            item.paint(g, theme, this, x, y, w, itemHeight, i == this.selectedIndex);
        }
        // The panel is drawn after the items, so it appears over them.
        if (this.isVisible() && this.getPanel() != null) {
            this.getPanel().paint(g, this.getWidth(), this.getUsableHeight());
        }
    }
    
    /**
     * Switches to a 1-pixel margin and marks the layout dirty only when the margin actually
     * changes; useZeroSpacing below does the same for spacing.
     */
    public final void useCompactMargin(int width) {
        if (this.margin != 1) {
            this.margin = 1;
            this.layoutDirty = true;
        }
    }
    public final void useZeroSpacing(int height) {
        if (this.spacing != 0) {
            this.spacing = 0;
            this.layoutDirty = true;
        }
    }

    /**
     * Item width is the full width minus a margin on each side, minus 6 more with a scrollbar: 240
     * wide with margin 5 gives 230, or 224 with a scrollbar.
     */
    public final int getWidth() {
        int w = super.getWidth() - this.margin * 2;
        if (this.needsScrollbar()) { //scrollbar width
            w -= 6;
        }
        return w;
    }
    /**
     * Reports whether content is taller than the usable height and, as a side effect, computes the
     * layout when it is dirty or missing. The dirty flag itself is left for paint to clear, so
     * each call made while it is set lays the list out again.
     */
    private synchronized boolean needsScrollbar() {
        int h = this.getUsableHeight();
        int w = super.getWidth() - this.margin * 2;

        boolean forceLayout = false;

        Theme theme = AppContext.getTheme();

        if (this.layoutDirty || this.itemPositions == null) {
            this.computeLayout(theme, w, h);
            forceLayout = true;
        }
        int max = this.itemPositions[this.itemPositions.length-1];
        if (max <= h) {
            return false;
        } else {
            // A cached layout is reused as it is; only a layout computed in this call is redone at
            // the width left beside the scrollbar.
            if (forceLayout) {
                this.computeLayout(theme, w - 6, h);
            }
            return true;
        }
    }

    public final void invalidateLayout() {
        this.layoutDirty = true;
    }

    /**
     * Keeps the selected item at the same distance from the view top: an item at 200 with offset
     * 150 is 50 down, so if it moves to 220 the offset becomes 170. With no earlier layout, or
     * with item 0 selected, the view restarts at the top.
     */
    private synchronized void rebuildLayout() {
        int selItem = 0;
        int anchorDiff = 0;
        if (this.itemPositions != null) {
            if (this.selectedIndex >= 0) {
                selItem = this.selectedIndex;
            }
            int selItemPosition = this.itemPositions[selItem];
            anchorDiff = selItemPosition - this.scrollOffset;
        }
        this.itemWidths = null;
        this.itemPositions = null;
        this.scrollOffset = 0;
        this.needsScrollbar(); //store item positions
        if (selItem != 0) {
            this.selectedIndex = selItem;
            int selItemPosition = this.itemPositions[selItem];
            this.scrollOffset = selItemPosition - anchorDiff;
        }
    }
    /**
     * Stacks items from the margin down, adding each preferred height plus spacing; with margin 5,
     * spacing 5 and heights 20 and 30, the positions are 5 and 30 and the total is 65. A missing
     * selection becomes item 0.
     */
    private synchronized void computeLayout(Theme theme, int w, int h) {
        this.itemWidths = new int[this.items.size() + 1];
        this.itemPositions = new int[this.itemWidths.length];
        int top = this.margin;
        int i = 0;
        for (Enumeration e = this.items.elements(); e.hasMoreElements(); i++) {
            this.itemPositions[i] = top;
            AbstractComponent item = (AbstractComponent)e.nextElement();
            int[] itemSize = item.getPreferredSize(theme, w, h);
            // Element 0 of the preferred size is the width, element 1 the height.
            this.itemWidths[i] = itemSize[0];
            top += itemSize[1] + this.spacing;
        }

        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }

        //save the total height
        this.itemPositions[this.itemPositions.length-1] = top;
    }

    /**
     * Moves the selection to the next focusable item forward or back, passing over non-focusable
     * ones, but no further than a step limit beyond the view. When the limit is reached first, the
     * last item within it is chosen, or the adjacent item if that is the nearest. The view then
     * scrolls by at most one step.
     */
    private void scrollToNeighbor(boolean forward) {
        if (this.itemPositions == null) {
            this.needsScrollbar(); //update the item positions if not already computed
        }
        if (this.items.size() == 0) {
            return;
        }
        int h = this.getUsableHeight();
        int max = (this.itemPositions[this.itemPositions.length-1] - h);
        int bottom = this.scrollOffset + h;
        // One step is nine tenths of the usable height, e.g. 270 pixels for a height of 300.
        int maxDiff = h * 9 / 10;
        int prevIndex = this.selectedIndex;
        int diff;

        int target;
        if (forward) {
            int limit;
            // With no selection, the forward limit is measured from the view top instead of the
            // view bottom.
            if (this.selectedIndex < 0) {
                limit = this.scrollOffset;
            } else {
                limit = this.scrollOffset + this.getUsableHeight();
            }
            limit += maxDiff;

            int itemCount = this.items.size();
            int selItemPosition;
            for (target = this.selectedIndex + 1; target < itemCount; target++) {
                selItemPosition = this.itemPositions[target + 1];
                if (selItemPosition > limit) {
                    if (target - 1 == this.selectedIndex) {
                        break;
                    } else {
                        target--;
                        break;
                    }
                }
                AbstractComponent item = this.getItem(target);
                if (item.isFocusable()) {
                    break;
                }
            }
            if (target == itemCount) {
                target--;
            }
        } else {
            target = 0;
            if (this.selectedIndex > 0) {
                int limit = this.scrollOffset - maxDiff;
                int selItemPosition;
                for (target = this.selectedIndex - 1; target >= 0; target--) {
                    selItemPosition = this.itemPositions[target];
                    if (selItemPosition < limit) {
                        if (target + 1 == this.selectedIndex) {
                            break;
                        } else {
                            target++;
                            break;
                        }
                    }
                    AbstractComponent item = this.getItem(target);
                    if (item.isFocusable()) {
                        break;
                    }
                }
                if (target < 0) {
                    target = 0;
                }
            }
        }
        this.selectedIndex = target;

        // Scrolling happens only when content overflows. Going forward: if the old item's bottom
        // was already below the view, scroll a full step; if the new item lies wholly inside the
        // view, don't scroll; otherwise scroll by the distance from the old item's bottom to the
        // new one's.
        if (this.needsScrollbar()) {
            if (forward) {
                int selItemPosition = this.itemPositions[prevIndex + 1];
                if (selItemPosition > bottom) {
                    diff = maxDiff;
                } else {
                    int selItemTop = this.itemPositions[this.selectedIndex];
                    int selItemBottom = this.itemPositions[this.selectedIndex + 1];
                    if (selItemTop > this.scrollOffset && selItemBottom < bottom) {
                        diff = 0;
                    } else {
                        diff = selItemBottom - selItemPosition;
                    }
                }
            } else {
                // With no selection (a tap beside the items) the first item is selected and the view
                // scrolls up toward it.
                int prevItemTop = prevIndex < 0 ? this.scrollOffset : this.itemPositions[prevIndex];
                // Going back: if the old item's top was above the view, scroll a full step;
                // selecting item 0 scrolls to the top; otherwise scroll until the new item's top,
                // less spacing, meets the view top, or not at all if it is already below it.
                if (prevItemTop < this.scrollOffset) {
                    diff = maxDiff;
                } else {
                    if (this.selectedIndex == 0) {
                        diff = this.scrollOffset;
                    } else {
                        int selItemTop = this.itemPositions[this.selectedIndex] - this.spacing;
                        diff = this.scrollOffset - selItemTop;
                        if (selItemTop >= this.scrollOffset) {
                            diff = 0;
                        }
                    }
                }
            }
            // The step is capped at maxDiff, negated for upward moves, and the resulting offset is
            // clamped to 0..max.
            if (diff > maxDiff) {
                diff = maxDiff;
            }
            if (!forward) {
                diff = -diff;
            }
            this.scrollOffset += diff;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            } else if (this.scrollOffset > max) {
                this.scrollOffset = max;
            }
        }

        this.refresh();
    }


    public final void setSoftKeys(String left, String right) {
        super.setSoftKeys(left, right);
        this.layoutDirty = true;
    }
    public final void setTitle(String title) {
        super.setTitle(title);
        this.layoutDirty = true;
    }


    /**
     * While isVisible() is true, keys go only to the panel. Otherwise the selected item sees the
     * key first, codes -1 and -6 then move the selection back and forward, and the base class gets
     * the key last.
     */
    protected void handleKeyCode(int keyCode) {
        if (this.isVisible()) {
            this.getPanel().handleKey(keyCode);
            return;
        }

        AbstractComponent item = this.getItem(this.selectedIndex);
        if (item != null) {
            item.onKeyPressed(keyCode);
        }
        if (keyCode == -1) {
            this.scrollToNeighbor(false);
        } else if (keyCode == -6) {
            this.scrollToNeighbor(true);
        }
        super.handleKeyCode(keyCode);
    }

    protected void handlePointerPressed(int x, int y) {
        if (this.isVisible()) {
            this.getPanel().handlePointer(x, y);
            return;
        }
        boolean absorbed = false;
        // A tap in the rightmost 6 pixels while a scrollbar is shown scrolls instead of selecting.
        // With height 300 and content 600, the bubble is 150 high (at least 12); at offset 150 of
        // a maximum 300 its top is 75, so taps above y=150 move back and the rest move forward.
        if (this.needsScrollbar() && x >= this.getFullWidth() - 6) {
            absorbed = true;
            int height = this.getUsableHeight();
            int contentHeight = this.itemPositions[this.itemPositions.length-1];
            int maxOffset = contentHeight - height;
            int bubbleHeight = (int)MathUtil.round(height * ((double)height / contentHeight));
            if (bubbleHeight < 12) {
                bubbleHeight = 12;
            }
            int halfBubble = bubbleHeight / 2;
            int bubbleTop = (int)MathUtil.round(
                    (double)this.scrollOffset / maxOffset * (height - halfBubble * 2));
            if (y < bubbleTop + halfBubble) {
                this.scrollToNeighbor(false);
            } else {
                this.scrollToNeighbor(true);
            }
        }

        if (!absorbed) {
            //verify whether a specific item has been touched
            int selItem = -1;
            // The tap is converted to content coordinates and tested against each item's box,
            // excluding the gap below it; the scan stops at the first slot reaching below the tap.
            // A tap in a gap, or right of an item's preferred width, clears the selection.
            int contentY = this.scrollOffset + y;
            for (int i = 0; i < this.itemPositions.length-1; i++) {
                int itemTop = this.itemPositions[i];
                int nextItemTop = this.itemPositions[i+1];
                int itemBottom = nextItemTop - this.spacing;
                int itemLeft = this.margin;
                // The item's right edge.
                int itemRight = itemLeft + this.itemWidths[i];
                if (contentY >= itemTop && contentY < itemBottom && x >= itemLeft && x < itemRight) {
                    selItem = i;
                }
                if (contentY < nextItemTop) {
                    break;
                }
            }
            this.selectedIndex = selItem;

            AbstractComponent item = this.getItem(this.selectedIndex);
            if (item != null) {
                // The item receives the tap relative to its own origin.
                item.onPointerPressed(x - item.getOriginX(), y - item.getOriginY());
            }
        }
        super.handlePointerPressed(x, y);
    }

}
