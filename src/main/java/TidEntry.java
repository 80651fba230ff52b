/**
 * Pairs an index with a thread id (the pid and tid). All fields are public and mutable.
 */
public class TidEntry {
  public int which;
  public int pid;
  public int tid;

  public TidEntry(int which,int pid,int tid){
    this.which=which;
    this.pid=pid;
    this.tid=tid;
  }

  /**
   * Returns a separate object, so later changes to one leave the other alone.
   */
  public TidEntry duplicate(){
    return new TidEntry(which,pid,tid);
  }
}
