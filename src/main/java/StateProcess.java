/*
 * Rebuilds the saved state of each process from a text dump, and writes a process back in the same
 * labelled layout. parse reads the process count, then cuts the text into one block per process at
 * each program header. parseOneProcess splits a block at its thread-count header and reads the
 * process fields line by line. It then passes the same tokenizer on to StateSchedulableState and
 * StateVariables, so each consumes its own lines in turn, and gives a second tokenizer over the
 * thread section to StateThread. A missing line, a failed field check or a number format error
 * yields null for the whole result.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class StateProcess {

  public final StateVariables variablesState;
  public final String programName;
  /**
   * processId and parentId come from the id and parent id lines; the parser rejects negative
   * values for these and for pc and pcSub.
   */
  public final int pc, pcSub, processId, parentId;
  public final boolean readDone;
  public final double fraction;
  public final StateSchedulableState schedulableState;
  public final StateThread[] threadStates;

  public StateProcess(StateVariables variablesState, String programName,
					  double fraction,
                      int processId, int parentId, int pc, int pcSub,
                      boolean readDone,
                      StateSchedulableState schedulableState,
                      StateThread[] threadStates) {
    this.variablesState = variablesState;
    this.programName = programName;
    this.fraction = fraction;
    this.pc = pc;
    this.pcSub = pcSub;
    this.readDone = readDone;
    this.processId = processId;
    this.parentId = parentId;
    this.schedulableState = schedulableState;
    this.threadStates = threadStates;
  }

  public static StateProcess[] getProcessStates(IO io) {
    return io.getProcessStates();
  }

  /**
   * Expects the count header before the first program header. The returned array has exactly that
   * many entries, and a count of 0 gives an empty array.
   */
  public static StateProcess[] parse(String s) {
    String countHeader = "Number of processes:",
           programHeader = "program:";
    int ind = s.indexOf(countHeader);
    if (ind < 0)
      return null;
    String rest = s.substring(ind + countHeader.length()).trim();
    int digitCount = StateSimulator.getDigitCount(rest);
    if (digitCount == 0)
      return null;
    int numProcesses = StateSimulator.getInteger(rest, digitCount);
    rest = rest.substring(digitCount).trim();
    StateProcess[] processStates = new StateProcess[numProcesses];
    String processStateString;
    for (int i = 0; i < numProcesses; i++) {
      if (! rest.startsWith(programHeader))
        return null;
      // The last process takes all remaining text, so anything after its header belongs to it
      // rather than starting another block.
      if (i == numProcesses - 1)
        processStateString = rest;
      else {
        // Adding 1 turns the match in the shortened string back into an index in rest. If no later
        // header exists, indexOf gives -1 and ind becomes 0, so the block is empty and
        // parseOneProcess rejects it.
        ind = rest.substring(1).indexOf(programHeader) + 1;
        processStateString = rest.substring(0, ind).trim();
        rest = rest.substring(ind);
      }
      processStates[i] = parseOneProcess(processStateString);
      if (processStates[i] == null)
        return null;
    }
    return processStates;
  }

  private static StateProcess parseOneProcess(String s) {
    String threadHeader = "Number of threads:",
           threadString, token;
    int ind = s.indexOf(threadHeader);
    if (ind < 0)
      return null;
    // Everything before the thread header holds the process fields, schedulable state and
    // variables; everything from it on holds the threads.
    String mainString = s.substring(0, ind);
    threadString = s.substring(ind);
    StringTokenizer stk = new StringTokenizer(mainString, "\r\n");
    String programName;
    int id, parentId, pc, pcSub;
    boolean readDone;
    double fraction;
    ScheduleId scheduleId;
    StateSchedulableState schedulableState;
    StateVariables variablesState;
    StateThread[] threadStates;
    try {
      token = stk.nextToken();
      programName = StateSimulator.getStringTokenAfterString(token,
                                                             "program:");
      if (programName == null)
        return null;
      token = stk.nextToken();
      id = StateSimulator.getIntegerValueAfterString(token, "id:");
      if (id < 0)
        return null;
      // Thread id 0 marks the process's own scheduling record, which
      // StateSchedulableState.toString uses to pick the shallower indent.
      scheduleId = new ScheduleId(id, 0);
      token = stk.nextToken();
      parentId = StateSimulator.getIntegerValueAfterString(token, "parent id:");
      if (parentId < 0)
        return null;
      token = stk.nextToken();
      pc = StateSimulator.getIntegerValueAfterString(token, "pc:");
      if (pc < 0)
        return null;
      token = stk.nextToken();
      pcSub = StateSimulator.getIntegerValueAfterString(token, "pcSub:");
      if (pcSub < 0)
        return null;
      token = stk.nextToken();
      readDone = StateSimulator.getBooleanValueAfterString(token, "readDone:");
      token = stk.nextToken();
      fraction = StateSimulator.getDoubleValueAfterString(token, "fraction:");
      if (fraction < 0 || fraction > 1)
        return null;
      // Continues on the same tokenizer, so the schedulable state lines must follow the fraction
      // line directly, and the variables must follow those.
      schedulableState = StateSchedulableState.parse(scheduleId, stk);
      if (schedulableState == null)
        return null;
      variablesState = StateVariables.parse(stk);
      if (variablesState == null)
        return null;
      stk = new StringTokenizer(threadString, "\r\n");
      token = stk.nextToken();
      int numberThreads = StateSimulator.getIntegerValueAfterString(token,
                                                         "Number of threads:");
      if (numberThreads < 0)
        return null;
      threadStates = new StateThread[numberThreads];
      for (int i = 0; i < numberThreads; i++) {
        // Each call reads its thread's lines from the shared tokenizer, so threads must appear one
        // after another.
        threadStates[i] = StateThread.parse(id, stk);
        if (threadStates[i] == null)
          return null;
      }
    }
    catch (NoSuchElementException e) {
      return null;
    }
    catch (NumberFormatException e) {
      return null;
    }
    return new StateProcess(variablesState, programName, fraction, id,
                            parentId, pc, pcSub, readDone,
                            schedulableState, threadStates);
  }

  /**
   * Writes fields in the order parseOneProcess reads them. The thread count comes after the
   * variables, so its header marks where the process fields end.
   */
  public String toString() {
    String s = "program: "+programName
              +"\n  id: "+processId
              +"\n  parent id: "+parentId
              +"\n  pc: "+pc+"\n"
              +"  pcSub: "+pcSub
              +"\n  readDone: "+readDone
              +"\n  fraction: "+fraction+"\n"
              +schedulableState.toString()
              +variablesState.toString();
    s += "  Number of threads: "+threadStates.length+"\n";
    for (int i = 0; i < threadStates.length; i++)
      s += threadStates[i].toString();
    return s;
  }
}
