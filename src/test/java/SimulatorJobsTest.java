import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import Jeli.Logging.StandardLogButtons;
import Jeli.Widgets.JeliButton;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One short test for each job a user does with the simulator, driven through IOFrame's own
 * button and popup callbacks.
 */
public class SimulatorJobsTest {
  static {
    // the AWT file dialog (not the GTK one), so a helper thread can answer it
    System.setProperty("sun.awt.disableGtkFileDialogs", "true");
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final String OPEN = "fd = open(\"infile\", O_RDONLY);\n";
  // opens infile, forks, reads 3 bytes and waits for the child
  private static final String FORK_READ_WAIT = OPEN + "child = fork();\n"
      + "total += read(fd, buf+total, 3);\n" + "child = wait(NULL);\n";

  @After
  public void tearDown() {
    SimHarness.dispose();
  }

  private IOFrame frame(String config, String... files) {
    return SimHarness.frame(tmp.getRoot(), config, files);
  }

  private static IOProcess proc(IOFrame f, int i) {
    return (IOProcess) SimHarness.io(f).getProcesses().elementAt(i);
  }

  private static Schedulable thread(IOFrame f, int tid) {
    return SimHarness.io(f).getThreadFromId(new ScheduleId(1001, tid));
  }

  private static String active(IOFrame f) {
    return "" + SimHarness.io(f).getActiveId();
  }

  private static String label(IOFrame f) {
    return SimHarness.button(f, "activeProcessButton").getLabel();
  }

  private static String contents(IOFrame f, String file) {
    return SimHarness.io(f).getContentsFromFilename(file);
  }

  // the part of a state text from one header up to the next
  private static String section(String state, String from, String to) {
    return state.substring(state.indexOf(from), state.indexOf(to));
  }

  private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  // waits until the Run button's thread has ended
  private static void waitRunEnd(IOFrame f) throws Exception {
    Thread t = (Thread) SimHarness.get(SimHarness.io(f), "runThread");
    t.join(10000);
    assertFalse("run did not end", t.isAlive());
  }

  // the components inside c, depth first
  private static java.util.List<Component> parts(Container c) {
    java.util.List<Component> list = new java.util.ArrayList<>();
    for (Component k : c.getComponents()) {
      list.add(k);
      if (k instanceof Container) {
        list.addAll(parts((Container) k));
      }
    }
    return list;
  }

  // answers the next file dialog with the given file, as a user typing its path in the dialog's
  // last text field and pressing its first button (OK)
  private static void answerFileDialog(final File file) {
    Thread t = new Thread(() -> {
      long end = System.currentTimeMillis() + 10000;
      while (System.currentTimeMillis() < end) {
        for (Window w : Window.getWindows()) {
          if (w instanceof FileDialog && w.isShowing()) {
            try {
              EventQueue.invokeAndWait(() -> {
                TextField path = null;
                Button ok = null;
                for (Component c : parts(w)) {
                  path = c instanceof TextField ? (TextField) c : path;
                  ok = ok == null && c instanceof Button ? (Button) c : ok;
                }
                path.setText(file.getAbsolutePath());
                ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getActionCommand()));
              });
              return;
            } catch (Exception e) {
              // the dialog was not ready yet: try again
            }
          }
        }
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  @Test
  public void configurationEntriesTakeEffect() throws Exception {
    IOFrame f = frame("; a comment\nprogram p1\nthread t1\nfile data hello world\nfile infile xyz\n"
        + "schedulingRR 3\nchoose next\nafterfork child\naftercreate new\nforkaction all\nuniqueid false\n"
        + "IONotAtomic 0.25\nrundelay 0.5\nfontsize 14\nprogramfontsize 11\n",
        "p1", "# a comment\n" + OPEN,
        "t1", "void *worker(void *args) {\n  close(fd);\n}\n");
    String state = SimHarness.state(f);
    assertEquals("Configuration State:\n"
        + "  forkaction: all\n  uniquethreadid: false\n  atomicexecution: true\n  choose: next\n"
        + "  scheduling: RR\n  schedulingquantum: 3\n  schedulingprobability: 0.2\n"
        + "  afterfork: child\n  aftercreate: new\n  ioatomic: false\n  ioatomicprobability: 0.25\n"
        + "  rundelay: 500\n  fontsize: 14\n  programfontsize: 11\n",
        section(state, "Configuration State:", "\nProcess State:"));
    assertTrue(state.contains("  program: p1\n"));
    assertEquals("worker", f.getThreadCode("worker").getName());
    assertEquals(2, f.getThreadCode("worker").getInstructionsLength()); // close + return
    // a file entry adds a read only file; one naming infile changes its contents
    assertEquals("InodeStates:\n"
        + " filename: infile\n   contents: xyz\n   read only: true\n   exclusive: none\n"
        + " filename: data\n   contents: hello world\n   read only: true\n   exclusive: none\n\n",
        section(state, "InodeStates:", "Geometry State:"));

    // with neither the configuration file nor the default one readable, it starts on infile alone
    java.net.URL classes = IOFrame.class.getProtectionDomain().getCodeSource().getLocation();
    ClassLoader noDefault = new java.net.URLClassLoader(new java.net.URL[] {classes},
        ClassLoader.getPlatformClassLoader()) {
      public java.net.URL findResource(String name) {
        return name.equals("ioconfigdefault") ? null : super.findResource(name);
      }
    };
    Object started = noDefault.loadClass("IOFrame").getConstructor(String.class)
        .newInstance(new File(tmp.getRoot(), "none").getPath());
    assertEquals(1, ((Object[]) SimHarness.get(started, "readFilesArray")).length);
  }

  @Test
  public void stepShowsDescriptorsBuffersTotalsAndChildren() {
    IOFrame f = frame("program p1\n", "p1", FORK_READ_WAIT);
    SimHarness.step(f, 1); // open
    IOProcess parent = proc(f, 0);
    assertEquals(3, parent.getFd(0));
    SimHarness.step(f, 1); // fork: the parent goes on
    IOProcess child = proc(f, 1);
    assertEquals(1002, child.getProcessId());
    assertEquals(1002, parent.getChild(0));
    assertEquals(0, child.getChild(0));
    assertEquals(3, child.getFd(0));
    assertEquals("(1001,0)", active(f));
    SimHarness.step(f, 1); // parent reads "abc"
    assertEquals("abc", parent.getBuf(0));
    assertEquals(3, parent.getTotal(0));
    assertNull(child.getBuf(0));
    SimHarness.step(f, 1); // parent waits: the child runs
    assertTrue(parent.isWaitingForChild());
    assertEquals("(1002,0)", active(f));
    SimHarness.step(f, 1); // child reads on from the shared offset
    assertEquals("def", child.getBuf(0));
    assertEquals(3, child.getTotal(0));
    assertEquals("abc", parent.getBuf(0));
    SimHarness.step(f, 1); // child has no children; it ends and wakes the parent
    assertEquals(-1, child.getChild(0));
    assertFalse(child.getActive());
    assertTrue(parent.getActive());
    assertEquals(1002, parent.getChild(0));
    assertEquals("(1001,0)", active(f));
    SimHarness.step(f, 1); // parent finishes its wait, collecting the child, and ends
    assertEquals(1002, parent.getChild(0));
    assertFalse(child.isZombie());
    assertFalse(parent.getActive());
    assertEquals(4, parent.getPc());
    assertTrue(SimHarness.io(f).checkForDone());
  }

  @Test
  public void threadsCreateJoinDetach() {
    IOFrame f = frame("program p1\nthread t1\n",
        "p1", OPEN + "pthread_create(&tid, NULL, worker, NULL);\npthread_create(&tid1, NULL, worker, NULL);\n"
            + "pthread_detach(tid1);\npthread_join(tid, NULL);\nclose(fd);\n",
        "t1", "void *worker(void *args) {\n  total += read(fd, buf+total, 2);\n  return NULL;\n}\n");
    SimHarness.step(f, 3); // open, two creates; then the second create again after a step back
    SimHarness.push(f, "stepBackButton");
    SimHarness.step(f, 2); // and detach
    IOProcess p = proc(f, 0);
    assertEquals(1, p.getTidEntry(0).tid);
    assertEquals(2, p.getTidEntry(1).tid);
    assertTrue(((IOThread) thread(f, 2)).getDetached());
    assertFalse(((IOThread) thread(f, 1)).getDetached());
    assertEquals("(1001,0)", active(f));
    SimHarness.step(f, 1); // join: main blocks on thread 1, which runs first (FCFS)
    assertTrue(p.isJoining());
    assertEquals("(1001,1)", active(f));
    SimHarness.step(f, 1); // thread 1 reads "ab" into the process's buffer
    assertEquals("ab", p.getBuf(0));
    SimHarness.step(f, 1); // thread 1 returns: main is woken, the older thread 2 runs
    assertFalse(thread(f, 1).getActive());
    assertTrue(p.getActive());
    assertFalse(p.isWaiting());
    assertEquals("(1001,2)", active(f));
    SimHarness.step(f, 2); // thread 2 reads "cd" and returns
    assertEquals("abcd", p.getBuf(0));
    assertEquals("(1001,0)", active(f));
    SimHarness.step(f, 1); // the join completes without blocking again
    assertEquals(5, p.getPc());
    SimHarness.step(f, 1); // close; main ends, the attached thread goes, the detached one stays
    assertFalse(p.getActive());
    assertNull(thread(f, 1));
    assertNotNull(thread(f, 2));
  }

  @Test
  public void writeFlagsAndAppendLock() {
    // IONotAtomic 1: writes go a byte a step, with a switch after every unfinished one
    IOFrame f = frame("program p1\nIONotAtomic 1\n", "p1",
        "fd = open(\"out\", wrflags, 0777);\nwrite(fd, \"abcdef\", 6);\nclose(fd);\n"
        + "fd = open(\"out\", wrflags, 0777);\nwrite(fd, \"XY\", 2);\nclose(fd);\n"
        + "fd = open(\"out\", wrflagst, 0777);\nwrite(fd, \"Q\", 1);\nclose(fd);\n"
        + "fd = open(\"out\", wrflagsa, 0777);\nchild = fork();\nwrite(fd, \"RS\", 3);\n");
    SimHarness.step(f, 1 + 6 + 1);
    assertEquals("abcdef", contents(f, "out"));
    SimHarness.step(f, 1 + 2 + 1); // wrflags writes from the start
    assertEquals("XYcdef", contents(f, "out"));
    SimHarness.step(f, 1 + 1 + 1); // wrflagst truncates
    assertEquals("Q", contents(f, "out"));
    SimHarness.step(f, 2); // wrflagsa open, fork
    SimHarness.step(f, 1); // parent appends "R" and holds the lock; the child is chosen
    assertEquals("QR", contents(f, "out"));
    assertEquals("(1002,0)", active(f));
    SimHarness.step(f, 1); // the child's write waits for the lock: back to the parent
    assertEquals("QR", contents(f, "out"));
    assertEquals(11, proc(f, 1).getPc());
    assertEquals(0, proc(f, 1).getPcSub());
    assertEquals("(1001,0)", active(f));
    SimHarness.step(f, 3); // parent "S", child waits again, parent "." (count 3) and ends
    assertEquals("QRS.", contents(f, "out"));
    assertFalse(proc(f, 0).getActive());
    SimHarness.step(f, 3); // now the child appends
    assertEquals("QRS.RS.", contents(f, "out"));
  }

  @Test
  public void stepBackAndForwardGiveTheSameState() {
    IOFrame f = frame("program p1\n", "p1", FORK_READ_WAIT);
    JeliButton back = SimHarness.button(f, "stepBackButton");
    SimHarness.step(f, 2);
    String s2 = SimHarness.state(f);
    SimHarness.step(f, 2);
    String s4 = SimHarness.state(f);
    assertNotEquals(s2, s4);
    SimHarness.push(f, "stepBackButton");
    SimHarness.push(f, "stepBackButton");
    assertEquals(s2, SimHarness.state(f));
    assertEquals("Active: 1001", label(f));
    SimHarness.push(f, "stepForwardButton");
    SimHarness.push(f, "stepForwardButton");
    assertEquals(s4, SimHarness.state(f));
    // a step after stepping back drops the forward states, and forks the same child again
    for (int i = 0; i < 3; i++) {
      SimHarness.push(f, "stepBackButton");
    }
    SimHarness.step(f, 1);
    assertEquals(0, SimHarness.io(f).getUndoStatesSize());
    assertEquals(2, SimHarness.io(f).getSavedStatesSize());
    assertEquals(1002, proc(f, 1).getProcessId());
  }

  @Test
  public void runPauseResumeAbortReset() throws Exception {
    IOFrame f = frame("program p1\nrundelay 0\n", "p1", FORK_READ_WAIT);
    IO io = SimHarness.io(f);
    JeliButton run = SimHarness.button(f, "runButton");
    JeliButton pause = SimHarness.button(f, "pauseButton");
    assertEquals("Run", run.getLabel());
    assertEquals("Reset", pause.getLabel());
    SimHarness.push(f, "runButton");
    waitRunEnd(f);
    assertEquals("def", proc(f, 1).getBuf(0));
    assertEquals("abc", proc(f, 0).getBuf(0));
    assertTrue(io.checkForDone());
    assertEquals("Run", run.getLabel());

    // with a long delay the run can be paused, resumed and aborted between steps
    SimHarness.edt(() -> f.sliderchanged(1, 2.0)); // the run delay slider, at 2 seconds
    SimHarness.push(f, "pauseButton"); // Reset
    assertEquals(1, io.getProcesses().size());
    assertEquals(0, proc(f, 0).getPc());
    SimHarness.push(f, "runButton");
    waitFor(() -> proc(f, 0).getPc() == 1); // the first step runs at once, then the delay
    assertEquals(1, io.getRunState());
    assertEquals("Pause", run.getLabel());
    assertEquals("Abort Run", pause.getLabel());
    SimHarness.push(f, "runButton");
    assertEquals(2, io.getRunState());
    assertEquals("Resume", run.getLabel());
    SimHarness.push(f, "runButton");
    assertEquals(1, io.getRunState());
    SimHarness.push(f, "pauseButton"); // Abort Run
    waitRunEnd(f);
    assertEquals("Run", run.getLabel());
    assertEquals("Reset", pause.getLabel());
    assertEquals(1, proc(f, 0).getPc()); // only the first step ran
    SimHarness.push(f, "pauseButton"); // Reset
    assertEquals(0, proc(f, 0).getPc());
    assertEquals(0, io.getSavedStatesSize());
  }

  @Test
  public void chooseProgramResetsWithItsConfiguration() {
    IOFrame f = frame("program p1\nprogram p2\n", "p1", FORK_READ_WAIT,
        "p2", "# schedulingRR 4\n# file infile 12345\n" + OPEN + "total += read(fd, buf+total, 2);\n");
    SimHarness.step(f, 2);
    SimHarness.push(f, "chooseProgramButton");
    SimHarness.edt(() -> f.buttonPopupFound("Programs", 0, 1, "p2"));
    String state = SimHarness.state(f);
    assertTrue(state.contains("  program: p2\n"));
    assertTrue(state.contains("Number of processes: 1\n"));
    assertTrue(state.contains("  scheduling: RR\n  schedulingquantum: 4\n"));
    assertEquals(0, proc(f, 0).getPc());
    assertEquals(0, SimHarness.io(f).getSavedStatesSize());
    SimHarness.step(f, 2);
    assertEquals("12", proc(f, 0).getBuf(0));
  }

  @Test
  public void executeNewLineOfCodeKeepsThePc() {
    IOFrame f = frame("program p1\n", "p1", FORK_READ_WAIT);
    SimHarness.step(f, 1);
    SimHarness.push(f, "executeInstructionButton");
    // entry 1 is fd=open("infile",O_RDONLY) with the default parameters
    SimHarness.edt(() -> f.buttonPopupFound(" Execute a New Line of Code ", 102, 1, "fd=open(\"infile\",O_RDONLY);"));
    assertEquals(1, proc(f, 0).getPc());
    assertEquals(4, proc(f, 0).getFd(0));
    // entry 0 opens the parameters: count 5, then entry 7 reads
    SimHarness.edt(() -> f.buttonPopupFound(" Execute a New Line of Code ", 102, 0, "Change Program Parameters ..."));
    Jeli.Get.GetButtonPopup params = (Jeli.Get.GetButtonPopup) SimHarness.get(f, "instructionParametersPopup");
    SimHarness.edt(() -> f.jeliButtonGotInteger(params.getButton(4), 5)); // count
    SimHarness.push(f, "executeInstructionButton");
    SimHarness.edt(() -> f.buttonPopupFound(" Execute a New Line of Code ", 102, 7, "total += read(fd,buf+total,5);"));
    assertEquals("abcde", proc(f, 0).getBuf(0));
    assertEquals(1, proc(f, 0).getPc());
    // a read from fd7, never opened, fails; the error moves the pc back, and it is put back again
    SimHarness.edt(() -> f.jeliButtonGotInteger(params.getButton(0), 7)); // fd
    SimHarness.push(f, "executeInstructionButton");
    SimHarness.edt(() -> f.buttonPopupFound(" Execute a New Line of Code ", 102, 7, "total += read(fd7,buf+total,5);"));
    assertEquals("Attempt to read from unopened descriptor", SimHarness.info(f));
    assertEquals(1, proc(f, 0).getPc());
    assertEquals(1, SimHarness.io(f).getProcesses().size());
    // the executed lines can be stepped back
    SimHarness.push(f, "stepBackButton");
    SimHarness.push(f, "stepBackButton");
    assertNull(proc(f, 0).getBuf(0));
  }


  @Test
  public void saveStateThenLoadStateAndLoadAll() throws Exception {
    IOFrame f = frame("program p1\n", "p1", FORK_READ_WAIT);
    SimHarness.step(f, 3);
    String saved = SimHarness.state(f);
    File file = tmp.newFile("state.txt");
    answerFileDialog(file);
    SimHarness.edt(() -> f.buttonPopupFound(" Save or Restore State ", 104, 0, "Save State In File"));
    assertEquals(saved, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

    SimHarness.step(f, 2);
    Scheduling scheduling = (Scheduling) SimHarness.get(f, "scheduling");
    SimHarness.edt(() -> scheduling.jeliButtonPushed((JeliButton) SimHarness.get(scheduling, "schedulingButton"))); // to RR
    SimHarness.edt(() -> scheduling.jeliButtonPushed((JeliButton) SimHarness.get(scheduling, "ioAtomicButton"))); // to Atomic: IO
    assertNotEquals(saved, SimHarness.state(f));

    answerFileDialog(file); // Load State: the processes and files, not the configuration
    SimHarness.edt(() -> f.buttonPopupFound(" Save or Restore State ", 104, 1, "Load State From File"));
    String loaded = SimHarness.state(f);
    assertEquals(saved.substring(saved.indexOf("Process State:")), loaded.substring(loaded.indexOf("Process State:")));
    assertTrue(loaded.contains("  scheduling: RR\n"));

    answerFileDialog(file); // Load All: also the configuration and geometry
    SimHarness.edt(() -> f.buttonPopupFound(" Save or Restore State ", 104, 2, "Load All From File"));
    assertEquals(saved, SimHarness.state(f));
    SimHarness.step(f, 1); // and it runs on from there: the parent waits
    assertTrue(proc(f, 0).isWaitingForChild());
  }

  @Test
  public void schedulingRoundRobinChooseAndAfterFork() {
    String prog = "child = fork();\n" + OPEN + OPEN.replace("fd", "fd1") + OPEN.replace("fd", "fd2")
        + OPEN.replace("fd", "fd3");
    IOFrame f = frame("program p1\nschedulingRR 2\n", "p1", prog);
    SimHarness.push(f, "activeProcessButton"); // the only runnable one stays active
    assertEquals("Active: 1001", label(f));
    String[] expected = {"(1001,0)", "(1002,0)", "(1002,0)", "(1001,0)", "(1001,0)", "(1002,0)"};
    for (String id : expected) {
      SimHarness.step(f, 1);
      assertEquals(id, active(f));
    }
    SimHarness.dispose();

    // after two forks the list is 1001, 1003, 1002; 1002 has waited longest
    prog = "child = fork();\nchild1 = fork();\n" + OPEN + OPEN;
    f = frame("program p1\nschedulingRR 3\n", "p1", prog);
    SimHarness.step(f, 1);
    SimHarness.push(f, "stepBackButton");
    SimHarness.push(f, "stepForwardButton"); // the restored 1002 is not given out again
    SimHarness.step(f, 2);
    assertEquals(1003, proc(f, 1).getProcessId());
    assertEquals("(1002,0)", active(f)); // FCFS
    SimHarness.push(f, "pauseButton"); // Reset
    Scheduling scheduling = (Scheduling) SimHarness.get(f, "scheduling");
    SimHarness.edt(() -> scheduling.jeliButtonPushed((JeliButton) SimHarness.get(scheduling, "chooseProcessButton"))); // to next
    SimHarness.step(f, 3);
    assertEquals("(1003,0)", active(f)); // next after 1001 in the list
    SimHarness.dispose();

    f = frame("program p1\nafterfork child\n", "p1", prog);
    SimHarness.step(f, 1);
    assertEquals("(1002,0)", active(f));
    SimHarness.step(f, 1); // the child forks 1003 and it runs
    assertEquals("(1003,0)", active(f));
    assertEquals(1003, proc(f, 1).getChild(1));
  }

  @Test
  public void errorsShowInInfoLabelAndStopTheRun() throws Exception {
    IOFrame f = frame("program p1\nrundelay 0\n", "p1", "total += read(fd, buf+total, 3);\n" + OPEN);
    IO io = SimHarness.io(f);
    SimHarness.push(f, "runButton");
    waitRunEnd(f);
    assertEquals("Attempt to read from unopened descriptor", SimHarness.info(f));
    assertEquals(0, proc(f, 0).getPc());
    assertTrue(proc(f, 0).getActive());
    SimHarness.dispose();

    // a non-fatal error stops the run only while terminate on any error is on
    String prog = "pthread_create(&tid, NULL, nothread, NULL);\n" + OPEN;
    f = frame("program p1\nthread t1\nrundelay 0\n", "p1", prog,
        "t1", "void *worker(void *args) {\n  close(fd);\n}\n");
    IO io2 = SimHarness.io(f);
    JeliButton terminate = SimHarness.button(f, "terminateOnErrorButton");
    assertEquals("Terminate On Any Error", terminate.getLabel());
    SimHarness.push(f, "runButton");
    waitRunEnd(f);
    assertEquals("Cannot find thread nothread", SimHarness.info(f));
    assertEquals(0, proc(f, 0).getPc());
    SimHarness.push(f, "terminateOnErrorButton");
    assertEquals("Terminate On Fatal Error", terminate.getLabel());
    SimHarness.push(f, "runButton");
    waitRunEnd(f);
    assertTrue(io2.checkForDone());
    assertEquals(3, proc(f, 0).getFd(0));
    SimHarness.dispose();

    // an if on a child variable that no fork has set is an error, for !child as for child
    f = frame("program p1\n", "p1", "if (!child1) {\n" + OPEN + "}\n");
    SimHarness.step(f, 1);
    assertEquals("Uninitialized variable: child1", SimHarness.info(f));
  }

  @Test
  public void displayChangesGeometry() {
    IOFrame f = frame("program p1\n", "p1", "child = fork();\nchild1 = fork();\n" + OPEN);
    IOCanvas canvas = (IOCanvas) SimHarness.get(f, "ioCanvas");
    SimHarness.step(f, 2);
    assertEquals(0.25, proc(f, 0).getFractionHeight(), 1e-9);
    assertEquals(0.5, proc(f, 2).getFractionHeight(), 1e-9);
    SimHarness.push(f, "modifyDisplayButton");
    SimHarness.edt(() -> f.buttonPopupFound("Modify Display", 1010, 2, "Equalize Processes"));
    for (int i = 0; i < 3; i++) {
      assertEquals(1.0 / 3, proc(f, i).getFractionHeight(), 1e-9);
    }

    SimHarness.edt(canvas::fillImage);
    Point files = canvas.getFilesPosition();
    SimHarness.edt(() -> f.setFilesPosition(new Point(files.x + 30, files.y + 40))); // as a drag does
    SimHarness.edt(canvas::fillImage);
    assertEquals(new Point(files.x + 30, files.y + 40), canvas.getFilesPosition());
    SimHarness.edt(() -> f.buttonPopupFound("Modify Display", 1010, 3, "Standard Positions"));
    SimHarness.edt(canvas::fillImage);
    assertEquals(files, canvas.getFilesPosition());

    String before = section(SimHarness.state(f), "Geometry State:", " files:");
    SimHarness.edt(() -> f.buttonPopupFound("Modify Display", 1010, 4, "Resize to Fit"));
    String after = section(SimHarness.state(f), "Geometry State:", " files:");
    assertNotEquals(before, after);
    StateGeometry g = SimHarness.io(f).getGeometryState();
    assertEquals(f.getBounds().width, g.width);
    assertEquals(f.getBounds().height, g.height);
  }

  @Test
  public void logImageWritesPngLinkedFromTheLog() throws Exception {
    IOFrame f = frame("program p1\nlogfile log.html\nimagename shot\n", "p1", FORK_READ_WAIT);
    StandardLogButtons slb = (StandardLogButtons) SimHarness.get(f, "slb");
    SimHarness.edt(() -> slb.jeliButtonPushed(slb.getOpenButton()));
    SimHarness.edt(() -> slb.jeliButtonPushed(slb.getStartButton()));
    SimHarness.step(f, 2);
    SimHarness.push(f, "logImageButton");
    File png = new File(tmp.getRoot(), "shot1.png");
    File log = new File(tmp.getRoot(), "log.html");
    waitFor(() -> png.length() > 0 && new String(readAll(log)).contains("shot1.png"));
    byte[] b = readAll(png);
    assertEquals((byte) 0x89, b[0]);
    assertEquals("PNG", new String(b, 1, 3, StandardCharsets.US_ASCII));
    assertTrue(new String(readAll(log), StandardCharsets.UTF_8).contains("<img src=\"shot1.png\""));
  }

  private static byte[] readAll(File f) {
    try {
      return Files.readAllBytes(f.toPath());
    } catch (Exception e) {
      return new byte[0];
    }
  }
}
