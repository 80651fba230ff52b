/*
 * Captures a snapshot of the whole simulator (processes, system file table, inode entries,
 * configuration and window geometry) and converts it to and from text. getSimulatorState pulls
 * each part from an IO object. toString writes the parts under fixed headers ("Configuration
 * State:", "Process State:", "SystemFileTableState:", "InodeStates:", "Geometry State:"), and
 * stateFromString cuts a string at those same headers with extractString and hands each slice to
 * the matching part's parse method. A slice that is missing or fails to parse makes the whole
 * parse return null. The static get...AfterString helpers are shared field readers used by part
 * parsers such as StateSystemFileTableEntry and StateThread.
 */
import java.awt.Point;
import java.util.StringTokenizer;

/**
 * Every field is final and set once by the private constructor, so instances come only from
 * getSimulatorState or the two string parsers.
 */
public class StateSimulator {

    final public StateInodeEntry[] inodeEntryStates;
    final public StateSystemFileTableEntry[] systemFileTableEntryStates;
    final public StateProcess[] processStates;
    /**
     * Id of the current process as given by io.getActiveIdOrNull(); null means none, which
     * toString writes as "none" and parseScheduleId reads back as null because that text has no
     * parenthesis.
     */
    final public ScheduleId activeId;
    final public int quantumUsed;
    final public StateConfiguration configurationState;
    /**
     * Null when built by stateFromStringOld, which has no geometry section; geometryStateString
     * then yields null.
     */
    final public StateGeometry geometryState;

    private StateSimulator(ScheduleId activeId,
			   int quantumUsed,
			   StateProcess[] processStates,
			   StateSystemFileTableEntry[] systemFileTableEntryStates,
			   StateInodeEntry[] inodeEntryStates,
			   StateConfiguration configurationState,
			   StateGeometry geometryState) {
	// The incoming id is copied into a new ScheduleId, so later changes to the caller's object do
	// not reach this snapshot; the arrays below are stored as given.
	if (activeId == null) {
	    this.activeId = null;
	} else {
	    this.activeId = new ScheduleId(activeId.pid, activeId.tid);
	}
	this.quantumUsed = quantumUsed;
	this.processStates = processStates;
	this.systemFileTableEntryStates = systemFileTableEntryStates;
	this.inodeEntryStates = inodeEntryStates;
	this.configurationState = configurationState;
	this.geometryState = geometryState;
    }

    /**
     * Builds a snapshot by asking each part's class to read its own state from io, then adds the
     * active id and quantum used straight from io.
     */
    static public StateSimulator getSimulatorState(IO io) {
	StateProcess[] processStates = 
	    StateProcess.getProcessStates(io);
	StateSystemFileTableEntry[] systemFileTableEntryStates =
	    StateSystemFileTableEntry.getSystemFileTableStates(io);
	StateInodeEntry[] inodeEntryStates = StateInodeEntry.getInodeStates(io);
	StateConfiguration configurationState = StateConfiguration.getConfigurationState(io);
	StateGeometry geometryState = StateGeometry.getGeometryState(io);
	StateSimulator simulatorState =
	    new StateSimulator(io.getActiveIdOrNull(), 
			       io.getQuantumUsed(),
			       processStates,
			       systemFileTableEntryStates,
			       inodeEntryStates,
			       configurationState,
			       geometryState);
	return simulatorState;
    }

    private String configurationStateString() {
	return "" + configurationState;
    }

    /**
     * The leading "Number of processes:" line also marks the end of the quantum value in
     * stateFromString, and it stays at the head of the slice that StateProcess.parse receives.
     */
    private String processStateString() {
	if (processStates == null) {
	    return null;
	} else {
	    String s =
		" Number of processes: " + processStates.length + "\n";
	    for (int i = 0; i < processStates.length; i++) {
		s = s + "  " + processStates[i].toString() + "\n";
	    }
	    return s;
	}
    }

    /**
     * Entries are joined with no separator because each entry's toString already ends in a newline
     * and starts with " filename:", the marker StateSystemFileTableEntry.parse splits on.
     */
    private String systemFileTableStateString() {
	if (systemFileTableEntryStates == null) {
	    return null;
	} else {
	    String s = "";
	    for (int i = 0; i < systemFileTableEntryStates.length; i++) {
		s = s + systemFileTableEntryStates[i].toString();
	    }
	    return s;
	}
    }

