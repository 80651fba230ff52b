/*
 * Stores the scheduling flags and ids of one process or thread and moves them to and from text.
 * parse reads eight labelled lines from a tokenizer already positioned by its caller, in the order
 * active, detached, waiting, waitedfor, readyTime, waitingChild, joiningId, waitingFor. toString
 * writes the same labels in the same order.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class StateSchedulableState {
  public final ScheduleId id, joiningId, waitingFor;
  public final boolean active, detached, waiting, waitedFor;
  public final int waitingChild;
  public final long readyTime;

  public StateSchedulableState(ScheduleId id, boolean active,
                               boolean detached, boolean waiting,
                               boolean waitedFor,
                               long readyTime, int waitingChild,
                               ScheduleId joiningId, ScheduleId waitingFor) {
    this.id = id;
    this.active = active;
    this.detached = detached;
    this.waiting = waiting;
    this.waitedFor = waitedFor;
    this.readyTime = readyTime;
    this.waitingChild = waitingChild;            
    // Builds its own ScheduleId from pid and tid instead of keeping the caller's object, while id
    // is stored as passed.
    if (joiningId == null)
      this.joiningId = null;
    else
      this.joiningId = new ScheduleId(joiningId.pid,joiningId.tid);
    if (waitingFor == null)
      this.waitingFor = null;
    else
      this.waitingFor = new ScheduleId(waitingFor.pid,waitingFor.tid);
  }

  /**
   * The id is not read from the text but supplied by the caller. Lines after the eighth are left
   * on the tokenizer for the caller's next reader. A missing line or a bad number yields null.
   */
  public static StateSchedulableState parse(ScheduleId id,
                                            StringTokenizer stk) {
    String token;
    boolean active, detached, waiting, waitedFor;
    long readyTime;
    int waitingChild;
    ScheduleId joiningId, waitingFor;
    try {
      token = stk.nextToken();
      active = StateSimulator.getBooleanValueAfterString(token, "active:");
      token = stk.nextToken();
      detached = StateSimulator.getBooleanValueAfterString(token,
                                                  "detached:");
      token = stk.nextToken();
      waiting = StateSimulator.getBooleanValueAfterString(token, "waiting:");
      token = stk.nextToken();
      waitedFor = StateSimulator.getBooleanValueAfterString(token,
                                                    "waitedfor:");
      token = stk.nextToken();
      readyTime = StateSimulator.getLongValueAfterString(token,
                                                "readyTime:");
      token = stk.nextToken();
      waitingChild = StateSimulator.getIntegerValueAfterString(token,
                                                "waitingChild:");
      token = stk.nextToken();
      joiningId = StateSimulator.getScheduleIdAfterString(token, "joiningId:");
      token = stk.nextToken();
      waitingFor = StateSimulator.getScheduleIdAfterString(token, "waitingFor:");
    }
    catch (NoSuchElementException e) {
      return null;
    }
    catch (NumberFormatException e) {
      return null;
    }
    return new StateSchedulableState(id, active, detached, waiting, waitedFor,
                                     readyTime, waitingChild, joiningId,
                                     waitingFor);
  }

  public String toString() {
    String indent = "  ";
    // A tid of 0 marks a process-level record, indented two spaces; any other tid gets four
    // spaces.
    if (id.tid != 0)
      indent = "    ";
    // Null ids print through string concatenation as the word null.
    String s = indent+"active: "+active+"\n"
               +indent+"detached: "+detached+"\n"
               +indent+"waiting: "+waiting+"\n"
               +indent+"waitedfor: "+waitedFor+"\n"
               +indent+"readyTime: "+readyTime+"\n"
               +indent+"waitingChild: "+waitingChild+"\n"
               +indent+"joiningId: "+joiningId+"\n"
               +indent+"waitingFor: "+waitingFor+"\n";
    return s;
  }
}
