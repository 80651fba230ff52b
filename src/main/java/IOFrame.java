import Jeli.Animation.JeliNotify;
import Jeli.Animation.Ticker;
import Jeli.ConfigInfo;
import Jeli.Get.ButtonPopupCallBack;
import Jeli.Get.GetButtonPopup;
import Jeli.Get.IntegerCallBack;
import Jeli.Logging.LogButtonCallBack;
import Jeli.Logging.LogState;
import Jeli.Logging.Logger;
import Jeli.Logging.SaveImageInfo;
import Jeli.Logging.StandardLogButtons;
import Jeli.Poster;
import Jeli.Utility;
import Jeli.UtilityIO;
import Jeli.Widgets.DebugRegistration;
import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonEnterCallBack;
import Jeli.Widgets.JeliFrame;
import Jeli.Widgets.JeliGridLayout;
import Jeli.Widgets.JeliInsetsPanel;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliPanel;
import Jeli.Widgets.JeliRefreshable;
import Jeli.Widgets.JeliShowable;
import Jeli.Widgets.SliderCallBack;
import Jeli.Widgets.SliderFloat;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 *  Emulator frame - Contains pointers to all components of the emulator and handles creating and modifying them.
 *  Also responsible for emulator configuration. Handles callback requests and updates the program frame information.
 */
