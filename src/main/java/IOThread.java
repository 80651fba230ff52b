/**
 * A thread of a process, running a copy of its thread code held by that process. Its id is the
 * process id with its own tid (tids start at 1; tid 0 is the process itself).
 */
public class IOThread extends Schedulable {

  public IOThread(int tid, IO io, IOProcess process, Program program) {
    this.io = io;
    this.proc = process;
    this.program = program;
    thread = this;
    scheduleId = new ScheduleId(process.getProcessId(), tid);
  }

  public int getTid() {
    return scheduleId.tid;
  }

  public boolean getDetached() {
    return detached;
  }

  public void setDetached(boolean f) {
    detached = f;
  }

  public ScheduleId getJoining() {
    return joining;
  }

  public void setJoining(ScheduleId id) {
    joining = id;
  }

  /**
   * True when a schedulable other than sched already joins this thread. The joiner itself runs
   * join again once woken, and that is not a second join.
   */
  public boolean isJoining(Schedulable sched) {
    return joining != null && !joining.equals(sched.getId());
  }

  public String getProgramName() {
    return program.getName();
  }

  /**
   * The copy of this thread in a process made by fork: same tid, pc, pcSub, read state and
   * scheduling state, running the forked process's copy of the thread code.
   */
  public IOThread getDuplicate(IOProcess process) {
    Program p = process.addThreadCode(io.getThreadCode(getProgramName()));
    IOThread ioThread = new IOThread(getTid(), io, process, p);
    ioThread.setFromState(getState());  // State copies keep the two threads' ids apart
    ioThread.scheduleId = new ScheduleId(process.getProcessId(), getTid());
    ioThread.joining = io.resetJoining(process.getProcessId(), joining);
    ioThread.readOffset = readOffset;
    return ioThread;
  }

  public void removeFromProgram() {
    program.remove(this);
  }

  public boolean isActiveOrWaiting() {
    return active || waiting;
  }

  public StateThread getState() {
    return new StateThread(getProgramName(), getTid(), pc, pcSub, readDone,
        getSchedulableState());
  }

  public void setFromState(StateThread threadState) {
    pc = threadState.pc;
    pcSub = threadState.pcSub;
    readDone = threadState.readDone;
    setSchedulingFromState(threadState.schedulableState);
  }
}
