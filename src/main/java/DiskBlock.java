/*
 * Draws one disk block as a bordered box holding the contents of an InodeEntry, positioned within
 * the disk boundary from IO. Each draw resizes the box to the current contents and, while
 * useStandardPosition is set, moves it to the point the caller passes. getArrowDestination then
 * reports where arrows pointing at the block should end.
 */
import Jeli.Utility;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class DiskBlock extends Draggable {

    private int entryHeight;
    private int firstEntryY;
    private int fontHeight;
    private InodeEntry entry;
    private int minWidth;

    public DiskBlock(InodeEntry entry) {
        this.entry = entry;
        useStandardPosition = true;
        setBoundary(IO.getDiskBoundary());
        setFont();
    }

    public void setFont() {
        FontMetrics fm = IO.diskBlockFm;
        firstEntryY = fm.getMaxAscent() + 2;
        fontHeight = fm.getMaxAscent() + fm.getMaxDescent();
        entryHeight = fontHeight + 4;
        // The width of "X" plus 4 is the smallest box, so a block with empty contents still shows
        // as a small square-ish cell.
        minWidth = fm.stringWidth("X") + 4;
        w = minWidth;
        h = entryHeight;
    }

    private void setTotalWidth() {
        setFont();
        // setFont resets w first, so a font change is picked up before the text is measured.
        w = IO.diskBlockFm.stringWidth(entry.getContents()) + 4;
        if (w < minWidth) w = minWidth;
    }

    public void draw(Graphics g, Point p) {
        setTotalWidth();
        setStandardPosition(p);
        if (useStandardPosition) {
            relativeX = standardPosition.x;
            relativeY = standardPosition.y;
        }
        fixPosition();

        int x = boundary.x + relativeX;
        int y = boundary.y + relativeY;
        g.setFont(IO.diskBlockFont);
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_DISK_BLOCKS_BACKGROUND));
        g.fillRect(x, y, w, entryHeight);
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SYSTEM_FOREGROUND));
        g.drawRect(x, y, w, entryHeight);
        g.drawString(entry.getContents(), x + 2, y + firstEntryY);
    }

    public Point getArrowDestination() {
        int x = boundary.x + relativeX;
        // The point is the middle of the box's left edge, taken from the position set by the last
        // draw.
        int y = boundary.y + relativeY + entryHeight/2 + 1;
        return new Point(x, y);
    }

    public void showInfo() {
        System.out.println("DiskBlock showInfo not implemented");
    }

}
