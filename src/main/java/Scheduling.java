/*
 * Holds the simulator's scheduling settings and offers them both as clickable AWT widgets and as
 * decision methods that callers query while running programs. Each button cycles its setting
 * through its modes, while the public setters and setFromState change settings directly; every
 * change rewrites the matching button label and, for the scheduling mode and IO atomicity, swaps
 * what three parallel panels show. forkCompleted, createCompleted, checkForContextSwitch,
 * checkForNonAtomicSwitch and the random branch of chooseProcess all draw from one seeded
 * Distribution, so for a given seed and call order their random choices repeat. setIO must be
 * called before chooseProcess, which reads the process list from that object.
 */
import Jeli.Probability.Distribution;
import Jeli.Probability.Probability;
import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;
import Jeli.Widgets.JeliGridLayout;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliRefreshable;
import Jeli.Widgets.SliderCallBack;
import Jeli.Widgets.SliderFloat;
import Jeli.Widgets.SliderInteger;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Vector;

/**
 * Implements the button, slider and refresh callback interfaces; only button presses and refresh
 * do any work here, and slider values are read from the sliders whenever a decision needs them.
 */
class Scheduling implements JeliButtonCallBack, SliderCallBack, JeliRefreshable 
{
    /**
     * Fork modes stored in forkAction; forkActionString maps THREAD to "thread" and every other
     * value to "all".
     */
    public static int FORK_ACTION_THREAD = 0;
    public static int FORK_ACTION_ALL = 1;
    /**
     * These four values are shared by afterFork and afterCreate; they print as parent/child for
     * fork and as original/new for create, while either and random print the same for both.
     */
    public static int AFTER_FORK_PARENT = 0;
    public static int AFTER_FORK_CHILD = 1;
    public static int AFTER_FORK_EITHER = 2;
    public static int AFTER_FORK_RANDOM = 3;
    /**
     * Modes for chooseProcess: earliest ready time, the IO object's next schedulable, or a uniform
     * pick from the active list.
     */
    public static int CHOOSE_PROCESS_FCFS = 0;
    public static int CHOOSE_PROCESS_NEXT = 1;
    public static int CHOOSE_PROCESS_RANDOM = 2;

    /**
     * Preemption modes tested by checkForContextSwitch and cycled by the scheduling button in this
     * order.
     */
    public static int SCHEDULING_NO_PREEMPT = 0;
    public static int SCHEDULING_RR = 1;
    public static int SCHEDULING_RANDOM = 2;

    /**
     * Record which content the three atomic IO panels currently hold, so setAtomicIoPanel can skip
     * rebuilding; they are not values of ioAtomic itself.
     */
    public static int IO_TYPE_ATOMIC = 0;
    public static int IO_TYPE_NOT_ATOMIC = 1;

    /**
     * Ids handed to the sliders; the sliderchanged callbacks that would receive them are empty.
     */
    private static int QUANTUM_SLIDER_ID = 0;
    private static int PROBABILITY_SLIDER_ID = 1;
    private static int IO_PROBABILITY_SLIDER_ID = 2;

    private int forkAction = FORK_ACTION_THREAD;
    private int afterFork = AFTER_FORK_PARENT;
    private int afterCreate = AFTER_FORK_PARENT;

    private int chooseProcess = CHOOSE_PROCESS_FCFS;

    private int scheduling = SCHEDULING_NO_PREEMPT;

    /**
     * Only used to set the probability slider's starting position; after construction
     * checkForContextSwitch and getConfigurationState read the slider, not this field.
     */
    private double schedulingProbability = 0.2;
    /**
     * Starting quantum for the slider; later reads go through schedulingQuantumSlider.value().
     */
    private int quantum = 2;

    /**
     * ioAtomic together with atomicInstruction gives the three label states of the IO button;
     * ioAtomic false makes checkForNonAtomicSwitch draw against the IO probability slider.
     */
    private boolean ioAtomic = true;
    private double ioProbabilityDefault = 0.5;

    private JeliButton afterForkButton ;
    private JeliButton afterCreateButton ;
    private JeliButton forkActionButton ;
    private JeliButton chooseProcessButton ;
    private JeliButton schedulingButton ;
    private JeliButton ioAtomicButton ;
    private JeliLabel emptyScheduling1Label;
    private JeliLabel emptyScheduling2Label;
    private JeliLabel emptyScheduling3Label;

    private SliderInteger schedulingQuantumSlider;
    private SliderFloat schedulingProbabilitySlider;
    private SliderFloat ioProbabilitySlider;

    private Panel schedulingPanel1;
    private Panel schedulingPanel2;
    private Panel schedulingPanel3;
    private Panel schedulingPanelQuantumButtons;
    /**
     * Starts at -1, which matches no scheduling mode, so the first setSchedulingPanel call always
     * fills the panels.
     */
    private int schedulingPanelType = -1;

