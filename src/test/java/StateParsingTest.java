/*
 * Checks StateSimulator.stateFromString against one real saved state. saveState runs a small
 * simulation through SimHarness and keeps its state text in saved, and JUnit runs it once before
 * any test. The round-trip test parses that text and compares toString and selected fields. Each
 * refusal test changes one line of the text with edit or line, then refused asserts that parsing
 * the edited text returns null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * StateSimulator.stateFromString and the State* parsers under it: a real saved state is read back
 * whole, and a state file with one malformed line is refused (null) instead of being half loaded.
 */
public class StateParsingTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /** Saved state of two processes with a thread each, a read and an append entry, the lock held. */
  private static String saved;

  @BeforeClass
  public static void saveState() throws Exception {
    // The first text is configuration lines, and each name is followed by that program's source;
    // main opens files, reads, starts worker, forks and writes.
    IOFrame f = SimHarness.frame(tmp.newFolder(),
        "program main\nthread worker\nforkaction all\nIONotAtomic 1.0\n",
        "main", "fd = open(\"infile\", O_RDONLY);\ntotal += read(fd, buf+total, 2);\n"
            + "fd1 = open(\"out\", wrflagsa, 0777);\npthread_create(&tid, NULL, worker, NULL);\n"
            + "child = fork();\nwrite(fd1, \"a b\", 3);\n",
        "worker", "void *worker(void *args) {\ntotal1 += read(fd, buf1+total1, 1);\n}\n");
    // The expected values in aSavedStateIsReadBackWhole, such as active id (1002,1) and two
    // processes, hold only for the state after exactly these steps.
    SimHarness.step(f, 9);
    saved = SimHarness.state(f);
    // The frame is released here because the tests use only the saved string.
    SimHarness.dispose();
  }

  /** The saved text with the first occurrence of from replaced by to. */
  private static String edit(String from, String to) {
    // Only the first occurrence is replaced. A missing from fails the test here, so an edit that
    // matches nothing cannot pass as a refusal.
    int i = saved.indexOf(from);
    assertTrue(from, i >= 0);
    return saved.substring(0, i) + to + saved.substring(i + from.length());
  }

  /** The whole saved line that starts with prefix (for values that depend on the display). */
  private static String line(String prefix) {
    // indexOf gives -1 when the prefix is absent, and the +1 makes that 0, so i > 0 means it was
    // found. The +1 also skips the newline so the line starts at prefix. The prefix must come
    // after a newline and before another one.
    int i = saved.indexOf("\n" + prefix) + 1;
    assertTrue(prefix, i > 0);
    return saved.substring(i, saved.indexOf("\n", i));
  }

  private static void refused(String from, String to) {
    // A null result is the refusal; a parser that loaded the edited text anyway would fail here.
    assertNull(from + " -> " + to, StateSimulator.stateFromString(edit(from, to)));
  }

  @Test
  public void aSavedStateIsReadBackWhole() {
    StateSimulator state = StateSimulator.stateFromString(saved);
    // Parsing and printing again must give back the saved text exactly.
    assertEquals(saved, state.toString());
    assertEquals("(1002,1)", state.activeId.toString());
    assertEquals(2, state.processStates.length);
    assertEquals(1, state.processStates[1].threadStates[0].tid);
    assertEquals(1001, state.processStates[1].parentId);
    assertEquals(2, state.systemFileTableEntryStates[1].fileDescriptorTableEntryState.length);
    assertEquals(Instruction.OPEN_WRITE_APPEND, state.systemFileTableEntryStates[1].writeType);
    assertEquals("(1001,0)", state.inodeEntryStates[1].exclusiveId.toString());
    assertEquals(Scheduling.FORK_ACTION_ALL, state.configurationState.forkAction);
    // no running schedulable is written as "none" and read back as no active id
    assertNull(StateSimulator.stateFromString(edit(" current process: (1002,1)",
        " current process: none")).activeId);
  }

  @Test
  public void malformedSectionsProcessesAndThreadsAreRefused() {
    refused("Geometry State:", "Geometry:");
    refused("SystemFileTableState:", "FileTable:");
    refused(" quantum used: 0", " quantum used: x");
    refused(" Number of processes: 2", " Number of processes: 3");
    // Cuts everything from the first "  program:" up to the blank line before the file table, so
    // the stated count of 2 no longer matches what follows.
    refused(saved.substring(saved.indexOf("  program:"), saved.indexOf("\n\nSystemFileTableState:")), "");
    // StateProcess
    refused("\n  id: 1001\n", "\n  id: 10x1\n");
    refused("  pc: 5", "  pc: -1");
    refused("  readDone: false", "  readDone: no");
    refused("  fraction: 0.5", "  fraction: 1.5");
    refused("  Number of threads: 1", "  Threads: 1");
    // StateThread and StateSchedulableState
    refused("   Name: worker", "   Nam: worker");
    refused("    tid: 1\n", "    tid: -1\n");
    refused("    readDone: true", "    readDone: 1");
    refused("  waitedfor: false", "  waitedfor: maybe");
    refused("  readyTime: 5", "  readyTime: soon");
    // StateVariables
    refused("  fds: 2", "  fds: 3");
    // tid keeps its leading fields but loses its last value.
    refused("    tid: 0 1001 1", "    tid: 0 1001");
    refused("    buf: 1 \"c\"", "    buf: 1 c");
    refused("    total: 0 2", "    total: 0");
  }

  @Test
  public void malformedFileTablesAndInodesAreRefused() {
    // StateSystemFileTableEntry and StateFileDescriptorTableEntry
    refused("  offset: 3", "  offset: -3");
    refused("  write type: 2", "  write type: -2");
    refused("  entries: 2", "  entries: 3");
    refused("process: 1002   descriptor: 4", "process: 1002   descriptor: x");
    refused("process: 1001   descriptor: 3", "process: 1001   fd: 3");
    // StateInodeEntry
    refused("   contents: abc", "   content: abc");
    refused("   read only: true", "   read only: yes");
    refused("   exclusive: (1001,0)", "   exclusive: (1001)");
  }

  @Test
  public void malformedConfigurationAndGeometryAreRefused() {
    // StateConfiguration
    refused("  forkaction: all", "  forkaction: some");
    refused("  uniquethreadid: true", "  uniquethreadid: yes");
    refused("  choose: FCFS", "  choose: LIFO");
    refused("  scheduling: nopreempt", "  scheduling: fair");
    // A quantum of 0 is refused even though the other values on that line still parse.
    refused("  schedulingquantum: 2", "  schedulingquantum: 0");
    refused("  afterfork: parent", "  afterfork: nobody");
    refused("  ioatomicprobability: 1.0", "  ioatomicprobability: 1.5");
    refused("  rundelay: ", "  rundelay: -");
    // StateGeometry
    refused(line(" width: "), " width: 0");
    refused(line(" height: "), " height: x");
    refused(line(" process fraction: "), " process fraction: 1.0");
    refused(line(" system fraction: "), " system fraction: 0");
    refused(line(" files: "), " files: 10");
    refused(line(" inodes: "), " nodes: 1 2");
  }
}