    private String inodeEntryStatesString() {
	if (inodeEntryStates == null) {
	    return null;
	} else {
	    String s = "";
	    for (int i = 0; i < inodeEntryStates.length; i++) {
		s = s + inodeEntryStates[i].toString() + "\n";
	    }
	    return s;
	}
    }

    /**
     * Writes one "label: value" line per geometry field, with points as "x y", and ends with the
     * disk block positions from getDiskPositionsString.
     */
    private String geometryStateString() {
	if (geometryState == null) {
	    return null;
	}
	String s =
	    " width: " + geometryState.width + "\n" +
	    " height: " + geometryState.height + "\n" + 
	    " process fraction: " + geometryState.processFraction + "\n" + 
	    " system fraction: " + geometryState.systemFraction + "\n" +
	    " files: " + geometryState.filesPosition.x + " " + geometryState.filesPosition.y + "\n" + 
	    " inodes: " + geometryState.inodesPosition.x + " " + geometryState.inodesPosition.y + "\n" + 
	    " processes: " + geometryState.processesPosition.x + " " + geometryState.processesPosition.y + "\n" +
	    " disk blocks: " + geometryState.getDiskPositionsString();
	return s;
    }

    public String activeIdString(ScheduleId aId) {
	if (aId == null) {
	    return "none";
	}
	return aId.toString();
    }


    /**
     * Returns the trimmed text between the first occurrence of start and the first occurrence of
     * end after it, or everything after start when end is null; null if either marker is missing.
     * For example, extractString("a: 5\nb: 6", "a:", "b:") gives "5". Only first occurrences
     * count, so a header string appearing inside an earlier section would cut the slice in the
     * wrong place.
     */
    private static String extractString(String src, 
					       String start,
					       String end) {
	int ind = src.indexOf(start);
	if (ind < 0) {
	    return null;
	}
	String rest = src.substring(ind+start.length());
	if (end == null) {
	    return rest.trim();
	}
	ind = rest.indexOf(end);
	if (ind < 0) {
	    return null;
	}
	rest = rest.substring(0, ind);
	return rest.trim();
    }

    /**
     * Drops everything up to the first newline and trims the rest; null for null input or
     * single-line text. On the text after "quantum used:", e.g. "3\n Number of processes: 2\n
     * ...", it gives "Number of processes: 2\n ...", cutting the quantum value off the process
     * slice.
     */
    private static String removeFirstLine(String src) {
	if (src == null) {
	    return null;
	}
	int ind = src.indexOf("\n");
	if (ind < 0) {
	    return null;
	}
	return src.substring(ind).trim();
    }

