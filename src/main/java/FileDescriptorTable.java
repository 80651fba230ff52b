/*
 * Draws one process's file descriptor table as a box titled FDT, with a header row split into
 * thirds labelled 0, 1 and 2 and one row per entry showing its descriptor. drawArrows then links
 * each row to its entry's position in the SystemFileTable, using the position left by the last
 * draw. Entries stay sorted by descriptor. New ones take the smallest free number from 3 upward
 * and create their system entry through FileDescriptorTableEntry, while removeEntry lowers that
 * entry's count. The layout fields are static, so every table shares the metrics from the latest
 * setFont call.
 */
import Jeli.Utility;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

public class FileDescriptorTable extends Draggable {

    private static  int minY1;
    private static int titleX;
    private static int titleY;
    private static int boxX;
    private static int boxY;
    private static int headingY;
    private static int firstX;
    private static int firstY;
    private static int firstLineY;
    private static int deltaY;
    private static int fontHeight;
    private static int v1X;
    private static int v2X;
    private static int digitWidth;
    private static String title = "FDT";
    private IOProcess process;
    private SystemFileTable sft;
    private Vector entries;
    private int totalHeight;

    public FileDescriptorTable(IOProcess proc, SystemFileTable sft) {
        process = proc;
        this.sft = sft;
        entries = new Vector();
        minX = 0;
        minY = 0;
        // Only a starting position. While useStandardPosition is set, draw replaces it with the
        // process's standard position.
        relativeX = 600;
        relativeY = minY;
        setFont();
        // setHeight uses fontHeight and deltaY, so setFont must run first.
        setHeight();
        useStandardPosition = true;
    }

    public void setFont() {
        FontMetrics fm = IO.fdtFm;
        digitWidth = fm.stringWidth("0");
        titleY = fm.getMaxAscent() + 1;
        boxY = titleY + fm.getMaxDescent() + 1;
        boxX = 0;

        // The box fits "99: xxx" plus 4, and the header is split at thirds. For example, with w 60
        // the dividers fall at 20 and 40.
        w = fm.stringWidth("99: xxx") + 4;
        titleX = (w - fm.stringWidth(title))/2;
        v1X = boxX + w/3;
        v2X = boxX + 2 * w / 3;
        fontHeight = fm.getMaxAscent() + fm.getMaxDescent();
        deltaY = fontHeight + 2;
        minY1 = fontHeight + 2;
        headingY = boxY + fm.getMaxAscent() + 1;
        firstY = headingY +  fontHeight + 3;
        // The line under the header row, which is also the top edge of the first entry row.
        firstLineY = headingY + fm.getMaxDescent() + 2;
        firstX = 5;
    }

    public int getWidth() {
        return w;
    }

    public void setEntries(Vector v) {
        entries = v;
        setHeight();
    }

    /**
     * Builds a separate list with the same descriptor numbers, each sharing its source's system
     * entry and raising that entry's count. The list is not installed in this table.
     */
    public Vector cloneEntries(IOProcess proc) {
        Vector v = new Vector();
        FileDescriptorTableEntry entry;
        for (int i = 0; i <  entries.size(); i++) {
            entry = (FileDescriptorTableEntry) entries.elementAt(i);
            v.add(new FileDescriptorTableEntry(entry, proc, "infile"));
        }
        return v;
    }

    public int getHeight() {
        return totalHeight;
    }

    private void setHeight() {
        int num = entries.size();
        // The header row takes fontHeight+1, each entry adds deltaY, and 2 pixels pad the bottom.
        // For example, with fontHeight 14, deltaY 16 and 2 entries, ht is 14+1+32+2 = 49, and boxY
        // is added on top.
        int ht = fontHeight + 1 + num * deltaY + 2;
        totalHeight = boxY + ht;
        h = totalHeight;
    }

