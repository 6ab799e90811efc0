/*
 * Shows a menu over a 240 by 310 area in one of two modes. The constructor builds a centred column
 * of TextBox rows, with an optional header in slot 0 that shifts every item index by clipAdd.
 * selectItem, moveSelection and the option methods restyle or retext those rows, and render paints
 * them, laying out only a scrolling window when the list is taller than 302 pixels. open instead
 * switches to a text list taken from a String[] and an int[], drawn line by line with GameFont
 * beside a scroll bar; in that mode the row and option methods do nothing. Most methods catch and
 * drop any exception.
 */
import javax.microedition.lcdui.Graphics;

public class MenuOverlay {

    /**
     * Rows in display order; slot 0 is the header when clipAdd is 1, and in text mode the array
     * holds only the title box or is null.
     */
    private TextBox[]  arr;
    private String     header;
    private TextBox    body;
    private boolean    drawScroll;
    /**
     * Thumb y and thumb height of the list-mode scroll bar, computed in render's windowed layout.
     */
    private int        scrollTo;
    private int        scrollHeight;
    private int        type;
    /**
     * 1 when slot 0 is a header or title that cannot be selected, else 0; an item index plus
     * clipAdd gives its slot.
     */
    private int        clipAdd;
    /**
     * Selected slot in arr, including the clipAdd offset; in text mode, the first line shown.
     */
    private int        currentItemIdx;
    private int        leftX;
    private int        topY;
    /**
     * Column width: the widest row, capped at 240, or 240 in text mode.
     */
    private int        fillInX;
    /**
     * Total list height in list mode, or the height of the text area below the title in text mode.
     */
    private int        minHeight;
    private int        arrLen;
    /**
     * Becomes true once open has switched to text mode; nothing in this class sets it back.
     */
    private boolean    needsAdjust;
    private boolean    isOptionsScreen;
    /**
     * Asks render to redo the windowed layout; set by selection changes and cleared once that
     * layout is done.
     */
    private boolean    needsDraw;
    /**
     * Chosen option for each slot; in text mode, the int[] from open, where a nonzero entry
     * centres that line.
     */
    private int[]      optionsIdx;
    /**
     * For each slot, the positions in opts of that item's options; null for items without options.
     */
    private int[][]    optArr;
    /**
     * Shared pool of option strings in list mode, or the lines to show in text mode.
     */
    private String[]   opts;
    private TextBox    background;

    /**
     * With null items, the rows stay null and only header, type and the three flags are set.
     */
    public MenuOverlay(final String header, final String[] items, final int[] icons, final int type) {
        this.drawScroll = true;
        this.needsAdjust = false;
        this.needsDraw = true;
        this.type = type;
        this.header = header;
        if (items == null) {
            return;
        }
        try {
            if (this.header != null) {
                this.clipAdd = 1;
                this.arrLen = items.length + 1;
                this.arr = new TextBox[this.arrLen];
                this.arr[0] = new TextBox(this.header, 1, 1, 3, -1, -1, -1, -1, true);
            } else {
                this.clipAdd = 0;
                this.arrLen = items.length;
                this.arr = new TextBox[this.arrLen];
            }
            int rowHeight = 0;
            this.fillInX = 0;
            this.minHeight = 0;
            for (int i = 0; i < items.length; ++i) {
                this.arr[i + this.clipAdd] = new TextBox(items[i], 0, 2, type, -1, -1, -1, -1, true);
                if (icons != null && i < icons.length && icons[i] >= 0) {
                    this.arr[i + this.clipAdd].setIcon(icons[i]);
                }
                if (this.fillInX < this.arr[i + this.clipAdd].width) {
                    this.fillInX = this.arr[i + this.clipAdd].width;
                }
                // rowHeight is the tallest item plus an 8-pixel gap; the header's height is not
                // included.
                if (rowHeight < this.arr[i + this.clipAdd].height + 8) {
                    rowHeight = this.arr[i + this.clipAdd].height + 8;
                }
            }
            if (this.clipAdd > 0 && this.fillInX < this.arr[0].width) {
                this.fillInX = this.arr[0].width;
            }
            if (this.fillInX > 240) {
                this.fillInX = 240;
            }
            // Centres the column: a widest row of 100 gives leftX (240 - 100) / 2 = 70.
            this.leftX = (240 - this.fillInX) / 2;
            // The last row has no gap after it: three rows with rowHeight 30 give minHeight 82 and
            // topY (310 - 82) / 2 = 114.
            this.minHeight = this.arr.length * rowHeight - 8;
            this.topY = (310 - this.minHeight) / 2;
            int y = this.topY;
            for (int k = 0; k < this.arrLen; ++k) {
                // Every row, the header included, gets the column width and the item row height.
                this.arr[k].setBounds(this.leftX, y, this.fillInX, rowHeight - 8);
                y += this.arr[k].height + 8;
            }
            // Highlights the first item; because needsDraw is still true, this also runs
            // render(null), which lays out the window of a tall list.
            this.selectItem(0);
            this.background = new TextBox("", 0, 4, 20, -1, -1, -1, -1, false);
        } catch (Exception ex) {
        }
    }

