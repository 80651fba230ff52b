/**
 * Execution and scheduling state of a process main thread or a thread. While active it is running
 * or ready. While waiting it is blocked: joining a thread if waitingFor is set, waiting for a
 * child if waitingFor is null. When neither, it is a zombie until waitedFor is set, then
 * terminated.
 */
public class Schedulable {

  protected Program program;
  protected IO io;
  protected int pc = 0;
  protected int pcSub = 0;
  protected boolean readDone = false;
  protected int readOffset = 0;
  protected boolean active = true;
  protected ScheduleId scheduleId;
  protected long readyTime = 0;
  protected IOProcess proc;
  protected IOThread thread;
  protected boolean detached = false;
  protected ScheduleId joining = null;
  protected boolean waiting = false;
  protected ScheduleId waitingFor = null;
  protected int waitingChild = -1; // only used for processes
  protected boolean waitedFor = false;

  /**
   * Blocks on a child. Clearing waitingFor makes isWaitingForChild true and isJoining false.
   */
  public void setAsWaiting(int which) {
    waitingFor = null;
    waitingChild = which;
    waiting = true;
    active = false;
  }

  // zombie means has been terminated but hasn't been waited for
  public boolean isZombie() {
    return !active && !waiting && ! waitedFor;
  }

  public boolean isTerminated() {
    return !active && !waiting && waitedFor;
  }

  public boolean isWriteUsed() {
    return program.isWriteUsed();
  }

  public boolean getActive() {
    return active;
  }

  public boolean isWaiting() {
    return waiting;
  }

  public boolean isWaitingForChild() {
    return waiting && waitingFor == null;
  }

  public boolean isJoining() {
    return waiting && waitingFor != null;
  }

  public void setWaiting(boolean f) {
    waiting = f;
  }

  public void setWaitingFor(ScheduleId id) {
    waitingFor = id;
  }

  // meaningful only when terminated
  public boolean isWaitedFor() {
    return waitedFor;
  }

  public void setWaitedFor(boolean f) {
    waitedFor = f;
  }

  public ScheduleId getWaitingFor() {
    if (waitingFor != null && waitingFor.pid != scheduleId.pid) {
      waitingFor.pid = scheduleId.pid; // keep the pid in sync with this schedulable's pid
    }
    return waitingFor;
  }

  public void setActive(boolean f) {
    active = f;
    // Also clears waiting, so setActive(false) leaves a zombie or a terminated schedulable,
    // depending on waitedFor.
    waiting = false;
  }

  public ScheduleId getId() {
    return scheduleId;
  }

  public String getModifiedId() {
    // A main thread (tid 0) shows as its bare pid, e.g. "3" rather than "(3,0)".
    if (scheduleId.tid == 0) { return ""+scheduleId.pid; }
    return scheduleId.toString();
  }

  public boolean getReadDone() {
    return readDone;
  }

  public void setReadDone(boolean f) {
    readDone = f;
  }

  public long getReadyTime() {
    return readyTime;
  }

  public void setReadyTime(long rt) {
    readyTime = rt;
  }

  public int getPc() {
    return pc;
  }

  public void setPc(int val) {
    pc = val;
  }

  public int getPcSub() {
    return pcSub;
  }

  public void setPcSub(int n) {
    pcSub = n;
  }

  public void decPc() {
    pc--;
  }

  public void setPcSubZero() {
    pcSub = 0;
  }

  public void setReadOffset(int n) {
    readOffset = n;
  }

  public int getReadOffset() {
    return readOffset;
  }

  public IOProcess getProcess() {
    return proc;
  }

  public IOThread getThread() {
    return thread;
  }

  public boolean isCurrent() {
    if (!getActive()) { return false; }
    return io.getActiveId().equals(scheduleId);
  }

  /**
   * Steps a write that takes count rounds, with pcSub counting the rounds done. Until the last
   * round, pc is moved back so the same instruction runs again. With count 3, the first two calls
   * return false and the third resets pcSub and returns true.
   */
  public boolean fixPcForWrite(int count) {
    pcSub++;
    if (pcSub == count) {
      pcSub = 0;
      return true;
    }
    pc--; // will be incremented on next round
    return false;
  }

  /**
   * Moves pc past the instructions nested deeper than level, then past the instruction that ends
   * them. If an else follows, it also skips that else line, so the else body runs next.
   */
  public void skipBlock(int level) {
    int len = program.getInstructionsLength();
    while (pc < len && program.getInstruction(pc).getLevel() > level) {
      pc++;
    }
    pc++;
    if (pc < len && program.getInstruction(pc).isElse()) {
      pc++;
    }
  }

  // pc is on a block end or else
  // if we are on a block end, skip past all block ends, as well as elses
  // if we are on an else, skip past the block foollowing the else, and if this is a block end, ...
  public void skipBlockEnds() {
    int len = program.getInstructionsLength();
    // A negative pc is left unchanged.
    if (pc < 0) { return; }
    // first skip over the block ends
    while (pc < len && program.getInstruction(pc).isBlockEnd()) {
      pc++;
    }
    // if we stopped at the end of the program, we are done
    if (pc >= len) { return; }
    // else we stopped at an instruction that is not a block end
    // if it is an else, skip the block belonging to the else
    // and if we stop at a block end, repeat the process
    if (program.getInstruction(pc).isElse()) {
      int level = program.getInstruction(pc).getLevel();
      pc++;
      while (pc < len && program.getInstruction(pc).getLevel() > level) {
        pc++;
      }
      pc++; // skip the block end
    }
    if (pc < len && program.getInstruction(pc).isBlockEnd()) {
      skipBlockEnds();
    }
  }

