/*
 * Models one simulated process, its threads and its per-process variables for an interactive I/O
 * and fork visualizer. Variables are kept as lists of entries keyed by a `which` number: file
 * descriptors, thread ids, fork results, string buffers and running read totals. Reads and writes
 * run against a file descriptor table that points into the shared system file table. In non-atomic
 * mode each call moves one character, counts progress in pcSub and steps pc back so the same
 * instruction runs again; a final pass commits the result. fork copies all of this into a new
 * process placed after this one, and getProcessState and processFromState save and rebuild the
 * same data.
 */
import Jeli.Utility;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class IOProcess extends Schedulable implements Boundary {
    /**
     * Pixel rectangle of this process's display area; h is derived from fractionHeight in
     * setPosition.
     */
    private int leftX, leftY, w, h;
    /**
     * Share of the total display height given to this process; fork halves it so parent and child
     * split the old area.
     */
    private double fractionHeight;
    private Color backColor = Color.white;
    private Color foreColor = Color.black;
    private final int processId;
    private final int parentId;
    private FileDescriptorTable table;
    private SystemFileTable sft;
    /**
     * Entries are updated in place when their `which` already exists and appended otherwise, so
     * through these setters each list holds at most one entry per `which`.
     */
    private Vector fds;  // IntEntry
    private Vector tids;  // TidEntry
    /**
     * A value of 0 marks the child side of a fork, a positive value is a child's pid on the parent
     * side, and getChild returns -1 when no entry exists.
     */
    private Vector childs;  // IntEntry (which -> pid)
    private Vector bufs;  // StringEntry
    private Vector totals;  // IntEntry
    private Variables variables;
    /**
     * One Program per thread name, created on demand by addThreadCode.
     */
    private Vector threadCodes;
    /**
     * Live thread objects of this process; tid 0 is never used here because it names the process
     * itself.
     */
    private Vector ioThreads;
    /**
     * Starts at 1 because tid 0 is reserved for the process.
     */
    private int nextTid =1;
    /**
     * This single Rectangle is passed to every component's setBoundary, and draw updates its
     * fields in place instead of replacing it.
     */
    private Rectangle boundary = new Rectangle(0, 0, 0, 0);
    private boolean dummyProcess = false;   // True while the process only hosts a thread duplicated by fork

    /**
     * The process schedules itself as tid 0 of its own pid, with no thread attached.
     */
    public IOProcess(IO io, double fractionHeight, int processId, int parentId) {
	proc = this;
	thread = null;
	this.io = io;
	this.fractionHeight = fractionHeight;
	this.processId = processId;
	this.parentId = parentId;
	scheduleId = new ScheduleId(processId, 0);
	sft = io.getSystemFileTable();
	pc = 0;
	table = new FileDescriptorTable(this, sft);
	fds = new Vector();
	tids = new Vector();
	childs = new Vector();
	bufs = new Vector();
	totals = new Vector();
	threadCodes = new Vector();
	ioThreads = new Vector();
	// Variables receives these same Vector objects, which is why the bulk setters below clear and
	// refill them rather than assigning new vectors.
	variables = new Variables(this, fds, tids, childs, bufs, totals);
    }

    public int getNextTid() { return nextTid; }

    public void setNextTid(int n) { nextTid = n; }

    public void setBuf(int which, String b) {
	for (int i = 0; i < bufs.size(); i++) {
	    StringEntry entry = (StringEntry)bufs.elementAt(i);
	    if (entry.which == which) {
		entry.value = b;
		return;
	    }
	}
	bufs.addElement(new StringEntry(which, b));
    }

    public String getBuf(int which) {
	for (int i = 0; i < bufs.size(); i++) {
	    StringEntry entry = (StringEntry)bufs.elementAt(i);
	    if (entry.which == which) {
		return entry.value;
	    }
	}
	return null;
    }

    /**
     * A missing total is created with value 0, so the first read into a buffer also registers its
     * total.
     */
    public int getTotal(int which) {
	for (int i = 0; i < totals.size(); i++) {
	    IntEntry entry = (IntEntry)totals.elementAt(i);
	    if (entry.which == which) {
		return entry.value;
	    }
	}
	addToATotal(which, 0);
	return 0;
    }

    /**
     * Unlike getDescriptorValue, a missing variable yields 0 here rather than -1.
     */
    public int getFd(int which) {
	for (int i = 0; i < fds.size(); i++) {
	    IntEntry entry = (IntEntry)fds.elementAt(i);
	    if (entry.which == which) {
		return entry.value;
	    }
	}
	return 0;  // Fd without an associated descriptor
    }

    public TidEntry getTidEntry(int which) {
	for (int i = 0; i < tids.size(); i++) {
	    TidEntry entry = (TidEntry)tids.elementAt(i);
	    if (entry.which == which) {
		return entry;
	    }
	}
	return null;
    }

    public void setProgram(Program prog) {
	program = prog.duplicate(this);
    }

    public void setProgram(Instruction[] pr) {
	program = new Program("unknown", this, pr);
    }

    /**
     * Each entry is copied so that a forked child and its parent never share a mutable entry
     * object.
     */
    public void setFds(Vector newFds) {
	fds.removeAllElements();
	for (int i = 0; i < newFds.size(); i++) {
	    IntEntry p = (IntEntry)newFds.elementAt(i);
	    fds.add(new IntEntry(p.which, p.value));  // Preserve uniqueness
	}
    }

    public void setChilds(Vector newChilds) {
	childs.removeAllElements();
	for (int i = 0; i < newChilds.size(); i++) {
	    IntEntry entry = (IntEntry)newChilds.elementAt(i);
	    childs.add(new IntEntry(entry.which, entry.value));  // Preserve uniqueness
	}
    }

    public void setTids(Vector newTids) {
	tids.removeAllElements();
	for (int i = 0; i < newTids.size(); i++) {
	    TidEntry p = (TidEntry)newTids.elementAt(i);
	    tids.add(new TidEntry(p.which, p.pid, p.tid));  // Preserve uniqueness
	}
    }

    public void setBufs(Vector newBufs) {
	bufs.removeAllElements();
	for (int i = 0; i < newBufs.size(); i++) {
	    StringEntry p = (StringEntry)newBufs.elementAt(i);
	    bufs.add(new StringEntry(p.which, p.value));  // Preserve uniqueness
	}
    }

    public void setTotals(Vector newTotals) {
	totals.removeAllElements();
	for (int i = 0; i < newTotals.size(); i++) {
	    IntEntry entry = (IntEntry)newTotals.elementAt(i);
	    totals.add(new IntEntry(entry.which, entry.value));  // Preserve uniqueness
	}
    }

    public void setChild(int which, int val) {
	for (int i = 0; i < childs.size(); i++) {
	    IntEntry entry = (IntEntry)childs.elementAt(i);
	    if (entry.which == which) {
		entry.value = val;
		return;
	    }
	}
	childs.addElement(new IntEntry(which, val));
    }

    public int getChild(int which) {
	for (int i = 0; i < childs.size(); i++) {
	    IntEntry entry = (IntEntry)childs.elementAt(i);
	    if (entry.which == which) return entry.value;
	}
	return -1;
    }

    public void setFd(int which, int val) {
	// Negative variable numbers are ignored.
	if (which < 0) return;
	for (int i = 0; i < fds.size(); i++) {
	    IntEntry p = (IntEntry)fds.elementAt(i);
	    if (p.which == which) {
		p.value = val;
		return;
	    }
	}
	fds.addElement(new IntEntry(which, val));
    }

    /**
     * The owner pid is always set to this process, which getThreadFromVariable checks before
     * allowing a join.
     */
    public void setTid(int which, int val) {
	for (int i = 0; i < tids.size(); i++) {
	    TidEntry p = (TidEntry)tids.elementAt(i);
	    if (p.which == which) {
		p.pid = processId;
		p.tid = val;
		return;
	    }
	}
	tids.addElement(new TidEntry(which, processId, val));
    }

    /**
     * Threads that are not detached are collected first and removed afterwards, so the index loop
     * over ioThreads is not disturbed by removals.
     */
    public void removeAttachedThreads() {
	Vector removeList = new Vector();
	for (int i = 0; i < ioThreads.size(); i++) {
	    IOThread ioThread = (IOThread)ioThreads.elementAt(i);
	    if (!ioThread.getDetached()) {
		removeList.add(ioThread);
	    }
	}
	for (int i = 0; i < removeList.size(); i++) {
	    IOThread ioThread = (IOThread)removeList.elementAt(i);
	    ioThreads.remove(ioThread);
	    ioThread.removeFromProgram();
	}
	io.handleWaitingThreads(this);
    }

    public boolean isDummy() { return dummyProcess; }

    // When a special thread is terminated, check for lingering threads and
    // handle them, then set this process as no longer a dummy.
    public void handleSpecialThreadTermination() {
	// Only a dummy process needs this; it stays a dummy while any of its threads is still active
	// or waiting.
	if (!dummyProcess) return;
	for (int i = 0; i < ioThreads.size(); i++) {
	    if (((IOThread)ioThreads.elementAt(i)).isActiveOrWaiting()) {
		return;  // Cannot remove it from waiting list yet
	    }
	}
	dummyProcess = false;
	io.handleWaitingThreads(this);
    }

    public boolean getSomethingActive() {
	if (active) return true;
	for (int i = 0; i < ioThreads.size(); i++) {
	    if (((IOThread)ioThreads.elementAt(i)).getActive()) return true;
	}
	return false;
    }

    // Return the thread referenced by the tid variable which
    public IOThread getThreadFromVariable(int which, Schedulable sched) {
	for (int i = 0; i < tids.size(); i++) {
	    TidEntry p = (TidEntry)tids.elementAt(i);
	    if (p.which == which) {
		// A tid entry inherited through fork keeps the parent's pid, so a child joining a thread
		// created by its parent ends here.
		if (p.pid != processId) {
		    io.setFatalError("Attempt to join thread of another process", sched);
		    return null;
		}
		else return (IOThread)getThreadFromId(p.tid);
	    }
	}
	io.setFatalError("tid" + which + " not initialized", sched);
	return null;
    }

    /**
     * A descriptor variable holding a negative value is a plain error, while a variable never
     * initialized is fatal.
     */
    public void close(int fd, Schedulable sched) {
	for (int i = 0; i < fds.size(); i++) {
	    IntEntry p = (IntEntry)fds.elementAt(i);
	    if (p.which == fd) {
		if (p.value < 0) {
		    io.setError("File descriptor " + p.value + " is not open", sched);
		    return;
		}
		table.removeEntry(p.value);
		return;
	    }
	}
	io.setFatalError("Variable fd" + fd + " has not been initialized", sched);
    }

    public IOProcess fork(Schedulable sched, int which) {
	return fork(io.getNextId(), sched, which);
    }

    /**
     * Steps run in order: shrink this area, create the child, mark the parent's fork result, copy
     * every variable list and scheduling field, insert the child after this process, then copy
     * threads. When every thread is duplicated, all threads of the forking schedulable's process
     * are copied; when the caller is a thread and only it is copied, the child keeps just that
     * thread, becomes inactive and is marked dummy. If the process itself forks without
     * duplicate-all, no threads are copied. Example: fraction 0.5 becomes 0.25 for both parent and
     * child.
     */
    private IOProcess fork(int nextId, Schedulable sched, int which) {
	fractionHeight = fractionHeight / 2;
	fixFdtPosition();
	IOProcess child = new IOProcess(io, fractionHeight, nextId, processId);
	if (which >= 0) setChild(which, child.getProcessId());  // Parent process
	child.setFileDescriptorTable(table.cloneEntries(child));
	// Copying the parent's fork results must come before the next line so that the child's own
	// entry ends as 0.
	child.setChilds(childs);  // Copy the whole thing
	if (which >= 0) child.setChild(which, 0);
	child.setFds(fds);
	child.setTids(tids);
	child.setTotals(totals);
	child.setBufs(bufs);
	child.setProgram(program);
	child.setPc(pc);
	child.setPcSub(pcSub);
	child.setReadDone(readDone);
	child.setNextTid(nextTid);
	child.setActive(active);
	child.setWaiting(waiting);
	// A fresh ScheduleId keeps the child from sharing the parent's object.
	child.setWaitingFor(waitingFor == null ? null : new ScheduleId(waitingFor.pid, waitingFor.tid));
	Schedulable newSchedulable = child;
	io.insertProcessAfter(processId, child);
	if (io.isForkDuplicateAll()) {
	    child.duplicateThreads(sched.getProcess());
	    child.setNextTid(getNextTid());
	    if (sched instanceof IOThread) {
		// The child copy of the forking thread has the same tid under the child's pid, and that
		// copy is handed to forkCompleted.
		newSchedulable =
		    io.getThreadFromId(new ScheduleId(child.getId().pid, sched.getId().tid));
	    }
	}
	else if (sched instanceof IOThread) {  // Copy only fork choice thread
	    newSchedulable = child.duplicateAThread((IOThread)sched);
	    child.setActive(false);  // Now has only one thread
	    child.inhibitDisplay(true);
	}
	io.forkCompleted(sched, newSchedulable);
	return child;
    }

    /**
     * Hides this process's program display and marks it as a process that only hosts a duplicated
     * thread.
     */
    public void inhibitDisplay(boolean f) {
	program.setInhibitDisplay(true);
        dummyProcess = true;
    }

    /**
     * The whole thread list is replaced by copies bound to this process, and each copy is attached
     * to this process's Program for its thread name.
     */
    public void duplicateThreads(IOProcess proc) {
	ioThreads = proc.getDuplicateThreads(this);
	for (int i = 0; i < ioThreads.size(); i++) {
	    IOThread ioThread = (IOThread)ioThreads.elementAt(i);
	    Program p = io.getThreadCode(ioThread.getProgramName());
	    p = addThreadCode(p);
	    p.addThread(ioThread);
	}
    }

    public Schedulable duplicateAThread(IOThread ioThread) {
	IOThread newThread = getDuplicateThread(ioThread);
	Program p = io.getThreadCode(ioThread.getProgramName());
	p = addThreadCode(p);
	p.addThread(newThread);
	ioThreads.add(newThread);
	return newThread;
    }

    public IOThread getDuplicateThread(IOThread ioThread) {
	return ioThread.getDuplicate(this);
    }

    public Vector getDuplicateThreads(IOProcess proc) {
	Vector th = new Vector();
	for (int i = 0; i < ioThreads.size(); i++) {
	    th.add(((IOThread)ioThreads.elementAt(i)).getDuplicate(proc));
	}
	return th;
    }

    /**
     * The tid variable is set before nextTid is incremented, so it holds the new thread's id; with
     * nextTid 3 the variable and the thread both get tid 3 and nextTid becomes 4.
     */
    public void create(int which, String name, Schedulable sched) {
	Program p = io.getThreadCode(name);
	if (p == null) {
	    io.setError("Cannot find thread " + name, sched);
	    return;
	}
	p = addThreadCode(p);
	setTid(which, nextTid);
	IOThread ioThread = new IOThread(nextTid++, io, this, p);
	io.reactivate(ioThread);
	p.addThread(ioThread);
	ioThreads.add(ioThread);
	io.createCompleted(ioThread);
    }

    // Detach the thread having id represented by tid variable which
    public void detach(int which, Schedulable sched) {
	// -1 from getTidValue means the tid variable was never set.
	int tid = getTidValue(which);
	if (tid == -1) {
	    io.setFatalError("tid" + which + " not defined", sched);
	    return;
	}
	for (int i = 0; i < ioThreads.size(); i++) {
	    IOThread ioThread = (IOThread)ioThreads.elementAt(i);
	    if (ioThread.getTid() == tid) {
		ioThread.setDetached(true);
		return;
	    }
	}
	io.setFatalError("Cannot find thread for " + "tid" + which, sched);
    }

    private int getTidValue(int which) {
	for(int i = 0; i < tids.size(); i++) {
	    TidEntry p = (TidEntry)tids.elementAt(i);
	    if (p.which == which) return p.tid;
	}
	return -1;
    }

    // Return -1 if no descriptor defined
    private int getDescriptorValue(int fd) {
	for (int i = 0; i < fds.size(); i++) {
	    IntEntry p = (IntEntry)fds.elementAt(i);
	    if (p.which == fd) return p.value;
	}
	return -1;
    }

    public boolean read(int fd, int count, int whichBuf, Schedulable sched) {
	// Atomic I/O reads the whole count in one call; otherwise one character moves per call.
	if (io.isIoAtomic()) return readAll(fd, count, whichBuf, sched);
	else return readOne(fd, count, whichBuf, sched);
    }

    // Add val to running total (i.e., add to immediately previous entry)
    private void addToATotal(int which, int val) {
	for (int i = 0; i < totals.size(); i++) {
	    IntEntry entry = (IntEntry)totals.elementAt(i);
	    if (entry.which == which) {
		entry.value = entry.value + val;
		return;
	    }
	}
	totals.addElement(new IntEntry(which, val));
    }

    /**
     * Each pass copies one character to position readOffset + pcSub, advances the file offset and
     * pcSub, and steps pc back so the instruction repeats. When count is reached or the file runs
     * out, readDone is set, and the next pass commits pcSub into the buffer's total. Example:
     * total 5, count 3, file "abcd" puts a, b and c at 5, 6 and 7, then the fourth pass makes the
     * total 8 and clears pcSub.
     */
    private boolean readOne(int fd, int count, int whichBuf, Schedulable sched) {
	int descriptor = getDescriptorValue(fd);
	FileDescriptorTableEntry fdtEntry = table.getEntry(descriptor);
	// The committing pass is checked before any descriptor check, so it finishes even though no
	// character is read.
	if (sched.getReadDone()) {
	    addToATotal(whichBuf, sched.getPcSub());
	    sched.setPcSubZero();
	    sched.setReadDone(false);  // Moving to next instruction
	    return true;
	}
	if (fdtEntry == null) {
	    io.setFatalError("Attempt to read from unopened descriptor", sched);
	    return true;
	}
	SystemFileTableEntry sftEntry = fdtEntry.getSystemEntry();
	if (!sftEntry.isRead()) {
	    io.setFatalError("Attempt to read from descriptor open for write", sched);
	    return true;
	}
	String remaining = sftEntry.getRemainingContents();
	// End of file ends the read early and commits the characters already read.
	if (remaining.length() == 0) {
	    addToATotal(whichBuf, sched.getPcSub());
	    sched.setPcSubZero();
	    return true;
	}
	if (sched.getPcSub() == 0) {  // Start of read
	    // The starting position is fixed once, so later characters land in consecutive slots.
	    sched.setReadOffset(getTotal(whichBuf));
	}
	String bytesRead = remaining.substring(0, 1);
	int pos = sched.getReadOffset() + sched.getPcSub();
	insertStringInBuf(bytesRead, pos, whichBuf);
	sftEntry.addToOffset(1);
	sched.setPcSub(sched.getPcSub() + 1);
	if (remaining.length() == 1 || (count == sched.getPcSub())) {
	    sched.setReadDone(true);
	}
	sched.decPc();   // Necessary since this is a multiple instruction that takes physical time
	return false;  // Stays on same pc;
    }

    // This might seem needlessly complicated, but it guarantees that the buffer variable keeps its "bindings"
    // to individual characters in the file.  Must fill in blanks when the position is beyond the current length
    // so the characters read are forced into the correct "slots".
    //
    // Moreover, this might overwrite the existing contents of the variable.
    private void insertStringInBuf(String bytesRead, int pos, int whichBuf) {
	// Example: buffer "ab" with pos 4 and "x" is padded to "ab.." and becomes "ab..x"; buffer
	// "abc" with pos 1 is cut to "a" and becomes "ax", dropping everything after pos.
	String buf = getBuf(whichBuf);
	if (buf == null) {
	    buf = "";
	    setBuf(whichBuf, "");
	}
	if (pos < buf.length()) {
	    buf = buf.substring(0, pos);
	}
	else {
	    while (pos > buf.length()) {
		buf = buf + ".";
	    }
	}
	buf = buf + bytesRead;
	setBuf(whichBuf, buf);
    }

    /**
     * Copies min(count, remaining) characters at once. If the instruction runs atomically, the
     * total is updated now; otherwise pcSub holds the count, pc steps back and readDone is set, so
     * the next pass takes the readDone branch and adds pcSub to the total. Example: count 10 with
     * "abc" left reads 3 characters. A pass that starts with pcSub non-zero writes at readOffset
     * plus that count, and the atomic commit adds both.
     */
    private boolean readAll(int fd, int count, int whichBuf, Schedulable sched) {
	int descriptor = getDescriptorValue(fd);
	FileDescriptorTableEntry fdtEntry = table.getEntry(descriptor);
	if (sched.getReadDone()) {
	    addToATotal(whichBuf, sched.getPcSub());
	    sched.setPcSubZero();
	    sched.setReadDone(false);  // Moving to next instruction
	    return true;
	}
	if (fdtEntry == null) {
	    io.setFatalError("Attempt to read from unopened descriptor", sched);
	    return true;
	}
	SystemFileTableEntry sftEntry = fdtEntry.getSystemEntry();
	if (!sftEntry.isRead()) {
	    io.setFatalError("Attempt to read from descriptor open for write", sched);
	    return true;
	}
	String remaining = sftEntry.getRemainingContents();
	int oldPcSub = sched.getPcSub();
	// pcSub is cleared before the end-of-file test, so an exhausted file ends the read with
	// nothing added to the total.
	sched.setPcSubZero();
	if (remaining.length() == 0) {
	    return true;
	}
	if (count > remaining.length()) count = remaining.length();
	String bytesRead = remaining.substring(0, count);
	int pos;
	if (oldPcSub == 0) {  // First time through
	    pos = getTotal(whichBuf);
	}
	else {
	    pos = sched.getReadOffset() + oldPcSub;
	}
	insertStringInBuf(bytesRead, pos, whichBuf);
	sftEntry.addToOffset(count);
	if (io.isAtomicInstruction()) {  // NOt in atomicity violation
	    addToATotal(whichBuf, count + oldPcSub);
	}
	else {
	    sched.setPcSub(count);
	    sched.decPc();  // Keep on same instruction since this is multiple instructions (In High level code)
	    sched.setReadDone(true);
	}
	return true;
    }

    public boolean write(int fd, int count, String buf, Schedulable sched) {
	// Atomic I/O writes the remaining string in one call; otherwise one character is written per
	// call.
	if (io.isIoAtomic()) return writeAll(fd, count, buf, sched);
	else return writeOne(fd, count, buf, sched);
    }

    // Attempts to write one byte at a time.
    // An append claims exclusive use of the system file table entry until it
    // completes; any other schedulable trying to write meanwhile is put back.
    public boolean writeOne(int fd, int count, String buf, Schedulable sched) {
	int descriptor = getDescriptorValue(fd);
	FileDescriptorTableEntry fdtEntry = table.getEntry(descriptor);
	if (fdtEntry == null) {
	    io.setFatalError("Attempt to write to unopened descriptor", sched);
	    return true;
	}
	SystemFileTableEntry sftEntry = fdtEntry.getSystemEntry();
	if (!sftEntry.isWrite()) {
	    io.setFatalError("Attempt to write to descriptor open for read", sched);
	    return true;
	}
	if (sftEntry.checkExclusive(sched)) {
	    sched.decPc();
	    io.chooseProcess();
	    return true;
	}
	if (sched.getPcSub() == 0 && sftEntry.isAppend()) sftEntry.setExclusive(sched);
	// The string is rebuilt on every pass from buf and count, and pcSub indexes into it.
	String remaining = makeWriteString(buf, count);
	// If pcSub is at or past the end of the padded string there is nothing left to write. The
	// write resets and releases exclusivity so other writers can proceed.
	if (remaining.length() <= sched.getPcSub()) {
	    sched.setPcSubZero();
	    sftEntry.setExclusive(null);  // In case some thread mangles it
	    return true;  // Would be nice to unblock only the process waiting for this
	}
	remaining = remaining.substring(sched.getPcSub());
	String bytesWritten = remaining.substring(0,1);
	sftEntry.write(bytesWritten);
	// A true result from fixPcForWrite ends this write instruction, so exclusive use is released.
	if (sched.fixPcForWrite(count)) {
	    sftEntry.setExclusive(null);
	    return true;
	}
	return false;
    }

    /**
     * Writes everything from index pcSub to the end of the padded string in one call, then clears
     * pcSub and releases exclusive use.
     */
    public boolean writeAll(int fd, int count, String buf, Schedulable sched) {
	int descriptor = getDescriptorValue(fd);
	FileDescriptorTableEntry fdtEntry = table.getEntry(descriptor);
	if (fdtEntry == null) {
	    io.setFatalError("Attempt to write to unopened descriptor", sched);
	    return true;
	}
	SystemFileTableEntry sftEntry = fdtEntry.getSystemEntry();
	if (!sftEntry.isWrite()) {
	    io.setFatalError("Attempt to write to descriptor open for read", sched);
	    return true;
	}
	if (sftEntry.checkExclusive(sched)) {
	    sched.decPc();
	    io.chooseProcess();
	    return true;
	}
	if (sched.getPcSub() == 0 && sftEntry.isAppend()) sftEntry.setExclusive(sched);
	String remaining = makeWriteString(buf, count);
	if (remaining.length() < sched.getPcSub()) {
	    sched.setPcSubZero();
	    sftEntry.setExclusive(null);  // In case some thread mangles it
	    return true;  // Would be nice to unblock only the process waiting for this
	}
	String bytesWritten = remaining.substring(sched.getPcSub());
	count = count - sched.getPcSub();  // Is now count left to write
	sched.setPcSubZero();
	sftEntry.write(bytesWritten);
	sftEntry.setExclusive(null);  // In case some thread mangles it
	return true;
    }

    /**
     * Truncates or pads with '.' to exactly count characters. Example: "hi" with count 4 gives
     * "hi.."; with count 1 it gives "h".
     */
    private String makeWriteString(String buf, int count) {
	if (count <= buf.length()) return buf.substring(0, count);
	String writeString = buf;
	for (int i = 0; i < count - buf.length(); i++) {
	    writeString = writeString + ".";
	}
	return writeString;
    }

    // Returns true if this is a boolean child entry
    public boolean isChild(int which) {
	// 0 is the value fork stores on the child side.
	int child = getChild(which);
	return (child == 0);
    }

    // Returns true if there is a valid child entry assigned to "which"
    public boolean validChild(int which) {
	// Any entry present counts, whether 0 for a child or a positive pid for a parent; a missing
	// entry is -1.
	int child = getChild(which);
	return (child >= 0);
    }

    // Returns  true if this is a boolean parent entry
    public boolean isParent(int which) {
	// A positive value is the child's pid stored on the parent side.
	int child = getChild(which);
	return (child > 0);
    }

    public FileDescriptorTable getFileDescriptorTable() {
	return table;
    }

    public void setFileDescriptorTable(Vector v) {
	table.setEntries(v);
    }

    public void setFraction(double f) {
	fractionHeight = f;
	fixFdtPosition();
    }

    public int getLeftY() { return leftY; }

    /**
     * Returns the bottom edge so the caller can place the next process directly below. Example:
     * leftY 100, totalH 600 and fraction 0.25 give h 150 and a return of 250.
     */
    public int setPosition(int leftX, int leftY, int totalW, int totalH) {
	this.leftX = leftX;
	this.leftY = leftY;
	if (program != null) w = totalW;  // Must have a program
	h = (int)(totalH * fractionHeight);
	program.setBoundary(boundary);
	table.setBoundary(boundary);
	variables.setBoundary(boundary);
	if (threadCodes != null) {
	    for (int i = 0; i < threadCodes.size(); i++) {
		Program prog = (Program)threadCodes.elementAt(i);
		prog.setBoundary(boundary);
	    }
	}
	fixFdtPosition();
	return leftY + h;
    }

    public int getProcessId() { return processId; }

    public int getParentId() { return parentId; }

    public void setWaitedFor() { waitedFor = true; }

    // Take the new value of y for the bottom of the window and use it
    // to find a fraction change that keeps at least three program
    // lines and return that to change the fraction
    // (May make no change at all)
    public double findNewFraction(int y) {
	// Dividing by the fraction recovers the total height. Example: h 150 at 0.25 gives 600; y 400
	// with leftY 100 gives a new fraction of 0.5, or 300 pixels, so the change is 0.25. A new
	// height of 3 or less returns 0.
	double total = h / fractionHeight;
	double newFraction = (double)(y - leftY) / total;
	if (newFraction * total <= 3) {
	    return 0.0;
	}
	else {
	    return newFraction - fractionHeight;
	}
    }

    // Return the fraction change (which may be zero).  If a change,
    // set fraction and reposition the contents.
    public double changeFractionIfPossible(double fractionChange) {
	// Same limit as findNewFraction: a change that would leave a height of 3 or less is refused
	// and returns 0.
	double newFraction = fractionHeight + fractionChange;
	double total = h / fractionHeight;
	if (newFraction * total <= 3) return 0.0;
	fractionHeight = newFraction;
	fixFdtPosition();
	return fractionChange;
    }

    // Allow this in actual display at end, but gets too small at beginning
    public void changeFraction(double fractionChange) {
	fractionHeight += fractionChange;
	fixFdtPosition();
    }

    public int openRead(String filename) {
	String contents = io.getReadContents(filename);
	// -1 signals that no readable contents exist for that name.
	if (contents == null) return -1;
	return table.newReadEntry(filename, contents);
    }

    public int openWrite(String filename, int writeType) {
	// -1 signals that the write file entry could not be added.
	if (!io.addWriteFileEntry(filename)) return -1;
	return table.newWriteEntry(filename, writeType, io.getFilesEntry(filename));
    }

    // Return a drag object if the x,y location is within one of
    // the asset lines
    public Draggable checkInFdt(int x, int y) { return table.checkIn(x, y); }

    public Draggable checkInVariables(int x, int y) { return variables.checkIn(x, y); }

    public Draggable checkInProgram(int x, int y) { return program.checkIn(x, y); }

    public Draggable checkInThread(int x, int y) {
	// The first thread code containing the point wins.
	for (int i = 0; i < threadCodes.size(); i++) {
	    Program p = (Program)threadCodes.elementAt(i);
	    Draggable drag = p.checkIn(x, y);
	    if (drag != null) return drag;
	}
	return null;
    }

    public int getMaxX() {
	// Clamped at 0 when the table and its one-pixel margin do not fit in the process area.
	if (w < table.getWidth() + 1) return 0;
	return w - table.getWidth() - 1;
    }

    public int getMaxY() {
	// Clamped at 0 when the table is taller than the process area.
	int ht = table.getHeight();
	if (h < ht) return 0;
	return h - ht;
    }

    // Nothing to reposition
    public void fixFdtPosition() {
    }

    // Find (at most one) matching thread and return it.  If not found, create a thread.
    public Program addThreadCode(Program p) {
	// Matching is by program name, so each process holds at most one Program per thread name; a
	// new one is built for this process with createThread.
	for (int i = 0; i < threadCodes.size(); i++) {
	    Program prog = (Program)threadCodes.elementAt(i);
	    if (p.getName().equals(prog.getName())) return prog;
	}
	Program newProg = p.createThread(this);  // Make a new program thread
	threadCodes.add(newProg);
	return newProg;
    }

    /**
     * Painting order is background, variables, main program, descriptor table, then thread codes
     * stacked vertically, with the border drawn last on top. The shared boundary is inset one
     * pixel on the left and top, with width w-2 and height h-3.
     */
    public void draw (Graphics g) {
	int offset = 0;
	boundary.x = leftX + 1;
	boundary.y = leftY + 1;
	boundary.width = w - 2;
	boundary.height = h - 3;
	backColor = Utility.hm.getColor(IOFrame.COLOR_NUMBER_PROCESS_BACKGROUND);
	g.setColor(backColor);
	g.fillRect(leftX, leftY, w, h);
	g.setColor(foreColor);
	variables.draw(g);
  	program.draw(g);
	table.draw(g);
	for (int i = 0; i < threadCodes.size(); i++) {
	    Program prog = (Program)threadCodes.elementAt(i);
	    prog.drawThread(g, offset);
	    // Each thread code moves the next one down by its total thread height plus 2.
	    offset += prog.getTotalThreadHeight() + 2;  // Allow two lines of vertical separationn
	}
	g.setColor(foreColor);
	g.drawRect(leftX, leftY, w - 1, h - 1);
    }

    public void drawTableArrows(Graphics g) {
	table.drawArrows(g);
    }

    public void getAllIds(Vector v) {
	// The process itself is listed first as tid 0, followed by every thread.
	v.add(new ScheduleId(processId, 0));
	for (int i = 0; i < ioThreads.size(); i++) {
	    v.add(new ScheduleId(processId, ((IOThread)ioThreads.elementAt(i)).getTid()));
	}
    }

    public Schedulable getThreadFromId(int tid) {
	if (tid == 0) return this;  // Process itself is a 0 tid
	for (int i = 0; i < ioThreads.size(); i++) {
	    IOThread ioThread = (IOThread)ioThreads.elementAt(i);
	    if (ioThread.getTid() == tid) return ioThread;
	}
	return null;
    }

    // Add all ready threads other than id to v  (i.e., all ready for process other than current thread)
    public void addActiveThreads(Vector v, ScheduleId id) {
	for (int i = 0; i < ioThreads.size(); i++) {
	    IOThread ioThread = (IOThread)ioThreads.elementAt(i);
	    if (ioThread.getActive() && !ioThread.getId().equals(id)) {
		v.add(ioThread);
	    }
	}
    }

    // Used to identify threads when running the entire process at once
    public void addActiveWaitingThreads(Vector v, boolean showTerminated) {
	for (int i = 0; i < ioThreads.size(); i++) {
	    IOThread ioThread = (IOThread)ioThreads.elementAt(i);
	    if (ioThread.getActive() || ioThread.isWaiting() || showTerminated) {
		v.add(ioThread);
	    }
	}
    }

    public void addThreads(Vector v) {
	for (int i = 0; i < ioThreads.size(); i++) {
	    v.add(ioThreads.elementAt(i));
	}
    }

    public Rectangle getBoundary() { return new Rectangle(leftX, leftY, w, h); }

    public Point getFdtStandardPosition() {
	return io.getFdtStandardPosition(table.getWidth());
    }

    public Point getVariablesStandardPosition() {
	return new Point(1, 1);
    }

    public Point getProgramStandardPosition() {
	int y = 1;
	int x = variables.getTotalWidth() + 3;
	return new Point(x, y);
    }

    public Point getThreadStandardPosition(int offset) {
	int y = 1 + offset;
	int x = variables.getTotalWidth() + program.getW() + 5;
	return new Point(x, y);
    }

    public void showThreadIds() {
	System.out.println("Process " + getId() + " readytime=" + readyTime);
	System.out.println(" Number of threads is " + ioThreads.size());
	for (int i = 0; i < ioThreads.size(); i++) {
	    IOThread ioThread = (IOThread)ioThreads.elementAt(i);
	    System.out.println("     " + ioThread.getId() + " " + ioThread.hashCode() + "  readytime = " + ioThread.getReadyTime());
	}
    }

    public void truncateFile(String s) { io.truncateFile(s); }

    public IOThread getThreadWaitingFor(int id) {
	for (int i = 0; i < ioThreads.size(); i++) {
	    IOThread ioThread = (IOThread)ioThreads.elementAt(i);
	    // Only a thread of this pid that is waiting with no specific target schedule id matches.
	    if (ioThread.isWaiting() && ioThread.getWaitingFor() == null && ioThread.getId().pid == id) {
		return ioThread;
	    }
	}
	return null;
    }

    /**
     * Three outcomes: a finished child is claimed and its pid stored; no children at all stores
     * -1; otherwise the caller waits, pc steps back and another process is chosen, so the
     * instruction runs again once a child finishes. It always returns true.
     */
    public boolean wait(Schedulable sched, int which) {
	IOProcess myCompletedChild = io.findCompletedChild(processId);
	if (myCompletedChild != null) {
	    myCompletedChild.setWaitedFor(true);  // It won't turn-up again by its wait
	    setChild(which, myCompletedChild.getId().pid);
	    io.handleWaitingNoChildren();  // May not have anything to wait for any more
	}
	else if (io.hasNoChildren(sched.getId().pid)) {
	    setChild(which, -1);	    // No child has this fd assigned
	}
	else {
	    sched.setAsWaiting(which);
	    sched.decPc();  // Since this statement has to execute twice (once each for wait and assign)
	    io.chooseProcess();
	}
	return true;
    }

    public boolean isActiveOrWaiting() {
	// A normal process reports its own state; a dummy process counts as alive only through its
	// threads.
	if (!dummyProcess) {
            return active || waiting;
        }
        for (int i = 0; i < ioThreads.size(); i++) {
            if (((IOThread)ioThreads.elementAt(i)).isActiveOrWaiting()) {
                return true;
            }
        }
        return false;
    }

    public void showProcessInfo() {
	showInfo();
	for (int i = 0; i < ioThreads.size(); i++) {
	    ((IOThread)ioThreads.elementAt(i)).showInfo();
	}
    }

    public void setUseStandardPositions(boolean f) {
	variables.setUseStandardPosition(true);
	program.setUseStandardPosition(true);
	table.setUseStandardPosition(true);
	for (int i = 0; i < threadCodes.size(); i++) {
	    ((Program)threadCodes.elementAt(i)).setUseStandardPosition(true);
	}
    }

    /**
     * Thread codes stack vertically, so their heights plus 2 each are summed, while variables,
     * program and table are compared singly; the largest of these is the height needed.
     */
    public int getRequiredHeight() {
	int threadCodesH = 0;
	int maxH = variables.getH();
	if (maxH < program.getH()) maxH = program.getH();
	for (int i = 0; i < threadCodes.size(); i++) {
	    threadCodesH += ((Program)threadCodes.elementAt(i)).getH() + 2;
	}
	if (maxH < threadCodesH) maxH = threadCodesH;
	if (maxH < table.getH()) maxH = table.getH();
	return maxH;
    }

    public int getRequiredWidth() {
	int maxThreadW = 0;
	for (int i = 0; i < threadCodes.size(); i++) {
	    int thisThreadW = ((Program)threadCodes.elementAt(i)).getW();
	    if (maxThreadW < thisThreadW) maxThreadW = thisThreadW;
	}
	if (maxThreadW > 0) maxThreadW += 2;
	// Thread column x plus table width, an 11-pixel margin and the widest thread code plus 2 when
	// any thread code exists.
	return getThreadStandardPosition(0).x + table.getW() + 11 + maxThreadW;
    }

    public double getFractionHeight() { return fractionHeight; }

    public void setFractionHeight(double fh) { fractionHeight = fh; }

    public double setHeight(int newH, int totalH) {
	// Example: newH 150 with totalH 600 sets the fraction to 0.25.
	fractionHeight = (double)newH / totalH;
	return fractionHeight;
    }

    public void addFdtEntryStates(Vector entries, SystemFileTableEntry entry) {
	table.addFdtEntryStates(entries, entry);
    }

    /**
     * The program is installed before pc and threads are restored, and boundaries are set last
     * once program, table and variables exist.
     */
    public static IOProcess processFromState(StateProcess processState, IO io) {
	IOProcess proc = new IOProcess(io, processState.fraction, processState.processId, processState.parentId);
	proc.setProgram(io.getProgram(processState.programName));
	proc.setPc(processState.pc);
	proc.setPcSub(processState.pcSub);
	proc.setReadDone(processState.readDone);
	proc.setVariables(processState.variablesState);
	proc.setSchedulingFromState(processState.schedulableState);
	proc.setThreadsFromState(processState.threadStates);
	proc.setBoundaries();
	return proc;
    }

    public void setBoundaries() {
	program.setBoundary(boundary);
	table.setBoundary(boundary);
	variables.setBoundary(boundary);
    }

    public void addFileDescriptorTableEntry(FileDescriptorTableEntry entry) {
	table.addEntry(entry);
    }

    public void setThreadsFromState(StateThread[] threadStates) {
	// Rebuilds threads from saved states, creating each thread code through addThreadCode so each
	// name keeps a single Program.
	ioThreads.removeAllElements();
	for (int i = 0; i < threadStates.length; i++) {
	    Program p = io.getThreadCode(threadStates[i].threadName);
	    p = addThreadCode(p);
	    IOThread ioThread = new IOThread(threadStates[i].tid, io, this, p);
	    ioThread.setFromState(threadStates[i]);
	    p.addThread(ioThread);
	    p.setBoundary(boundary);  // Make it the same size as the code
	    ioThreads.addElement(ioThread);
	    // nextTid ends above every restored tid; tids 2 and 5 leave it at 6 or more.
	    nextTid = Math.max(nextTid, threadStates[i].tid + 1);
	}
    }

    public void setVariables(StateVariables variablesState) {
	// The same Vector objects shared with Variables are cleared and refilled with duplicates, so
	// the saved state is not shared with live entries.
	fds.removeAllElements();
	childs.removeAllElements();
	tids.removeAllElements();
	totals.removeAllElements();
	bufs.removeAllElements();
	for (int i = 0; i < variablesState.bufs.length; i++) {
	    bufs.add(variablesState.bufs[i].duplicate());
	}
	for (int i = 0; i < variablesState.totals.length; i++) {
	    totals.add(variablesState.totals[i].duplicate());
	}
	for (int i = 0; i < variablesState.fds.length; i++) {
	    fds.add(variablesState.fds[i].duplicate());
	}
	for (int i = 0; i < variablesState.childs.length; i++) {
	    childs.add(variablesState.childs[i].duplicate());
	}
	for (int i = 0; i < variablesState.tids.length; i++) {
	    tids.add(variablesState.tids[i].duplicate());
	}
    }

    public StateProcess getProcessState() {
	StateVariables variablesState = variables.getState();
	// Saves variables, program name, layout fraction, ids, pc progress and every thread's state,
	// which processFromState reads back.
	StateThread[] threadStates = new StateThread[ioThreads.size()];
	for (int i = 0; i < ioThreads.size(); i++) {
	    threadStates[i] = ((IOThread)ioThreads.elementAt(i)).getState();
	}
	return new StateProcess(variablesState, program.getName(), fractionHeight,
		processId, parentId, pc, pcSub, readDone, getSchedulableState(), threadStates);
    }
}