    /**
     * Parses the same layout as stateFromString minus the geometry section by moving from header
     * to header through the text, and for each slice prints to standard output whether it matches
     * the slice extractString takes from the full string. Any state it returns has a null
     * geometryState.
     */
    static public StateSimulator stateFromStringOld(String s) {
	/* Some strings connecting the pieces */
	String stateHeader = "Process State:";
	String currentHeader = "current process:";
	String quantumHeader = "quantum used:";
	String processHeader = "Number of processes:";
	String sftHeader = "SystemFileTableState:";
	String inodeHeader = "InodeStates:";
	String configurationHeader = "Configuration State:";

	int ind = s.indexOf(configurationHeader);
	if (ind < 0) {
	    return null;
	}
	String rest = s.substring(configurationHeader.length());
	ind = rest.indexOf("\n");
	if (ind < 0) {
	    return null;
	}
	rest = rest.substring(ind+1);
	ind = rest.indexOf(stateHeader);
	if (ind < 0) {
	    return null;
	}
	String configurationString = rest.substring(0, ind).trim();
	if (configurationString.equals(extractString(s, configurationHeader, stateHeader))) {
	    System.out.println("configuration strings agree");
	} else {
	    System.out.println("configuration strings differ");
	}

	rest = s.substring(ind+stateHeader.length());
	ind = rest.indexOf(currentHeader);
	if (ind < 0) {
	    return null;
	}
	rest = rest.substring(ind+currentHeader.length());
	ind = rest.indexOf("\n");
	if (ind < 0) {
	    return null;
	}
	String currentString = rest.substring(0, ind).trim();
	if (currentString.equals(extractString(s, currentHeader, quantumHeader))) {
	    System.out.println("currentStrings agree");
	} else {
	    System.out.println("currentStrings differ");
	}

	ind = rest.indexOf(quantumHeader);
	if (ind < 0) {
	    return null;
	}
	rest = rest.substring(ind);
	ind = rest.indexOf("\n");
	if (ind < 0) {
	    return null;
	}
	String quantumUsedString = 
	    rest.substring(quantumHeader.length(),ind).trim();
	if (quantumUsedString.equals(extractString(s, quantumHeader, processHeader))) {
	    System.out.println("quantumStrings agree");
	} else {
	    System.out.println("quantumStrings differ");
	}

	ind = rest.indexOf(processHeader);
	if (ind < 0) {
	    return null;
	}
	rest = rest.substring(ind);
	ind = rest.indexOf(sftHeader);
	if (ind < 0) {
	    return null;
	}
	String processesString = rest.substring(0, ind).trim();
	if (processesString.equals(removeFirstLine(extractString(s, quantumHeader, sftHeader)))) {
	    System.out.println("process strings agree");
	} else {
	    System.out.println("process strings differ");
	}
	rest = rest.substring(ind+sftHeader.length());
	ind = rest.indexOf(inodeHeader);
	if (ind < 0) {
	    return null;
	}
	String sftString = rest.substring(0, ind).trim();
	if (sftString.equals(extractString(s, sftHeader, inodeHeader))) {
	    System.out.println("sftStrings agree");
	} else {
	    System.out.println("sftString differ");
	}
	String inodeString = rest.substring(ind+inodeHeader.length()).trim();
	if (inodeString.equals(extractString(s, inodeHeader, null))) {
	    System.out.println("inode strings agree");
	} else {
	    System.out.println("inode strings differ");
	}
	rest = rest.substring(ind);

	/* Parse activeId */
	ScheduleId activeId = parseScheduleId(currentString);

	/* Parse quantum used */
	int quantumUsed = parseInteger(quantumUsedString);
	if (quantumUsed < 0) {
	    return null;
	}

	/* parse configration state string*/
	StateConfiguration configurationState = StateConfiguration.parse(configurationString);
	if (configurationState == null) {
	    return null;
	}

	/* parse inodeEntryStates */
	StateInodeEntry[] inodeEntryStates =
	    StateInodeEntry.parse(inodeString);
	if (inodeEntryStates == null) {
	    return null;
	}

	/* parse systemFileTableEntryStates */
	StateSystemFileTableEntry[] systemFileTableEntryStates =
	    StateSystemFileTableEntry.parse(sftString);
	if (systemFileTableEntryStates == null) {
	    return null;
	}

	/* parse processStates */
	StateProcess[] processStates =
	    StateProcess.parse(processesString);
	if (processStates == null) {
	    return null;
	}
	return new StateSimulator(activeId,
				  quantumUsed,
				  processStates,
				  systemFileTableEntryStates,
				  inodeEntryStates,
				  configurationState,
				  null);
    }

    /**
     * Inverse of toString: each section is cut from s between its own header and the next one, and
     * the geometry section runs to the end of the text. All slices are extracted before any is
     * parsed, and a null from any extraction or part parser makes the method return null.
     */
    static public StateSimulator stateFromString(String s) {
	/* Some strings connecting the pieces */
	String stateHeader = "Process State:";
	String currentHeader = "current process:";
	String quantumHeader = "quantum used:";
	String processHeader = "Number of processes:";
	String sftHeader = "SystemFileTableState:";
	String inodeHeader = "InodeStates:";
	String configurationHeader = "Configuration State:";
	String geometryHeader = "Geometry State:";

	String configurationString = extractString(s, configurationHeader, stateHeader);
	if (configurationString == null) {
	    return null;
	}
	// This slice ends at "quantum used:", so it holds only the id text, e.g. "(1, 0)" or "none".
	String currentString = extractString(s, currentHeader, quantumHeader);
	if (currentString == null) {
	    return null;
	}

	String quantumUsedString =
		    extractString(s, quantumHeader, processHeader);
	if (quantumUsedString == null) {
	    return null;
	}
	// The process slice runs from the quantum header to the file table header; removeFirstLine
	// removes the quantum value so the slice begins at "Number of processes:".
	String processesString = removeFirstLine(extractString(s, quantumHeader, sftHeader));
	if (processesString == null) {
	    return null;
	}
	String sftString = extractString(s, sftHeader, inodeHeader);
	if (sftString == null) {
	    return null;
	}
	String inodeString = extractString(s, inodeHeader, geometryHeader);
	if (inodeString == null) {
	    return null;
	}
	String geometryString = extractString(s, geometryHeader, null);
	if (geometryString == null) {
	    return null;
	}

	/* Parse activeId */
	ScheduleId activeId = parseScheduleId(currentString);

	/* Parse quantum used */
	int quantumUsed = parseInteger(quantumUsedString);
	// parseInteger maps unparsable text to -1, so this one check rejects both bad and negative
	// quantum values. A null activeId is not rejected because it stands for no current process.
	if (quantumUsed < 0) {
	    return null;
	}

	/* parse configration state string*/
	StateConfiguration configurationState = StateConfiguration.parse(configurationString);
	if (configurationState == null) {
	    return null;
	}

	/* parse inodeEntryStates */
	StateInodeEntry[] inodeEntryStates =
	    StateInodeEntry.parse(inodeString);
	if (inodeEntryStates == null) {
	    return null;
	}

	/* parse systemFileTableEntryStates */
	StateSystemFileTableEntry[] systemFileTableEntryStates =
	    StateSystemFileTableEntry.parse(sftString);
	if (systemFileTableEntryStates == null) {
	    return null;
	}

	/* parse processStates */
	StateProcess[] processStates =
	    StateProcess.parse(processesString);
	if (processStates == null) {
	    return null;
	}

	/* parse geometry State */
	StateGeometry geometryState =
	    StateGeometry.parse(geometryString);
	if (geometryState == null) {
	    return null;
	}

	return new StateSimulator(activeId,
				  quantumUsed,
				  processStates,
				  systemFileTableEntryStates,
				  inodeEntryStates,
				  configurationState,
				  geometryState);
    }