  public void executeInvalidInstruction(String s) {
    io.setFatalError(s, this);
  }
  
  /**
   * pc is advanced before the instruction runs, so an instruction can rewind itself with pc-- or
   * jump by setting pc. The first check covers a pc already past the end; the second catches the
   * last instruction. Returns false whenever the schedulable has just finished.
   */
  public boolean executeNextInstruction() {
    if (handleLargePc()) { return false; }
    pc++;
    boolean needContextSwitch = program.getInstruction(pc - 1).execute(this);
    if (handleLargePc()) { return false; }
    return needContextSwitch;
  }

  public void join(int which) {
    IOThread ioThread = proc.getThreadFromVariable(which, this);
    if (ioThread == null) { return; }
    if (ioThread.getDetached()) {
      io.setFatalError("Cannot join a detached thread", this);
      return;
    }
    if (ioThread.isJoining(this)) {
      io.setFatalError("Thread already being joined", this);
      return;
    }
    // The joiner is recorded even when the thread has already finished; in that case join returns
    // without blocking.
    ioThread.setJoining(scheduleId);
    if (!ioThread.getActive()) {
      return;  // nothing to do...
    }
    // Blocks until the joined thread ends, and pc-- makes join run again once this schedulable is
    // reactivated.
    pc--; // re-execute join next time
    active = false;
    waiting = true;
    waitingFor = ioThread.getId();
    io.chooseProcess();
  }

  // called before and after each instruction in executeNextInstruction
  private boolean handleLargePc() {
    // Returns false while pc is inside the program. Past the end, the schedulable becomes
    // inactive, a joiner from the same process is reactivated unless detached, another schedulable
    // is chosen, and it returns true.
    if (pc < program.getInstructionsLength()) { return false; }
    // else we have reached past the last instruction
    active = false;
    // if has joined, activate the joined
    // (this only happens for threads)
    if (!detached && joining != null) {
      if (joining.pid != scheduleId.pid) {
        io.setFatalError("Attempt to join to thread from another process", this);
        return false;
      }
      io.reactivate(joining);
    }
    // A non-null thread marks a secondary thread. When a main thread ends, the attached threads of
    // its process are removed.
    if (thread != null) {
      proc.handleSpecialThreadTermination();
    } else {
      proc.removeAttachedThreads();
    }
    io.chooseProcess();
    return true;
  }

  public void setWaitingChild(int id) {
    // A negative waitingChild means no child wait, so nothing is recorded.
    if (waitingChild < 0) { return; }
    proc.setChild(waitingChild, id);
  }

  public String getEntryString(boolean showReadyTime) {
    String info;
    // Order matters: the current schedulable reads running even though it is also active, and an
    // active one that is not current falls through to ready.
    if (isCurrent()) {
      info = " running";
    } else if (isJoining()) {
      info = " joining " + getWaitingFor();
    } else if (isWaitingForChild()) {
      info = " waiting for child ";
    } else if (isZombie()) {
      info = " zombie ";
    } else if (isTerminated()) {
      info = " terminated ";
    } else if (! getActive()) {
      info = " unknown ";
    } else if (showReadyTime) {
      info = " ready : "+getReadyTime();
    } else {
      info = " ready";
    }
    return getModifiedId() + info;
  }

  public StateSchedulableState getSchedulableState() {
    if (joining == null) {
      return new StateSchedulableState(scheduleId, active, detached,
          waiting, waitedFor, readyTime, waitingChild,
          null, waitingFor);
    }
    return new StateSchedulableState(scheduleId, active, detached,
        waiting, waitedFor, readyTime, waitingChild,
        joining, waitingFor);
  }

  /**
   * Restores only scheduling fields; pc, pcSub, read state, proc and thread keep their values.
   */
  public void setSchedulingFromState(StateSchedulableState schedulingState) {
    scheduleId = schedulingState.id;
    active = schedulingState.active;
    readyTime = schedulingState.readyTime;
    detached = schedulingState.detached;
    joining = schedulingState.joiningId;
    waiting = schedulingState.waiting;
    waitingFor = schedulingState.waitingFor;
    waitingChild = schedulingState.waitingChild;
    waitedFor = schedulingState.waitedFor;
  }

  public void showInfo() {
    System.out.println("id: "+scheduleId);
    System.out.println("active: "+active);
    System.out.println("   pc: "+pc);
    System.out.println("   readytime: "+readyTime);
    System.out.println("   proc: "+proc);
    System.out.println("   thread: "+thread);
    System.out.println("   detached: "+detached);
    System.out.println("   joining: "+joining);
    System.out.println("   waitingFor: "+waitingFor);
    System.out.println("   waitingChild: "+waitingChild);
    System.out.println("   waiting: "+waiting);
    System.out.println("   waitedFor: "+isWaitedFor());
    System.out.println("   zombie: "+isZombie());
    if (thread == null) { // main thread
      System.out.println("   activeOrWaiting: "+proc.isActiveOrWaiting());
      System.out.println("   isDummy: "+proc.isDummy());
    
    }
  }

}
