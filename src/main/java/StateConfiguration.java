/*
 * Immutable record of the simulator's scheduling options plus two font sizes, built either
 * directly or by parse from line-based text. parse consumes fourteen lines strictly by position,
 * checks each against its expected label, and maps keyword values onto Scheduling constants. Any
 * missing line, unknown keyword, out-of-range number or unparsable number makes the whole result
 * null, so a caller never receives a partly filled object. toString writes one indented "label:
 * value" line per field, using Scheduling's string helpers for the coded fields.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class StateConfiguration {

  // scheduling parameters
  public final int forkAction;
  public final boolean uniqueThreadId;
  public final boolean atomicInstruction;
  /**
   * Holds one of Scheduling's CHOOSE_PROCESS constants (FCFS, next or random) when the object
   * comes from parse.
   */
  public final int chooseProcess;
  /**
   * Holds one of Scheduling's SCHEDULING_NO_PREEMPT, SCHEDULING_RR or SCHEDULING_RANDOM constants
   * when the object comes from parse.
   */
  public final int scheduling;
  public final int afterFork;
  public final int afterCreate;
  public final boolean ioAtomic;
  public final int runDelay;
  /**
   * Greater than zero whenever the object comes from parse, which rejects zero and negatives.
   */
  public final int schedulingQuantum;
  /**
   * Lies within 0.0 to 1.0 inclusive when parsed; ioAtomicProbability is held to the same bounds.
   */
  public final double schedulingProbability;
  public final double ioAtomicProbability;
  // other state info
  public final int fontSize;
  public final int programFontSize;

  public StateConfiguration(int forkAction, boolean uniqueThreadId, boolean atomicInstruction,
                            int chooseProcess, int scheduling, int schedulingQuantum, double schedulingProbability, 
                            int afterFork, int afterCreate, boolean ioAtomic, 
                            double ioAtomicProbability, int runDelay,
                            int fontSize, int programFontSize) {
    this.forkAction = forkAction;
    this.uniqueThreadId = uniqueThreadId;
    this.atomicInstruction = atomicInstruction;
    this.chooseProcess = chooseProcess;
    this.scheduling = scheduling;
    this.schedulingQuantum = schedulingQuantum;
    this.schedulingProbability = schedulingProbability;
    this.afterFork = afterFork;
    this.afterCreate = afterCreate;
    this.ioAtomic = ioAtomic;
    this.ioAtomicProbability = ioAtomicProbability;
    this.runDelay = runDelay;
    this.fontSize = fontSize;
    this.programFontSize = programFontSize;
  }

  public static StateConfiguration parse(String s) {
    // Both CR and LF act as delimiters and runs of them collapse, so CRLF line endings and blank
    // lines are skipped rather than producing empty tokens.
    StringTokenizer tokenizer = new StringTokenizer(s,"\r\n");
    try {
      // forkaction
      String token = tokenizer.nextToken();
      // Lines are taken in order, not searched for: the first non-empty line must carry
      // forkaction, the next uniquethreadid, and so on, so a line out of place is checked against
      // the wrong label.
      String param = StateSimulator.getStringTokenAfterString(token, "forkaction:");
      if (param == null) { return null; }
      int forkAction;
      // Only the exact keywords all and thread are accepted; anything else, including a different
      // letter case, returns null.
      if (param.equals("all")) {
        forkAction = Scheduling.FORK_ACTION_ALL;
      } else if (param.equals("thread")) {
        forkAction = Scheduling.FORK_ACTION_THREAD;
      } else { return null; }
      // unique thread id
      token = tokenizer.nextToken();
      boolean uniqueThreadId = StateSimulator.getBooleanValueAfterString(token, "uniquethreadid:");
 
      // atomic instruction
      token = tokenizer.nextToken();
      boolean atomicInstruction = StateSimulator.getBooleanValueAfterString(token, 
                                    "atomicexecution:");
      // choose process
      token = tokenizer.nextToken();
      param = StateSimulator.getStringTokenAfterString(token, "choose:");
      if (param == null) { return null; }
      int chooseProcess;
      // Keywords are case-sensitive: FCFS, next and random map to the three CHOOSE_PROCESS
      // constants, and anything else returns null.
      if (param.equals("FCFS")) {
        chooseProcess = Scheduling.CHOOSE_PROCESS_FCFS;
      } else if (param.equals("next")) {
        chooseProcess = Scheduling.CHOOSE_PROCESS_NEXT;
      } else if (param.equals("random")) {
        chooseProcess = Scheduling.CHOOSE_PROCESS_RANDOM;
      } else { return null; }
      // scheduling
      token = tokenizer.nextToken();
      param = StateSimulator.getStringTokenAfterString(token, "scheduling:");
      if (param == null) { return null; }
      int scheduling;
      // The scheduling keywords nopreempt, RR and random are matched exactly in the same way.
      if (param.equals("nopreempt")) {
        scheduling = Scheduling.SCHEDULING_NO_PREEMPT;
      } else if (param.equals("RR")) {
        scheduling = Scheduling.SCHEDULING_RR;
      } else if (param.equals("random")) {
        scheduling = Scheduling.SCHEDULING_RANDOM;
      } else { return null; }
      // quantum
      token = tokenizer.nextToken();
      int schedulingQuantum = StateSimulator.getIntegerValueAfterString(token, "quantum:");
      // Zero is rejected along with negatives, so a quantum of 0 returns null.
      if (schedulingQuantum <= 0) { return null; }
      // probability
      token = tokenizer.nextToken();
      double schedulingProbability = StateSimulator.getDoubleValueAfterString(token, 
                               "probability:");
      // Bounds are inclusive: 0 and 1.0 pass, while 1.5 or -0.1 returns null.
      if (schedulingProbability < 0 || schedulingProbability > 1.0) { return null; }
      // afterfork
      token = tokenizer.nextToken();
      param = StateSimulator.getStringTokenAfterString(token, "afterfork:");
      if (param == null) { return null; }
      // Scheduling's converter signals an unknown keyword with a negative value, which becomes a
      // null result here; aftercreate is handled the same way below.
      int afterFork = Scheduling.afterForkStringToValue(param);
      if (afterFork < 0) { return null; }
      // aftercreate
      token = tokenizer.nextToken();
      param = StateSimulator.getStringTokenAfterString(token, "aftercreate:");
      int afterCreate = Scheduling.afterCreateStringToValue(param);
      if (afterCreate < 0) { return null; }
      // ioatomic
      token = tokenizer.nextToken();
      boolean ioAtomic = StateSimulator.getBooleanValueAfterString(token, "ioatomic:");
      // ioatomicprobability
      token = tokenizer.nextToken();
      double ioAtomicProbability = StateSimulator.getDoubleValueAfterString(token, 
                                   "ioatomicprobability:");
      if (ioAtomicProbability < 0 || ioAtomicProbability > 1.0) { return null; }
      // rundelay
      token = tokenizer.nextToken();
      int runDelay = StateSimulator.getIntegerValueAfterString(token, "rundelay:");
      // Zero is allowed for the run delay and for both font sizes; only negatives are rejected.
      if (runDelay < 0) { return null; }
      // fontsize
      token = tokenizer.nextToken();
      int fontSize = StateSimulator.getIntegerValueAfterString(token, "fontsize:");
      if (fontSize < 0) { return null; }
      // programfontsize
      token = tokenizer.nextToken();
      int programFontSize = StateSimulator.getIntegerValueAfterString(token, 
                                         "programfontsize:");
      if (programFontSize < 0) { return null; }
      return new StateConfiguration(forkAction, uniqueThreadId, atomicInstruction, 
                                    chooseProcess, scheduling, schedulingQuantum, 
                                    schedulingProbability, afterFork, afterCreate, 
                                    ioAtomic, ioAtomicProbability, runDelay,
                                    fontSize, programFontSize);
    } catch (NoSuchElementException e) {
      // Raised by nextToken when the text has fewer than fourteen non-empty lines.
      return null;
    } catch (NumberFormatException e) { 
      // A numeric field that fails to parse rejects the whole configuration instead of falling
      // back to a default.
      return null;
    }
  }

  /**
   * Obtains the snapshot from the given IO rather than building one here.
   */
  public static StateConfiguration getConfigurationState(IO io) {
    return io.getConfigurationState();
  }

  public String toString() {
    // Each field becomes an indented line ending in a newline; coded fields are turned back into
    // words by Scheduling's string helpers.
    return "  forkaction: "+Scheduling.forkActionString(forkAction)+      "\n"+
           "  uniquethreadid: "+uniqueThreadId+                           "\n"+
           "  atomicexecution: "+atomicInstruction+                       "\n"+
           "  choose: "+Scheduling.chooseString(chooseProcess)+           "\n"+
           "  scheduling: "+Scheduling.schedulingString(scheduling)+      "\n"+
           "  schedulingquantum: "+schedulingQuantum+                     "\n"+
           "  schedulingprobability: "+schedulingProbability+             "\n"+
           "  afterfork: "+Scheduling.afterForkString(afterFork)+         "\n"+
           "  aftercreate: "+Scheduling.afterCreateString(afterCreate)+   "\n"+
           "  ioatomic: "+ioAtomic+                                       "\n"+
           "  ioatomicprobability: "+ioAtomicProbability+                 "\n"+
           "  rundelay: "+runDelay+                                       "\n"+
           "  fontsize: "+fontSize+                                       "\n"+
           "  programfontsize: "+programFontSize+                         "\n";
  }

}
