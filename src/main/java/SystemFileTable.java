import Jeli.Utility;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * Draggable panel listing the open files of the system. Each entry is a box with count, offset
 * and mode lines, plus an arrow to its inode.
 */
public class SystemFileTable extends Draggable {
    private Vector entries;
    private int entryHeight;
    private int titleY;
    private int firstEntryY;
    private int fontHeight;
    private String title = "System File Table";
    private int titleWidth;
    private int boxHeight;
    private IO io;

    public SystemFileTable(IO io) {
        entries = new Vector();
        this.io = io;
        useStandardPosition = true;
        setFont();
    }

    /**
     * Layout comes from the font, as in Inodes: three lines per entry plus 6.
     */
    public void setFont() {
        FontMetrics fm = IO.sftFm;
        titleWidth = fm.stringWidth(title);
        titleY = fm.getMaxAscent() + 2;
        firstEntryY = titleY + 2;
        fontHeight = fm.getMaxAscent() + fm.getMaxDescent();
        entryHeight = 3 * fontHeight + 6;
        boxHeight = entries.size() * entryHeight;
        h = firstEntryY + boxHeight;
        setTotalWidth();
    }

    /**
     * Width is the widest of the title, "offset: 99" and every entry's three text lines.
     */
    private void setTotalWidth() {
        FontMetrics fm = IO.sftFm;
        int maxW = fm.stringWidth(title);
        int newW = fm.stringWidth("offset: 99");
        if (newW > maxW)
            maxW = newW;

        for (int i = 0; i < entries.size(); i++) {
            SystemFileTableEntry entry = (SystemFileTableEntry)entries.elementAt(i);

            newW = fm.stringWidth(entry.getCountString());
            if (newW > maxW)
                maxW = newW;

            newW = fm.stringWidth(entry.getOffsetString());
            if (newW > maxW)
                maxW = newW;

            newW = fm.stringWidth(entry.getModeString());
            if (newW > maxW)
                maxW = newW;
        }

        w = maxW + 4;             // 2 pixel margin on each side
    }

    private SystemFileTableEntry addEntry(String filename, int mode, InodeEntry inode) {
        SystemFileTableEntry entry = new SystemFileTableEntry(filename, mode, inode);
        entries.addElement(entry);
        inode.incSftCount();
        setFont();
        return entry;
    }

    public SystemFileTableEntry newReadEntry(String filename, String contents) {
        return addEntry(filename, SystemFileTableEntry.READ, io.getInodeEntryFromFilename(filename));
    }

    public SystemFileTableEntry newWriteEntry(String filename, int type, InodeEntry entry) {
        return addEntry(filename, type, entry);
    }

    public void removeEntry(SystemFileTableEntry entry) {
        entries.removeElement(entry);
        setFont();
    }

    /**
     * The left edge of the entry, halfway down; null when the entry is not in the table.
     */
    public Point getEntryPosition(SystemFileTableEntry entry) {
        int i = entries.indexOf(entry);
        if (i < 0)
            return null;
        return new Point(boundary.x + relativeX,
                         boundary.y + relativeY + firstEntryY + i * entryHeight + entryHeight / 2);
    }

    public void draw(Graphics g) {
        setFont();

        setStandardPosition(io.getSftStandardPosition(h));
        if (useStandardPosition) {
            relativeX = standardPosition.x;
            relativeY = standardPosition.y;
        }

        fixPosition();
        int x = boundary.x + relativeX;
        int y = boundary.y + relativeY;

        g.setFont(IO.sftFont);
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SYSTEM_FOREGROUND));
        g.drawString(title, x + (w - titleWidth) / 2, y + titleY);

        if (entries.size() > 0) {

            g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_OPEN_FILES_BACKGROUND));
            g.fillRect(x, y + firstEntryY, w, boxHeight);

            g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SYSTEM_FOREGROUND));
            g.drawRect(x, y + firstEntryY, w, boxHeight);

            for (int i = 0; i < entries.size(); i++) {
                SystemFileTableEntry entry = (SystemFileTableEntry)entries.elementAt(i);
                int y1 = y + firstEntryY + i * entryHeight;

                // Separator one pixel above every entry but the first.
                if (i > 0)
                    g.drawLine(x, y1 - 1, x + w, y1 - 1);

                g.drawString(entry.getCountString(), x + 2, y1 + titleY);
                g.drawString(entry.getOffsetString(), x + 2, y1 + titleY + fontHeight);
                g.drawString(entry.getModeString(), x + 2, y1 + titleY + 2 * fontHeight);
            }
        }
    }

    /**
     * Arrows start at the box's right edge, halfway down each entry, and end at the entry's
     * inode. The inodes must have been drawn first, so their incoming positions are current.
     */
    public void drawArrows(Graphics g) {
        int x = boundary.x + relativeX + w;
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SFT_ARROWS));

        for (int i = 0; i < entries.size(); i++) {
            SystemFileTableEntry entry = (SystemFileTableEntry)entries.elementAt(i);
            int y = boundary.y + relativeY + firstEntryY + i * entryHeight + entryHeight / 2;
            Point p = entry.getInode().getIncomingPosition();
            if (p != null)
                Inodes.drawArrow(g, x, y, p.x, p.y);
        }
    }

    public StateSystemFileTableEntry[] getStates() {
        StateSystemFileTableEntry[] states = new StateSystemFileTableEntry[entries.size()];

        for (int i = 0; i < entries.size(); i++) {
            SystemFileTableEntry entry = (SystemFileTableEntry)entries.elementAt(i);
            states[i] = new StateSystemFileTableEntry(entry.getOffset(), entry.getFilename(), entry.getMode(),
                                                      io.getFileDescriptorTableEntryStates(entry));
        }
        return states;
    }

    /**
     * Replaces every entry. Each entry's count is the number of descriptors listed, each raises
     * its inode's count, and each listed process gets its descriptor back. The processes and
     * inodes must already be restored.
     */
    public void setFromState(StateSystemFileTableEntry[] sftStates) {
        entries.removeAllElements();

        for (int i = 0; i < sftStates.length; i++) {
            InodeEntry inode = io.getInodeEntryFromFilename(sftStates[i].fileName);
            SystemFileTableEntry entry = new SystemFileTableEntry(sftStates[i].fileName, sftStates[i].writeType, inode);
            entry.setOffset(sftStates[i].fileOffset);
            entry.setCount(sftStates[i].fileDescriptorTableEntryState.length);
            inode.incSftCount();
            entries.addElement(entry);

            for (int j = 0; j < sftStates[i].fileDescriptorTableEntryState.length; j++) {
                StateFileDescriptorTableEntry fdtState = sftStates[i].fileDescriptorTableEntryState[j];
                io.addFileDescriptorTableEntry(fdtState.processId, new FileDescriptorTableEntry(this, fdtState.fd, entry));
            }
        }
        setFont();
    }
}
