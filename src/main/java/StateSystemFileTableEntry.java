/*
 * Holds one system file table entry (file name, offset, write type and its file descriptor table
 * entries) and converts a list of them to and from text. parse splits a section at each
 * "filename:" marker and hands each chunk to parseOneEntry, which reads the lines in the order
 * toString writes them. A bad chunk makes the whole parse return null.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class StateSystemFileTableEntry {
    final public int fileOffset;
    final public String fileName;
    final public int writeType;
    final public StateFileDescriptorTableEntry[] fileDescriptorTableEntryState;

    public StateSystemFileTableEntry(int fileOffset, 
				     String fileName,
				     int writeType,
				     StateFileDescriptorTableEntry[] fileDescriptorTableEntryState) {
	this.fileOffset = fileOffset;
	this.fileName = fileName;
	this.writeType = writeType;
	this.fileDescriptorTableEntryState = fileDescriptorTableEntryState;
    }

    static public StateSystemFileTableEntry[] getSystemFileTableStates(IO io) {
	return io.getSystemFileTable().getStates();
    }

    static public StateSystemFileTableEntry[] parse(String s) {
	String entryHeader = "filename:";

	Vector entryStrings = new Vector();
	String rest = s.trim();
	int ind;
	while (rest.length() > 0) {
	    // Searching from index 1 skips the marker at the head of the current chunk, so ind+1 is
	    // the next marker's position in rest; e.g. "filename: a ... filename: b ..." splits into
	    // two chunks. Empty input yields an empty array.
	    ind = rest.substring(1).indexOf(entryHeader);
	    if (ind < 0) {
		entryStrings.addElement(rest);
		break;
	    }
	    String nextEntryString = rest.substring(0, ind+1).trim();
	    entryStrings.addElement(nextEntryString);
	    rest = rest.substring(ind+1);
	}
	StateSystemFileTableEntry[] sftStates = new StateSystemFileTableEntry[entryStrings.size()];
	for (int i = 0; i < sftStates.length; i++) {
	    sftStates[i] = parseOneEntry((String) entryStrings.elementAt(i));
	    if (sftStates[i] == null) {
		return null;
	    }
	}
	return sftStates;
    }

    /**
     * Expects non-empty lines in the fixed order filename, offset, write type, entries count, then
     * exactly that many descriptor lines. Running out of lines or a bad number returns null
     * instead of throwing, and write types below SystemFileTableEntry.READ are rejected.
     */
    static private StateSystemFileTableEntry parseOneEntry(String s) {
	StringTokenizer stk = new StringTokenizer(s, "\r\n");
	String token;
	String fileName;
	int offset;
	int writeType;
	StateFileDescriptorTableEntry[] fdtStates;

	try {
	    token = stk.nextToken();
	    fileName = StateSimulator.getStringTokenAfterString(token, "filename:");
	    if (fileName == null) {
		return null;
	    }
	    token = stk.nextToken();
	    offset = StateSimulator.getIntegerValueAfterString(token, "offset:");
	    if (offset < 0) {
		return null;
	    }
	    token = stk.nextToken();
	    writeType = StateSimulator.getIntegerValueAfterString(token, "write type:");
	    if (writeType < SystemFileTableEntry.READ) {
		return null;
	    }
	    token = stk.nextToken();
	    int fdtEntries = StateSimulator.getIntegerValueAfterString(token, "entries:");
	    if (fdtEntries < 0) {
		return null;
	    }
	    fdtStates = new StateFileDescriptorTableEntry[fdtEntries];
	    for (int i = 0; i < fdtEntries; i++) {
		token = stk.nextToken().trim();
		fdtStates[i] = StateFileDescriptorTableEntry.parse(token);
		if (fdtStates[i] == null) {
		    return null;
		}
	    }
	} catch (NoSuchElementException e) {
	    return null;
	} catch (NumberFormatException e) {
	    return null;
	}
	return new StateSystemFileTableEntry(offset,
					     fileName,
					     writeType,
					     fdtStates);
    }

    /**
     * Descriptor lines are indented here and trimmed again by parseOneEntry, so the indentation
     * never reaches StateFileDescriptorTableEntry.parse.
     */
    public String toString() {
	String s = " filename: " + fileName + "\n" +
	    "  offset: " + fileOffset + "\n" +
	    "  write type: " + writeType + "\n" +
	    "  entries: " + fileDescriptorTableEntryState.length + "\n";
	for (int i = 0; i < fileDescriptorTableEntryState.length; i++) {
	    s = s + "    " + fileDescriptorTableEntryState[i].toString() + "\n";
	}
	return s;
    }
}
