import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules under the step jobs: what fork copies (dup all or only the calling thread, unique or
 * non-unique thread ids), zombies and wait with no children, and reads and writes split into
 * one-character transfers when IO is not atomic.
 */
public class ProcessRulesTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void tearDown() {
    SimHarness.dispose();
  }

  private IOFrame frame(String config, String... files) throws Exception {
    File dir = tmp.newFolder();
    return SimHarness.frame(dir, config, files);
  }

  /** The schedulables list as the canvas shows it: "pid state" or "(pid,tid) state". */
  private static String list(IOFrame f) {
    String s = "";
    for (Schedulable sched : SimHarness.io(f).getActiveSchedulables()) {
      s += sched.getEntryString(false).trim() + "|";
    }
    return s;
  }

  private static IOProcess process(IOFrame f, int i) {
    return (IOProcess) SimHarness.io(f).getProcesses().elementAt(i);
  }

  private static final String MAIN =
      "pthread_create(&tid, NULL, worker, NULL);\npthread_join(tid, NULL);\n";
  private static final String WORKER = "void *worker(void *args) {\nchild = fork();\n}\n";

  /** main creates worker and joins it; worker forks. */
  private IOFrame forkFromThread(String options) throws Exception {
    IOFrame f = frame("program main\nthread worker\n" + options, "main", MAIN, "worker", WORKER);
    SimHarness.step(f, 3);  // create, join (main blocks, worker runs), fork
    return f;
  }

  @Test
  public void forkFromAThreadCopiesAllThreadsOrOnlyTheCaller() throws Exception {
    IOFrame all = forkFromThread("forkaction all\n");
    // the child gets the joining main and the worker; the parent's worker goes on
    assertEquals("1001 joining (1001,1)|(1001,1) running|1002 joining (1002,1)|(1002,1) ready|",
        list(all));
    assertEquals(1002, process(all, 0).getChild(0));
    assertEquals(0, process(all, 1).getChild(0));
    SimHarness.step(all, 1);  // the parent's worker ends and wakes only the parent's main
    assertEquals("1001 ready|(1001,1) zombie|1002 joining (1002,1)|(1002,1) running|", list(all));
    SimHarness.dispose();

    IOFrame thread = forkFromThread("forkaction thread\n");
    // only the forking thread is copied; the child's main is neither ready nor waiting
    IO io = SimHarness.io(thread);
    assertEquals("(1002,1) ready", io.getThreadFromId(new ScheduleId(1002, 1)).getEntryString(false));
    assertEquals(false, process(thread, 1).getActive() || process(thread, 1).isWaiting());
    assertEquals(true, process(thread, 1).isDummy());
    SimHarness.step(thread, 1);  // the parent's worker ends; the copy runs next
    assertEquals("(1002,1) running", io.getThreadFromId(new ScheduleId(1002, 1)).getEntryString(false));
  }

  @Test
  public void uniqueIdsKeepTheCopiedThreadJoinedToTheParent() throws Exception {
    // unique ids (the default): the child's worker copy is still joined by (1001,0), which is in
    // another process, so its return is an error and the child's main stays blocked
    IOFrame unique = forkFromThread("forkaction all\nuniqueid\n");
    SimHarness.step(unique, 2);
    assertEquals("Attempt to join to thread from another process", SimHarness.info(unique));
    assertEquals("1001 ready|(1001,1) zombie|1002 joining (1002,1)|(1002,1) zombie|", list(unique));
    SimHarness.dispose();

    // non-unique ids: the copy is joined by its own process's main, which it wakes
    IOFrame local = forkFromThread("forkaction all\nuniqueid false\n");
    SimHarness.step(local, 2);
    assertEquals("1001 running|(1001,1) zombie|1002 ready|(1002,1) zombie|", list(local));
    SimHarness.step(local, 2);  // the parent ends; the child's main joins a tid copied from 1001
    assertEquals("Attempt to join thread of another process", SimHarness.info(local));
  }

  @Test
  public void aChildThatEndsFirstIsAZombieUntilWaitedFor() throws Exception {
    IOFrame f = frame("program p\nafterfork child\n",
        "p", "child = fork();\nif (child) {\nchild1 = wait(NULL);\nchild2 = wait(NULL);\n}\n");
    SimHarness.step(f, 2);  // fork (the child runs), the child skips the block and ends
    assertEquals("1001 running|1002 zombie|", list(f));
    SimHarness.step(f, 2);  // if (child) {, the first wait reaps the zombie without blocking
    assertEquals("1001 running|1002 terminated|", list(f));
    assertEquals(1002, process(f, 0).getChild(1));
    SimHarness.step(f, 1);  // no child left: wait returns at once with -1 and the program ends
    assertEquals(-1, process(f, 0).getChild(2));
    assertEquals("1001 terminated|1002 terminated|", list(f));
  }

  @Test
  public void nonAtomicReadsMoveOneCharacterAtATimeThroughTheSharedOffset() throws Exception {
    // probability 1: every partial transfer gives the processor to the other process
    IOFrame f = frame("program p\nIONotAtomic 1.0\n",
        "p", "fd = open(\"infile\", O_RDONLY);\nchild = fork();\ntotal += read(fd, buf+total, 3);\n");
    IO io = SimHarness.io(f);
    SimHarness.step(f, 3);  // open, fork, the parent reads "a"
    assertEquals("a", process(f, 0).getBuf(0));
    assertEquals(2, process(f, 0).getPc());  // still on the read
    assertEquals(1, io.getSystemFileTable().getStates()[0].fileOffset);
    assertEquals("(1002,0)", io.getActiveId().toString());
    SimHarness.step(f, 5);  // child b, parent c, child d, parent e, child f
    assertEquals("ace", process(f, 0).getBuf(0));
    assertEquals("bdf", process(f, 1).getBuf(0));
    assertEquals(6, io.getSystemFileTable().getStates()[0].fileOffset);
    assertEquals(0, process(f, 0).getTotal(0));  // the total is added on the next visit
    SimHarness.step(f, 1);
    assertEquals(3, process(f, 0).getTotal(0));
    assertEquals(3, process(f, 0).getPc());
  }

  @Test
  public void nonAtomicWritesInterleaveUnlessAnAppendHoldsTheLock() throws Exception {
    String prog = "fd = open(\"out\", wrflags, 0777);\nchild = fork();\nwrite(fd, \"xy\", 3);\n";
    IOFrame plain = frame("program p\nIONotAtomic 1.0\n", "p", prog);
    SimHarness.step(plain, 8);
    // one shared offset, one character a turn; count 3 pads "xy" with '.'
    assertEquals("xxyy..", SimHarness.io(plain).getContentsFromFilename("out"));
    assertEquals(6, SimHarness.io(plain).getSystemFileTable().getStates()[0].fileOffset);
    SimHarness.dispose();

    IOFrame append = frame("program p\nIONotAtomic 1.0\n", "p", prog.replace("wrflags", "wrflagsa"));
    IO io = SimHarness.io(append);
    SimHarness.step(append, 3);  // open, fork, the parent writes "x" and takes the lock
    assertEquals("x", io.getContentsFromFilename("out"));
    assertEquals("(1001,0)", io.getInodeEntryFromFilename("out").getExclusiveId().toString());
    SimHarness.step(append, 1);  // the child finds the lock taken and gives the processor back
    assertEquals("x", io.getContentsFromFilename("out"));
    assertEquals(2, process(append, 1).getPc());
    assertEquals("(1001,0)", io.getActiveId().toString());
    SimHarness.step(append, 3);  // y, (child blocked), "." completes the write and frees the lock
    assertEquals("xy.", io.getContentsFromFilename("out"));
    assertEquals(null, io.getInodeEntryFromFilename("out").getExclusiveId());
    SimHarness.step(append, 1);  // now the child writes, at the end, holding the lock
    assertEquals("xy.x", io.getContentsFromFilename("out"));
    assertEquals("(1002,0)", io.getInodeEntryFromFilename("out").getExclusiveId().toString());
    SimHarness.step(append, 2);
    assertEquals("xy.xy.", io.getContentsFromFilename("out"));
    SimHarness.dispose();

    // a write of no bytes writes nothing and goes on to the next line
    IOFrame none = frame("program p\nIONotAtomic 1.0\n", "p", prog.replace("\"xy\", 3", "\"\", 0"));
    SimHarness.step(none, 3);  // open, fork, the parent's write
    assertEquals("", SimHarness.io(none).getContentsFromFilename("out"));
    assertEquals(3, process(none, 0).getPc());
  }
}
