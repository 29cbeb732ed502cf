/*
 * A grid of selectable items, either text labels or images, drawn with MIDP Graphics and moved
 * through with keypad codes. Both constructors call init, which sets the position and size, the
 * 35x19 default cell and the rounded-up row count; only the label constructor wraps a title and
 * takes focus. Focus is one static field shared by every grid, and draw paints nothing until
 * setFocus(true) has run. handleKey moves selected and scrollRow and reports select and edge
 * events to the static listener, while animateScroll slides a clipped grid down one pixel step at
 * a time.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemGrid {

    public int x;
    public int y;
    public int rows;
    public int columns;
    public int cellWidth;
    public int cellHeight;
    /**
     * Row-major item index: the item at row r and column c has index r * columns + c. It is -1
     * until resetSelection runs.
     */
    int selected;
    /**
     * First grid row shown at the top of the viewport; draw shows rows scrollRow up to scrollRow +
     * rows - 1.
     */
    int scrollRow;
    /**
     * Total rows needed for count items, rounded up in init.
     */
    int rowCount;
    public boolean enabled;
    public boolean showFrame;
    public String[] lines;
    public String[] labels;
    public Image[] images;
    public String[] icons;
    public boolean clipped;
    /**
     * Pixels subtracted from every cell's y during auto-scroll; animateScroll keeps it below
     * cellHeight.
     */
    int scrollOffset;
    int scrollStep;
    public int count;
    int animTick;
    /**
     * Shared by all grids, so activating one grid takes the selection highlight away from the one
     * before it.
     */
    static ItemGrid focusedItem;
    public byte alignment;
    public static final byte ALIGN_CENTER = 1;
    public static final byte ALIGN_LEFT = 0;
    int dimColor;
    boolean active;
    public static ItemGridListener listener;
    /**
     * When true, a move past an edge stays put and is reported to the listener (-1 for left, -2
     * for right) instead of jumping to the far side.
     */
    boolean wraps;
    int inset;
    /**
     * Optional per-row cell rectangles for image grids; draw indexes them by row, not by item.
     */
    int[] cellXs;
    int[] cellYs;
    int[] cellWidths;
    int[] cellHeights;
    boolean blink;
    /**
     * When set, every setFocus call re-centers the grid horizontally.
     */
    boolean pendingRedraw;
    /**
     * Pixels added to scrollOffset per animateScroll call.
     */
    public int scrollSpeed = 1;

    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public ItemGrid(String title, String[] lbl, int x0, int y0, int rows0, int cols0, int cellW0) {
        selected = -1;
        enabled = true;
        showFrame = true;
        lines = null;
        dimColor = 0;
        inset = 2;
        pendingRedraw = false;
        labels = lbl;
        init(labels == null ? 0 : labels.length, x0, y0, rows0, cols0);
        // Must be assigned after init, which resets cellWidth to 35, and before the title is
        // wrapped, since getWidth depends on it.
        cellWidth = cellW0;
        if (title != null) {
            lines = Game.wrapText(title, getWidth() - 16);
        }
        resetSelection();
        activate();
    }

    /**
     * Unlike the label constructor, this one leaves selected at -1 and the grid inactive, so
     * nothing is drawn until activate or setFocus(true) is called.
     */
    public ItemGrid(Image[] images0, int x0, int y0, int rows0, int cols0) {
        selected = -1;
        enabled = true;
        showFrame = true;
        lines = null;
        dimColor = 0;
        inset = 2;
        pendingRedraw = false;
        images = images0;
        init(images.length, x0, y0, rows0, cols0);
    }

    public void centerHorizontally() {
        x = (Game.screenWidth - getWidth()) / 2;
    }

    public void centerVertically() {
        y = (Game.screenHeight - getHeight()) / 2;
    }

    public void setCellBounds(int[] cellXs0, int[] cellYs0, int[] cellWs, int[] cellHs) {
        cellXs = cellXs0;
        cellYs = cellYs0;
        cellWidths = cellWs;
        cellHeights = cellHs;
    }

    public int getWidth() {
        return cellWidth * columns + 8;
    }

    public int getHeight() {
        // Example: 4 rows of 19 pixels and a two-line title give 76 + 28 + 16 = 120.
        int titleHeight = 0;
        if (lines != null) {
            titleHeight = 14 * lines.length;
        }
        return cellHeight * rows + titleHeight + 16;
    }

    private void init(int itemCount, int x0, int y0, int rows0, int cols0) {
        x = x0;
        y = y0;
        rows = rows0;
        columns = cols0;
        cellWidth = 35;
        cellHeight = 19;
        count = itemCount;
        // number of rows needed to hold all items
        rowCount = count / columns;
        if (rowCount * columns < count) {
            rowCount++;
        }
    }

    public void resetSelection() {
        scrollRow = 0;
        selected = 0;
    }

    /**
     * keyCode 0 means the select key, -1 a left-edge exit and -2 a right-edge exit; index is only
     * meaningful for select.
     */
    protected final void notifyListener(int keyCode, int index) {
        if (listener != null) {
            listener.onGridAction(this, keyCode, index);
        }
    }

    public void activate() {
        focusedItem = this;
        setFocus(true);
    }

    public void setFocus(boolean focus) {
        if (pendingRedraw) {
            centerHorizontally();
        }
        active = focus;
    }

    public boolean isActive() {
        return focusedItem == this;
    }

    public void draw(Graphics g) {
        if (!active) {
            return;
        }
        // animTick feeds the blinking highlight colour (animTick % 255 for red and green) and
        // wraps to 0 after passing 10000.
        animTick += 70;
        if (animTick > 10000) {
            animTick = 0;
        }
        int titleHeight = 0;
        if (lines == null) {
            titleHeight = 0;
        } else {
            // Uses 14 pixels per line plus 2, while the title text itself is stepped 13 pixels per
            // line.
            titleHeight = lines.length * 14 + 2;
        }
        if (showFrame) {
            int padding = 8;
            if (rows == 0 || columns == 0 || labels == null) {
                padding = 6;
            }
            Game.drawPanel(g, x - 2, y - 2, cellWidth * columns + 12, cellHeight * rows + padding + titleHeight + 6);
        }
        int row = 0;
        if (lines != null) {
            g.setColor(16777215);
            for (row = 0; row < lines.length; ++row) {
                g.drawString(lines[row], x + 8, y + row * 13 + 5, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Clipping keeps scrolled cells inside the frame; the clip is reset to the full screen
        // after the loop.
        if (clipped) {
            g.setClip(x + 3, y + 3, getWidth() - 6, getHeight() - 6);
        }
        int row0 = 0;
        int col0 = 0;
        row0 = 0;
        for (row0 = scrollRow; row0 < scrollRow + rows; ++row0) {
            for (col0 = 0; col0 < columns; ++col0) {
                int cx = x + cellWidth * col0;
                int cy = y + cellHeight * (row0 - scrollRow);
                // Example: with 3 columns and scrollRow 2, row0 2 and col0 1 give idx 7, drawn in
                // the top visible row.
                int idx = row0 * columns + col0;
                if (images != null && idx < images.length) {
                    // Default layout: each cell is filled black, the image is centred in it and
                    // the selection gets a rounded outline.
                    if (cellXs == null) {
                        g.setColor(0);
                        g.fillRect(cx + 5, cy + titleHeight - scrollOffset + 5, cellWidth - inset, cellHeight - inset);
                        if (images[idx] != null) {
                            Game.drawImage(g, images[idx], cx + 5 + (cellWidth - images[idx].getWidth() - 1) / 2, cy + titleHeight - scrollOffset + 5 + (cellHeight - images[idx].getHeight() - 1) / 2);
                        }
                        if (selected == idx && focusedItem == this) {
                            if (blink) {
                                g.setColor(animTick % 255, animTick % 255, 0);
                            } else {
                                g.setColor(16776960);
                            }
                            g.drawRoundRect(cx + 4, cy + titleHeight - scrollOffset + 4, cellWidth, cellHeight, 3, 3);
                        }
                    } else {
                        if (images[idx] != null) {
                            Game.drawImage(g, images[idx], cellXs[row0] + (cellWidths[row0] - images[idx].getWidth() - 1) / 2 + 1, cellYs[row0] + (cellHeights[row0] - images[idx].getHeight()) / 2 + 1);
                        }
                        if (selected == idx && focusedItem == this) {
                            if (blink) {
                                g.setColor(animTick % 255, animTick % 255, 0);
                                g.drawRoundRect(cellXs[row0] - 1, cellYs[row0] - 1, cellWidths[row0] + 2, cellHeights[row0] + 2, 3, 3);
                            } else {
                                g.setColor(16776960);
                            }
                            g.drawRoundRect(cellXs[row0], cellYs[row0], cellWidths[row0], cellHeights[row0], 3, 3);
                        }
                    }
                }
                if (labels != null) {
                    int xShift = 0;
                    if (clipped) {
                        g.setColor(0);
                    } else {
                        g.setColor(10059776);
                    }
                    // Only the last colour set before drawString counts: white when disabled,
                    // otherwise red for the selected item, otherwise dimColor.
                    if (selected == idx) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(dimColor);
                    }
                    if (!enabled) {
                        g.setColor(16777215);
                    }
                    if (alignment == ALIGN_CENTER && idx < labels.length) {
                        // Centres the label across the whole grid width rather than within its
                        // cell.
                        xShift = (cellWidth * columns - Game.textWidth(labels[idx], Game.textFont)) / 2 - 5;
                    }
                    if (idx < labels.length) {
                        g.drawString(labels[idx], cx + 9 + xShift + 8, cy + titleHeight - scrollOffset + 8, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // The icon text is drawn only for the selected item, 16 pixels above its cell.
                if (getSelectedIndex() != idx || icons == null) continue;
                Game.drawOutlinedText(g, icons[idx], cx, cy + titleHeight - 16, 0, 16777215);
            }
        }
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    public int getSelectedIndex() {
        // Returns -1 when the grid is empty or selected points past the last item. Example: with 7
        // items in 3 columns, moving right can reach 8, which reports -1.
        if (count > 0 && selected < count) {
            return selected;
        }
        return -1;
    }

    public void handleKey(int keyCode) {
        if (enabled) {
            // The select key is reported before the switch, so it fires even when that key is also
            // a movement key.
            if (Game.isSelectKey(keyCode) && getSelectedIndex() >= 0) {
                notifyListener(0, getSelectedIndex());
            }
            switch (keyCode) {
                case MidiCanvas.KEY_UP:
                case MidiCanvas.KEY_2: {
                    if (rowCount <= 1) break;
                    // The view scrolls up only while the selection sits in the upper half of the
                    // visible rows.
                    if (scrollRow > 0 && selected / columns - scrollRow <= rows / 2) {
                        --scrollRow;
                    }
                    if (selected >= columns) {
                        selected -= columns;
                        break;
                    }
                    // From the top row, the selection jumps to the first cell of the last row, and
                    // the view scrolls so that row is visible.
                    if (!wraps) {
                        selected = (rowCount - 1) * columns;
                        if (rows > rowCount) {
                            scrollRow = 0;
                            break;
                        }
                        scrollRow = rowCount - rows;
                    }
                    break;
                }
                case MidiCanvas.KEY_LEFT:
                case MidiCanvas.KEY_4: {
                    if (columns <= 1) break;
                    if (selected == 0 && wraps) {
                        notifyListener(-1, 0);
                    }
                    // From index 0, the selection goes to the last item unless wraps is set.
                    if (selected < 1) {
                        if (wraps) break;
                        selected = count - 1;
                        scrollRow = Math.max(0, rowCount - rows);
                        break;
                    }
                    --selected;
                    // With wraps, moving left out of column 0 is undone and reported. Example:
                    // with 3 columns, 3 becomes 2, 2 % 3 == 2, so it returns to 3 and -1 is sent.
                    if (!wraps || selected % columns != columns - 1) break;
                    ++selected;
                    notifyListener(-1, 0);
                    break;
                }
                case MidiCanvas.KEY_DOWN:
                case MidiCanvas.KEY_8: {
                    if (rowCount <= 1) break;
                    // The view scrolls down only while rows remain below the viewport and the
                    // selection is in its lower half.
                    if (rowCount - scrollRow > rows && selected / columns - scrollRow >= rows / 2) {
                        ++scrollRow;
                    }
                    if (selected < (rowCount - 1) * columns) {
                        selected += columns;
                        break;
                    }
                    if (!wraps) {
                        selected = 0;
                        scrollRow = 0;
                    }
                    break;
                }
                case MidiCanvas.KEY_RIGHT:
                case MidiCanvas.KEY_6: {
                    if (columns <= 1) break;
                    // The limit counts the whole last row, so selected can pass count - 1 when
                    // that row is partly empty.
                    if (selected < rowCount * columns - 1) {
                        ++selected;
                        // With wraps, stepping from the last column onto the next row's first
                        // column is undone and reported as -2.
                        if (!wraps || selected % columns != 0) break;
                        --selected;
                        notifyListener(-2, 0);
                        break;
                    }
                    if (!wraps) {
                        selected = 0;
                        scrollRow = 0;
                    }
                    break;
                }
            }
        }
    }

    public void animateScroll() {
        // Advances only clipped grids and stops once the last row is in view. Example: with
        // cellHeight 19 and scrollSpeed 1, each row takes 19 calls.
        if (clipped && scrollRow < rowCount - rows) {
            scrollOffset += scrollSpeed;
            if (scrollOffset >= cellHeight) {
                scrollOffset = 0;
                ++scrollRow;
                scrollStep = 0;
            }
        }
    }
}
