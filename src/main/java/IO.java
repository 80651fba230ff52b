import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Central simulator state: the process list, file tables, scheduling hooks, the run thread and the
 * undo and redo stacks. runState is 0 for stopped, 1 for running and 2 for paused. Fonts and
 * metrics are static, so every display shares them.
 */
public class IO {
    public static String fontStyle = "Dialog";        //fontStyle
    public static String infileContents = "abcdefghijklmnop";     //default input file contents
    public static String infileName = "infile";     //default input file name
    public static int snapValue = 5;
    public static int levelOffset = 20;
    public static Font canvasFont;      //font used in canvas
    public static FontMetrics canvasFm; //font metrics for canvas
    public static Font variablesFont;   //font used in variables display
    public static FontMetrics variablesFm;   //font metrics for variables
    public static Font programFont;     //font used in program display
    public static FontMetrics programFm;   //font mettrics for program
    public static Font fdtFont;         //fileDescriptorTable font
    public static FontMetrics fdtFm;    //fdt font metrics
    public static Font inodesFont;      //inodesTable font
    public static FontMetrics inodesFm; //inodes metrics
    public static Font sftFont;         //systemFileTable font
    public static FontMetrics sftFm;    //systemFileTable metrics
    public static Font activeSchedulablesFont;
    public static FontMetrics activeSchedulablesFm;
    public static Font diskBlockFont;
    public static FontMetrics diskBlockFm;
    public static int fontSize;         //default font size
    public static int programFontSize;  //default program font size
    public static boolean inhibitProcessesDisplay = false;   //inhibits repainting of processes
    private static Rectangle diskBoundary;
    private IOCanvas ioCanvas;
    private IOFrame ioFrame;
    /**
     * Set in reset: nextId becomes 1001, the first process gets pid 1001 and activeId (1001, 0),
     * and getNextId hands out 1002 next.
     */
    private int initialId = 1000;       //initial id for process ids
    private int nextId;                 //next available id
    private Vector processes;
    private SystemFileTable sft;
    private Inodes inodes;
    private Scheduling scheduling;
    private Program program;            //default program
    private ScheduleId activeId;
    /**
     * Stamp counter that only ever grows. Each call that sets a ready time takes the current value
     * and advances it, so later events always get larger stamps.
     */
    private long readyTime = 1;         //next ready time available
    private int quantumUsed;
    private int runDelay;               //run delay
    private int runState = RunThread.RUN_STATE_NONE;  //stopped
    private RunThread runThread;
    private InodeEntry[] readFiles;
    private boolean showReadyTime = false;  //ready times shown
    private boolean showTerminatedProcesses = true;
    /**
     * Undo stack of snapshots taken before each step. The newest is at the end.
     */
    private Vector savedStates; //used for undo
    /**
     * Redo stack filled by popState. It is emptied whenever a new state is pushed.
     */
    private Vector undoStates;  //used by undo from restore
    /**
     * constructor
     * @param ioFrame IOFrame parent
     * @param ioCanvas canvas where drawing takes place
     * @param program default program
     * @param readFiles default read files
     * @param scheduling scheduling bits
     */
    public IO(IOFrame ioFrame, IOCanvas ioCanvas, Program program, InodeEntry [] readFiles, Scheduling scheduling) {
        this.ioCanvas = ioCanvas;                   //store for communication with canvas
        this.ioFrame = ioFrame;
        this.scheduling = scheduling;
        this.program = program;
        this.readFiles = readFiles;     //initial readFiles
        ioCanvas.setIO(this);           //set this object into ioCanvas
        scheduling.setIO(this);
        savedStates = new Vector();     //states are stored here
        undoStates = new Vector();      //restore info stored here
        reset();                        //reset to 'initial' configuration
    }

    public static void setDiskBoundary(Rectangle rect) {
        diskBoundary = rect;
    }

    public static Rectangle getDiskBoundary() {
        return diskBoundary;
    }

    public int getRunState() {return runState;}
    