    private Panel atomicIoPanel1;
    private Panel atomicIoPanel2;
    private Panel atomicIoPanel3;
    private JeliLabel emptyAtomicIo1Label;
    private JeliLabel emptyAtomicIo2Label;
    private JeliLabel emptyAtomicIo3Label;
    /**
     * Starts at -1, which matches neither IO_TYPE value, so the first setAtomicIoPanel call always
     * fills the panels.
     */
    private int atomicIoPanelType = -1;

    private int backgroundColorNumber = -1;

    /**
     * The single random source for every random decision in this class; sharing it means the order
     * of calls changes which values each decision gets.
     */
    private Distribution dist;
    private IO io;

    private long readyTime = 0 ;
    /**
     * Combined with forkAction to give the four states of the fork button label.
     */
    private boolean uniqueThreadId = true;
    private boolean atomicInstruction = true;

    /**
     * Builds all widgets first, then sets labels and panel contents from the default fields, then
     * seeds the generator and registers for refresh; the label and panel setters dereference the
     * buttons, sliders and empty labels, so they must come after all of them exist.
     */
    public Scheduling(int seed) {
	

	afterForkButton = new JeliButton("Fork: dup thread, nonunique Idxxx", this);
	afterCreateButton = new JeliButton("", this);
	forkActionButton = new JeliButton("", this);
	chooseProcessButton = new JeliButton("Choose Process: Random", this);
	schedulingButton = new JeliButton("Scheduling: no preempt", this);
	ioAtomicButton = new JeliButton("Atomic: IO nad read statementxxx", this);

	emptyScheduling1Label = new JeliLabel("");
	emptyScheduling2Label = new JeliLabel("");
	emptyScheduling3Label = new JeliLabel("");
	emptyScheduling1Label.setBorderType(5);
	emptyScheduling2Label.setBorderType(4);
	emptyScheduling3Label.setBorderType(6);

	// The quantum slider starts at the quantum field, 2.
	schedulingQuantumSlider = new SliderInteger(QUANTUM_SLIDER_ID, quantum,
						    1, 10, 10, "Quantum: ", -2,
						    true, this, Utility.hm);
	// Probabilities are passed to the float sliders as integers scaled by 10000, so the 0.2
	// default becomes 2000 and the 0.5 IO default becomes 5000.
	schedulingProbabilitySlider = new SliderFloat(PROBABILITY_SLIDER_ID, (int) (schedulingProbability*10000), 1, 10000,
						      10000,10, "Probability: ",  -2,
						      true, this, Utility.hm);
	ioProbabilitySlider = new SliderFloat(IO_PROBABILITY_SLIDER_ID, (int) (ioProbabilityDefault*10000), 1, 10000, 10000,10,
					      "Probability: ",-2,
					      true, this, Utility.hm);

	schedulingPanel1 = new Panel();
	schedulingPanel2 = new Panel();
	schedulingPanel3 = new Panel();
	schedulingPanel1.setLayout(new GridLayout(1, 1));
	schedulingPanel2.setLayout(new GridLayout(1, 1));
	schedulingPanel3.setLayout(new GridLayout(1, 1));

	schedulingPanel1.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	schedulingPanel2.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	schedulingPanel3.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));

	// Row of the quantum slider's round, double and half buttons, shown in the middle scheduling
	// panel only in round-robin mode.
	schedulingPanelQuantumButtons = new Panel();
	schedulingPanelQuantumButtons.setLayout(new JeliGridLayout(1, 3));
	schedulingPanelQuantumButtons.add(schedulingQuantumSlider.getRound());
	schedulingPanelQuantumButtons.add(schedulingQuantumSlider.getDouble());
	schedulingPanelQuantumButtons.add(schedulingQuantumSlider.getHalf());

	atomicIoPanel1 = new Panel();
	atomicIoPanel2 = new Panel();
	atomicIoPanel3 = new Panel();
	atomicIoPanel1.setLayout(new GridLayout(1, 1));
	atomicIoPanel2.setLayout(new GridLayout(1, 1));
	atomicIoPanel3.setLayout(new GridLayout(1, 1));
	emptyAtomicIo1Label = new JeliLabel("");
	emptyAtomicIo2Label = new JeliLabel("");
	emptyAtomicIo3Label = new JeliLabel("");
	emptyScheduling1Label.setBorderType(5);
	emptyScheduling2Label.setBorderType(4);
	emptyScheduling3Label.setBorderType(6);
	emptyAtomicIo1Label.setBorderType(9);
	emptyAtomicIo2Label.setBorderType(8);
	emptyAtomicIo3Label.setBorderType(10);
	atomicIoPanel1.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	atomicIoPanel2.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	atomicIoPanel3.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	emptyAtomicIo1Label.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	emptyAtomicIo2Label.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	emptyAtomicIo3Label.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));

	emptyScheduling1Label.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	emptyScheduling2Label.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
	emptyScheduling3Label.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));

	// Replaces the placeholder button text with labels derived from the current field values.
	setAfterForkButtonLabel();
	setForkActionButtonLabel();
	setAfterCreateButtonLabel();
	setChooseProcessButtonLabel();
	setSchedulingButtonLabel();
	setIoAtomicButtonLabel();
	// Because both panel-type fields start at -1, these calls always populate the panels here,
	// with the blank labels for no-preempt and atomic IO.
	setSchedulingPanel();
	setAtomicIoPanel();


	// simple seed rule for scheduling
	Probability.setPortable(true);
	dist = new Distribution(3,
				0.0, 1.0);
	// The integer seed is scaled down before seeding, for example seed 500000 gives 0.5.
	dist.setPrivateSeed(seed/1000000.0);

	// The first 1000 values are drawn and discarded, so every later decision starts from the same
	// point in the sequence for a given seed.
	for(int i = 0 ; i < 1000 ; i++) {
	    dist.next();
	}
	// Registration makes refresh run when Utility refreshes its registered objects, re-reading the
	// schedule colour.
	Utility.addRefreshable(this);


    }

    public boolean isIoAtomic() {
	return ioAtomic;
    }
    public void setAfterForkParent() {
	afterFork = AFTER_FORK_PARENT;
	setAfterForkButtonLabel();
    }

    public void setAfterForkChild() {
	afterFork = AFTER_FORK_CHILD;
	setAfterForkButtonLabel();
    }

    public void setAfterForkEither() {
	afterFork = AFTER_FORK_EITHER;
	setAfterForkButtonLabel();
    }

    public void setAfterForkRandom() {
	afterFork = AFTER_FORK_RANDOM;
	setAfterForkButtonLabel();
    }

    public void setAfterCreateOriginal() {
	afterCreate = AFTER_FORK_PARENT;
	setAfterCreateButtonLabel();
    }

    public void setAfterCreateNew() {
	afterCreate = AFTER_FORK_CHILD;
	setAfterCreateButtonLabel();
    }

    public void setAfterCreateEither() {
	afterCreate = AFTER_FORK_EITHER;
	setAfterCreateButtonLabel();
    }

    public void setAfterCreateRandom() {
	afterCreate = AFTER_FORK_RANDOM;
	setAfterCreateButtonLabel();
    }

    public void setChooseProcessFCFS() {
	chooseProcess = CHOOSE_PROCESS_FCFS;
	setChooseProcessButtonLabel();
    }

    public void setChooseProcessNext() {
	chooseProcess = CHOOSE_PROCESS_NEXT;
	setChooseProcessButtonLabel();
    }

    public void setChooseProcessRandom() {
	chooseProcess = CHOOSE_PROCESS_RANDOM;
	setChooseProcessButtonLabel();
    }

    /**
     * A probability of exactly 0 means atomic IO; any other value in range makes IO non-atomic and
     * sets the slider to that chance. Values outside 0 to 1 are ignored with no change, and
     * atomicInstruction is left as it is.
     */
    public void setIOAtomic(double probability) {
	if(probability < 0.0 || probability > 1.0) return;
	if(probability == 0.0) {
	    ioAtomic = true;
	} else {
	    ioAtomic = false;
	    ioProbabilitySlider.set_value(probability);
	}
	setIoAtomicButtonLabel();
	setAtomicIoPanel();
    }

    public void setSchedulingNoPreempt() {
	scheduling = SCHEDULING_NO_PREEMPT;
	setSchedulingPanel();
    }

    /**
     * A quantum of zero or less is ignored and the mode stays unchanged; otherwise the mode
     * switches to round-robin and the slider takes the value.
     */
    public void setSchedulingRR(int val) {
	if(val <= 0) return;
	scheduling = SCHEDULING_RR;
	schedulingQuantumSlider.set_value(val);
	setSchedulingPanel();
    }

    /**
     * Out-of-range probabilities are ignored; otherwise random preemption is selected with that
     * per-check chance.
     */
    public void setSchedulingRandom(double val) {
	if(val < 0.0 || val > 1.0) return;
	scheduling = SCHEDULING_RANDOM;
	schedulingProbabilitySlider.set_value(val);
	setSchedulingPanel();
    }

    public boolean isForkDuplicateAll() {
	return forkAction == FORK_ACTION_ALL ;
    }

    public boolean isUniqueThreadId() {
	return uniqueThreadId;
    }

    public void setUniqueThreadId(boolean unique) {
	uniqueThreadId = unique;
	setForkActionButtonLabel();
    }

    public boolean isAtomicInstruction() {
	return atomicInstruction;
    }

    public void setAtomicInstruction(boolean atomic) {
	atomicInstruction = atomic;
	setIoAtomicButtonLabel();
	setAtomicIoPanel();
    }

    public void setIO(IO io) {
	this.io = io;
    }

    /**
     * Stores the colour number and applies it at once to the buttons, sliders and empty scheduling
     * labels.
     */
    public void setBackground(int which) {
	backgroundColorNumber = which;
	setBackgroundColors();
    }

    private void setBackgroundColors() {
	ioAtomicButton.setBackground(backgroundColorNumber);
	afterForkButton.setBackground(backgroundColorNumber);
	afterCreateButton.setBackground(backgroundColorNumber);
	forkActionButton.setBackground(backgroundColorNumber);
	chooseProcessButton.setBackground(backgroundColorNumber);
	schedulingButton.setBackground(backgroundColorNumber);
	schedulingQuantumSlider.setBackground(backgroundColorNumber);
	schedulingProbabilitySlider.setBackground(backgroundColorNumber);
	ioProbabilitySlider.setBackground(backgroundColorNumber);
	emptyScheduling1Label.setBackground(backgroundColorNumber);
	emptyScheduling2Label.setBackground(backgroundColorNumber);
	emptyScheduling3Label.setBackground(backgroundColorNumber);
    }

    /**
     * Dispatches on object identity, since every button shares this class as its callback.
     */
    public void jeliButtonPushed(JeliButton jb) {
	if(jb == afterForkButton) {
	    handleAfterForkButton();
	}
	if(jb == afterCreateButton) {
	    handleAfterCreateButton();
	}
	if(jb == forkActionButton) {
	    handleForkActionButton();
	}
	if(jb == chooseProcessButton) {
	    handleChooseProcessButton();
	} else if(jb == schedulingButton) {
	    handleSchedulingButton();
	} else if(jb == ioAtomicButton) {
	    handleIoAtomicButton();
	}
    }

    /**
     * Cycles three states: IO and read statement atomic, then IO atomic only, then nothing atomic,
     * then back to both. Leaving the non-atomic state always restores both flags to true.
     */
    private void handleIoAtomicButton() {

	if(ioAtomic && atomicInstruction) {
	    atomicInstruction = false;
	} else if(ioAtomic) {
	    ioAtomic = false;
	} else {
	    ioAtomic = true;
	    atomicInstruction = true;
	}
	setIoAtomicButtonLabel();
	setAtomicIoPanel();
    }

    /**
     * Cycles no-preempt, round-robin, random and back; any unrecognised value also returns to
     * no-preempt.
     */
    private void handleSchedulingButton() {
	if(scheduling == SCHEDULING_NO_PREEMPT) {
	    scheduling = SCHEDULING_RR;
	} else if (scheduling == SCHEDULING_RR) {
	    scheduling = SCHEDULING_RANDOM;
	} else {
	    scheduling = SCHEDULING_NO_PREEMPT;
	}
	setSchedulingButtonLabel();
	setSchedulingPanel();
    }

    /**
     * Cycles FCFS, next, random and back to FCFS.
     */
    private void handleChooseProcessButton() {
	
	if(chooseProcess == CHOOSE_PROCESS_FCFS) {
	    chooseProcess = CHOOSE_PROCESS_NEXT;
	} else if (chooseProcess == CHOOSE_PROCESS_NEXT) {
	    chooseProcess = CHOOSE_PROCESS_RANDOM;
	} else {
	    chooseProcess = CHOOSE_PROCESS_FCFS;
	}
	setChooseProcessButtonLabel();
    }

    /**
     * Slider changes need no handling because each decision method reads the slider's current
     * value when called.
     */
    public void sliderchanged(int id) {
    }

    public void sliderchanged(int id, double from) {
    }

    public void jeliButtonGotDouble(JeliButton jb, double d) {
    }

    public void jeliButtonGotInteger(JeliButton jb, int val) {
    }

    public void jeliButtonGotString(JeliButton jb, String s) {
    }

    public void setClassification(String s) {
    }

    public String getClassification() {
	return "Scheduling";
    }

    public void setForkActionThread() {
	forkAction = FORK_ACTION_THREAD;
	setForkActionButtonLabel();
    }

    public void setForkActionAll() {
	forkAction = FORK_ACTION_ALL;
	setForkActionButtonLabel();
    }

    public static String forkActionString(int action) {
	if(action == FORK_ACTION_THREAD) return "thread";
	else return "all";
    }

    /**
     * Cycles four states: thread with unique ids, thread with nonunique ids, all with nonunique
     * ids, all with unique ids, then back to the first.
     */
    private void handleForkActionButton() {
	
	if(forkAction == FORK_ACTION_THREAD && uniqueThreadId) {
	    uniqueThreadId = false;
	} else if (forkAction == FORK_ACTION_THREAD) {
	    forkAction = FORK_ACTION_ALL;
	} else if (forkAction == FORK_ACTION_ALL && !uniqueThreadId) {
	    uniqueThreadId = true;
	} else {
	    forkAction = FORK_ACTION_THREAD;
	}
	setForkActionButtonLabel();
    }

    /**
     * Parses the printed forms from afterForkString; any other text returns -1, and a null
     * argument throws NullPointerException because equals is called on it.
     */
    public static int afterForkStringToValue(String s) {
	if(s.equals("parent")) return AFTER_FORK_PARENT;
	if(s.equals("child")) return AFTER_FORK_CHILD;
	if(s.equals("either")) return AFTER_FORK_EITHER;
	if(s.equals("random")) return AFTER_FORK_RANDOM;
	return -1;
    }

    /**
     * Same as afterForkStringToValue but accepts original and new in place of parent and child.
     */
    public static int afterCreateStringToValue(String s) {
	if(s.equals("original")) return AFTER_FORK_PARENT;
	
	
	if(s.equals("new")) return AFTER_FORK_CHILD;
	
	
	if(s.equals("either")) return AFTER_FORK_EITHER;
	if(s.equals("random")) return AFTER_FORK_RANDOM;
	return -1;
    }


    /**
     * Cycles parent, child, either, random and back to parent.
     */
    private void handleAfterForkButton() {
	if(afterFork == AFTER_FORK_PARENT) {
	    afterFork = AFTER_FORK_CHILD;
	} else if (afterFork == AFTER_FORK_CHILD) {
	    afterFork = AFTER_FORK_EITHER;
	} else if (afterFork == AFTER_FORK_EITHER) {
	    afterFork = AFTER_FORK_RANDOM;
	} else {
	    afterFork = AFTER_FORK_PARENT;
	}
	setAfterForkButtonLabel();
    }

    private void handleAfterCreateButton() {
	if(afterCreate == AFTER_FORK_PARENT) {
	    afterCreate = AFTER_FORK_CHILD;
	} else if (afterCreate == AFTER_FORK_CHILD) {
	    afterCreate = AFTER_FORK_EITHER;
	} else if (afterCreate == AFTER_FORK_EITHER) {
	    afterCreate = AFTER_FORK_RANDOM;
	} else {
	    afterCreate = AFTER_FORK_PARENT;
	}
	setAfterCreateButtonLabel();
    }

    /**
     * A JeliButton is returned as a Panel so callers can place it directly in their layouts.
     */
    public Panel getAfterForkButton() {
	return afterForkButton;
    }

    public Panel getAfterCreateButton() {
	return afterCreateButton;
    }

    public Panel getForkActionButton() {
	return forkActionButton;
    }

    public Panel getChooseProcessButton() {
	return chooseProcessButton;
    }

    /**
     * A forkAction outside the two known values leaves the label unchanged.
     */
    private void setForkActionButtonLabel() {
	if(forkAction == FORK_ACTION_THREAD && uniqueThreadId) {
	    forkActionButton.setLabel("Fork: dup thread, unique Ids");
	} else if(forkAction == FORK_ACTION_THREAD ) {
	    forkActionButton.setLabel("Fork: dup thread, nonunique Ids");
	} else if(forkAction == FORK_ACTION_ALL && uniqueThreadId) {
	    forkActionButton.setLabel("Fork: dup all, unique Ids");
	} else if(forkAction == FORK_ACTION_ALL ) {
	    forkActionButton.setLabel("Fork: dup all, nonunique Ids");
	}
    }

    public static String afterForkString(int af) {
	if(af == AFTER_FORK_PARENT) return "parent";
	if(af == AFTER_FORK_CHILD) return "child";
	if(af == AFTER_FORK_EITHER) return "either";
	if(af == AFTER_FORK_RANDOM) return "random";
	return "Unknown";
    }

    private void setAfterForkButtonLabel() {
	afterForkButton.setLabel("After Fork: " + afterForkString(afterFork));
    }

    /**
     * Only the first two modes are renamed; the rest fall through to afterForkString, so an
     * unknown value prints "Unknown".
     */
    public static String afterCreateString(int ac) {
	if(ac == AFTER_FORK_PARENT) return "original";
	if(ac == AFTER_FORK_CHILD) return "new";
	return afterForkString(ac);
    }

    private void setAfterCreateButtonLabel() {
	if(afterCreate == AFTER_FORK_PARENT) {
	    afterCreateButton.setLabel("After Create: original thread");
	} else if(afterCreate == AFTER_FORK_CHILD) {
	    afterCreateButton.setLabel("After Create: new thread");
	} else if(afterCreate == AFTER_FORK_EITHER) {
	    afterCreateButton.setLabel("After Create: either");
	} else if(afterCreate == AFTER_FORK_RANDOM) {
	    afterCreateButton.setLabel("After Create: random");
	} else {
	    afterCreateButton.setLabel("After create: unknown");
	}
    }

    public static String chooseString(int choose) {
	if(choose == CHOOSE_PROCESS_FCFS) {
	    return "FCFS";
	} else if(choose == CHOOSE_PROCESS_NEXT) {
	    return "next";
	} else if(choose == CHOOSE_PROCESS_RANDOM) {
	    return "random";
	}
	return "Unknown";
    }

    private void setChooseProcessButtonLabel() {
	if(chooseProcess == CHOOSE_PROCESS_FCFS) {
	    chooseProcessButton.setLabel("Choose Process: FCFS");
	} else if(chooseProcess == CHOOSE_PROCESS_NEXT) {
	    chooseProcessButton.setLabel("Choose Process: Next");
	} else if(chooseProcess == CHOOSE_PROCESS_RANDOM) {
	    chooseProcessButton.setLabel("Choose Process: Random");
	} else {
	    chooseProcessButton.setLabel("Choose Process: Unknown");
	}
    }

    public static String schedulingString(int sched) {
	if(sched == SCHEDULING_NO_PREEMPT) {
	    return "nopreempt";
	} else if(sched == SCHEDULING_RR) {
	    return "RR";
	} else if(sched == SCHEDULING_RANDOM) {
	    return "random";
	}
	return "unknown";
    }

    private void setSchedulingButtonLabel() {
	if(scheduling == SCHEDULING_NO_PREEMPT) {
	    schedulingButton.setLabel("Scheduling: no preempt");
	} else if(scheduling == SCHEDULING_RR) {
	    schedulingButton.setLabel("Scheduling: RR");
	} else if(scheduling == SCHEDULING_RANDOM) {
	    schedulingButton.setLabel("Scheduling: Random");
	} else {
	    schedulingButton.setLabel("Scheduling: unknown");
	}
    }

    private void setIoAtomicButtonLabel() {
	if(ioAtomic && atomicInstruction ) {
	    ioAtomicButton.setLabel("Atomic: IO and read statement");
	} else if(ioAtomic) {
	    ioAtomicButton.setLabel("Atomic: IO");
	} else {
	    ioAtomicButton.setLabel("Atomic: none");
	}
    }

    public Panel getSchedulingButton() {
	return schedulingButton;
    }

    public Panel getSchedulingPanel1() {
	return schedulingPanel1;
    }

    public Panel getSchedulingPanel2() {
	return schedulingPanel2;
    }

    public Panel getSchedulingPanel3() {
	return schedulingPanel3;
    }

    /**
     * Rebuilds the three scheduling panels only when the mode differs from the one last laid out;
     * when it matches, the method returns before even updating the button label.
     */
    private void setSchedulingPanel() {
	if(schedulingPanelType == scheduling) return;
	setSchedulingButtonLabel();

	// The panels are emptied before the new widgets are added, because each holds a single-cell
	// grid.
	schedulingPanel1.removeAll();
	schedulingPanel2.removeAll();
	schedulingPanel3.removeAll();
	schedulingPanelType = scheduling;

	if(scheduling == SCHEDULING_RR) {
	    schedulingPanel1.add(schedulingQuantumSlider.getLabel());
	    schedulingPanel2.add(schedulingPanelQuantumButtons);
	    schedulingPanel3.add(schedulingQuantumSlider.getSliderWithBorder());
	} else if(scheduling == SCHEDULING_RANDOM) {
	    schedulingPanel1.add(schedulingProbabilitySlider.getLabel());
	    schedulingPanel2.add(schedulingProbabilitySlider.getRound());
	    schedulingPanel3.add(schedulingProbabilitySlider.getSliderWithBorder());
	} else {
	    schedulingPanel1.add(emptyScheduling1Label);
	    schedulingPanel2.add(emptyScheduling2Label);
	    schedulingPanel3.add(emptyScheduling3Label);
	}


	// Invalidating then validating makes AWT lay the panels out again so the swapped widgets
	// appear.
	schedulingPanel1.invalidate();
	schedulingPanel2.invalidate();
	schedulingPanel3.invalidate();
	schedulingPanel1.validate();
	schedulingPanel2.validate();
	schedulingPanel3.validate();
    }

    /**
     * Skips the rebuild when the panels already show the content for the current ioAtomic value;
     * atomicInstruction does not affect the panels.
     */
    private void setAtomicIoPanel() {
	if(((atomicIoPanelType == IO_TYPE_ATOMIC) && ioAtomic) ||
	   ((atomicIoPanelType == IO_TYPE_NOT_ATOMIC) && !ioAtomic)) return;
	
	atomicIoPanel1.removeAll();
	atomicIoPanel2.removeAll();
	atomicIoPanel3.removeAll();
	if(!ioAtomic) {
	    atomicIoPanel1.add(ioProbabilitySlider.getLabel());
	    atomicIoPanel2.add(ioProbabilitySlider.getRound());
	    atomicIoPanel3.add(ioProbabilitySlider.getSliderWithBorder());
	    atomicIoPanelType = IO_TYPE_NOT_ATOMIC;
	} else {
	    atomicIoPanelType = IO_TYPE_ATOMIC;
	    atomicIoPanel1.add(emptyAtomicIo1Label);
	    atomicIoPanel2.add(emptyAtomicIo2Label);
	    atomicIoPanel3.add(emptyAtomicIo3Label);
	} 

	 atomicIoPanel1.invalidate();
	 atomicIoPanel2.invalidate();
	 atomicIoPanel3.invalidate();
	 atomicIoPanel1.validate();
	 atomicIoPanel2.validate();
	 atomicIoPanel3.validate();
    }


    public Panel getIoAtomicButton() {
	return ioAtomicButton;
    }

    public Panel getIoAtomicPanel1() {
	return atomicIoPanel1;
    }

    public Panel getIoAtomicPanel2() {
	return atomicIoPanel2;
    }

    public Panel getIoAtomicPanel3() {
	return atomicIoPanel3;
    }

    /**
     * Chooses which thread runs after a fork, using the afterFork setting.
     */
    public ScheduleId forkCompleted(ScheduleId pid, 
				    ScheduleId cid,
				    ScheduleId[] allids) {
	return forkCreateCompleted(pid, cid, allids, afterFork);
    }

    /**
     * Chooses which thread runs after a create, using the afterCreate setting.
     */
    public ScheduleId createCompleted(ScheduleId pid,
				      ScheduleId cid,
				      ScheduleId[] allids) {
	return forkCreateCompleted(pid, cid, allids, afterCreate);
    }

    /**
     * Parent and child choices return without drawing a random value, so only either and random
     * modes advance the shared generator.
     */
    private ScheduleId forkCreateCompleted(ScheduleId pid,
					   ScheduleId cid,
					   ScheduleId[] allids,
					   int after) {
	if(after == AFTER_FORK_PARENT) return pid;
	if(after == AFTER_FORK_CHILD) return cid;

	double rand = dist.next();
	if(after == AFTER_FORK_EITHER) {
	    // For example a draw of 0.3 returns the parent and 0.6 returns the child.
	    if(rand < 0.5) {
		return pid;
	    } else {
		return cid;
	    }
	} else {
	    // The draw is scaled to an index over allids, for example 0.73 with four ids gives index
	    // 2; the index stays in range only while draws are below 1.0, and allids must be
	    // non-empty.
	    int ind = (int)(rand*allids.length);
	    return allids[ind];
	}
    }

    private void showNext() {

    }


    /**
     * q is compared against the quantum slider, so with quantum 2 a value of 1 returns false and 2
     * or more returns true. No-preempt and unknown modes never switch.
     */
    public boolean checkForContextSwitch(int q) {
	if(scheduling == SCHEDULING_NO_PREEMPT) {
	    return false;
	} else if(scheduling == SCHEDULING_RR) {
	    return (q >= schedulingQuantumSlider.value());
	} else if(scheduling == SCHEDULING_RANDOM) {
	    // Random mode draws on every call, so each check advances the shared generator even when
	    // no switch happens.
	    double rand = dist.next();
	    double prob = schedulingProbabilitySlider.valueDouble();
	    return (rand < prob);
	} else {
	    return false;
	}
    }

    /**
     * Atomic IO never switches and draws nothing; otherwise a draw below the IO probability slider
     * value, for example 0.4 against 0.5, requests a switch.
     */
    public boolean checkForNonAtomicSwitch() {
	if(ioAtomic) {
	    return false;
	}
	double rand = dist.next();
	double prob = ioProbabilitySlider.valueDouble();
	return (rand < prob);
    }

    /** choose next process. if no other process or thread is active,
	the current one is returned. **/
    public ScheduleId chooseProcess(ScheduleId current) {


	Vector processes;
	// io must have been set through setIO, otherwise this dereference throws NullPointerException.
	processes = io.getProcesses();

	Vector activeSchedulables = new Vector();
	for(int i = 0 ; i < processes.size() ; i++) {
	    IOProcess proc = (IOProcess) processes.elementAt(i);
	    // The current id is excluded so the list holds only other candidates.
	    if(proc.getActive() && !proc.getId().equals(current)) {
		activeSchedulables.addElement(proc);
	    }
	    // add any active threads in this proc
	    proc.addActiveThreads(activeSchedulables, current);
	}
	
	// With no other candidate the current id is kept, before any mode is consulted.
	if(activeSchedulables.size() == 0) return current;
	
	if(chooseProcess == CHOOSE_PROCESS_FCFS) {
	    Schedulable sched = (Schedulable) activeSchedulables.elementAt(0);
	    long readyTime = sched.getReadyTime();
	    ScheduleId readyId = sched.getId();
	    // Keeps the smallest ready time; the strict comparison means ties go to the earlier entry,
	    // so ready times 7, 3, 3 choose the second entry.
	    for(int i = 1 ; i < activeSchedulables.size() ; i++) {
		sched = (Schedulable) activeSchedulables.elementAt(i);
		if(sched.getReadyTime() < readyTime) {
		    readyTime = sched.getReadyTime();
		    readyId = sched.getId();
		}
	    }
	    return readyId;
	} else if(chooseProcess == CHOOSE_PROCESS_NEXT) {
	    // Next mode delegates to the IO object and does not use the collected list beyond the
	    // emptiness check above.
	    return io.nextSchedulableId(current);
	}

	// For example three candidates and a draw of 0.5 give index 1.
	int index = (int) (activeSchedulables.size()*dist.next());
	return ((Schedulable) activeSchedulables.elementAt(index)).getId();

    }

    /**
     * The scheduling panel is set up before the slider values are restored, and ioAtomic is
     * assigned with atomicInstruction before the IO label and panel are refreshed, since both read
     * them.
     */
    public void setFromState(StateConfiguration config) {
	forkAction = config.forkAction;
	uniqueThreadId = config.uniqueThreadId;
	setForkActionButtonLabel();

	chooseProcess = config.chooseProcess;
	setChooseProcessButtonLabel();
	
	scheduling = config.scheduling;
	setSchedulingButtonLabel();
	setSchedulingPanel();
	// Slider values are restored for both modes, not only the selected one, so switching modes
	// later shows the saved values.
	schedulingQuantumSlider.set_value(config.schedulingQuantum);
	schedulingProbabilitySlider.set_value(config.schedulingProbability);

	afterFork = config.afterFork;
	setAfterForkButtonLabel();

	afterCreate = config.afterCreate;
	setAfterCreateButtonLabel();

	atomicInstruction = config.atomicInstruction;
	ioAtomic = config.ioAtomic;

	setIoAtomicButtonLabel();
	setAtomicIoPanel();
	// The IO probability is restored even when IO is atomic, so that setting survives until
	// non-atomic IO is chosen.
	ioProbabilitySlider.set_value(config.ioAtomicProbability);
    }

    /**
     * Slider positions are read from the sliders rather than the initial-value fields, and the
     * display settings are passed through unchanged.
     */
    public StateConfiguration getConfigurationState(int runDelay, int fontSize, 
						    int programFontSize) {
	return new StateConfiguration(forkAction,
				      uniqueThreadId,
				      atomicInstruction,
				      chooseProcess,
				      scheduling,
				      schedulingQuantumSlider.value(),
				      schedulingProbabilitySlider.valueDouble(),
				      afterFork,
				      afterCreate,
				      ioAtomic,
				      ioProbabilitySlider.valueDouble(),
				      runDelay, fontSize, programFontSize);
    }

    /**
     * Re-reads the schedule colour on every call, so a colour change elsewhere reaches all panels
     * and empty labels here.
     */
    public void refresh() {
	afterForkButton.refresh();
	afterCreateButton.refresh();
	forkActionButton.refresh();
	chooseProcessButton.refresh();
	schedulingButton.refresh();

	ioAtomicButton.refresh();
	
	Color c = Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE);
	schedulingPanel1.setBackground(c);
	schedulingPanel2.setBackground(c);
	schedulingPanel3.setBackground(c);
	atomicIoPanel1.setBackground(c);
	atomicIoPanel2.setBackground(c);
	atomicIoPanel3.setBackground(c);
	emptyScheduling1Label.setBackground(c);
	emptyScheduling2Label.setBackground(c);
	emptyScheduling3Label.setBackground(c);
	emptyAtomicIo1Label.setBackground(c);
	emptyAtomicIo2Label.setBackground(c);
	emptyAtomicIo3Label.setBackground(c);
    }
}
