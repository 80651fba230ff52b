/*
 * Holds one file's in-memory record: its name, text contents, read-only flag, an optional
 * exclusive holder, a count of holders, and a DiskBlock created with it. The holder count drives
 * both the lock text shown and the spacing of incoming arrows. setPosition records the entry's row
 * and resets a counter, then each getIncomingPosition call hands out the next evenly spaced point
 * down that row. getState copies the name, contents, flag and holder into a StateInodeEntry, but
 * not the count.
 */
import java.awt.Graphics;
import java.awt.Point;

public class InodeEntry {
    private String fileName;
    private String contents;    
    private boolean readOnly = false;
    private ScheduleId exclusiveId;     // non-null if process has exclusive use
    private DiskBlock diskBlock;
    private int sftCount = 0;      // number of processes holding this file

    private int x, y, h;           // position of current icon to be drawn
    /**
     * Counts the incoming points handed out since the last setPosition call.
     */
    private int positionNumber;

    public InodeEntry(String fileName) {    // new file
        this.fileName = fileName;
        exclusiveId = null;
        contents = "";              
        diskBlock = new DiskBlock(this);
    }

    public DiskBlock getDiskBlock() {
        return diskBlock;
    }

    public void setSftCount(int n) {
        sftCount = n;
    }

    public int getSftCount() {
        return sftCount;
    }

    public void incSftCount() {
        sftCount++;
    }

    public void decSftCount() {
        // Keeps the count from going below zero; a decrement at zero is ignored.
        if (sftCount == 0)
            return;
        sftCount--;
    }

    public void setReadOnly(boolean f) {
        readOnly = f;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public ScheduleId getExclusiveId() {
        return exclusiveId;
    }

    public void setExclusiveId(ScheduleId exclusiveId) {
        this.exclusiveId = exclusiveId;
    }

    public String getFilename() {
        return fileName;
    }

    public String getCountString() {
        return "count: " + sftCount;
    }

    public String getPermissionsString() {
        if (readOnly)
            return "read only";
        else
            return "write only";
    }

    public String getLockStateString() {
        // Order matters: an unheld file shows its name in parentheses even if a holder is still
        // set, a held file with no exclusive holder shows nothing, and a tid of 0 shows the pid
        // alone.
        if (sftCount == 0)
            return "(" + fileName + ")";

        else if (exclusiveId == null)
            return "";

        else if (exclusiveId.tid == 0)
            return "locked by " + exclusiveId.pid;

        else
            return "locked by " + exclusiveId;
    }

    public String getFilenameWithLock() {
        if (readOnly)
            return fileName + " (read only)";
        else if (exclusiveId == null)
            return fileName;
        else if (exclusiveId.tid == 0)
            return fileName + " locked by " + exclusiveId.pid;
        else
            return fileName + " locked by " + exclusiveId;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String s) {
        contents = s;
    }

    public void append(String s) {
        contents += s;
    }

    public Point getBlockArrowDestination() {
        return diskBlock.getArrowDestination();
    }

    public void draw(Graphics g, Point p) {
        diskBlock.draw(g, p);
    }

    public int getDiskBlockWidth() {
        return diskBlock.getW();
    }

    public void setPosition(int x, int y, int h) {
        this.x = x;
        this.y = y;
        this.h = h;
        positionNumber = 0;
    }

    public Point getIncomingPosition() {
        // With no holders there is no point to hand out.
        if (sftCount == 0)
            return null;

        // Example: h = 40 with 3 holders gives deltaY = 10, so successive calls return y+10, y+20
        // and y+30, one per holder.
        double deltaY = h / (sftCount + 1);
        positionNumber++;
        int nextY = y + (int)(positionNumber * deltaY + 0.5);
        return new Point(x, nextY);
    }

    public void setUseStandardPosition(boolean f) {
        diskBlock.setUseStandardPosition(f);
    }

    public StateInodeEntry getState() {
        return new StateInodeEntry(fileName, contents, readOnly, exclusiveId);
    }
}