    /**
     * retrieves new Program for thread
     * @param name Thread type requested
     * @return new program object
     */
    public Program getThreadCode(String name) {
        return ioFrame.getThreadCode(name);
    }
    /**
     * inserts new IOProcess object in list following indicated process
     * @param pid id for process to follow
     * @param proc process to insert
     */
    public void insertProcessAfter(int pid, IOProcess proc) {
        for (int i = 0; i < processes.size(); i++) {
            IOProcess pr = (IOProcess)processes.elementAt(i);
            if (pr.getProcessId() == pid) {
                processes.insertElementAt(proc, i + 1);
                return;
            }
        }
    }
    /**
     * called by any thread when it completes a create
     * if there is a context switch, the new process is made active
     * @param newSched new thread or process that was created
     */
    public void createCompleted(Schedulable newSched) {
        // The new schedulable is stamped before the scheduler is asked, so its stamp is already
        // set when the scheduler decides whether to switch.
        newSched.setReadyTime(readyTime++);
        ScheduleId active = scheduling.createCompleted(activeId, newSched.getId(), makeIds());
        if (active.equals(activeId)) //ignore if same
            return;
        setActiveId(active);        //make sure proper process gets activeness
    }
    /**
     * called when thread forks
     * if there is a context switch, the new process is made active
     * @param oldSched old thread
     * @param newSched new thread
     */
    public void forkCompleted(Schedulable oldSched, Schedulable newSched) {
        newSched.setReadyTime(readyTime++);
        ScheduleId active = scheduling.forkCompleted(oldSched.getId(), newSched.getId(), makeIds());
        if (active.equals(activeId)) //ignore if same
            return;
        setActiveId(active);        //make sure proper process gets activeness
    }
    
    /**
     * reactivates the schedulable with the given id, if it exists
     * @param schedId id of schedulable to reactivate
     */
    public void reactivate(ScheduleId schedId) {
        // An id with no matching schedulable is ignored.
        Schedulable sched = idToSchedulable(schedId);
        if (sched != null)
            reactivate(sched);
    }

    /***
     * reactivate does standard adjustments for a thread coming out of wait
     */
    public void reactivate(Schedulable sched) {
        // A woken schedulable gets a fresh stamp, so it ranks after everything stamped earlier.
        sched.setReadyTime(readyTime++);        //adjust readyTime
        sched.setActive(true);                  //set active
    }
    /**
     * resets active state to given id
     * @param active id of new process - this may be the same or null
     */
    public void setActiveId(ScheduleId active) {
        if (active == null) {       //no active schedulable
            ioFrame.setActiveProcessLabel(null);
            return;
        }
        if (active.equals(activeId)) //is same
            return;                 //don't bother
        Schedulable newActiveThread = idToSchedulable(active);   //get new entry
        Schedulable oldActiveThread = idToSchedulable(activeId);    //and old entry
        if (newActiveThread != null)
            newActiveThread.setReadyTime(readyTime++);                      //adjust new active ready time
        oldActiveThread.setReadyTime(readyTime++);                        //adjust old active ready time
        // A switch starts a new quantum.
        quantumUsed = 0;
        activeId = active;                                              //set new active
        ioFrame.setActiveProcessLabel(activeId);                        //update label at bottom
    }

