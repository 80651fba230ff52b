/*
 * Holds one file's saved state (name, contents, read-only flag and optional exclusive holder) and
 * converts it to and from a line-based text form. parse cuts a text dump into blocks that each
 * begin with the filename header and hands each block to parseOneEntry, which reads four labelled
 * lines in a fixed order. toString writes those same labels in the same order. getInodeStates
 * skips the text and takes the states straight from a live IO object.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/* Container class for inode entry state. */
class StateInodeEntry {

  public final boolean readOnly;
  public final String fileName, contents;
  /**
   * A null value means no schedule id holds the file exclusively; toString prints it as none.
   */
  public final ScheduleId exclusiveId;

  public StateInodeEntry(String fileName, String contents, boolean readOnly,
                      ScheduleId exclusiveId) {
    this.fileName = fileName;
    this.contents = contents;
    this.readOnly =  readOnly;
    this.exclusiveId = exclusiveId;
  }

  public static StateInodeEntry[] getInodeStates(IO io) {
    return io.getFiles().getStates();
  }

  /**
   * Returns null if any block fails to parse, so one bad entry rejects the whole dump. Example:
   * for "filename: a ... filename: b ..." the first search finds the second header and cuts off
   * the block for a. The loop then repeats on the text starting at b, which has no further header
   * and so becomes the final block.
   */
  public static StateInodeEntry[] parse(String s) {
    String entryHeader = "filename:";
    Vector entryStrings = new Vector();  // parsed strings will be stored here
    int ind;
    String rest = s.trim();
    while (true) {
      // search from the second character so the current entry's header is skipped
      ind = rest.substring(1).indexOf(entryHeader);
      if (ind < 0)
        break;
      String nextEntryString = rest.substring(0, ind + 1).trim();
      entryStrings.addElement(nextEntryString);
      rest = rest.substring(ind + 1);
    }
    entryStrings.addElement(rest);
    StateInodeEntry[] inodeStates =  new StateInodeEntry[entryStrings.size()];
    for (int i = 0; i < inodeStates.length; i++) {
      inodeStates[i] = parseOneEntry((String) entryStrings.elementAt(i));
      if (inodeStates[i] == null)
        return null;
    }
    return inodeStates;
  }

  /**
   * Tokens are split on line breaks, so the contents value must sit on a single line. Running out
   * of lines raises NoSuchElementException, which is turned into null.
   */
  public static StateInodeEntry parseOneEntry(String s) {
    StringTokenizer stk = new StringTokenizer(s, "\n\r");
    String token, filename, contents;
    boolean readOnly;
    ScheduleId exclusiveId;
    try {
      token = stk.nextToken();
      filename = StateSimulator.getStringTokenAfterString(token, "filename:");
      if (filename == null)
        return null;
      token = stk.nextToken();
      contents = StateSimulator.getStringTokenAfterString(token, "contents:");
      if (contents == null)
        return null;
      token = stk.nextToken();
      token = StateSimulator.getStringTokenAfterString(token, "read only:");
      if (token == null)
        return null;
      if (token.equals("true"))
        readOnly = true;
      else if (token.equals("false"))
        readOnly = false;
      else
        return null;
      token = stk.nextToken();
      token = StateSimulator.getStringTokenAfterString(token, "exclusive:");
      if (token == null)
        return null;
      // The literal none stands for no exclusive holder, matching what toString writes.
      if (token.equals("none"))
        exclusiveId = null;
      else {
        exclusiveId = StateSimulator.parseScheduleId(token);
        if (exclusiveId == null)
          return null;
      }
    }
    catch (NoSuchElementException e) {
      return null;
    }
    return new StateInodeEntry(filename, contents, readOnly, exclusiveId);
  }

  public String toString() {
    String exclusiveIdString = "";
    if (exclusiveId != null)
      exclusiveIdString = "\n   exclusive: "+exclusiveId;
    else
      exclusiveIdString = "\n   exclusive: none";
    return   " filename: "+fileName
           +"\n   contents: "+contents
           +"\n   read only: "+readOnly
           +exclusiveIdString;
  }
}