    public int getTop() {
        return this.topY;
    }

    /**
     * Switches the overlay to text mode. content[0] must be a String[] of lines and content[1] an
     * int[] of per-line flags; a null content leaves the overlay as it was.
     */
    public void open(final String title, final Object[] content) {
        if (content == null) {
            return;
        }
        try {
            this.arr = null;
            this.optArr = (int[][])null;
            this.drawScroll = true;
            this.needsAdjust = true;
            this.leftX = 0;
            this.topY = 0;
            this.fillInX = 240;
            this.minHeight = 310;
            if (title != null) {
                this.arr = new TextBox[] { new TextBox(title, 1, 1, 17, -1, -1, -1, -1, true) };
                this.arr[0].setBounds(-1, 4, -1, this.arr[0].height);
                // The lines start below the title plus 9 pixels, and the text area shrinks by that
                // amount: a 16-pixel title gives topY 25 and minHeight 285.
                this.topY += this.arr[0].height + 8 + 1;
                this.minHeight -= this.topY;
            }
            this.opts = (String[])content[0];
            this.optionsIdx = (int[])content[1];
            this.arrLen = this.opts.length;
            // No scroll bar when every line fits: with a line height of 13 and 20 lines, 310 is
            // above 260, so drawScroll is cleared, which also makes moveSelection ignore input.
            if (this.minHeight > (0 + GameFont.getCharHeight(-3)) * this.arrLen) {
                this.drawScroll = false;
            }
            this.currentItemIdx = 0;
            this.clipAdd = 0;
        } catch (Exception ex) {
        }
    }

    /**
     * Takes an item index without the header, from 0 to the item count minus 1, and ignores
     * anything out of range. In list mode it gives the selected row font id 3 and the others id 2,
     * then runs render(null) so the window of a tall list follows the selection without painting.
     */
    public void selectItem(final int index) {
        try {
            if (index < 0 || index >= this.arrLen - this.clipAdd) {
                return;
            }
            this.currentItemIdx = this.clipAdd + index;
            if (this.needsAdjust) {
                return;
            }
            for (int i = this.clipAdd; i < this.arrLen; ++i) {
                if (i == this.currentItemIdx) {
                    this.arr[i].setFrameFontId(3);
                } else {
                    this.arr[i].setFrameFontId(2);
                }
            }
            this.needsDraw = true;
            this.render(null);
        } catch (Exception ex) {
        }
    }

    public int getSelectedIndex() {
        // Item index without the header offset.
        return this.currentItemIdx - this.clipAdd;
    }

