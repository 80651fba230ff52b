/*
 * Holds one thread's name, id, pc, pcSub, readDone flag and schedulable state, and writes and
 * reads them as labelled lines.
 */
import java.util.StringTokenizer;

public class StateThread {
    final public String threadName;
    final public int pc;
    final public int pcSub;
    final public boolean readDone;
    final public int tid;
    final public StateSchedulableState schedulableState;

    public StateThread(String threadName,
		       int tid,
		       int pc,
		       int pcSub,
		       boolean readDone,
		       StateSchedulableState schedulableState) {
	this.threadName = threadName;
	this.tid = tid;
	this.pc = pc;
	this.pcSub = pcSub;
	this.readDone = readDone;
	this.schedulableState = schedulableState;
    }

    /**
     * Consumes five tokens from the caller's tokenizer in the order toString writes them, then
     * lets StateSchedulableState.parse read the following tokens with the id (pid, tid), so both
     * parsers must stay in step on the shared tokenizer. A negative tid, pc or pcSub returns null,
     * while missing tokens or bad numbers throw NoSuchElementException or NumberFormatException to
     * the caller.
     */
    static public StateThread parse(int pid, StringTokenizer stk) {
	String token;

	token = stk.nextToken();
	String threadName = StateSimulator.getStringTokenAfterString(token, "Name:");
	if (threadName == null) {
	    return null;
	}
	token = stk.nextToken();
	int tid = StateSimulator.getIntegerValueAfterString(token, "tid:");
	if (tid < 0) {
	    return null;
	}
	ScheduleId id = new ScheduleId(pid, tid);
	token = stk.nextToken();
	int pc = StateSimulator.getIntegerValueAfterString(token, "pc:");
	if (pc < 0) {
	    return null;
	}
	token = stk.nextToken();
	int pcSub = StateSimulator.getIntegerValueAfterString(token, "pcSub:");
	if (pcSub < 0) {
	    return null;
	}
	token = stk.nextToken();
	boolean readDone = StateSimulator.getBooleanValueAfterString(token, "readDone:");
	StateSchedulableState schedulableState = StateSchedulableState.parse(id, stk);
	if (schedulableState == null) {
	    return null;
	}
	return new StateThread(threadName,
			       tid,
			       pc,
			       pcSub,
			       readDone,
			       schedulableState);
    }

    public String toString() {
	return "   Name: " + threadName + "\n" +
	    "    tid: " + tid + "\n" +
	    "    pc: " +  pc + "\n" +
	    "    pcSub: " + pcSub + "\n" +
	    "    readDone: " + readDone + "\n" +
	    schedulableState.toString();
    }
}