    /**
     * gets the schedulable for an id
     * @param id id of schedulable
     * @return the schedulable, or null
     */
    private Schedulable idToSchedulable(ScheduleId id) {
        if (id == null)
            return null;
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            // tid 0 is the process itself. Any other tid names a thread in that process. The first
            // process with a matching pid decides the result.
            if (proc.getProcessId() == id.pid)
                return proc.getThreadFromId(id.tid);
        }
        return null;
    }
    /**
     * gets the process object from the id
     * @param id the pid 
     * @return the IOProcess, or null
     */
    private IOProcess getProcessFromId(int id) {
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            if (proc.getId().pid == id)
                return proc;
        }
        return null;
    }
    /**
     * get the active id, as a pid and tid pair
     * @return schedid of IOThread, 
     */
    public ScheduleId getActiveId() {
        return activeId;
    }
    /**
     * gets all ids of thread
     * @return array of ids
     */
    private ScheduleId[] makeIds() {
        Vector allids = new Vector();
        for (int i = 0; i < processes.size(); i++) {
            ((IOProcess)processes.elementAt(i)).getAllIds(allids);
        }
        ScheduleId[] idArray = new ScheduleId[allids.size()];
        for (int i = 0; i < allids.size(); i++) {
            idArray[i] = (ScheduleId)allids.elementAt(i);
        }
        return idArray;
    }
    /**
     * @return next available id,  incrementing counter
     */
    public int getNextId() {
        // Pre-increment: the value returned is already one past the previous nextId.
        return ++nextId;
    }

    /**
     * called to start over
     */
    public void reset() {
        // The old run thread is told to abort and then woken, so it does not keep stepping the
        // state this method rebuilds.
        if (runThread != null) {    //if we were running
            runThread.setAbort();   //abort it
            interruptThread(runThread);
        }
        runState = RunThread.RUN_STATE_NONE;  //stopped
        processes = new Vector();   //create a new vector
        sft = new SystemFileTable(this);
        inodes = new Inodes(this);
        // Every reset rebuilds the inode table from readFiles, so earlier writes are lost.
        for (int i = 0; i < readFiles.length; i++) //add initial entries
            inodes.addEntry(readFiles[i]);
        nextId = initialId + 1;     
        IOProcess activeProcess = new IOProcess(this, 1.0, nextId, initialId);
        activeProcess.setProgram(program);
        activeId = new ScheduleId(nextId, 0);
        ioFrame.setActiveProcessLabel(activeId);
        processes.add(activeProcess);
        ioFrame.runStateChanged();
        ioFrame.setWriteUsed(activeProcess.isWriteUsed());
        ioFrame.setInfoLabel();
        ioCanvas.reset();
        // Saved snapshots refer to the discarded processes, so both stacks are emptied.
        savedStates.removeAllElements();
        undoStates.removeAllElements();
        ioFrame.setStepBackButtons();
        quantumUsed = 0;
    }

    
    /**
     * executes the next instruction of the active schedulable
     * the current state is saved first, then a context switch is made
     * if the scheduling requires it
     */
    public void executeNextInstruction() {
        ioFrame.decrementInfoLabelCount();
        Schedulable active = idToSchedulable(activeId);
        if (active == null)
            return;
        // The snapshot is taken before the instruction runs, so undo returns to the state just
        // before this step.
        pushCurrentState();                             //save state
        ScheduleId originalActiveId = activeId;
        boolean contextSwitchCheck = active.executeNextInstruction();
        // Reference comparison on purpose: setActiveId assigns a new object only when the id
        // changes. If the instruction itself switched the active schedulable, the quantum check is
        // skipped.
        if (contextSwitchCheck && (originalActiveId == activeId))
            contextSwitchIfNecessary();                 //see if we need to switch
        if ((!contextSwitchCheck) && scheduling.checkForNonAtomicSwitch()) {   //on non atomic instruction, chance of switch
            chooseProcess();
        }
    }
    /**
     * execute instruction - used to override behavior of thread
     * @param inst instruction to execute
     */
    public void executeInstruction(Instruction inst) {
        if (inst == null)
            return;
        Schedulable active = idToSchedulable(activeId);
        if (active == null)
            return;
        pushCurrentState();                             //save state
        // The pc is restored after the instruction runs, so an injected instruction never advances
        // the program.
        int pc = active.getPc();
        inst.execute(active);
        active.setPc(pc);                               //restore pc
        ioCanvas.repaint();
    }
    
    /**
     * see if the process will yield to another process, according to
     * scheduling paradigm
     */
    private void contextSwitchIfNecessary() {
        // Counted before the check, so the first instruction of a quantum is passed as 1.
        quantumUsed++;
        if (scheduling.checkForContextSwitch(quantumUsed)) //see if we need to switch
            chooseProcess();
    }
    /**
     * gets all processes, each followed by its threads
     * @return vector of schedulables
     */
    private Vector getSchedulables() {
        Vector v = new Vector();
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            v.add(proc);
            // Each process is followed by its own threads. nextSchedulableId relies on this order.
            proc.addThreads(v);
        }
        return v;
    }
    /**
     * searches the schedulables in sequence, starting after the given one,
     * until an active one is found
     * @param startId id of schedulable to start after
     * @return id of next active schedulable, null if none found
     */
    public ScheduleId nextSchedulableId(ScheduleId startId) {
        Vector v = getSchedulables();
        int index;
        for (index = 0; index < v.size() && !((Schedulable)v.elementAt(index)).getId().equals(startId); index++) {}
        // An unknown startId returns null, not the first active schedulable.
        if (index >= v.size())     //start not found
            return null;
        for (int i = index + 1; i < v.size(); i++) {
            if (((Schedulable)v.elementAt(i)).getActive())
                return ((Schedulable)v.elementAt(i)).getId();
        }
        for (int i = 0; i <= index; i++) {
            if (((Schedulable)v.elementAt(i)).getActive())
                return ((Schedulable)v.elementAt(i)).getId();
        }
        return null;
    }
    /**
     * chooses a process to execute, according to the scheduling
     * 
     * if none was found, the current active is checked
     * 
     * if the active changes, the quantum is reset and new active is applied
     * 
     */
    public void chooseProcess() {
        // The quantum is reset even when the same schedulable is chosen again.
        quantumUsed = 0;
        ScheduleId id = scheduling.chooseProcess(activeId);
        if (id == null) {
            checkCurrentActive();
            return;
        }
        if (!id.equals(activeId)) {
            setActiveId(id);
        } else  {
            checkCurrentActive();
        }
        
    }
    /**
     * checks to see if current process is active
     * if it is not, the active label is cleared
     */
    public void checkCurrentActive() {
        // Only the label is cleared. activeId keeps pointing at the inactive schedulable.
        Schedulable sched = idToSchedulable(activeId);
        if (!sched.getActive()) {
            ioFrame.setActiveProcessLabel(null);
        }
    }
    /**
     * gets active schedulable, if active is enabled
     * @return null if none is active
     */
    public ScheduleId getActiveIdOrNull() {
        Schedulable sched = idToSchedulable(activeId);
        if (sched == null)
            return null;
        if (!sched.getActive())
            return null;
        return activeId;
    }
    /**
     * 
     * @param program new default program
     */
    public void setProgram(Program program) {
        // The configuration is applied before reset, so the rebuilt state uses it. readFiles is
        // refetched only when the frame reports a different count.
        this.program = program; //this makes it the default
        Vector configurations = program.getConfiguration();
        ioFrame.handleConfigurationVector(configurations);
        if (readFiles.length != ioFrame.getReadFilesLength())
            readFiles = ioFrame.getReadFiles();
        reset();
    }
    /**
     * 
     * @return vector of IOProcess objects
     */
    public Vector getProcesses() {
        return processes;
    }
    /**
     * getsystem file table
     * @return system file table
     */
    public SystemFileTable getSystemFileTable() {
        return sft;
    }

    /**
     * sets the run delay and wakes the run thread
     * @param val delay value
     */
    public void setDelay(int val) {
        runDelay = val;
        // Waking the run thread lets a new delay take effect without waiting out the old one.
        if (runThread != null) 
            interruptThread(runThread);
    }
    /**
     * If there are
     * no more active threads, we are done
     * @return true if we are done
     */
    public boolean checkForDone() {
        // Processes are checked through getSomethingActive, so a process counts while any part of
        // it is still active.
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            if (proc.getSomethingActive())
                return false;
        }
        return true;
    }
    /**
     * starts a new run thread, aborting any previous one
     */
    public void startRun() {
            // Any previous run thread is aborted and woken before a new one starts.
            if (runState != RunThread.RUN_STATE_NONE) {  //if we are still alive
                if (runThread != null)
                    runThread.setAbort();            //tell it to abort
                interruptThread(runThread);         //this may cause an exception
            }
            runState = RunThread.RUN_STATE_RUNNING;  //running
            ioFrame.runStateChanged();
            runThread = new RunThread(this);
            runThread.start();
    }
    /**
     * repaints canvas
     */
    public void repaint() {
        ioCanvas.repaint();
    }

    public void setRunState(int state) {
        runState = state;
        ioFrame.runStateChanged();
    }
    public int getRunDelay() {
        return runDelay;
    }
    /**
     * aborts the run thread
     */
    public void abortThread() {
        if (runThread == null)
            return;
        runThread.setAbort();
        interruptThread(runThread);
    }
    /**
     * pauses the run thread if it is running
     */
    public void pauseThread() {
        if (runThread == null)
            return;
        if (runState != RunThread.RUN_STATE_RUNNING)  //not running
            return;
        setRunState(RunThread.RUN_STATE_PAUSED);  //paused
        runThread.pauseThread();
    }
    /**
     * resumes the run thread if it is paused
     */
    public void resumeThread() {
        if (runThread == null)
            return;
        if (runState != RunThread.RUN_STATE_PAUSED)  //not paused
            return;
        setRunState(RunThread.RUN_STATE_RUNNING);  //running
        runThread.resumeThread();
        // Interrupting wakes the run thread if it is sleeping, so it resumes at once.
        interruptThread(runThread);
    }
    /**
     * finds a specific thread corresponding to its id
     * @param sid ScheduleId
     * @return schedulable if found, null otherwise
     */
    public Schedulable getThreadFromId(ScheduleId sid) {
        IOProcess proc = getProcessFromId(sid.pid);
        // tid 0 asks for the process itself, not one of its threads.
        if (sid.tid == 0)                          //if this is a process
            return proc;                           //return the process
        return proc.getThreadFromId(sid.tid);
    }

    
    public Point getFdtStandardPosition(int w) {
        return ioCanvas.getFdtStandardPosition(w);
    }

    public Point getSftStandardPosition(int h) {
        return ioCanvas.getSftStandardPosition(h);
    }

    public Point getFilesStandardPosition(int h, int w) {
        return ioCanvas.getFilesStandardPosition(h, w);
    }

    public Point getSchedulablesStandardPosition(int h) {
        return ioCanvas.getSchedulablesStandardPosition(h);
    }
    
    public Inodes getFiles() {
        return inodes;
    }

    public void setFatalError(String s, Schedulable sched) {
        ioFrame.setInfoLabel(s);
        abortThread();
        // Steps the pc back one so the failing instruction stays current after the abort.
        sched.decPc();
    }

    public void setError(String s, Schedulable sched) {
        ioFrame.setInfoLabel(s);
        if (ioFrame.getTerminateOnError()) {
            abortThread();
            // The pc steps back only when the run is aborted. Otherwise execution continues past
            // the error.
            sched.decPc();
        }
    }

    public InodeEntry getFilesEntry(String filename) {
        return inodes.findEntry(filename);
    }

    public boolean isForkDuplicateAll() {
        return scheduling.isForkDuplicateAll();
    }

    public boolean isUniqueThreadId() {
        return scheduling.isUniqueThreadId();
    }

    public boolean addWriteFileEntry(String fn) {
        return inodes.addWriteEntry(fn);
    }

    public void showInfo() {
        System.out.println("Number of processes: " + processes.size());
        for (int i = 0; i < processes.size(); i++) {
            ((IOProcess)processes.elementAt(i)).showThreadIds();
        }
    }

    /**
     * gets initial contents of readable file
     * @param filename name of the file
     * @return initial contents, null if not readable file
     */
    public String getReadContents(String filename) {
        for (int i = 0; i < readFiles.length; i++) {
            if (readFiles[i].getFilename().equals(filename))
                return readFiles[i].getContents();
        }
        return null;
    }

    public ScheduleId resetJoining(int pid, ScheduleId joining) {
        // A null joining id stays null. With unique thread ids the id is kept as is. Otherwise its
        // tid is placed under the given pid.
        if (joining == null)
            return null;
        if (scheduling.isUniqueThreadId())
            return joining;
        return new ScheduleId(pid, joining.tid);
    }

    public boolean isIoAtomic() {
        return scheduling.isIoAtomic();
    }

    public Schedulable[] getActiveSchedulables() {
        Vector activeSchedulables = new Vector();
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            // Active, waiting and zombie processes are always listed. Other processes are listed
            // only when terminated ones are shown and the process is not a dummy. Each listed
            // process is followed by its active or waiting threads.
            if (proc.getActive() || proc.isWaiting() || proc.isZombie())
                activeSchedulables.addElement(proc);
            else if (showTerminatedProcesses && (!proc.isDummy()))
                activeSchedulables.addElement(proc);
            proc.addActiveWaitingThreads(activeSchedulables, showTerminatedProcesses);
        }
        Schedulable[] list = new Schedulable[activeSchedulables.size()];
        for (int i = 0; i < list.length; i++)
            list[i] = (Schedulable)activeSchedulables.elementAt(i);
        return list;
    }

    public boolean isUseThread() {
        return program.isUseThread();
    }

    public void changeShowReadyTime() {
        showReadyTime = !showReadyTime;
    }

    public boolean isShowReadyTime() {
        return showReadyTime;
    }

    public void truncateFile(String filename) {
        inodes.truncate(filename);
    }

    public void handleWaitingThreads(IOProcess proc) {
        // Orphans are settled before waking a waiter, so a zombie without a live parent is already
        // marked waited for.
        handleTerminatedNoParent();    //first handle orphans
        // Only the first waiter found for the parent pid is woken. The woken waiter records this
        // child's pid; its wait then runs again and collects the zombie.
        Schedulable sched = findSchedulableWaitingFor(proc.getParentId());
        if (sched == null)
            return;
        reactivate(sched);      //activate waiting sschedulable
        sched.setWaitingChild(proc.getId().pid);      //save child information
        // Runs after the wake-up, so a parent that has just lost its last live child also leaves
        // its wait.
        handleWaitingNoChildren();
    }
    /**
     * marks any terminated processes whose parent is gone or no longer
     * active or waiting as waited for
     */
    private void handleTerminatedNoParent() {
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess) processes.elementAt(i);
            if (proc.isZombie()) {
                // tid 0 asks for the process itself, looked up by the zombie's parent pid.
                IOProcess parent = (IOProcess)idToSchedulable(new ScheduleId(proc.getParentId(), 0));
                if ((parent == null) || (parent.isActiveOrWaiting() == false))
                    proc.setWaitedFor(true);
            }
        }
    }
    /**
     * finds schedulable that is waiting for a process to terminate
     * this could be process that has wait, thread that has join, or thread that has wait
     * @param id  id of terminated process we want to check for
     * @return schedulable that is waiting, else null
     */
    public Schedulable findSchedulableWaitingFor(int id) {
        for (int i = 0; i < processes.size(); i++) {
            IOProcess ioProcess = (IOProcess)processes.elementAt(i);
            // A process matches only when it is waiting for no specific id and is itself the
            // parent. Threads waiting or joining are checked after their own process.
            if (ioProcess.isWaiting() && (ioProcess.getWaitingFor() == null)
                    && (ioProcess.getProcessId() == id))
                return ioProcess;
            IOThread ioThread = ioProcess.getThreadWaitingFor(id);
            if (ioThread != null)
                return ioThread;
        }
        return null;
    }

    public void handleWaitingNoChildren() {
        Schedulable [] list = getActiveSchedulables();
        for (int i = 0; i < list.length; i++) {
            if (list[i].isWaiting() && (list[i].getWaitingFor() == null)
                    && hasNoChildren(list[i].getId().pid)) {
                // A waiting child of -1 marks a wake-up with no child to report.
                list[i].setWaitingChild(-1);
                reactivate(list[i]);
            }
        }
    }
    /**
     * for given parent process, find a terminated child if it is there
     * @param id process id of parent
     * @return IOProcess if found
     */
    public IOProcess findCompletedChild(int id) {
        for (int i = 0; i < processes.size(); i++) {
            IOProcess ioProcess = (IOProcess)processes.elementAt(i);
            // Returns the first terminated child in list order.
            if (ioProcess.isZombie() && (ioProcess.getParentId() == id))
                return ioProcess;
        }
        return null;
    }
    /**
     * checks to see if parent has any active or waiting children 
     * @param id process id of parent
     * @return true if parent has no active or waiting children
     */
    public boolean hasNoChildren(int id) {
        for (int i = 0; i < processes.size(); i++) {
            IOProcess ioProcess = (IOProcess)processes.elementAt(i);
            if (ioProcess.getParentId() == id) {
                // Terminated and zombie children do not count, so a parent with only finished
                // children has none.
                if (ioProcess.isActiveOrWaiting())
                    return false;
            }
        }
        return true;
    }

    public void showProcessInfo() {
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            proc.showProcessInfo();
        }
    }

    public InodeEntry getInodeEntryFromFilename(String filename) {
        return inodes.getInodeEntryFromFilename(filename);
    }

    public StateFileDescriptorTableEntry [] getFileDescriptorTableEntryStates(SystemFileTableEntry entry) {
        Vector entries = new Vector();
        for (int i = 0; i < processes.size(); i++) {
            ((IOProcess)processes.elementAt(i)).addFdtEntryStates(entries, entry);
        }
        StateFileDescriptorTableEntry [] fdtEntryStates = new StateFileDescriptorTableEntry [entries.size()];
        for (int i = 0; i < fdtEntryStates.length; i++) {
            fdtEntryStates[i] = (StateFileDescriptorTableEntry)entries.elementAt(i);
        }
        return fdtEntryStates;
    }

    public StateProcess[] getProcessStates() {
        StateProcess[] processStates = new StateProcess[processes.size()];
        for (int i = 0; i < processes.size(); i++) {
            processStates[i] = ((IOProcess)processes.elementAt(i)).getProcessState();
        }
        return processStates;
    }
    /**
     * Pushes current state into saved state vector
     */
    public void pushCurrentState() {
        // A new step makes redo history invalid.
        undoStates.removeAllElements();   //this is no longer valid
        savedStates.addElement(StateSimulator.getSimulatorState(this));
        ioFrame.setStepBackButtons();
    }
    /**
     * given the saved state,puts it into effect
     */
    public void popState() {
        if (savedStates.size() == 0)
            return;
        // The current state goes onto the redo stack first, so undoRestoreState can return to it.
        StateSimulator simState = StateSimulator.getSimulatorState(this);
        undoStates.addElement(simState);
        simState = (StateSimulator)savedStates.elementAt(savedStates.size() - 1);
        savedStates.removeElementAt(savedStates.size() - 1);    //remove it
        restoreState(simState);
        ioFrame.setStepBackButtons();
    }
    /**
     * restores state
     * @param simState simulator state
     */
    public void restoreState(StateSimulator simState) {
        // The active id and quantum come back with the snapshot. Processes are rebuilt from state
        // objects, not reused.
        activeId = simState.activeId;
        ioFrame.setActiveProcessLabel(activeId);
        quantumUsed = simState.quantumUsed;
        processes.removeAllElements();
        nextId = initialId + 1;
        for (int i = 0; i < simState.processStates.length; i++) {
            processes.addElement(IOProcess.processFromState(simState.processStates[i], this));
            nextId = Math.max(nextId, simState.processStates[i].processId);
        }
        inodes.setFromState(simState.inodeEntryStates);
        sft.setFromState(simState.systemFileTableEntryStates);
        ioCanvas.repaint();
    }

    public void restoreConfiguration(StateConfiguration configState) {
        // The delay is divided by 1000 before it is passed to the frame. A stored 2500 becomes
        // 2.5.
        ioFrame.setRunDelay(configState.runDelay/1000.0);
        ioFrame.setFontSize(configState.fontSize);
        ioFrame.setProgramFontSize(configState.programFontSize);
        scheduling.setFromState(configState);
    }

    public void restoreGeometry(StateGeometry geometryState) {
        ioFrame.setFrameSize(geometryState.width, geometryState.height);
        ioFrame.setFractions(geometryState.processFraction, geometryState.systemFraction);
        ioFrame.setFilesPosition(geometryState.filesPosition);
        ioFrame.setInodesPosition(geometryState.inodesPosition);
        ioFrame.setProcessesPosition(geometryState.processesPosition);
        ioFrame.setDiskBlocksPosition(geometryState.diskBlockPositions);

    }

    public String getContentsFromFilename(String filename) {
        return inodes.getContentsFromFilename(filename);
    }

    private void showSavedSizes(String s) {
    }
    /**
     * takes state from undo vector and reverts to it
     */
    public void undoRestoreState() {
        if (undoStates.size() == 0)
            return;
        // Mirror of popState: the current state goes back onto the undo stack before the redo
        // snapshot is applied.
        StateSimulator simState = StateSimulator.getSimulatorState(this);
        savedStates.addElement(simState);
        simState = (StateSimulator)undoStates.elementAt(undoStates.size() - 1);
        undoStates.removeElementAt(undoStates.size() - 1);    //remove it
        restoreState(simState);     //restore it
        ioFrame.setStepBackButtons();
    }

    public int getSavedStatesSize() {
        return savedStates.size();
    }

    public int getUndoStatesSize() {
        return undoStates.size();
    }

    public Program getProgram(String name) {
        return ioFrame.getProgram(name);
    }

    public void addFileDescriptorTableEntry(int processId, FileDescriptorTableEntry fdtEntry) {
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            if (proc.getProcessId() == processId) {
                proc.addFileDescriptorTableEntry(fdtEntry);
                return;
            }
        }
    }

    public StateConfiguration getConfigurationState() {
        return scheduling.getConfigurationState(runDelay, fontSize, programFontSize);
    }

    public StateGeometry getGeometryState() {
        return ioFrame.getGeometryState();
    }

    public boolean isAtomicInstruction() {
        return scheduling.isAtomicInstruction();
    }

    public int getQuantumUsed() {
        return quantumUsed;
    }
    /**
     * interrupts a thread waiting in sleep state
     * @param thread thread to interrupt
     */
    private void interruptThread(Thread thread) {
        try {
            // Exceptions from interrupt are swallowed, so callers can wake the run thread without
            // checking its state.
            thread.interrupt();             //this may cause an exception
        } catch (Exception e) {}
    }

}