public class IOFrame extends JeliFrame implements LogState, SaveImageInfo, SliderCallBack, Poster,
    JeliButtonEnterCallBack, DebugRegistration, IntegerCallBack, ButtonPopupCallBack, LogButtonCallBack, Runnable, JeliRefreshable, JeliNotify {

  // Settings for the top menu version of the simulator.
  private boolean useTopMenu = false; // true if using the top menu layout
  private boolean autoChooseProgram = false;    // true if the program popup is shown when the mouse enters the choose program button
  public static int debugLevel = 0;
  public static int widthMultiple = 30;

  private final String title = "UNIX Concurrent IO Simulator";
  private static boolean sizeChanged = false;
  private static LogButtonCallBack cb = null;

  private String[] debugButtons = {" Terminate on Fatal Error ", "Show Help Manager", "Show Colors", "Instruction Test", "Hide All",
    "Show Memory", "Garbage Collect", "Show Ready Time", "Show Info", "Show Size", "Toggle Inhibit Processes", "Show State", "Restore State",
    "Undo Restore State", "Save State In File", "Load State From File", "Load All From File"};

  private String linkMsg = "See <a href=http://simulators.example/simulators>http://simulators.example/simulators</a> for simulator information.";

  private static URL backURL = null;

  private static final int DELAY_SLIDER_ID = 1; // for responding to run delay
  /**
   * Popup ids are matched in buttonPopupFound.
   */
  private static final int CHOOSE_PROGRAM_ID = 0; // button popup for choosing a program

  private static final int FONT_SIZE_BUTTON_ID = 0; // id for font size button
  private static final int PROGRAM_FONT_SIZE_BUTTON_ID = 1; // id for program font size button.

  private static final int THREAD_LIST_POPUP_ID = 100;

  private static final int INSTRUCTION_PARAMETERS_ID = 101;
  private static final int INSTRUCTION_POPUP_ID = 102;
  private static final int READ_FILES_LIST_POPUP_ID = 103;
  private static final int SAVE_RESTORE_STATE_POPUP_ID = 104;

  private static final int TOP_MENU_FILE_ID = 200;
  private static final int TOP_MENU_LOG_ID = 201;
  private static final int TOP_MENU_SCHEDULE_ID = 202;
  private static final int TOP_MENU_RUN_OPTIONS_ID = 203;
  private static final int TOP_MENU_DISPLAY_OPTIONS_ID = 204;
  private static final int TOP_MENU_EXECUTE_OPTIONS_ID = 205;

  private String version_message;
  private String ver1_msg, ver2_msg;

  private String configfile = "ioconfig";  // default configuration file.

  private Vector programs, threadCodes;

  // list used in executing instructions
  private String[] executeInstructionList = {"open", "close", "fork", "read"};

  // list used in save and restore state
  private String[] saveRestoreStateList = {"Save State In File", "Load State From File", "Load All From File" };

  // list used in handling parameters for executing instructions
  private String[] instructionParametersList = {"fd", "tid", "child", "buf", "count", "thread", "write string",
                 "write file", "read file"};

  private String[] changeFontList = {"font", "program", "Equalize Processes", "Standard Positions", "Resize to Fit"};

// Default id for the HelpManager debug popup.
  private int DEBUG_ID = 1;

  private HelpManager hm;

  private String programDirectory = ""; //the default directory for programs

  private boolean quietFlag = false; // true if all audio is to be suppressed.

  private StandardLogButtons slb;
  private String logFilename = "logfile.html";
  private String username = "Unknown User";
  private String logDirname = "";
  private String imageName = "im";
  private int uniqueFilenameDigits = 0;
  private int remotePort = 0;

  private long initialTime; // used in debugging tests

  private String defaultConfig = "ioconfigdefault";

  private boolean attemptExit = false;

  private JeliLabel infoLabel;
  private String infoString;

  // Colors for various buttons
  private int schedulingBackgroundColor = COLOR_NUMBER_SCHEDULE; // background color for scheduling parameters
  private int runColor = COLOR_NUMBER_RUN; // run green is used for different stepping buttons
  private int instructionButtonColor = COLOR_NUMBER_MODIFY; // executing instructions buttons
  private int chooseProgramColor = COLOR_NUMBER_CHOOSE; // choosing programs background color
  private int pauseButtonColor = COLOR_NUMBER_PAUSE; // pause/reset button colors

  private boolean logDirSet = false; // true if output directory is specifically set in the configuration file
  private boolean programDirSet = false; // true if input directory is specifically set by configuration file

  private JeliButton stepButton, stepBackButton, stepForwardButton;
  private JeliButton runButton, pauseButton, activeProcessButton, executeInstructionButton;
  private JeliButton debugButton, logImageButton;

  private SliderFloat delaySlider;
  private JeliButton modifyDisplayButton, unusedProgramFontSizeButton;

  private int debugfd = 1;
  private int debugm = 3;

  private int infoLabelCount = 0;      // used for timing out informational messages in info label
  private int infoLabelCountMax = 4;

  private IOCanvas ioCanvas;

  private int seed = 12345;
  private int fontSize = 12; // default font size for the canvas
  private int programFontSize = 9; // default font size for programs in ioCanvas

  private String[] programNames;

  // button popup for choosing a program
  private GetButtonPopup programPopup = null;

  private GetButtonPopup fontSizePopup = null; // a button popup for changing font sizes.
  private GetButtonPopup saveRestoreStatePopup = null;

  private JeliButton chooseProgramButton, saveRestoreStateButton;
  private Scheduling scheduling;

  private IO io;

  private boolean wrflag = false; // set to true once a write command has been used
  private String wrInfo = "wrflags=O_WRONLY|O_CREAT,  wrflagst=wrflags|O_TRUNC,  wrflagsa=wrlfags|O_APPEND,  wrflagsta=wrflagst|O_APPEND";

  // variables used to create instructions that are executed by the execute command ... button
  private int instructionParameterFd = 0;
  /**
   * Ids 1000 to 1008 are stored as button info and matched in jeliButtonGotInteger,
   * jeliButtonGotString and jeliButtonPushed, so each one must be unique and must not clash with
   * CHANGE_FONT ids.
   */
  private int instructionParameterIdFd = 1000;
  private int instructionParameterTid = 0;
  private int instructionParameterIdTid = 1001;
  private int instructionParameterCount = 1;
  private int instructionParameterIdCount = 1002;
  private int instructionParameterChild = 0;
  private int instructionParameterIdChild = 1003;
  private int instructionParameterBuf = 0;
  private int instructionParameterIdBuf = 1004;
  private String instructionParameterThread = "";
  private int instructionParameterIdThread = 1005;
  private String instructionParameterWriteString = "ABCDEFGHIJKLMNOP";
  private int instructionParameterIdWriteString = 1006;
  private String instructionParameterWriteFileString = "outfile";
  private int instructionParameterIdWriteFileString = 1007;
  private String instructionParameterReadFileString = "infile";
  private int instructionParameterIdReadFileString = 1008;

  // unique ids for change display popup items
  private final int CHANGE_FONT_ID = 1010;
  private final int CHANGE_FONT_MOST_ID = 1011;
  private final int CHANGE_FONT_PROGRAM_ID = 1012;

  private final int DEBUG_POPUP_ID = 1050;

  // variables used in Execute instruction method

  private String[] threadList = null;   // list of threads in programs
  private String[] readFileList = null; // list of read files

  private GetButtonPopup threadListPopup = null; // button popup list of threads in programs
  private GetButtonPopup readFilePopup = null;  // button popup list of read files.

  private Instruction[] popupInstructions;
  private String[] popupInstructionsName;
  private int popupInstructionsSize = 13; // number of instructions in popup list

  private Vector readFiles; // a vector of files to be read by programs

  // array form of reading files
  private InodeEntry[] readFilesArray; // this array contains pointers the ones in readFiles, not copies

  private GetButtonPopup instructionParametersPopup = null, execPopup = null; // execPopup is popup for executing instructions.

  private int initRunDelay = 1000;  // initial run delay in milliseconds

  private boolean terminateOnError = true; // true if terminating on any error
  private JeliButton terminateOnErrorButton;

  // method DebugFound called by HelpManager for debugging location discovered. if a debug button has been added, it makes
  // it into a popup with a set of debugging entries of various kinds.
  private GetButtonPopup debugPopup = null;// debug button popup

  private int initialWidth;
  
  private Panel bottomPanel;
  private Panel columnPanel;

  // variables used for a top menu version of the simulator
  private JeliPanel[] topMenuList;
  private JeliShowable[] topMenuPopups;

  private GetButtonPopup fileMenuPopup, executeMenuPopup;
  
  private JeliButton topMenuQuitButton;
  
  private SchedulingPopup schedulingPopup;
  private DisplayPopup displayPopup;
  private RunPopup runPopup;

  private LogPopup logPopup;
  
  private JeliButton fontSizeButton, programFontSizeButton, equalizeProcessesButton, standardPositionsButton, resizeToFitButton;

  private String[] topMenuFileList = {"Save State", "Load State", "Load All", "Choose Program"};
  private String[] topMenuRunOptionsList = {"Run Delay", "Terminate On"};
  private String[] topMenuDisplayOptionsList = {"Font Size", "Program Font Size", "Equalize Processes", "StandardPositions", "Resize to Fit"};
  private String[] topMenuExecuteOptionsList = {"Modify Parameters", "Execute a Line of Code"};

  private int buttonBorder = 4;
  private Panel buttonPanel;
  private int bigButtonWidth = 100;
  private int bigButtonHeight = 40;
  
  private int tick = 0;  // ticker count for countdown until a specific action
  private int visibleTopPopup = -1; // id of a top popup.
  private Point[] initialPopupPositions; // an array of base points for popups if they have not been moved.
  private Point defaultPopupPosition = new Point(0,0);
  
  // colors used in the control panel.
  public static int COLOR_NUMBER_QUIT = 0;
  public static int COLOR_NUMBER_LOG = 1;
  public static int COLOR_NUMBER_LOG_IMAGE = 2;
  public static int COLOR_NUMBER_SCHEDULE = 3;
  public static int COLOR_NUMBER_RUN = 4;
  public static int COLOR_NUMBER_PAUSE = 5;
  public static int COLOR_NUMBER_ABORT = 6;
  public static int COLOR_NUMBER_RESET = 7;
  public static int COLOR_NUMBER_MODIFY = 8;
  public static int COLOR_NUMBER_CHOOSE = 9;  // choose programs
  public static int COLOR_NUMBER_SPACE_LABEL = 10; // background color for space label button labels: Disk, User, System.
  public static int COLOR_NUMBER_SYSTEM_FOREGROUND = 11; // Used to describe the foreground color of all parts of system space
  public static int COLOR_NUMBER_PROGRAM_COUNTER = 12;
  public static int COLOR_NUMBER_USER_BACKGROUND = 13;
  public static int COLOR_NUMBER_SYSTEM_BACKGROUND = 14;
  public static int COLOR_NUMBER_DISK_BACKGROUND = 15;
  public static int COLOR_NUMBER_PROCESS_BACKGROUND = 16;
  public static int COLOR_NUMBER_VARIABLES_BACKGROUND = 17;
  public static int COLOR_NUMBER_PROGRAM_BACKGROUND = 18;
  public static int COLOR_NUMBER_THREADS_BACKGROUND = 19;
  public static int COLOR_NUMBER_FDT_BACKGROUND = 20;
  public static int COLOR_NUMBER_OPEN_FILES_BACKGROUND = 21;
  public static int COLOR_NUMBER_INODE_BACKGROUND = 22;
  public static int COLOR_NUMBER_THREAD_LIST_BACKGROUND = 23;
  public static int COLOR_NUMBER_DISK_BLOCKS_BACKGROUND = 24;
  
  public static int COLOR_NUMBER_FDT_ARROWS = 25;
  public static int COLOR_NUMBER_SFT_ARROWS = 26;  
  public static int COLOR_NUMBER_INODE_ARROWS = 27;
  public static int COLOR_NUMBER_BUTTON_BORDER = 28;

  private String[] colorListNames = {"Quit", "Log", "Log Image", "Schedule", "Run", "Pause", "Abort", 
    "Reset", "Modify", "Choose", "Space", "System", "Program Counter", "User Space Background", "System Space Background",
    "Disk Space Background", "Process Background", "Variables Background", "Program Background", "Threads Background", 
    "FDT Background", "Open Files Background", "Inode Background", "Thread List Background", "Disk Blocks Background",
    "FDT Arrows", "SFT Arrows", "Inode Arrows", "Button Border"};

  /**
   * Entry order must match the COLOR_NUMBER constants; entry i is the default for color number i.
   */
  private Color[] defaultColorList = {Utility.jeliLightRed, Utility.jeliVeryLightCyan, Utility.jeliVeryLightGreen,
                          Utility.jeliVeryLightMagenta, Utility.jeliVeryLightGreen, Utility.jeliVeryLightRed,
                          Utility.jeliVeryLightRed, Utility.jeliLightRed, Utility.jeliVeryLightYellow,
                          Utility.jeliLightRed, Color.black, Color.blue, Color.red,
                          Color.white, new Color(248,248,248), new Color(240,240,240), new Color(240,240,240), Color.white, Color.white, 
                          Color.white, Color.white, Color.white, Color.white, Color.white, Color.white, Color.blue, Color.blue, Color.blue, new Color(200,200,200)};
   
/*
 *  IOFrame constructor
 */
  public IOFrame(String config) {
    super("UNIX Concurrent IO Simulation");   // call frame constructor
    if (config != null) {
      this.configfile = config;               // set configfile location
    }
    // Stored in a static field, so only the most recently created frame is kept there.
    cb = this;
    hm = Utility.hm;
    // The color numbers 0 to 28 index both arrays, so colorListNames and defaultColorList must
    // each have 29 entries in the same order. A size mismatch is only reported.
    if (!hm.setDefaultColors(defaultColorList, colorListNames)) {
      System.out.println("Color lists have different sizes");
    }

    setFontSize(fontSize);                // set font size for the main IOCanvas class
    setProgramFontSize(programFontSize);  // set font size for the program in the iOCanvas class

    // The program directory defaults to the directory part of the configuration path. Example:
    // "conf/ioconfig" gives "conf/"; the default "ioconfig" has no separator and gives "".
    int dirpos = configfile.lastIndexOf(File.separatorChar);
    if (dirpos >= 0) {
      programDirectory = configfile.substring(0, dirpos + 1);
    }
    programs = new Vector();               // list of programs
    threadCodes = new Vector();            // list of thread templates
    scheduling = new Scheduling(seed);     // scheduling information
    scheduling.setBackground(schedulingBackgroundColor);

    // Configuration must be read before the layout is built, because the "topmenu" entry decides
    // which layout is used and the log, user and quiet entries feed the widgets made below. Font
    // sizes set just above act as defaults that a "fontsize" or "programfontsize" entry overrides.
    setupConfiguration();  // set up configuration of the simulator

    if (threadCodes.size() > 0) {
      instructionParameterThread = ((Program) threadCodes.elementAt(0)).getName();
    }

    makeThreadList();    // create thread list, which is a string list of the names of the threads.
    makeReadFileList();
    makeProgramNameList();  // create the program name list.

    chooseProgramButton = new JeliButton("Choose Program", this);
    chooseProgramButton.setBackground(chooseProgramColor);
    if (autoChooseProgram) {
      chooseProgramButton.setEnterCallback(this);
    }
    saveRestoreStateButton = new JeliButton("Save or Restore State", this);

    if (!quietFlag) {
      UtilityIO.loadSoundsQuick();
    }

    version_message = "UNIX Concurrent IO Simulation by A. Example version 1.09, last modified January 2, 2007";
    ver1_msg = version_message + " using Jeli " + "L288" + " last modified " + "March 1, 2007";
    ver2_msg = ver1_msg + "<br>\n" + linkMsg;

    slb = new StandardLogButtons(hm, username, logFilename, logDirname, imageName, title, ver2_msg, false, remotePort, this, this);
    slb.setBackground(COLOR_NUMBER_LOG);
    slb.setUniqueFilenameDigits(uniqueFilenameDigits);

    infoString = "UNIX Concurrent IO Simulator version 1.09L288 Last updated January 2, 2007";
    // setup layout of components on the frame
    if (useTopMenu) {
      setLayoutTop();
    } else {
      setupLayout();    // set up displayed layout
    }
    pack();
    initialWidth = getBounds().width; // get the frame width

    // The slider exists only after the layout is built, so a "rundelay" entry read during
    // configuration only stored initRunDelay; this pushes it into the slider. Example: 1000 ms
    // shows as 1.0.
    delaySlider.set_value(initRunDelay / 1000.0);

    initialTime = System.currentTimeMillis(); // used for testing

    // create simulator iO information from the program that has been chosen.
    Program prog;
    if (programs.size() == 0) {
      prog = getTestProgram();
    } else {
      prog = (Program) programs.elementAt(0);
    }
    // IO needs ioCanvas, so it is created after the layout. The button labels set next read io's
    // run state, so they must follow this line.
    io = new IO(this, ioCanvas, prog, readFilesArray, scheduling);
    setStepBackButtons(); // enable or disable the step back and forward buttons
    io.setDelay(initRunDelay); // run delay
    ioCanvas.createActiveSchedulables(io);
    runStateChanged();          // changes the run, pause, abort button labels applicable to the initial state
    setPauseLabel();
    setTerminateLabel();

    popupInstructions = new Instruction[popupInstructionsSize];   // size of popup list
    // Index 0 of the name list is the "Change Program Parameters ..." entry, so popup entry i runs
    // popupInstructions[i - 1].
    popupInstructionsName = new String[popupInstructionsSize + 1]; // one extra for instruction parameters

    Utility.addRefreshable(this);
  } // end constructor

  // This method appends a file separator character if the directory does not end with one

  private String fixDirectory(String s) {
    // Null or empty gives "". A name ending in '/' or '\\' is kept as it is; otherwise the
    // platform separator is added. Example on UNIX: "logs" gives "logs/".
    if ((s == null) || (s.length() == 0)) {
      return "";
    }
    char lastChar = s.charAt(s.length() - 1);
    if ((lastChar == File.separatorChar) || (lastChar == '/') || (lastChar == '\\')) {
      return s;
    }
    return s + File.separatorChar;
  }

  public int getInitialWidth() {
    return this.initialWidth;
  }   // initial width

  // create string of thread names in programs
  //
  public void makeThreadList() {
    // The list is rebuilt only when the count changes, so a template renamed without a change in
    // count keeps its old entry. Clearing the popup makes the next use rebuild it from the new
    // list.
    if ((threadList == null) || (threadList.length != threadCodes.size())) {
      threadList = new String[threadCodes.size()];
      for (int i = 0; i < threadCodes.size(); i++) {
        threadList[i] = ((Program) threadCodes.elementAt(i)).getName();
      }
      threadListPopup = null;             // reset button popup
    }
  }

  // make list of read files for simulation

  public void makeReadFileList() {
    // Requires readFilesArray to be set; handleConfigurationVector builds it.
    if ((readFileList == null) || (readFileList.length != readFilesArray.length)) {
      readFileList = new String[readFilesArray.length];
      for (int i = 0; i < readFilesArray.length; i++) {
        readFileList[i] = readFilesArray[i].getFilename();
      }
      readFilePopup = null;
    }
  }

  // create string of program names for programs
  //
  public void makeProgramNameList() {
    // As with threads, the list and its popup are rebuilt only when the number of programs
    // changes.
    if ((programNames == null) || (programNames.length != programs.size())) {
      programNames = new String[programs.size()];
      for (int i = 0; i < programs.size(); i++) {
        programNames[i] = ((Program) programs.elementAt(i)).getName();
      }
      programPopup = null;                // reset button popup
    }
  }

  // reset button labels for run, pause, abort
  public void runStateChanged() {

    setPauseLabel();
    setRunLabel();
  }

  private void setRunLabel() {
    // Treated as not started while io is still null. State 1 is running; every other nonzero state
    // is shown as paused.
    int state = 0;
    if (io != null) {
      state = io.getRunState();
    }
    if (state == 0) { // not started
      runButton.setBackground(runColor);
      runButton.setLabel("Run");
    } else if (state == 1) { // running
      runButton.setBackground(Utility.jeliLightRed);
      runButton.setLabel("Pause");
    } else { // paused
      runButton.setBackground(runColor);
      runButton.setLabel("Resume");
    }
  }

  private void setPauseLabel() {
    // Reset is offered only in state 0; any other state offers abort.
    int state = 0;
    if (io != null) {
      state = io.getRunState();
    }
    if (state == 0) { // reset
      pauseButton.setBackground(COLOR_NUMBER_RESET);
      pauseButton.setLabel("Reset");
    } else {
      pauseButton.setBackground(COLOR_NUMBER_ABORT);
      pauseButton.setLabel("Abort Run");
    }
  }

  /// routine for getting bounds of bottom panel.
  public Rectangle getBottomPanelBounds() {
    return bottomPanel.getBounds();
  }

  public Rectangle getButtonColumnBounds() {
    return columnPanel.getBounds();
  }

  private void makeWidgets() {
    infoLabel = new JeliLabel(infoString);
    infoLabel.setButtonSize(600);
    
    buttonPanel = new JeliInsetsPanel(buttonBorder, Utility.hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
    buttonPanel.setLayout(new JeliGridLayout(1, 5));

    // setup debugging button, which actually is a popup for debugging
    debugButton = new JeliButton("Terminate On Error", this);
    terminateOnErrorButton = debugButton;
    debugButton.setDebugString("debug", DEBUG_ID, this);

    delaySlider = new SliderFloat(DELAY_SLIDER_ID, initRunDelay, 0, 2000, 1000, 10, "Run Delay: ", -2, true, this, Utility.hm);
    delaySlider.setBackground(runColor);

    modifyDisplayButton = new JeliButton("Modify Display", this);
    modifyDisplayButton.setBackground(instructionButtonColor);

    unusedProgramFontSizeButton = new JeliButton("", this);

    executeInstructionButton = new JeliButton("Execute a New Line of Code", this);
    logImageButton = new JeliButton("Log Image", this);
    // create normal buttons
    stepButton = new JeliButton("Step", this);

    stepBackButton = new JeliButton("Step Back", this); // call to getSavedStatesSize may be used to disable this.
    stepForwardButton = new JeliButton("Step Forward", this);
    stepForwardButton.setPositionRight();

    runButton = new JeliButton("RunPause", this); // initial label, but will be reset.
    pauseButton = new JeliButton("", this);
    activeProcessButton = new JeliButton("", this);

    executeInstructionButton.setBackground(instructionButtonColor);
    saveRestoreStateButton.setBackground(instructionButtonColor);
    debugButton.setBackground(runColor);
    logImageButton.setCallbackDelay("Saving ...");
    logImageButton.setBackground(COLOR_NUMBER_LOG);

    Utility.addRefreshable(logImageButton);
    slb.registerLogButton(logImageButton);

    stepButton.setBackground(runColor);
    stepBackButton.setBackground(runColor);
    stepForwardButton.setBackground(runColor);
    activeProcessButton.setBackground(runColor);
  }
  
  private void makeBigButton(JeliButton button) {
    button.increaseFontSize();
    button.increaseFontSize();
    button.increaseFontSize();
    button.setButtonSize(bigButtonWidth, bigButtonHeight);
    button.setPositionCenter();    
  }
  
  private Panel makeBigButtonsPanel() {
    Panel buttonsPanel = new Panel();
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    
    c.gridy = 0;
    c.gridx = 0;
    // Each cell has a border on its left and top. The last column adds a right border and the
    // second row adds a bottom border, so the borders between cells are not doubled.
    c.insets.left = buttonBorder;
    c.insets.right = 0;
    c.insets.top = buttonBorder;
    c.insets.bottom = 0;
    
    buttonsPanel.setLayout(gridBag);
    
    makeBigButton(runButton);
    gridBag.setConstraints(runButton, c);
    buttonsPanel.add(runButton);
    
    makeBigButton(stepButton);
    c.gridx = 1;
    gridBag.setConstraints(stepButton, c);    
    buttonsPanel.add(stepButton);
    
    Panel stepPanel = new Panel();
    stepPanel.setLayout(new JeliGridLayout(2,1));
    stepPanel.add(stepForwardButton);
    stepPanel.add(stepBackButton);
    stepForwardButton.setPositionCenter();
    stepBackButton.setPositionCenter();
    stepForwardButton.increaseFontSize();
    stepBackButton.increaseFontSize();
    // Only the forward button gets a half-height size; the step panel's grid layout sets the back
    // button's space.
    stepForwardButton.setButtonSize(bigButtonWidth, bigButtonHeight/2);
    
    c.gridx = 2;
    gridBag.setConstraints(stepPanel, c);
    buttonsPanel.add(stepPanel);
    
    makeBigButton(pauseButton);
    c.gridx = 3;
    c.insets.right = buttonBorder;
    gridBag.setConstraints(pauseButton, c);
    buttonsPanel.add(pauseButton);
    
    c.gridy = 1;
    c.gridx = 0;
    c.gridwidth = 4;
    c.insets.bottom = buttonBorder;
    
    // The button spans the four columns above. Example: 4*100 + 3*4 = 412 pixels.
    activeProcessButton.setButtonSize(4*bigButtonWidth+3*buttonBorder, bigButtonHeight/2);
    activeProcessButton.increaseFontSize();
    activeProcessButton.setPositionCenter();
    gridBag.setConstraints(activeProcessButton,c);
    buttonsPanel.add(activeProcessButton);
    
    
    return buttonsPanel;
  }
  
  private Panel makeBottomPanel() {
    Panel bottomPanel = new Panel();
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    
    bottomPanel.setLayout(gridBag);
    
    c.gridx = 0;
    c.gridy = 0;
    buttonPanel = makeBigButtonsPanel();
    buttonPanel.setBackground(Utility.hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
    gridBag.setConstraints(buttonPanel, c);
    bottomPanel.add(buttonPanel);
    
    c.gridy = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridBag.setConstraints(infoLabel, c);
    bottomPanel.add(infoLabel);
    
    return bottomPanel;
  }

  // set up layout geometry for a top menu
  
  private void setLayoutTop() {
    setBackground(Color.white);
    ioCanvas = new IOCanvas(500, 300, this, false); // 500 x 300 pixels

    setLayout(new BorderLayout());
    add(ioCanvas, "Center");
    
    makeWidgets();
    
    bottomPanel = makeBottomPanel();
    add(bottomPanel, "South");

    setBackground(Utility.hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
    topMenuQuitButton = makeMenuButton("Quit");
    topMenuQuitButton.setBackground(Utility.hm.getColor(COLOR_NUMBER_QUIT));

    JeliButton[] rightMenuButtons = {topMenuQuitButton};
    
    topMenuList = new JeliButton[6];
    topMenuPopups = new JeliShowable[6];
    
    topMenuList[0] = makeMenuButton("File");
    topMenuList[1] = makeMenuButton("Log");
    topMenuList[2] = makeMenuButton("Schedule");
    topMenuList[3] = makeMenuButton("Run Options");
    topMenuList[4] = makeMenuButton("Display Options");
    topMenuList[5] = makeMenuButton("Execute");
    
    IOMenu topMenu = new IOMenu(topMenuList, rightMenuButtons);
    add(topMenu, "North"); 
    
    topMenuPopups[0] = new GetButtonPopup(this, " File Menu ", TOP_MENU_FILE_ID, topMenuFileList,
                                              0, Utility.hm, true, false, this, topMenuList[0]);
    fileMenuPopup = (GetButtonPopup) topMenuPopups[0];
    fileMenuPopup.setBackground(Utility.hm.getColor(COLOR_NUMBER_MODIFY));
    
    // topMenuPopups[1] (the log popup) is set later after the log popup variable is set.
    topMenuPopups[5] = new GetButtonPopup(this, " Execute Code ", TOP_MENU_EXECUTE_OPTIONS_ID,
                          topMenuExecuteOptionsList, 0, Utility.hm, true, false, this, topMenuList[5]);
    executeMenuPopup = (GetButtonPopup) topMenuPopups[5];
    executeMenuPopup.setBackground(Utility.hm.getColor(COLOR_NUMBER_RUN));
    
    // Only the popups that exist at this point, File and Execute, are positioned below their
    // buttons; the others are assigned afterwards.
    for (int i = 0; i < topMenuPopups.length; i++) {
      if (topMenuPopups[i] != null && topMenuPopups[i] instanceof GetButtonPopup) {
        ((GetButtonPopup) topMenuPopups[i]).setPositionBottom();
      }
    }
    
    logPopup = new LogPopup(this, slb, logImageButton);    
    logPopup.setComponent(topMenuList[1]);  // set this popup so that it is showable
    topMenuPopups[1] = logPopup;
    
    schedulingPopup = new SchedulingPopup(this, scheduling.getForkActionButton(), scheduling.getChooseProcessButton(), scheduling.getSchedulingButton(),
                            scheduling.getSchedulingPanel1(), scheduling.getSchedulingPanel2(), scheduling.getSchedulingPanel3(),
                            scheduling.getAfterForkButton(), scheduling.getAfterCreateButton(), scheduling.getIoAtomicButton(), scheduling.getIoAtomicPanel1(),
                            scheduling.getIoAtomicPanel2(), scheduling.getIoAtomicPanel3());
    schedulingPopup.setComponent(topMenuList[2]); // set this popup so it is showable
    topMenuPopups[2] = schedulingPopup;
    
    runPopup = new RunPopup(this, delaySlider, debugButton);
    runPopup.setComponent(topMenuList[3]);  // set this popup so it is showable
    topMenuPopups[3] = runPopup;
    
    // set up display panels
    fontSizeButton = new JeliButton("Font Size: xxxx", this);
    fontSizeButton.setAsGetInteger("Font Size: ", "Font Size: ", "Font Size: ", fontSize, true);
    fontSizeButton.setGetIntegerMin(1);
    programFontSizeButton = new JeliButton("Program Font Size: xxxxxx", this);
    programFontSizeButton.setAsGetInteger("Program Font Size: ", "Program Font Size: ", "Program Font Size: ", programFontSize, true);
    programFontSizeButton.setGetIntegerMin(1);
    equalizeProcessesButton = new JeliButton("Equalize Processes", this);
    standardPositionsButton = new JeliButton("Standard Positions", this);
    resizeToFitButton = new JeliButton("Resize to Fit", this);
    
    displayPopup = new DisplayPopup(this, fontSizeButton, programFontSizeButton, equalizeProcessesButton,
                             standardPositionsButton, resizeToFitButton);
    displayPopup.setComponent(topMenuList[4]);
    topMenuPopups[4] = displayPopup;
    
    // Every slot starts at the shared default point. Slots are later replaced, never changed in
    // place, so sharing one Point object is harmless.
    initialPopupPositions = new Point[6];
    for (int i = 0; i < 6; i++) {
      initialPopupPositions[i] = defaultPopupPosition;
    }
    
    refresh(); // modify any necessary colors
      new Ticker(this);
  }
  
/*
  ******************************************************************************************
  Methods used in setting up the GUI interface
 *********************************************************************************************
 *  setupLayout - set up layout for panels and canvas
 *  Preconditions: none
 *  Postconditions: layout created.
 */
  // setup components and frame
  private void setupLayout() {
    setBackground(Color.white);
    ioCanvas = new IOCanvas(500, 300, this, true); // 500 x 300 pixels
    this.setLayout(new BorderLayout());
    this.add(ioCanvas, "Center");    // add canvas to frame

    bottomPanel = new Panel();
    bottomPanel.setLayout(new BorderLayout());
    infoLabel = new JeliLabel(this.infoString);       // information label
    bottomPanel.add(infoLabel, "South");

    buttonPanel = new JeliInsetsPanel(buttonBorder, Utility.hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
    buttonPanel.setLayout(new JeliGridLayout(1, 5));

    bottomPanel.add(buttonPanel, "Center");
    this.add(bottomPanel, "South");

    Panel[] buttonPanels = new Panel[5];
    for (int i = 0; i < 5; i++) {
      buttonPanels[i] = new Panel();
      buttonPanels[i].setLayout(new JeliGridLayout(6, 1));
      buttonPanel.add(buttonPanels[i]);
    }
    columnPanel = buttonPanels[0];

    // setup debugging button, which actually is a popup for debugging
    debugButton = new JeliButton("Terminate On Error", this);
    terminateOnErrorButton = debugButton;
    debugButton.setDebugString("debug", DEBUG_ID, this);

    delaySlider = new SliderFloat(DELAY_SLIDER_ID, initRunDelay, 0, 2000, 1000, 10, "Run Delay: ", -2, true, this, Utility.hm);
    delaySlider.setBackground(runColor);

    modifyDisplayButton = new JeliButton("Modify Display", this);
    modifyDisplayButton.setBackground(instructionButtonColor);

    unusedProgramFontSizeButton = new JeliButton("", this);

    executeInstructionButton = new JeliButton("Execute a New Line of Code", this);

    //Column 0 - log buttons and modify display.
    buttonPanels[0].add(slb.getOpenButton());
    buttonPanels[0].add(slb.getStartButton());
    buttonPanels[0].add(slb.getCommentButton());
    buttonPanels[0].add(logImageButton = new JeliButton("Log Image", this));
    buttonPanels[0].add(slb.getShowRemoteLogButton());
    buttonPanels[0].add(modifyDisplayButton);

    // Column 1 - scheduling Parameters
    buttonPanels[1].add(scheduling.getForkActionButton());
    buttonPanels[1].add(scheduling.getChooseProcessButton());
    buttonPanels[1].add(scheduling.getSchedulingButton());
    buttonPanels[1].add(scheduling.getSchedulingPanel1());
    buttonPanels[1].add(scheduling.getSchedulingPanel2());
    buttonPanels[1].add(scheduling.getSchedulingPanel3());

    // Column 2 - more scheduling Parameters
    buttonPanels[2].add(scheduling.getAfterForkButton());
    buttonPanels[2].add(scheduling.getAfterCreateButton());
    buttonPanels[2].add(scheduling.getIoAtomicButton());
    buttonPanels[2].add(scheduling.getIoAtomicPanel1());
    buttonPanels[2].add(scheduling.getIoAtomicPanel2());
    buttonPanels[2].add(scheduling.getIoAtomicPanel3());

    // Column 3 - Run parameters
    buttonPanels[3].add(delaySlider.getLabel());
    buttonPanels[3].add(delaySlider.getModifyButtons());
    buttonPanels[3].add(delaySlider.getSliderWithBorder());

    buttonPanels[3].add(debugButton);
    buttonPanels[3].add(saveRestoreStateButton);
    buttonPanels[3].add(executeInstructionButton);

    //Column 4 - Execution buttons
    buttonPanels[4].add(stepButton = new JeliButton("Step", this));

    Panel stepBackPanel = new Panel();
    stepBackPanel.setLayout(new JeliGridLayout(1, 2));
    stepBackPanel.add(stepBackButton = new JeliButton("Step Back", this)); // call to getSavedStatesSize may be used to disable this.
    stepBackPanel.add(stepForwardButton = new JeliButton("Step Forward", this));
    stepForwardButton.setPositionRight();
    buttonPanels[4].add(stepBackPanel);

    buttonPanels[4].add(runButton = new JeliButton("", this));
    buttonPanels[4].add(pauseButton = new JeliButton("", this));
    buttonPanels[4].add(activeProcessButton = new JeliButton("", this));
    buttonPanels[4].add(chooseProgramButton);

    executeInstructionButton.setBackground(instructionButtonColor);
    saveRestoreStateButton.setBackground(instructionButtonColor);
    debugButton.setBackground(runColor);
    logImageButton.setCallbackDelay("Saving ...");
    logImageButton.setBackground(COLOR_NUMBER_LOG);

    Utility.addRefreshable(logImageButton);
    slb.registerLogButton(logImageButton);

    stepButton.setBackground(runColor);
    stepBackButton.setBackground(runColor);
    stepForwardButton.setBackground(runColor);
    activeProcessButton.setBackground(runColor);
  }

  // *********** utility methods for retrieving information
  public void setStepBackButtons() {
    // Both buttons depend on io's saved and undo stacks, so nothing is done before io exists.
    if (io == null) {
      return;
    }

    if (io.getSavedStatesSize() > 0) {
      stepBackButton.enableJeliButton();
    } else {
      stepBackButton.disableJeliButton();
    }

    if (io.getUndoStatesSize() > 0) {
      stepForwardButton.enableJeliButton();
    } else {
      stepForwardButton.disableJeliButton();
    }
  }

  // This method sets up a separate thread, the ImageLogger for logging the image in ioCanvas.

  private void logImage() {
    Logger logger = slb.getLogger();
    ioCanvas.fillImage();

    Image im = ioCanvas.getImage();
    // The color marks the save in progress until saveImageFinished restores it; the image is
    // written on the ImageLogger thread.
    logImageButton.setBackground(COLOR_NUMBER_LOG_IMAGE);

    Thread lt = new ImageLogger(im, logger, this); // create the image logger.
    lt.start();
  }

  public void saveImageFinished(boolean f) {
    logImageButton.setBackground(COLOR_NUMBER_LOG);
    logImageButton.setLabel("Log Image");
    ioCanvas.fillImage();
  }

  public void setInfoLabel() {
    infoLabel.setBackground(Color.white);
    if (!wrflag) {
      infoLabel.setLabel(infoString);
    } else {
      infoLabel.setLabel(this.wrInfo);
    }
  }

  public void setInfoLabel(String s) {
    // The message stays for infoLabelCountMax calls of decrementInfoLabelCount, four by default,
    // and then the standard text returns.
    infoLabelCount = infoLabelCountMax;
    infoLabel.setBackground(Utility.jeliLightRed);
    infoLabel.setLabel(s);
  }

  // checks for timeout event on the info label.
  public void decrementInfoLabelCount() {
    if (infoLabelCount > 0) {
      infoLabelCount--;
      if (infoLabelCount == 0) {
        // Restores the standard text, or the write flags summary once a write has been used.
        setInfoLabel();    // reset the info label.
      }
    }
  }

  public void setWriteUsed(boolean f) {
    wrflag = f;
    setInfoLabel();
  }

  public static void setSizeChanged() {
    sizeChanged = true;
  }

  // register a log file
  public void registerLog(LogState lb) {
    slb.registerLog(lb);
  }

  // setup configuration of simulator by reading from a configuration file
  private void setupConfiguration() {
    readFiles = new Vector();
    // The built-in input file is added first so a "file" entry with the same name replaces its
    // contents instead of adding a second file.
    InodeEntry filesEntry = new InodeEntry(IO.infileName);
    filesEntry.setContents(IO.infileContents);
    filesEntry.setReadOnly(true);
    readFiles.add(filesEntry); // an initial file to be read

    Vector v = UtilityIO.readConfigurationFile(configfile);
    if (v == null) {

      // set up class for default configuration file, which should be resource ...
      UtilityIO.setResourceClass(IOFrame.class);
      programDirectory = ""; // the default configuration's programs are resources beside it
      // The default configuration is looked up through IOFrame's class, which UtilityIO is told
      // about just above.
      v = UtilityIO.readConfigurationFile(defaultConfig);
      if (v == null) {
        System.out.println("Error reading configuration file " + defaultConfig);
        v = new Vector(); // no entries: the built-in input file and test program are used
      } else {
        System.out.println("Using default configuration file " + defaultConfig);
      }
    }
    handleConfigurationVector(v);
  } // setupConfiguration

 // handling configuration vector

  public void handleConfigurationVector(Vector v) {
    if (v == null) {
      return;
    }

    // Entries are applied in file order, so a later entry overrides an earlier one of the same
    // kind.
    for (int i = 0; i < v.size(); i++) {
      handleConfiguration((ConfigInfo) v.elementAt(i));
    }
    // createReadFile array vector.

    readFilesArray = new InodeEntry[readFiles.size()];
    for (int i = 0; i < readFiles.size(); i++) {
      readFilesArray[i] = (InodeEntry) readFiles.elementAt(i);
    }

    makeThreadList();      // make thread list
    makeReadFileList();
    makeProgramNameList(); // create string list of program names for the programs included

    // logDirname follows programDirectory only when no "logdir" entry was seen.
    if (!logDirSet) {
      logDirname = programDirectory; // use the program directory for the log directory if unset in the configuration file.
    }

    if (quietFlag) {
      Utility.setUseAudio(false); // turn off audio if quiet is set.
    }
  }

  public int getReadFilesLength() {
    return this.readFilesArray.length;
  }

  public InodeEntry[] getReadFiles() {
    return this.readFilesArray;
  }

  // modify the configuration of the system
  private void handleConfiguration(ConfigInfo ci) {
    // Lines whose name starts with ";" are comments and are skipped before any name is matched.
    if (ci.name.startsWith(";")) {
      return; // ; is the comment character
    }

    if (ci.checkName("topmenu")) {
      this.useTopMenu = true;

    } else if (ci.checkName("user")) {
      this.username = ci.str;

    } else if (ci.checkName("quiet")) {
      this.quietFlag = true;

    } else if (ci.checkName("logfile")) {
      this.logFilename = ci.str;

    } else if (ci.checkName("logdir")) {
      this.logDirname = fixDirectory(ci.str);
      this.logDirSet = true;

    } else if (ci.checkName("imagename")) {
      this.imageName = ci.str;

    } else if (ci.checkName("uniquefilename")) {
      this.uniqueFilenameDigits = ci.intval;

    } else if (ci.checkName("port")) {
      // A negative port is stored as 0.
      if (ci.intval >= 0) {
        this.remotePort = ci.intval;
      } else {
        this.remotePort = 0;
      }

    } else if (ci.checkName("directory")) {
      this.programDirectory = fixDirectory(ci.str);
      this.programDirSet = true;

    } else if (ci.checkName("program")) {
      addProgram(ci.str);

    } else if (ci.checkName("thread")) {
      addThread(ci.str);

    } else if (ci.checkName("file")) {
      addFile(ci.str);

    } else if (ci.checkName("rundelay")) {
      setRunDelay(ci.doubleval);

    } else if (ci.checkName("IOAtomic")) {
      // "IOAtomic" always sets 0.0 and takes no value; "IONotAtomic" passes its configured number.
      scheduling.setIOAtomic(0.0);

    } else if (ci.checkName("IONotAtomic")) {
      scheduling.setIOAtomic(ci.doubleval);

    } else if (ci.checkName("schedulingnopreempt")) {
      scheduling.setSchedulingNoPreempt();

    } else if (ci.checkName("schedulingRR")) {
      scheduling.setSchedulingRR(ci.intval);

    } else if (ci.checkName("schedulingRandom")) {
      scheduling.setSchedulingRandom(ci.doubleval);

    } else if (ci.checkName("forkaction")) {
      // Values other than "all" or "thread" are ignored without a message, as are unknown values
      // for afterfork and aftercreate below.
      if (ci.str.equalsIgnoreCase("all")) {
        scheduling.setForkActionAll();
      } else if (ci.str.equalsIgnoreCase("thread")) {
        scheduling.setForkActionThread();
      }

    } else if (ci.checkName("uniqueid")) {
      // Any value other than "false", including an empty one, turns unique thread ids on.
      if ("false".equalsIgnoreCase(ci.str)) {
        scheduling.setUniqueThreadId(false);
      } else {
        scheduling.setUniqueThreadId(true);
      }

    } else if (ci.checkName("atomicExecution")) {
      // Any value other than "false", including an empty one, turns atomic execution on.
      if ("false".equalsIgnoreCase(ci.str)) {
        scheduling.setAtomicInstruction(false);
      } else {
        scheduling.setAtomicInstruction(true);
      }

    } else if (ci.checkName("choose")) {
      if (ci.str.equalsIgnoreCase("FCFS")) {
        scheduling.setChooseProcessFCFS();
      } else if (ci.str.equalsIgnoreCase("next")) {
        scheduling.setChooseProcessNext();
      } else if (ci.str.equalsIgnoreCase("random")) {
        scheduling.setChooseProcessRandom();
      } else {
        System.out.println("unknown configuration: " + ci.name + " " + ci.str);
      }
    } else if (ci.checkName("afterfork")) {
      if (ci.str.equalsIgnoreCase("parent")) {
        scheduling.setAfterForkParent();
      } else if (ci.str.equalsIgnoreCase("child")) {
        scheduling.setAfterForkChild();
      } else if (ci.str.equalsIgnoreCase("either")) {
        scheduling.setAfterForkEither();
      } else if (ci.str.equalsIgnoreCase("random")) {
        scheduling.setAfterForkRandom();
      }
    } else if (ci.checkName("aftercreate")) {
      if (ci.str.equalsIgnoreCase("original")) {
        scheduling.setAfterCreateOriginal();
      } else if (ci.str.equalsIgnoreCase("new")) {
        scheduling.setAfterCreateNew();
      } else if (ci.str.equalsIgnoreCase("either")) {
        scheduling.setAfterCreateEither();
      } else if (ci.str.equalsIgnoreCase("random")) {
        scheduling.setAfterCreateRandom();
      }
    } else if (ci.checkName("fontsize")) {
      // Sizes of zero or less are ignored and the current size stays.
      if (ci.intval > 0) {
        setFontSize(ci.intval);
      }
    } else if (ci.checkName("programfontsize")) {
      if (ci.intval > 0) {
        setProgramFontSize(ci.intval);
      }
    } else {
      System.out.println("Unknown configuration parameter!" + ci.name + "!");
    }
  } // handleConfiguration

  // set the run delay for thread execution
  public void setRunDelay(double val) {
    // Negative delays are ignored. Values are in seconds and are stored in milliseconds,
    // truncated. Example: 1.5 gives 1500, and 0.0015 gives 1.
    if (val < 0.0) {
      return;
    }
    int intVal = (int) (val * 1000);
    this.initRunDelay = intVal;
    // io and the slider are still null while the configuration file is read, so then only
    // initRunDelay changes.
    if (io != null) {
      io.setDelay(intVal);
    }
    if (delaySlider != null) {
      delaySlider.set_value(val);
    }
  }

  // method for adding a file to the list of files.
  private void addFile(String s) {
    int index = s.indexOf(" ");
    if (index < 0) {
      System.out.println("Invalid file configuration entry: file " + s);
      return;
    }

    // The first space splits name from contents. Example: "data hello world" gives name "data" and
    // contents "hello world". An entry with no space is rejected above.
    String name = s.substring(0, index).trim();
    String contents = s.substring(index).trim();
    for (int i = 0; i < readFiles.size(); i++) {
      InodeEntry filesEntry = (InodeEntry) readFiles.elementAt(i);
      if (filesEntry.getFilename().equals(name)) {
        // An existing file of the same name, including the built-in input file, gets new contents
        // and keeps its read-only flag.
        filesEntry.setContents(contents);
        return;
      }
    }
    InodeEntry filesEntry = new InodeEntry(name);
    filesEntry.setContents(contents);
    filesEntry.setReadOnly(true);
    readFiles.add(filesEntry);
  }

  /**
   * add program to list of programs. The program stored is a template. A program whose name
   * is already in the list is not added again.
   */
  private void addProgram(String fn) {
    String commentString = "#";     // comment character
    for (int i = 0; i < programs.size(); i++) {
      // Duplicates are detected by file name before the file is read, so a second entry with the
      // same name is skipped even if its file has changed.
      if (((Program) programs.elementAt(i)).getName().equals(fn)) {
        return;   // program already in list
      }
    }
    // Files are read relative to programDirectory as it stands when this entry is handled, so a
    // "directory" entry affects only the "program" and "thread" entries after it.
    String data = UtilityIO.readEntireFile(programDirectory + fn);
    if (data == null) {
      System.out.println("Error reading program file " + programDirectory + fn);
      return;
    }
    Vector instructions = new Vector();

    Vector configurations = UtilityIO.getConfigurationComments(data, commentString);

    // Splitting on CR and LF drops empty lines, so the line number in the error message below
    // counts decoded instructions, not lines of the file.
    StringTokenizer stk = new StringTokenizer(data, "\r\n"); // eliminate linefeed/carriage return.

    while (stk.hasMoreTokens()) {
      String token = stk.nextToken();
      if (token.startsWith(commentString)) {
        continue;
      }
      Instruction inst = Instruction.stringToInstruction(token);
      if (inst == null) {
        System.out.println("Error decoding line " + (instructions.size() + 1) + " in program file " + fn);
        // One undecodable line rejects the whole program; nothing from this file is added.
        return;
      }
      instructions.add(inst);
    }

    // A file with only comments or blank lines adds no program.
    if (instructions.size() == 0) {
      return;
    }

    Instruction[] instrs = new Instruction[instructions.size()];
    for (int i = 0; i < instructions.size(); i++) {
      instrs[i] = (Instruction) instructions.elementAt(i);
    }
    Program pr = new Program(fn, null, instrs);
    pr.setConfiguration(configurations);
    programs.add(pr);
  }

  /**
   * add thread to list of threads.
   */
  private void addThread(String fn) {

    String fullName = programDirectory + fn;
    String data = UtilityIO.readEntireFile(fullName);
    if (data == null) {
      System.out.println("Error reading thread file !" + fullName + "!");
      return;
    }
    Vector instructions = new Vector();

    StringTokenizer stk = new StringTokenizer(data, "\r\n"); // eliminate linefeed/carriage return.

    if (!stk.hasMoreTokens()) {
      System.out.println("No lines in thread file " + fullName);
      return;
    }
    String token = stk.nextToken();

    // The first line must name the thread between "*" and "(". Example: "void *worker(void *arg)"
    // gives "worker". A missing "*", a missing "(" or an empty name rejects the file.
    int index = token.indexOf("*");
    if (index < 0) {
      System.out.println("Cannot determine name in thread file " + fullName);
      return;
    }
    token = token.substring(index + 1);

    index = token.indexOf("(");
    if (index < 0) {
      System.out.println("Cannot determine name in thread file " + fullName);
      return;
    }

    String name = token.substring(0, index).trim();
    if (name.length() == 0) {
      System.out.println("Cannot determine name in thread file " + fullName);
      return;
    }

    while (stk.hasMoreTokens()) {
      token = stk.nextToken();

      // Reading stops at the first line that starts with "}" or "return" after trimming; any later
      // lines are ignored.
      if (token.trim().startsWith("}") || token.trim().startsWith("return")) {
        break; // end of instructions to be read.
      }

      Instruction inst = Instruction.stringToInstruction(token);

      if (inst == null) {
        System.out.println("Error decoding line " + (instructions.size() + 1) + " in thread file " + fullName);
        return;
      }
      instructions.add(inst);
    }
    if (instructions.size() == 0) {
      return;
    }

    // A return instruction is always appended, so every thread template ends in a return even when
    // the source had none before "}".
    Instruction[] instrs = new Instruction[instructions.size() + 1]; // one extra for return instruction.
    for (int i = 0; i < instructions.size(); i++) {
      instrs[i] = (Instruction) instructions.elementAt(i);
    }
    instrs[instructions.size()] = Instruction.returnInstruction();

    Program pr = new Program(name, null, instrs);
    // Thread names are not checked for duplicates; getThreadCode returns the first template with a
    // matching name.
    threadCodes.add(pr);
  } // end addThread 


  public void setAttemptExit(boolean f) {
    this.attemptExit = f;
  }

  public void setAllInvisible() {
  }   // not applicable

  // not applicable
  public void logStateChange(boolean open) {
  }

/*
 ******************************************************************************
 * Implementation of SliderCallBack (with double value)
 ******************************************************************************/
  public void sliderchanged(int id, double val) {   // responds to slider for delay
    if (id == DELAY_SLIDER_ID) {
      if (io != null) {
        // Slider values are in seconds and io takes milliseconds. Example: 0.25 gives 250.
        // initRunDelay is not updated here.
        io.setDelay((int) (val * 1000));
      }
    }
  }

  public void sliderchanged(int id) {
  } // not applicable

/*  ********************************************************************
 *  implementations of required classes for DebugRegistration interface
 **************************************************************************** */
  public void setDebugFound(int id) { // changes debug button to debug popup button
    // The debug button is turned into a popup; its first entry becomes the terminate-on-error
    // toggle, and handleDebugPopup treats index 0 that way.
    if (id == DEBUG_ID) {   // standard debug id
      debugButton.setLabel("Debug");
      this.terminateOnErrorButton = null;      // if this was already set, it should be unset
      debugPopup = new GetButtonPopup(this, " Debug List ", DEBUG_POPUP_ID, debugButtons, 0, Utility.hm, true, true, this, debugButton);

      debugPopup.setDraggable();    //make popup draggable
      // This must be set before setTerminateLabel, which writes to terminateOnErrorButton.
      terminateOnErrorButton = debugPopup.getButton(0); // means button associated with first menu item
      setTerminateLabel();
    }
  }

  ///// Implementation of IntegerCallBack interface
  public void setInteger(int id, int val) {
  } // not applicable

  // implementation of the LogButtonCallBack and Poster interfaces
  public void lBCallBack(int type, String str) {
  } // required for LogButtonCallBack interface

  public void run() {
  } // required for Runnable

  public void postLine(String str) {
  } // required for Poster interface

  public void postNoLine(String str) {
  } // required for Poster interface

/*
 ********************************************************************
 *  Method jeliButtonPushed - required method for JeliButtonCallBack interface
 ****************************************************************************/

  public void jeliButtonPushed(JeliButton jb) {

    if (jb == null) {
      return;
    }
    if (jb == topMenuQuitButton) {
      quit();
    }  
    else if (jb == this.chooseProgramButton) {
      chooseProgram();

    } else if (jb == this.stepButton) {
      executeNextInstruction();

    } else if (jb == this.stepBackButton) {     // restore from last state
      io.popState();
    } else if (jb == this.stepForwardButton) {  // undo restore from last state
      io.undoRestoreState();

    } else if (jb == this.runButton) {
      handleRunButton();
    } else if (jb == this.pauseButton) {
      handlePauseButton();
    } else if (jb == this.activeProcessButton) {
      io.setActiveId(io.nextSchedulableId(io.getActiveId()));
    } else if (jb == this.terminateOnErrorButton) {
      changeTerminateCondition();

    } else if (jb == this.debugButton && debugPopup != null) {
      debugPopup.showit();
    } else if (jb == this.executeInstructionButton) {   // execute a new line of code

      createExecuteInstructionPopup();

    } else if (jb == this.saveRestoreStateButton) {
      saveRestoreState();
    } else if (jb == this.modifyDisplayButton) {
      changeFont();
    } else if (jb == logImageButton) {
      logImage();
    } else if (jb == equalizeProcessesButton) {
      ioCanvas.equalizeProcesses();
      displayPopup.hideit();
    } else if (jb == standardPositionsButton) {
      ioCanvas.standardPositions();
      displayPopup.hideit();      
    } else if (jb == resizeToFitButton) {
      ioCanvas.resizeToFit();
      displayPopup.hideit();
    } else if (jb.getInfo() == instructionParameterIdThread) {
      executeChangeInstructionThread();
    } else if (jb.getInfo() == instructionParameterIdReadFileString) {
      executeChangeReadFile();
    } else {
     for (int i = 0; i < this.topMenuList.length; i++) {
      if (jb == topMenuList[i]) {
        (topMenuPopups[i]).hideit();
          this.jeliButtonEntered(jb); // make sure we got this one
          ioCanvas.repaint(); // repaint after popups close to catch popups.
          return;
      }
     }
    }
    
     ioCanvas.repaint(); // repaint after popups close to catch popups.
  }

// used for creating the popup save / restore state menu

  private void makeSaveRestoreStatePopup() {
    saveRestoreStatePopup = new GetButtonPopup(this, " Save or Restore State ", SAVE_RESTORE_STATE_POPUP_ID, saveRestoreStateList, 0,
                                               Utility.hm, true, true, this, saveRestoreStateButton);
  }

  private void saveRestoreState() {
    if (saveRestoreStatePopup == null) {
      makeSaveRestoreStatePopup();
    }
    saveRestoreStatePopup.showit();
  }

  private void changeTerminateCondition() {
    terminateOnError = !terminateOnError;
    setTerminateLabel();
  }

  public boolean getTerminateOnError() {
    return this.terminateOnError;
  }

  private void setTerminateLabel() {
    if (terminateOnError) {
      terminateOnErrorButton.setLabel("Terminate On Any Error");
    } else {
      terminateOnErrorButton.setLabel("Terminate On Fatal Error");
    }
  }

  // method for changing instruction parameters by accessing other buttons

  public void createExecuteInstructionPopup() {
    if (instructionParametersPopup != null) {
      instructionParametersPopup.hideit();
    }

    if (execPopup != null) {
      execPopup.hideit();
    }

    // Instructions are rebuilt from the current parameters each time the popup opens, so a changed
    // fd, file or count takes effect on the next opening. All 13 slots must be filled, because the
    // name loop below calls toString on every entry.
    popupInstructions[0] = Instruction.openReadInstruction(instructionParameterFd, instructionParameterReadFileString);
    popupInstructions[1] = Instruction.openWriteInstruction(instructionParameterFd, instructionParameterWriteFileString);
    popupInstructions[2] = Instruction.openWriteTruncInstruction(instructionParameterFd, instructionParameterWriteFileString);
    popupInstructions[3] = Instruction.openWriteAppendInstruction(instructionParameterFd, instructionParameterWriteFileString);
    popupInstructions[4] = Instruction.openWriteTruncAppendInstruction(instructionParameterFd, instructionParameterWriteFileString);

    popupInstructions[5] = Instruction.closeInstruction(instructionParameterFd);
    popupInstructions[6] = Instruction.readInstruction(instructionParameterFd, instructionParameterBuf, instructionParameterCount);
    popupInstructions[7] = Instruction.writeInstruction(instructionParameterFd, instructionParameterCount, instructionParameterWriteString);
    // -1 is the fork entry that does not use the child parameter; the next entry uses
    // instructionParameterChild.
    popupInstructions[8] = Instruction.forkInstruction(-1);
    popupInstructions[9] = Instruction.forkInstruction(instructionParameterChild);
    popupInstructions[10] = Instruction.createInstruction(instructionParameterTid, instructionParameterThread);
    popupInstructions[11] = Instruction.joinInstruction(instructionParameterTid);
    popupInstructions[12] = Instruction.waitInstruction(instructionParameterChild);

    popupInstructionsName[0] = "Change Program Parameters ...";
    for (int i = 0; i < popupInstructions.length; i++) {
      popupInstructionsName[i + 1] = popupInstructions[i].toString();
    }

    execPopup = new GetButtonPopup(this, " Execute a New Line of Code ", INSTRUCTION_POPUP_ID, popupInstructionsName, 0, Utility.hm, true,
                                   true, this, executeInstructionButton);
    execPopup.setDraggable();
    if (useTopMenu) {
      // In the top menu layout the popup is attached below the Execute button.
      execPopup.setComponent(topMenuList[5]);
      execPopup.setPositionBottom();
    }
    execPopup.showit();
  }

  // change a thread used for instruction parameters

  private void executeChangeInstructionThread() {
    if (threadListPopup == null) {

      threadListPopup = new GetButtonPopup(this, " Thread List ", THREAD_LIST_POPUP_ID, threadList, 0, Utility.hm, true,
                                           true, this, executeInstructionButton);
    }
    threadListPopup.setDraggable();
    threadListPopup.showit();
  }

  // change the read file used for parameters.

  private void executeChangeReadFile() {
    if (readFilePopup == null) {

      readFilePopup = new GetButtonPopup(this, " Read File List ", READ_FILES_LIST_POPUP_ID, readFileList, 0, Utility.hm, true,
                                         true, this, executeInstructionButton);
    }
    readFilePopup.setDraggable();
    readFilePopup.showit();
  }

  private void executeInstructionParameters() {
    if (execPopup != null) {
      execPopup.hideit();
    }
    if (instructionParametersPopup != null) {
      instructionParametersPopup.hideit();
    }
    instructionParametersPopup = new GetButtonPopup(this, " Program Parameters ", INSTRUCTION_PARAMETERS_ID, instructionParametersList, 0, Utility.hm, true,
                             true, this, executeInstructionButton);
    instructionParametersPopup.setDraggable();

    // Button indices follow instructionParametersList. fd, tid, child and buf must be at least 0,
    // and count at least 1.
    instructionParametersPopup.setAsGetInteger(0, "fd", instructionParameterFd, instructionParameterIdFd, this);
    instructionParametersPopup.getButton(0).setGetIntegerMin(0);

    instructionParametersPopup.setAsGetInteger(1, "tid", instructionParameterTid, instructionParameterIdTid, this);
    instructionParametersPopup.getButton(1).setGetIntegerMin(0);

    instructionParametersPopup.setAsGetInteger(2, "child", instructionParameterChild, instructionParameterIdChild, this);
    instructionParametersPopup.getButton(2).setGetIntegerMin(0);

    instructionParametersPopup.setAsGetInteger(3, "buf", instructionParameterBuf, instructionParameterIdBuf, this);
    instructionParametersPopup.getButton(3).setGetIntegerMin(0);

    instructionParametersPopup.setAsGetInteger(4, "count", instructionParameterCount, instructionParameterIdCount, this);
    instructionParametersPopup.getButton(4).setGetIntegerMin(1);

    // The thread entry is a plain label; pressing it opens the thread list through its info id.
    instructionParametersPopup.setLabel(5, "Thread: " + instructionParameterThread); // use instructionParametersPopup.setLabel since this is not a get button just a label.
    JeliButton jb = instructionParametersPopup.getButton(5);
    jb.setInfo(instructionParameterIdThread);
    jb.setObjectInfo(this);
    jb.setButtonSize(jb.getLabel(), "X", 1);

    instructionParametersPopup.setAsGetString(6, "write string", instructionParameterWriteString, instructionParameterIdWriteString, this);
    jb = instructionParametersPopup.getButton(6);
    jb.setButtonSize(jb.getLabel(), "Enter: XXXXX", 1); // write string

    instructionParametersPopup.setAsGetString(7, "write filename", instructionParameterWriteFileString, instructionParameterIdWriteFileString, this);
    // Button 8 is the read file entry. Its info id routes a press to the read file list, and its
    // object info points back to this frame.
    jb = instructionParametersPopup.getButton(8);
    jb.setLabel("read file: " + instructionParameterReadFileString);
    jb.setInfo(instructionParameterIdReadFileString);
    jb.setObjectInfo(this); // objectInfo links to IOFrame
    jb.setButtonSize(jb.getLabel(), "X", 1);
    instructionParametersPopup.resetSize();

    if (useTopMenu) {
      instructionParametersPopup.setComponent(topMenuList[5]);
      instructionParametersPopup.setPositionBottom();      
    }

    instructionParametersPopup.showit();
  }

  public void jeliButtonGotInteger(JeliButton jb, int value) {
    int id = jb.getInfo();

    // Buttons are matched by identity before info ids, so a button owned by this frame is never
    // mistaken for a parameter id.
    if (jb == unusedProgramFontSizeButton) {
      programFontSize = value;
      setProgramFontSize(value);
    } else if (jb == fontSizeButton) { //  a font size
      // Sizes of zero or less are ignored; the button also sets a minimum of 1.
      if (value > 0) {
        fontSize = value;
        setFontSize(value);
        this.ioCanvas.repaint();
        displayPopup.hideit();
      }
    } else if (jb == programFontSizeButton) { // a Program font size
      if (value > 0) {
        programFontSize = value;
        setProgramFontSize(value);
        this.ioCanvas.repaint();
        displayPopup.hideit();
      }
    } else if (id == instructionParameterIdFd) { // fd
      instructionParameterFd = value;
    } else if (id == instructionParameterIdCount) {
      this.instructionParameterCount = value;
    } else if (id == instructionParameterIdTid) {
      this.instructionParameterTid = value;
    } else if (id == instructionParameterIdChild) {
      this.instructionParameterChild = value;
    } else if (id == instructionParameterIdBuf) {
      this.instructionParameterBuf = value;
    } else if (id == CHANGE_FONT_PROGRAM_ID) {
      programFontSize = value;
      setProgramFontSize(value);
    } else if (id == CHANGE_FONT_MOST_ID) {
      fontSize = value;
      setFontSize(value);
      this.ioCanvas.repaint();
    }
  }

  public void jeliButtonGotString(JeliButton jb, String value) {
    int id = jb.getInfo();

    if (id == instructionParameterIdWriteString) {
      instructionParameterWriteString = value;
    } else if (id == instructionParameterIdWriteFileString) {
      instructionParameterWriteFileString = value;
    } else if (id == instructionParameterIdThread) {
      instructionParameterThread = value;
    }
  }

// ********************** end jeliButtonCallBack implementation.
  public void setFontSize(int value) {
    // One font and one set of metrics are shared by every canvas area except the program listing,
    // which setProgramFontSize controls.
    Font f = new Font(IO.fontStyle, Font.PLAIN, value);
    FontMetrics fm = getFontMetrics(f);
    IO.canvasFont = f;
    IO.canvasFm = fm;
    IO.variablesFont = f;
    IO.variablesFm = fm;
    IO.fdtFont = f;
    IO.fdtFm = fm;
    IO.inodesFont = f;
    IO.inodesFm = fm;
    IO.diskBlockFont = f;
    IO.diskBlockFm = fm;
    IO.activeSchedulablesFont = f;
    IO.activeSchedulablesFm = fm;
    IO.sftFont = f;
    IO.sftFm = fm;
    IO.fontSize = value;
    fontSize = value;
  }

  public void setFdtFontSize(int value) {
    Font f = new Font(IO.fontStyle, Font.PLAIN, value);
    FontMetrics fm = getFontMetrics(f);
    IO.fdtFont = f;
    IO.fdtFm = fm;
  }

  public void setProgramFontSize(int value) {
    Font pf = new Font(IO.fontStyle, Font.PLAIN, value);
    FontMetrics pfm = getFontMetrics(pf);
    IO.programFont = pf;
    IO.programFm = pfm;
    IO.programFontSize = value;
    programFontSize = value;
    // The constructor calls this before the canvas exists, so the repaint is skipped then.
    if (ioCanvas != null) {
      ioCanvas.repaint();
    }
  }

  // handle pressing of Run Button, which has three states.

  private void handleRunButton() {
    // Run states are 0 not started, 1 running and 2 paused; any other value is ignored.
    int runState = this.io.getRunState();
    if (runState == 0) { // not started
      io.startRun();

    } else if (runState == 2) { // paused
      io.resumeThread();

    } else if (runState == 1) { // running
      io.pauseThread();
    }
  }

  // handle the Reset / Abort button.

  private void handlePauseButton() {
    int runState = this.io.getRunState();
    // State 0 resets; any other state aborts the run.
    if (runState == 0) {
      io.reset();
    } else {
      io.abortThread();
    }
  }

  //-------------------------------------------------------------------------------
  //  choose program methods
  //-------------------------------------------------------------------------------
  private void chooseProgram() {
    // The popup is built once from programNames; makeProgramNameList clears it when the list
    // changes.
    if (programPopup == null) {
      programPopup = new GetButtonPopup(this, "Programs", CHOOSE_PROGRAM_ID, programNames, 0, Utility.hm, true, true,
                                        this, chooseProgramButton);
      if (this.useTopMenu) {
        programPopup.setComponent(topMenuList[0]); // set to File menu
        programPopup.setPositionBottom();

      } else {
        programPopup.setPositionRight();
      }
    }
    programPopup.setDraggable();  // make sure this is draggable
    programPopup.showit();
  } // end chooseProgram.

  //***********
  // change a font used for the canvas
  // *************
  private void changeFont() {
    if (fontSizePopup == null) {
      fontSizePopup = new GetButtonPopup(this, "Modify Display", CHANGE_FONT_ID, changeFontList, 0, Utility.hm, true, true, this, modifyDisplayButton);
      fontSizePopup.setDraggable();
      fontSizePopup.setPositionRight();
    }

    fontSizePopup.setAsGetInteger(0, "Font Size", fontSize, CHANGE_FONT_MOST_ID, this);
    fontSizePopup.setAsGetInteger(1, "Program Font Size", programFontSize, CHANGE_FONT_PROGRAM_ID, this);
    JeliButton jb = fontSizePopup.getButton(1);
    jb.setButtonSize(jb.getLabel(), "Enter XXX", 1);

    fontSizePopup.resetSize();
    fontSizePopup.showit();
  }

  /**
   * Method executeNextInstruction -execute the next line of the program being executed
   */
  public void executeNextInstruction() {
    io.executeNextInstruction();
  }

/*
 * windowEvent Subclass - implements windowClosing method to close frame
 */
  public void windowClosing(WindowEvent e) {
    super.windowClosing(e);
    System.exit(0);
  }

  // initial dummy program, which is used if there is no other program chosen initially
  private Program getTestProgram() {
    // Used only when configuration loaded no program, so IO always receives a program.
    Instruction[] program = new Instruction[3];
    program[0] = Instruction.openReadInstruction(1, IO.infileName);
    program[1] = Instruction.forkInstruction(2);
    program[2] = Instruction.readInstruction(1, 0, 3);
    return new Program("unknown", null, program);
  }

  // change the label of the active process button.
  public void setActiveProcessLabel(ScheduleId active) {
    // A tid of 0 shows only the process id. Example: pid 3, tid 0 shows "Active: 3"; tid 2 shows
    // "Active: 3,2".
    if (active == null) {
      activeProcessButton.setLabel("Active: none");
    } else if (active.tid == 0) {
      activeProcessButton.setLabel("Active: " + active.pid);
    } else {
      activeProcessButton.setLabel("Active: " + active.pid + "," + active.tid);
    }
  }

  // called when an item of a button popup is chosen; the popup is identified by its id.

  public void buttonPopupFound(String name, int id, int index, String label) {
    // index follows programNames, which has the same order as programs.
    if (id == CHOOSE_PROGRAM_ID) {   // Choose a program

      Program program = (Program) programs.elementAt(index);
      io.setProgram(program);

    } else if (id == SAVE_RESTORE_STATE_POPUP_ID) {
      handleSaveRestoreStatePopup(label);

    } else if (id == INSTRUCTION_POPUP_ID) { // execute new line of code

      if (index == 0) { // change program parameters
        executeInstructionParameters();
      } else {
        // Popup index 0 is the parameters entry, so instruction entries are shifted down by one.
        io.executeInstruction(popupInstructions[index - 1]);
      }
    } else if (id == THREAD_LIST_POPUP_ID) { // change thread name
      this.instructionParameterThread = threadList[index];
    } else if (id == READ_FILES_LIST_POPUP_ID) {
      this.instructionParameterReadFileString = readFileList[index];
    } else if ((id == CHANGE_FONT_ID) && (index == 2)) {  // equalize processes
      ioCanvas.equalizeProcesses();

    } else if ((id == CHANGE_FONT_ID) && (index == 3)) {  // set standard positions of threads
      ioCanvas.standardPositions();

    } else if ((id == CHANGE_FONT_ID) && (index == 4)) {  // resize to fit
      ioCanvas.resizeToFit();

    } else if (id == DEBUG_POPUP_ID) {  // debug popup entry.
      handleDebugPopup(index, label);

    } else if (id == TOP_MENU_FILE_ID) {
      handleTopMenuFilePopup(index, label);
    } else if (id == TOP_MENU_EXECUTE_OPTIONS_ID) {
      handleTopMenuExecutePopup(index, label);
    }
  }

  private void handleTopMenuExecutePopup(int index, String label) {
     if (index == 0) {
       executeInstructionParameters();
     } else if (index == 1) {  
       createExecuteInstructionPopup();
     } 
  }  // handleTopMenuExecutePopup

  public void handleTopMenuFilePopup(int index, String label) {
    System.out.println("Got top menu file");
    // Labels must match topMenuFileList exactly; any other label does nothing.
    if (label.equals("Save State")) {
      saveStateInFile();
    } else if (label.equals("Load State")) {
      restoreStateFromFile();
    } else if (label.equals("Load All")) {
      restoreConfigurationFromFile();
    } else if (label.equals("Choose Program")) {
      chooseProgram();
    } 
  }
  
  private void handleSaveRestoreStatePopup(String label) {
    // Labels must match saveRestoreStateList exactly.
    if (label.equals("Save State In File")) {
      saveStateInFile();
    } else if (label.equals("Load State From File")) {
      restoreStateFromFile();
    } else if (label.equals("Load All From File")) {
      restoreConfigurationFromFile();
    }
  }

  private void handleDebugPopup(int index, String label) {
    // Entry 0 is matched by index because its label changes with the terminate condition. The
    // other entries are matched by label and must match debugButtons exactly.
    if (index == 0) {
      changeTerminateCondition();

    } else if (label.equals("Show Help Manager")) {
      Utility.hm.showHelpManager();
    } else if (label.equals("Show Colors")) {
      Utility.hm.showNumberedColorFrame();
    } else if (label.equals("Garbage Collect")) {
      Utility.garbageCollect();
    } else if (label.equals("Show Ready Time")) {
      io.changeShowReadyTime();
    } else if (label.equals("Show Info")) {
      io.showProcessInfo();
    } else if (label.equals("Show Size")) {
      System.out.println("Frame: " + getBounds());
      // Only the file descriptor table font is changed, to 15 points; the other canvas fonts keep
      // their size.
      this.setFdtFontSize(15);
      this.ioCanvas.repaint();
    } else if (label.equals("Toggle Inhibit Processes")) {
      IO.inhibitProcessesDisplay = !IO.inhibitProcessesDisplay;
    } else if (label.equals("Show State")) {
      System.out.println(StateSimulator.getSimulatorState(io));
    } else if (label.equals("Restore State")) {
      io.popState();
    } else if (label.equals("Undo Restore State")) {
      io.undoRestoreState();
    } else if (label.equals("Save State In File")) {
      saveStateInFile();
    } else if (label.equals("Load State From File")) {
      restoreStateFromFile();
    } else if (label.equals("Load All From File")) {
      restoreConfigurationFromFile();
    }
    ioCanvas.repaint();
  }

/* get a thread template by searching for it in the list of templates.
 */
  public Program getThreadCode(String name) {
    // find thread code
    for (int i = 0; i < threadCodes.size(); i++) {
      Program p = (Program) threadCodes.elementAt(i);
      // Returns the first template with this name, or null if none matches.
      if (p.getName().equals(name)) {
        return p;
      }
    }
    return null;
  }

/**
 *  Choose a program when the mouse is over the choose program button,
 *  and show the popup of a top menu button the mouse is over.
 **/
  public void jeliButtonEntered(JeliButton jb) {
    // simulate button popup
    if (jb == chooseProgramButton) {
      chooseProgram();
    }

    for (int i = 0; i < topMenuList.length; i++) {
      if (jb ==  topMenuList[i]) {
        // Other top popups are hidden only if they have not been dragged; a moved popup stays
        // open.
        hideOtherMenuPopups(i);
        if (topMenuPopups[i] != null && !topMenuPopups[i].isVisible()) {
          topMenuPopups[i].showit();
          this.visibleTopPopup = i;
          // The position is recorded after the popup is shown, so a later move can be detected.
          // The tick is set to 0, so notifyMe does nothing until a positive count is set.
          initialPopupPositions[i] = findPosition(topMenuPopups[i]);
          setTick(0);
        }
      }
    }
  }
  
  
 // hide other menu popups if the position of the popup has not been changed 
  
  private void hideOtherMenuPopups(int n) {
    for (int i = 0; i < topMenuList.length; i++) {
      if (i != n) {
        if (topMenuPopups[i] != null && popupPositionUnchanged(i)) {
          topMenuPopups[i].hideit();
        }
      }
    }
  }

  /**
   *  Hide the program popup if the mouse is no longer over the button
   */
  public void jeliButtonExited(JeliButton jb) {
    if (jb == chooseProgramButton) {
      if (programPopup != null) {
        programPopup.hideitUnlessActive();
      }
    }
    for (int i = 0; i < topMenuList.length; i++) {
      if (jb ==  topMenuList[i]) {
      }
    }
  }

/*
 *  Quit the application
 *  Preconditions: User has clicked on the quit button.
 *  Postconditions: The application is quit. If it is an applet, then the document
 *          returned to is the back URL if the backURL is not null. If the backURL
 *          is null, then the application returns to its caller. If the application
 *          is not an applet, then the System.exit method is called.
 */
  public void quit() {
    setVisible(false);
    Utility.setAllInvisible();

    AppletContext app = UtilityIO.getAppletContext();
    // Inside an applet the frame is hidden and the browser may go to backURL; the JVM is not
    // exited.
    if (app != null) {
      if (backURL != null) {
        app.showDocument(backURL);
      }
      return;
    }
    if (UtilityIO.getAppletContext() == null) {
      System.exit(0);
    }
  }

  // find a program that has been included in the list of programs.

  public Program getProgram(String name) {
    for (int i = 0; i < programs.size(); i++) {
      Program prog = (Program) programs.elementAt(i);
      if (prog.getName().equals(name)) {
        return prog;
      }
    }
    return null;
  } // getProgram

/*
 ******************************************************************************************
 * Save and Restore methods
 **********************************************************************************************/

  // Save the current state in a file - uses a file dialogue.
  private void saveStateInFile() {
    FileDialog fileDialog = new FileDialog(this, "Save State In File", FileDialog.SAVE);
    fileDialog.show();
    // Null means the dialog was cancelled.
    String filename = fileDialog.getFile();
    if (filename == null) {
      return;
    }
    filename = fileDialog.getDirectory() + filename;
    StateSimulator state = StateSimulator.getSimulatorState(io);
    String stateString = state.toString();
    UtilityIO.saveInFile(filename, stateString);
  }

  //restore the state, configuration and geometry from a file
  private void restoreConfigurationFromFile() {
    FileDialog fileDialog = new FileDialog(this, "Read All From File", FileDialog.LOAD);
    fileDialog.show();
    String filename = fileDialog.getFile();
    if (filename == null) {
      return;
    }
    filename = fileDialog.getDirectory() + filename;
    String stateString = UtilityIO.readEntireFile(filename);
    if (stateString == null) {
      System.out.println("Error reading file " + filename);
      return;
    }
    StateSimulator state = null;
    state = StateSimulator.stateFromString(stateString);

    if (state == null) {
      System.out.println("Error parsing state");
      return;
    }

    // State is restored first, then configuration, then geometry, all from the same parsed file.
    io.restoreState(state);
    io.restoreConfiguration(state.configurationState);
    io.restoreGeometry(state.geometryState);
  }

  // restore the state from a file
  private void restoreStateFromFile() {
    FileDialog fileDialog = new FileDialog(this, "Read State From File", FileDialog.LOAD);
    fileDialog.show();
    String filename = fileDialog.getFile();
    if (filename == null) {
      return;
    }
    filename = fileDialog.getDirectory() + filename;
    String stateString = UtilityIO.readEntireFile(filename);
    if (stateString == null) {
      System.out.println("Error reading file " + filename);
      return;
    }
    StateSimulator state = null;
    state = StateSimulator.stateFromString(stateString);

    if (state == null) {
      System.out.println("Error parsing state");
      return;
    }
    io.restoreState(state);
  }

/*
 ***********************************************************************************
 * JeliRefreshable interface methods
 *
 ***********************************************************************************/

  public void refresh() {
    // Colors are looked up again through the help manager, so a color changed at run time takes
    // effect here. The frame registers itself with Utility.addRefreshable.
    setBackground(Utility.hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
    stepButton.refresh();
    stepBackButton.refresh();
    stepForwardButton.refresh();
    modifyDisplayButton.refresh();
    runButton.refresh();
    debugButton.refresh();
    saveRestoreStateButton.refresh();
    executeInstructionButton.refresh();
    activeProcessButton.refresh();
    pauseButton.refresh();
  
    chooseProgramButton.refresh();
    ioCanvas.repaint();
    
    buttonPanel.setBackground(Utility.hm.getColor(COLOR_NUMBER_BUTTON_BORDER));
    if (schedulingPopup != null) {
      schedulingPopup.refresh();
    }
    
    if (fileMenuPopup != null) {
      fileMenuPopup.setBackground(Utility.hm.getColor(COLOR_NUMBER_MODIFY));
    }  
    if (executeMenuPopup != null) {
      executeMenuPopup.setBackground(Utility.hm.getColor(COLOR_NUMBER_RUN));
    }
    
    // These buttons and displayPopup exist only in the top menu layout.
    if (useTopMenu) {
      fontSizeButton.setBackground(Utility.hm.getColor(COLOR_NUMBER_MODIFY));
      programFontSizeButton.setBackground(Utility.hm.getColor(COLOR_NUMBER_MODIFY));
      equalizeProcessesButton.setBackground(Utility.hm.getColor(COLOR_NUMBER_MODIFY));
      standardPositionsButton.setBackground(Utility.hm.getColor(COLOR_NUMBER_MODIFY));
      resizeToFitButton.setBackground(Utility.hm.getColor(COLOR_NUMBER_MODIFY));
      displayPopup.refresh();      
    } 
  }

/*
 ***************************************************************************************
 * Methods for getting and setting geometry state.
 *************************************************************************************** */

  public StateGeometry getGeometryState() {
    Rectangle bounds = getBounds();
    return new StateGeometry(bounds.width, bounds.height, ioCanvas.getProcessFraction(), ioCanvas.getSystemFraction(), 
             ioCanvas.getFilesPosition(), ioCanvas.getInodesPosition(), ioCanvas.getProcessesPosition(), ioCanvas.getDiskBlocksPosition());
  }
  
  /*
   * set the frame size and lay out the components again
   */
  
  public void setFrameSize(int w, int h) {
    this.setSize(w, h);
    // Invalidating before validate forces the components to be laid out again for the new size.
    this.invalidate();
    validate();
  }
  
  public void setFractions(double pFraction, double sFraction) {
    ioCanvas.setFractions(pFraction, sFraction);
  }
  
  public void setFilesPosition(Point p) {
    ioCanvas.setFilesPosition(p);
  }
  

  public void setInodesPosition(Point p) {
    ioCanvas.setInodesPosition(p);
  }

  public void setProcessesPosition(Point p) {
    ioCanvas.setProcessesPosition(p);
  }

  public void setDiskBlocksPosition(Point[] p) {
    ioCanvas.setDiskBlocksPosition(p);
  }

  private JeliButton makeMenuButton(String name) {
    JeliButton b = new JeliButton(name, this);
    // Menu buttons register an enter callback, so hovering opens their popup through
    // jeliButtonEntered.
    b.setReverseType(0, 1, 0);
    b.setBorderType(0);
    b.setEnterCallback(this);
    b.setForeground(Color.black);
    b.setBackground(Color.white);
    return b;
  }

/*
 * ***********************************************************************************************
 * Methods used for ticker functions. Generally, a popup is shown and is hidden if it
 * has not been moved in the meantime.
 * ******************************************************************************************** */
  
  // set a ticker count. tick is then decremented on each ticker notification and shown in the info label.
  // Once it gets to 0, the appropriate action is taken.
  public void setTick(int n) {
    if (n == 0) {
      infoLabel.setLabel2(null);
    }
    tick = n;
  }
  
  // ticker notify
  
  public void notifyMe(Object ticker) {
    // A count of 0 means no countdown is running. Example: setTick(3) shows "2", then "1", and on
    // the third notification clears the label and hides the popup.
    if (tick == 0) {
      return;
    }
    tick--;
    if (tick > 0) {
      infoLabel.setLabel2("" + tick);
    } else {
      infoLabel.setLabel2(null);
      if (visibleTopPopup >= 0) {
        if (topMenuPopups[visibleTopPopup] != null) {
          // A popup the user has dragged away from its recorded position is left visible.
          if (popupPositionUnchanged(visibleTopPopup)) {
            topMenuPopups[visibleTopPopup].hideit();
          }
        }
      }
    }
  }
  
  private boolean popupPositionUnchanged(int i) {
    Point p = findPosition(topMenuPopups[i]);
    Point p1 = initialPopupPositions[i];
    // Positions are compared as absolute coordinates.
    return p.x == p1.x && p.y == p1.y;
  }
  
  private Point findPosition(Object obj) {
    if (obj instanceof GetButtonPopup) {
      // A GetButtonPopup is measured by its top component. Objects of any other type get
      // defaultPopupPosition, the same value the position table starts with.
      return Utility.getAbsolutePosition(((GetButtonPopup) obj).getTopComponent());        
    } else if (obj instanceof Component) {
      return Utility.getAbsolutePosition((Component) obj);
    }
    return defaultPopupPosition;
  }

/*
 *  main program for running as an application only.
 */
  public static void main(String[] args) {
    new IOFrame(args.length > 0 ? args[0] : null).setVisible(true);
  }
}