    /**
     * Returns -1 instead of throwing, e.g. "12" gives 12 and "abc" gives -1, so callers cannot
     * tell a written -1 from bad input.
     */
    public static int
	parseInteger(String s) {
	try {
	    return Integer.parseInt(s);
	} catch (NumberFormatException e) {
	    return -1;
	}
    }

    /**
     * Reads the two integers between "(" and ")" separated by a comma, e.g. "(2, 5)" gives pid 2
     * and tid 5. Text with no "(" such as "none", a missing comma or closing parenthesis, a
     * non-number or a negative number yields null.
     */
    public static ScheduleId
	parseScheduleId(String s) {
	int ind = s.indexOf("(");
	if (ind < 0) {
	    return null;
	}
	String rest = s.substring(ind+1);
	ind = rest.indexOf(',');
	if (ind < 0) {
	    return null;
	}
	String numString = rest.substring(0, ind).trim();
	int pid;
	try {
	    pid = Integer.parseInt(numString);
	    if (pid < 0) {
		return null;
	    }
	} catch (NumberFormatException e) {
	    return null;
	}
	rest = rest.substring(ind+1);
	ind = rest.indexOf(")");
	if (ind < 0) {
	    return null;
	}
	numString = rest.substring(0, ind).trim();
	int tid;
	try {
	    tid = Integer.parseInt(numString);
	    if (tid < 0) {
		return null;
	    }
	} catch (NumberFormatException e) {
	    return null;
	}
	return new ScheduleId(pid, tid);
    }

    /**
     * Counts leading decimal digits, e.g. "42ab" gives 2 and "x1" gives 0. Pairs with getInteger,
     * which parses that many leading characters and throws NumberFormatException when n is 0.
     */
    public static int getDigitCount(String s) {
	int count;
	for (count = 0; count < s.length() && Character.isDigit(s.charAt(count));  count++);
	return count;
    }

    public static int getInteger(String s, int n) {
	return Integer.parseInt(s.substring(0,n));
    }

    /**
     * Returns all text after the first occurrence of token, trimmed, not a single word, e.g.
     * ("offset: 12", "offset:") gives "12"; null when token is absent. Callers therefore pass one
     * line at a time.
     */
    public static String getStringTokenAfterString(String s, String token) {
	int ind = s.indexOf(token);
	if (ind < 0) {
	    return null;
	}
	return s.substring(ind+token.length()).trim();
    }

    /**
     * Parses the text after token as an int; any other text after the token, including trailing
     * words, throws NumberFormatException, which the part parsers either catch or pass on.
     */
    public static int getIntegerValueAfterString(String s, String token)
	throws NumberFormatException {
	String valueString = getStringTokenAfterString(s, token);
	if (token == null) {
	    valueString = "x";
	}
	return  Integer.parseInt(valueString);
    }

    /**
     * Same as the int reader but for long; a missing token becomes the unparsable "x", so the
     * failure surfaces as NumberFormatException.
     */
    public static long getLongValueAfterString(String s, String token)
	throws NumberFormatException {
	String valueString = getStringTokenAfterString(s, token);
	if (valueString == null) {
	    valueString = "x";
	}
	return  Long.parseLong(valueString);
    }