    public void draw(Graphics g) {
        setFont();
        g.setFont(IO.fdtFont);
        setStandardPosition(process.getFdtStandardPosition());
        if (useStandardPosition) {
            relativeX = standardPosition.x;
            relativeY = standardPosition.y;
        }
        fixPosition();
        

        int x = boundary.x + relativeX;
        int y = boundary.y + relativeY;
        int num = entries.size();
        // Recomputed here because setFont has just run and the metrics may have changed.
        int ht = fontHeight + 1 + num * deltaY + 2;
        h = totalHeight = boxY + ht;

        FileDescriptorTableEntry entry;
        g.setColor(Color.black);
        g.drawString(title, x + titleX, y + titleY);

        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_FDT_BACKGROUND));
        g.fillRect(x + boxX, y + boxY, w, ht);
        g.setColor(Color.black);
        g.drawRect(x + boxX, y + boxY, w, ht);
        // The two column dividers run only through the header row.
        g.drawLine(x + v1X, y + boxY, x + v1X, y + boxY + fontHeight + 3);
        g.drawLine(x + v2X, y + boxY, x + v2X, y + boxY + fontHeight + 3);
        // Each digit is centred in its third. For example, with v1X 20 and digitWidth 6, "0"
        // starts 7 pixels in.
        g.drawString("0", x + (v1X - digitWidth)/2, y + headingY);
        g.drawString("1", x + (v1X + v2X - digitWidth)/2, y + headingY);
        g.drawString("2", x + (v2X + w - digitWidth)/2, y + headingY);
        int lineY = y + firstLineY;
        for (int i = 0; i < num; i++) {
            entry = (FileDescriptorTableEntry) entries.elementAt(i);
            g.drawLine(x + boxX, lineY, x + boxX + w, lineY);
            // Row i's text baseline is firstY + i*deltaY, just under the separator drawn for that
            // row.
            g.drawString("" + entry.getDescriptor(), x + firstX, y + firstY + i * deltaY);
            lineY += deltaY;
        }
    }

    public void drawArrows(Graphics g) {
        // maxY + h equals boundary.height, so the check below compares each row's middle, measured
        // from the boundary top, with the full boundary height.
        int maxY = boundary.height - h;
        FileDescriptorTableEntry entry;
        int num = entries.size();
        int absoluteX = boundary.x;
        int absoluteY = boundary.y;
        int x = absoluteX + relativeX;
        int y = absoluteY + relativeY;
        Point p;
        int lineY = y + firstLineY;
        for (int i = 0; i < num; i++) {
            entry = (FileDescriptorTableEntry) entries.elementAt(i);
            // lineY is advanced first, so lineY - deltaY/2 is the vertical middle of row i.
            lineY += deltaY;
            // stop once the rows run past the bottom of the boundary
            if (lineY - deltaY/2 - absoluteY > (maxY + h)) return;
            p = sft.getEntryPosition(entry.getSystemEntry());
            // The arrow starts at the table's horizontal middle. Rows whose system entry has no
            // position get no arrow.
            if (p != null) drawArrow(g, x + firstX + w/2, lineY - deltaY/2, p.x, p.y);
        }

    }

    private void drawArrow(Graphics g, int x1, int y1, int x2, int y2) {
        double d = 7;
        double e= 5;


        int []xs = new int[3];
        int []ys = new int[3];
        g.fillOval(x1-2, y1-2, 5, 5);

        // The arrowhead is a triangle whose base lies d=7 pixels back from the tip, spread e=5
        // pixels to either side. For example, from (0,0) to (100,0), len is 100, the base centre
        // is (93,0) and the corners are (93,-5) and (93,5).
        double len = Math.sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));
        double x3 = x2 - (x2 - x1) * d / len;
        double y3 = y2 - (y2 - y1) * d / len;
        double xDiff = (y2 - y1) * e / len;
        double yDiff = (x1 - x2) * e / len;
        double x4 = x3 + xDiff;
        double y4 = y3 + yDiff;
        double x5 = x3 - xDiff;
        double y5 = y3 - yDiff;

        xs[0] = x2;
        xs[1] = (int) x4;
        xs[2] = (int) x5;
        ys[0] = y2;
        ys[1] = (int) y4;
        ys[2] = (int) y5;
        g.fillPolygon(xs,ys,3);

        g.drawLine(x1, y1, x2, y2);

    }



    private void drawDot(Graphics g, int x, int y) {
        g.fillOval(x-2, y-2, 5, 5);
    }

    public IOProcess getProcess() {
        return process;
    }

    public int newReadEntry(String filename, String contents) {
        int fd = nextDescriptor();
        FileDescriptorTableEntry entry = new FileDescriptorTableEntry(sft, fd, filename, contents);
        int index = 0;
        // Inserts after every entry whose descriptor is not larger, which keeps the list
        // ascending. For example, with entries 3 and 5, the new descriptor 4 goes at index 1.
        while (index < entries.size() && (((FileDescriptorTableEntry) entries.elementAt(index)).getDescriptor() <= fd)) {
            index++;
        }
        entries.insertElementAt(entry, index);
        setHeight();
        return fd;
    }

    public int newWriteEntry(String filename, int type, InodeEntry filesEntry) {
        int fd = nextDescriptor();
        FileDescriptorTableEntry entry = new FileDescriptorTableEntry(sft, fd, filename, type, filesEntry);
        int index = 0;
        while (index < entries.size() && (((FileDescriptorTableEntry) entries.elementAt(index)).getDescriptor() <= fd)) {
            index++;
        }
        entries.insertElementAt(entry, index);
        setHeight();
        return fd;
    }

    public FileDescriptorTableEntry getEntry(int n) {
        FileDescriptorTableEntry entry;
        for (int i = 0; i < entries.size(); i++) {
            entry = (FileDescriptorTableEntry) entries.elementAt(i);
            if (entry.getDescriptor() == n) return entry;
        }
        return null;
    }

    public void removeEntry(int n) {
        FileDescriptorTableEntry entry;
        for (int i = 0; i < entries.size(); i++) {
            entry = (FileDescriptorTableEntry) entries.elementAt(i);
            if (entry.getDescriptor() == n) {
                entries.remove(i);
                // The system entry is shared, so its count is lowered rather than the entry being
                // dropped.
                entry.getSystemEntry().decrementCount(entry.getSystemFileTable());
            }
        }
    }

    public int nextDescriptor() {
        int i = 3;
        while (getEntry(i) != null) i++;
        return i;
    }

    /**
     * Adds a state record to v for every entry in this table that points at sftEntry, tagged with
     * this process's id.
     */
    public void addFdtEntryStates(Vector v, SystemFileTableEntry sftEntry) {
        FileDescriptorTableEntry fdtEntry;
        for (int i = 0; i < entries.size(); i++) {
            fdtEntry = (FileDescriptorTableEntry) entries.elementAt(i);
            if (fdtEntry.getSystemEntry() == sftEntry) {
                v.addElement(fdtEntry.getState(process.getProcessId()));
            }
        }
    }

    public void addEntry(FileDescriptorTableEntry entry) {
        // Appends without sorting or recomputing the height; draw recomputes the height on its
        // next call.
        entries.addElement(entry);
    }
}
