/*
 * Keeps an ordered list of InodeEntry records and draws them as a titled box. Each row shows a
 * file's holder count, permissions and lock state, with the file's disk block drawn beside the row
 * and an arrow from the row to that block. Sizes come from the shared inode font metrics: setFont
 * derives row height and total width, and newEntry grows the height as entries are added. draw
 * places the box and each row, which drawDiskArrows and each entry's getIncomingPosition rely on.
 * getStates and setFromState snapshot and rebuild the list.
 */
import Jeli.Utility;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

public class Inodes extends Draggable {
    /**
     * Holds InodeEntry objects in insertion order; on-screen row i is element i.
     */
    private Vector entries;
    private int entryHeight;
    private int titleY;
    private int firstEntryY;
    private int fontHeight;
    /**
     * Replaced by the longer heading on the first draw, which then remeasures the width.
     */
    private String title = "Files";         // initially
    private int titleWidth;
    private int boxHeight;
    private IO io;


    public Inodes(IO io) {
        entries = new Vector();
        this.io = io;
        useStandardPosition = true;
        setFont();
    }

    /**
     * Returned in entry order so setDiskBlockPositions can restore them by index.
     */
    public Point[] getDiskBlocksPosition() {
        Point[] positions = new Point[entries.size()];

        for (int i = 0; i < positions.length; i++)
            positions[i] = ((InodeEntry)entries.elementAt(i)).getDiskBlock().getPosition();

        return positions;
    }

    /**
     * Pairs points with entries by index; surplus points or surplus entries are left alone.
     */
    public void setDiskBlockPositions(Point[] p) {
        // defensive coding in case lengths disagree
        for (int i = 0; i < entries.size() && i < p.length; i++)
            ((InodeEntry)entries.elementAt(i)).getDiskBlock().setPosition(p[i]);
    }

    /**
     * Example: max ascent 12 and descent 4 give titleY 14, firstEntryY 16, fontHeight 16 and
     * entryHeight 54 (three text lines plus 6 pixels of padding).
     */
    public void setFont() {
        FontMetrics fm = IO.inodesFm;
        titleWidth = fm.stringWidth(title);
        titleY = fm.getMaxAscent() + 2;
        firstEntryY = titleY + 2;
        fontHeight = fm.getMaxAscent() + fm.getMaxDescent();
        entryHeight = 3 * fontHeight + 6;
        w = fm.stringWidth("offset: 99") + 5;
        boxHeight = entries.size() * entryHeight;
        h = firstEntryY + boxHeight;
        setTotalWidth();                // width of components
    }

    /**
     * Copies only the name, contents and read-only flag into a fresh entry, so the holder count
     * and exclusive holder start unset; an existing entry with the same name is not checked for.
     */
    public void addEntry(InodeEntry entry) {
        InodeEntry newEntry = newEntry(entry.getFilename());
        newEntry.setContents(entry.getContents());
        newEntry.setReadOnly(entry.isReadOnly());
    }

    /**
     * Returns false only when the file exists and is read-only; otherwise it creates the entry if
     * missing and returns true.
     */
    public boolean addWriteEntry(String filename) { 
        InodeEntry entry = findEntry(filename);

        if (entry != null && entry.isReadOnly())
            return false;                           // present and read only

        if (entry == null)
            newEntry(filename);

        return true;
    }

    public void setContents(String filename, String contents) {
        InodeEntry entry = findEntry(filename);

        if (entry != null)
            entry.setContents(contents);
    }

    /**
     * The first entry whose name matches exactly wins.
     */
    public InodeEntry findEntry(String filename) {
        for (int i = 0; i < entries.size(); i++) {
            InodeEntry entry = (InodeEntry)entries.elementAt(i);
            if (entry.getFilename().equals(filename))
                return entry;
        }
        return null;
    }