    /**
     * In list mode the selection wraps around the items and skips the header; in text mode
     * currentItemIdx is the top line, and scrolling stops at either end instead of wrapping.
     */
    public void moveSelection(final int step) {
        try {
            if (!this.drawScroll) {
                return;
            }
            if (this.needsAdjust && ((step > 0 && this.currentItemIdx >= this.arrLen - this.minHeight / (0 + GameFont.getCharHeight(-3))) || (step < 0 && this.currentItemIdx <= 0))) {
                return;
            }
            this.currentItemIdx += step;
            if (step > 0 && this.currentItemIdx > this.arrLen - 1) {
                // Wrap example with a header and four items (arrLen 5): moving down from slot 4
                // gives 5, which becomes 5 - 5 + 1 = 1; moving up from slot 1 gives 0, which
                // becomes 0 + 5 - 1 = 4.
                this.currentItemIdx = this.currentItemIdx - this.arrLen + this.clipAdd;
            }
            if (step < 0 && this.currentItemIdx < this.clipAdd) {
                this.currentItemIdx = this.currentItemIdx + this.arrLen - this.clipAdd;
            }
            this.selectItem(this.currentItemIdx - this.clipAdd);
            this.needsDraw = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Only items given options through addOptions can be set; the row text is replaced by the
     * chosen option string.
     */
    public void setOptionIndex(final int item, final int option) {
        try {
            if (this.needsAdjust) {
                return;
            }
            final int slot = item + this.clipAdd;
            if (slot < this.clipAdd || slot >= this.arrLen || this.optArr == null || this.optArr[slot] == null || option < 0 || option >= this.optArr[slot].length) {
                return;
            }
            this.optionsIdx[slot] = option;
            this.arr[slot].setLines(this.opts[this.optArr[slot][this.optionsIdx[slot]]]);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns 0 in text mode and for items without options, the same value as a real first option.
     */
    public int getOptionIndex(final int item) {
        if (this.needsAdjust) {
            return 0;
        }
        final int slot = item + this.clipAdd;
        if (this.optArr != null && slot >= 0 && slot < this.optArr.length && this.optArr[slot] != null) {
            return this.optionsIdx[slot];
        }
        return 0;
    }

    /**
     * Steps the option of the selected row and wraps: with three options, 2 plus 1 gives 0 and 0
     * minus 1 gives 2.
     */
    public void cycleOption(final int step) {
        try {
            if (this.optArr == null || this.optArr[this.currentItemIdx] == null || !this.drawScroll || this.needsAdjust) {
                return;
            }
            this.optionsIdx[this.currentItemIdx] += step;
            if (step > 0 && this.optionsIdx[this.currentItemIdx] > this.optArr[this.currentItemIdx].length - 1) {
                this.optionsIdx[this.currentItemIdx] -= this.optArr[this.currentItemIdx].length;
            }
            if (step < 0 && this.optionsIdx[this.currentItemIdx] < 0) {
                this.optionsIdx[this.currentItemIdx] += this.optArr[this.currentItemIdx].length;
            }
            this.arr[this.currentItemIdx].setLines(this.opts[this.optArr[this.currentItemIdx][this.optionsIdx[this.currentItemIdx]]]);
        } catch (Exception ex) {
        }
    }

    /**
     * Appends the strings to the shared opts pool and records their pool positions for this item;
     * a selected index out of range falls back to 0.
     */
    public void addOptions(final int item, final String[] options, int selected) {
        try {
            if (this.needsAdjust) {
                return;
            }
            final int slot = item + this.clipAdd;
            if (slot < this.clipAdd || slot > this.arrLen - 1 || options == null) {
                return;
            }
            if (selected < 0 || selected >= options.length) {
                selected = 0;
            }
            int offset = 0;
            // The first call sizes the per-slot arrays to arrLen. Example: 3 options fill opts
            // 0..2 with optArr[slot] = {0, 1, 2}; a later call with 2 options grows the pool to 5
            // and records {3, 4}.
            if (this.optionsIdx == null) {
                this.optionsIdx = new int[this.arrLen];
                this.optArr = new int[this.arrLen][];
                this.opts = new String[options.length];
            } else {
                offset = this.opts.length;
                final String[] opts = this.opts;
                this.opts = new String[offset + options.length];
                System.arraycopy(opts, 0, this.opts, 0, offset);
            }
            System.arraycopy(options, 0, this.opts, offset, options.length);
            this.optArr[slot] = new int[options.length];
            for (int i = 0; i < options.length; ++i) {
                this.optArr[slot][i] = offset++;
            }
            this.optionsIdx[slot] = selected;
            this.arr[slot].setLines(this.opts[this.optArr[slot][this.optionsIdx[slot]]]);
        } catch (Exception ex) {
        }
    }

    /**
     * True once open has switched to text mode.
     */
    public boolean isClosed() {
        return this.needsAdjust;
    }

    /**
     * Paints when graphics is non-null; with null it only recomputes the windowed layout of a tall
     * list, which selectItem relies on.
     */
    public void render(final Graphics graphics) {
        try {
            if (this.needsAdjust) {
                if (graphics == null) {
                    return;
                }
                if (SystemData.flags == 0) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(0);
                }
                // Text mode clears the whole area, paints the title, then draws lines from
                // currentItemIdx until y passes minHeight plus two lines or the lines run out.
                graphics.fillRect(0, 0, 240, 310);
                if (this.arr != null) {
                    this.arr[0].paint(graphics);
                }
                int i = this.currentItemIdx;
                final int lineHeight = 0 + GameFont.getCharHeight(-3);
                if (SystemData.flags == 0) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(16776960);
                }
                int y = this.topY;
                while (y <= this.minHeight + 2 * lineHeight) {
                    // Anchor 17 is HCENTER|TOP and 20 is LEFT|TOP, so flagged lines are centred on
                    // x 117 and the others start at x 1.
                    if (this.optionsIdx != null && this.optionsIdx[i] != 0) {
                        GameFont.drawText(-3, this.opts[i++], graphics, 117, y, 17);
                    } else {
                        GameFont.drawText(-3, this.opts[i++], graphics, 1, y, 20);
                    }
                    y += lineHeight;
                    if (i >= this.arrLen) {
                        break;
                    }
                }
                if (this.drawScroll) {
                    final int barScale = 100 * (this.minHeight - 2) / (1 + this.arrLen - this.minHeight / lineHeight);
                    graphics.fillRect(237, this.topY + 1 + barScale * this.currentItemIdx / 100, 2, 1 + barScale / 100);
                    if (SystemData.flags == 0) {
                        graphics.setColor(16742656);
                    } else {
                        graphics.setColor(16719004);
                    }
                    graphics.drawRect(236, this.topY, 3, this.minHeight - 1);
                }
                return;
            }
            // list taller than the screen: lay out only the visible window of items
            if (this.minHeight > 302 && this.needsDraw) {
                this.needsDraw = false;
                int headerHeight = 0;
                // The header row height comes from slot 0 and the item row height from slot 1 when
                // there is a header, each plus the 8-pixel gap.
                int rowHeight = this.arr[0].height + 8;
                if (this.clipAdd > 0) {
                    headerHeight = rowHeight;
                    rowHeight = this.arr[1].height + 8;
                }
                // Example: header and item rows of 30 give (310 - 30) / 30 = 9 visible rows, and
                // the window is centred vertically.
                final int visibleRows = (310 - headerHeight) / rowHeight;
                final int listHeight = visibleRows * rowHeight + headerHeight - 8;
                int y = (310 - (visibleRows * rowHeight + headerHeight - 8)) / 2;
                final int startY = y;
                int firstVisible = this.clipAdd;
                // The window scrolls only far enough to keep the selection as its last row:
                // selected item 12 (slot 13) with 9 rows shows slots 5 to 13.
                if (this.currentItemIdx - this.clipAdd >= visibleRows) {
                    firstVisible = this.currentItemIdx - visibleRows + 1;
                }
                int barHeight = 0;
                if (this.clipAdd > 0) {
                    this.arr[0].setBounds(this.leftX - 6, y, this.arr[0].width, this.arr[0].height);
                    y += this.arr[0].height + 8;
                    barHeight += this.arr[0].height + 8;
                }
                for (int j = this.clipAdd; j < this.arrLen; ++j) {
                    if (j >= firstVisible && j < firstVisible + visibleRows) {
                        this.arr[j].setVisible(true);
                        this.arr[j].setBounds(this.leftX - 6, y, this.arr[j].width, this.arr[j].height);
                        y += rowHeight;
                        barHeight += rowHeight;
                    } else {
                        this.arr[j].setVisible(false);
                    }
                }
                barHeight -= 8;
                (this.body = new TextBox("")).setFrameFontId(2);
                // A new TextBox acts as the scroll track beside the column, as tall as the header
                // and visible rows together.
                this.body.setBounds(this.leftX + this.fillInX + 8 - 6, this.arr[0].y, 4, barHeight);
                // The thumb uses the same hundredths scale as text mode, but spread over all items
                // rather than pages.
                final int barScale = 100 * (barHeight - 2) / (this.arrLen - this.clipAdd);
                this.scrollTo = this.arr[0].y + 1 + barScale * (this.currentItemIdx - this.clipAdd) / 100;
                this.scrollHeight = 1 + barScale / 100;
            }
            if (graphics != null) {
                // The track and thumb exist only after a windowed layout; the background then
                // widens to cover them, otherwise it frames the column with a 6-pixel margin.
                if (this.body != null) {
                    if (this.background != null) {
                        this.background.setBounds(this.leftX - 6 - 6, this.body.y - 6, this.fillInX + 8 + 4 + 12, this.body.height + 12);
                        this.background.paint(graphics);
                    }
                    this.body.paint(graphics);
                    if (SystemData.flags == 0) {
                        graphics.setColor(16742656);
                    } else {
                        graphics.setColor(16719004);
                    }
                    graphics.fillRect(this.leftX + this.fillInX + 8 + 1 - 6, this.scrollTo, 2, this.scrollHeight);
                    if (SystemData.flags == 0) {
                        graphics.setColor(0);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawRect(this.body.x, this.body.y, this.body.width - 1, this.body.height - 1);
                }
                else if (this.background != null) {
                    this.background.setBounds(this.leftX - 6, this.topY - 6, this.fillInX + 12, this.minHeight + 12);
                    this.background.paint(graphics);
                }
                for (int k = 0; k < this.arrLen; ++k) {
                    this.arr[k].paint(graphics);
                }
            }
        } catch (Exception ex) {
        }
    }
}
