/**
 * One open file in the system file table. It holds the mode (READ or one of the
 * Instruction.OPEN_WRITE_* modes), the offset, the number of descriptors sharing it, and the
 * in-memory inode of the file.
 */
public class SystemFileTableEntry {
    public static final int READ = -1;      // mode of an entry opened for reading

    private String fileName;
    private int mode;
    private int offset = 0;
    private int count = 1;
    private InodeEntry inode;

    public SystemFileTableEntry(String fileName, int mode, InodeEntry inode) {
        this.fileName = fileName;
        this.mode = mode;
        this.inode = inode;
    }

    public String getFilename() {
        return fileName;
    }

    public int getMode() {
        return mode;
    }

    public InodeEntry getInode() {
        return inode;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isRead() {
        return mode == READ;
    }

    public boolean isWrite() {
        return mode != READ;
    }

    public boolean isAppend() {
        return (mode == Instruction.OPEN_WRITE_APPEND) || (mode == Instruction.OPEN_WRITE_TRUNC_APPEND);
    }

    public String getModeString() {
        if (mode == READ)
            return "read";
        else if (mode == Instruction.OPEN_WRITE_TRUNC)
            return "trunc";
        else if (mode == Instruction.OPEN_WRITE_APPEND)
            return "append";
        else if (mode == Instruction.OPEN_WRITE_TRUNC_APPEND)
            return "trunc append";
        else
            return "write";
    }

    public String getCountString() {
        return "count: " + count;
    }

    public String getOffsetString() {
        return "offset: " + offset;
    }

    /**
     * The file's contents from the offset on; "" at or past the end.
     */
    public String getRemainingContents() {
        String contents = inode.getContents();
        if (offset >= contents.length())
            return "";
        return contents.substring(offset);
    }

    public void addToOffset(int n) {
        offset += n;
    }

    /**
     * Writes over the contents at the offset, or at the end in an append mode, and moves the
     * offset past the written text. A gap left by an offset past the end is filled with '.'.
     */
    public void write(String s) {
        String contents = inode.getContents();
        if (isAppend())
            offset = contents.length();
        while (contents.length() < offset)
            contents = contents + ".";
        String rest = "";
        if (offset + s.length() < contents.length())
            rest = contents.substring(offset + s.length());
        inode.setContents(contents.substring(0, offset) + s + rest);
        offset += s.length();
    }

    /**
     * True when another schedulable holds the file's lock.
     */
    public boolean checkExclusive(Schedulable sched) {
        ScheduleId id = inode.getExclusiveId();
        return (id != null) && !id.equals(sched.getId());
    }

    /**
     * Gives the file's lock to sched, or releases it when sched is null.
     */
    public void setExclusive(Schedulable sched) {
        if (sched == null)
            inode.setExclusiveId(null);
        else
            inode.setExclusiveId(sched.getId());
    }

    public void incrementCount() {
        count++;
    }

    /**
     * At count 0 the entry leaves the table and its inode's count drops.
     */
    public void decrementCount(SystemFileTable sft) {
        count--;
        if (count == 0) {
            sft.removeEntry(this);
            inode.decSftCount();
        }
    }
}