    /**
     * Width is the widest of the title and every row's three strings, plus the margins, so it
     * changes as counts and lock text change.
     */
    private void setTotalWidth() {
        FontMetrics fm = IO.inodesFm;
        titleWidth = fm.stringWidth(title);
        int maxW = fm.stringWidth(title);

        for (int i = 0; i < entries.size(); i++) {
            InodeEntry entry = (InodeEntry)entries.elementAt(i);

            int newW = fm.stringWidth(entry.getCountString());
            if (newW > maxW)
                maxW = newW;

            newW = fm.stringWidth(entry.getPermissionsString());
            if (newW > maxW)
                maxW = newW;

            newW = fm.stringWidth(entry.getLockStateString());
            if (newW > maxW)
                maxW = newW;
        }

        w = maxW + 4;             // 2 pixel margin on each side
    }

    /**
     * Only the height is updated here; the width catches up when setFont runs, as it does on each
     * draw.
     */
    private InodeEntry newEntry(String filename) {
        InodeEntry entry = new InodeEntry(filename);
        entries.addElement(entry);
        boxHeight = entries.size() * entryHeight;
        h = firstEntryY + boxHeight;
        return entry;
    }

    public void draw(Graphics g) {
        // Remeasures on every paint so that changed count and lock text resizes the box.
        title = "In Memory Inodes";
        setFont(); 

        boxHeight = entries.size() * entryHeight;
        h = firstEntryY + boxHeight;

        setStandardPosition(io.getFilesStandardPosition(h, w));
        // With standard positioning on, the position from io replaces any dragged position.
        if (useStandardPosition) {
            relativeX = standardPosition.x;
            relativeY = standardPosition.y;
        }

        fixPosition();
        int x = boundary.x + relativeX;
        int y = boundary.y + relativeY;

        g.setFont(IO.inodesFont);
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SYSTEM_FOREGROUND));
        g.drawString(title, x + (w - titleWidth) / 2, y + titleY);

        if (entries.size() > 0) {

            g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_INODE_BACKGROUND));
            g.fillRect(x, y + firstEntryY, w, boxHeight);

            g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SYSTEM_FOREGROUND));
            g.drawRect(x, y + firstEntryY, w, boxHeight);

            for (int i = 0; i < entries.size(); i++) {
                InodeEntry entry = (InodeEntry)entries.elementAt(i);
                int y1 = y + firstEntryY + i * entryHeight;
                // Resets the entry's incoming-point counter for this paint, so arrows into the row
                // are spaced afresh.
                entry.setPosition(x, y1, entryHeight);        // y = top of entry

                // Every row but the first gets a separator one pixel above it; the first row's top
                // is the box outline.
                if (i > 0)
                    g.drawLine(x, y1 - 1, x + w, y1 - 1);

                g.drawString(entry.getCountString(), x + 2, y1 + titleY);
                g.drawString(entry.getPermissionsString(), x + 2, y1 + titleY + fontHeight);
                g.drawString(entry.getLockStateString(), x + 2, y1 + titleY + 2 * fontHeight);

                // The disk block is placed 2 pixels in and one text line down the row, with y
                // given relative to boundary.y.
                entry.draw(g, new Point(2, y1 + fontHeight - boundary.y));
            }
         }
    }

    /**
     * Each arrow starts at the box's right edge, centred on its row; with entryHeight 54, row 2
     * starts at firstEntryY + 108 + 27 below the box top.
     */
    public void drawDiskArrows(Graphics g) {
        int x = boundary.x + relativeX + w;
        g.setFont(IO.inodesFont);

        for (int i = 0; i < entries.size(); i++) {
            InodeEntry entry = (InodeEntry)entries.elementAt(i);
            int y = boundary.y + relativeY + firstEntryY 
                                + i * entryHeight + entryHeight / 2;
            Point p = entry.getBlockArrowDestination();
            drawArrow(g, x, y, p.x, p.y);
        }
    }

    /**
     * Clears only the first entry with a matching name.
     */
    public void truncate(String filename) {
        for (int i = 0; i < entries.size(); i++) {
            InodeEntry entry = (InodeEntry)entries.elementAt(i);
            if (entry.getFilename().equals(filename)) {
                entry.setContents("");
                return;
            }
        }
    }

    public Vector getEntries() {
        return entries;
    }

    /**
     * Example: from (0,0) to (10,0), len is 10, the arrowhead base is 7 back at (3,0), and the
     * feet sit 5 to either side, giving the triangle (10,0), (3,-5), (3,5).
     */
    static void drawArrow(Graphics g, int x1, int y1, int x2, int y2) {
        double d = 7;           // to previous point from point (x2, y2)
        double foot = 5;        // foot "radius" of arrowhead

        int[] xs = new int[3];
        int[] ys = new int[3];

        // Marks the start with a 5-pixel dot centred on (x1, y1).
        g.fillOval(x1 - 2, y1 - 2, 5, 5);

        double len = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
        double x3 = x2 - (x2-x1)*d/len;
        double y3 = y2 - (y2-y1)*d/len;
        double xDiff = (y2-y1)*foot/len;
        double yDiff = (x1-x2)*foot/len;
        double x4 = x3 + xDiff;
        double y4 = y3 + yDiff;
        double x5 = x3 - xDiff;
        double y5 = y3 - yDiff;

        xs[0] = x2;
        xs[1] = (int)x4;
        xs[2] = (int)x5;

        ys[0] = y2;
        ys[1] = (int)y4;
        ys[2] = (int)y5;

        g.fillPolygon(xs, ys, 3);

        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Returns the first disk block that reports a hit, so the earlier entry wins where blocks
     * overlap.
     */
    public Draggable checkInDiskBlock(int x, int y) {
        for (int i = 0; i < entries.size(); i++) {
            InodeEntry entry = (InodeEntry)entries.elementAt(i);
            DiskBlock db = entry.getDiskBlock();

            if (db.checkIn(x, y) != null)
                return db;
        }
        return null;
    }

    public InodeEntry getInodeEntryFromFilename(String filename) {
        for (int i = 0; i < entries.size(); i++) {
            InodeEntry entry = (InodeEntry)entries.elementAt(i);
            if (entry.getFilename().equals(filename))
                return entry;
        }
        return null;
    }

    public void showInfo() {
        io.showInfo();
    }

    /**
     * Applies the flag to this box and to every entry's disk block.
     */
    public void setUseStandardPositions(boolean f) {
        setUseStandardPosition(f);
        for (int i = 0; i < entries.size(); i++)
            ((InodeEntry)entries.elementAt(i)).setUseStandardPosition(f);
    }

    public int getDiskBlockWidth() {
        int maxW = 0;
        for (int i = 0; i < entries.size(); i++) {
            int thisW = ((InodeEntry)entries.elementAt(i)).getDiskBlockWidth();
            if (maxW < thisW)
                maxW = thisW;
        }
        // With no entries this gives 3.
        return maxW + 3;                   // padding
    }

    public StateInodeEntry[] getStates() {
        StateInodeEntry[] inodeEntryStates = new StateInodeEntry[entries.size()];

        for (int i = 0; i < entries.size(); i++) {
            InodeEntry entry = (InodeEntry)entries.elementAt(i);
            inodeEntryStates[i] = entry.getState();
        }
        return inodeEntryStates;
    }

    /**
     * Rebuilt entries start with a zero holder count and fresh disk blocks; height and width are
     * recomputed on the next draw.
     */
    public void setFromState(StateInodeEntry[] inodeStates) {
        entries.removeAllElements();

        for (int i = 0; i < inodeStates.length; i++) {
            InodeEntry entry = new InodeEntry(inodeStates[i].fileName);
            entry.setContents(inodeStates[i].contents);
            entry.setReadOnly(inodeStates[i].readOnly);
            entry.setExclusiveId(inodeStates[i].exclusiveId);
            entries.addElement(entry);
        }
    }

    public String getContentsFromFilename(String filename) {
        for (int i = 0; i < entries.size(); i++) {
            InodeEntry entry = (InodeEntry)entries.elementAt(i);
            if (entry.getFilename().equals(filename))
                return entry.getContents();
        }
        // A missing file gives the same empty string as an empty file.
        return "";
    }
}