    /**
     * Reads "x y" after token, splitting at the first space, e.g. "files: 10 20" gives Point(10,
     * 20). A missing token or missing space is reported by forcing Integer.parseInt("x") to throw,
     * so every failure arrives as NumberFormatException. Extra numbers after y also fail because
     * they stay in yString.
     */
    public static Point getPointValueAfterString(String s, String token)
	throws NumberFormatException {
	String valueString = getStringTokenAfterString(s, token);
	if (valueString == null) {
	    Integer.parseInt("x");
	}
	int ind = valueString.indexOf(" ");
	if (ind < 0) {
	    Integer.parseInt("x");
	}
	String xString = valueString.substring(0,ind).trim();
	String yString = valueString.substring(ind).trim();
	return new Point(Integer.parseInt(xString),
			 Integer.parseInt(yString));
    }

    /**
     * Reads whitespace-separated x y pairs, e.g. "1 2 3 4" gives two points. An odd final number
     * is ignored because the array size is countTokens()/2, and a missing token gives an empty
     * array rather than an error.
     */
    public static Point[] getPointsValueAfterString(String s, String token)
	throws NumberFormatException {
	String valueString = getStringTokenAfterString(s, token);
	if (valueString == null) {
	    return new Point[0];
	}
	StringTokenizer stk = new StringTokenizer(valueString);
	Point[] positions = new Point[stk.countTokens()/2];
	for (int i = 0; i < positions.length; i++) {
	    int x = Integer.parseInt(stk.nextToken());
	    int y = Integer.parseInt(stk.nextToken());
	    positions[i] = new Point(x, y);
	}
	return positions;
    }

    /**
     * A missing token is replaced by "x" so new Double throws NumberFormatException rather than
     * failing on null.
     */
    public static double getDoubleValueAfterString(String s, String token)
	throws NumberFormatException {
	String valueString = getStringTokenAfterString(s, token);
	if (valueString == null) {
	    valueString = "x";
	}
	return  new Double(valueString).doubleValue();
    }

    /**
     * Accepts only the exact words "true" and "false"; a missing token or any other text throws
     * NumberFormatException via Integer.parseInt("x"), so the final return is never reached.
     */
    public static boolean getBooleanValueAfterString(String s, String token)
	throws NumberFormatException {
	String valueString = getStringTokenAfterString(s, token);
	if (valueString == null) {
	    Integer.parseInt("x");
	}
	if (valueString.equals("true")) {
	    return true;
	}
	if (valueString.equals("false")) {
	    return false;
	}
	Integer.parseInt("x");
	return false;
    }

    /**
     * Returns null for a missing token, for the literal text "null" and for any text
     * parseScheduleId rejects, so callers cannot tell these cases apart.
     */
    public static ScheduleId getScheduleIdAfterString(String s, String token) {
	String valueString = getStringTokenAfterString(s, token);
	if (valueString == null) {
	    return null;
	}
	if (valueString.equals("null")) {
	    return  null;
	}
	return parseScheduleId(valueString);
    }

    /**
     * Returns the text from the match, not from the start of its line, up to but excluding the
     * next newline, e.g. ("a\nx: 1\ny", "x:") gives "x: 1". Returns the rest of the text when no
     * newline follows.
     */
    public static String getLineContainingString(String src, String s) {
	int ind = src.indexOf(s);
	if (ind < 0) {
	    return null;
	}
	String rest = src.substring(ind);
	ind = rest.indexOf("\n");
	if (ind < 0) {
	    return rest;
	} else {
	    return rest.substring(0, ind);
	}
    }

    /**
     * Writes each section after its header in the order stateFromString searches for them. The
     * current process line ends right before " quantum used:", which is where stateFromString ends
     * the current-process slice.
     */
    public String toString() {
	return "Configuration State:\n" 
	    + configurationStateString() + "\n"
	    + "Process State:\n"
	    + " current process: "
	    + activeIdString(activeId) + "\n"
	    + " quantum used: " + quantumUsed + "\n"
	    + processStateString() + "\n"
	    + "SystemFileTableState:\n"
	    + systemFileTableStateString()
	    + "\n"
	    + "InodeStates:\n"
	    + inodeEntryStatesString()
	    + "\n"
	    + "Geometry State:\n"
	    + geometryStateString();
    }
}
