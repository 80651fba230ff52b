// ids are used to disambiguate between threads (and main threads)

public class ScheduleId {

  public int pid; // process id
  public int tid; // thread id (0 for main thread)

  public ScheduleId(int pid, int tid) {
    this.pid = pid;
    this.tid = tid;
  }

  /**
   * Two ids are equal only when both pid and tid match, so main threads of different processes
   * differ.
   */
  public boolean equals(Object x) {
    if (! (x instanceof ScheduleId)) { return false; }
    ScheduleId xs = (ScheduleId) x;
    return xs.pid == pid && xs.tid == tid;
  }

  public int hashCode() {
    return 31 * pid + tid;
  }

  public String toString() {
    return "("+pid+","+tid+")";
  }

}
