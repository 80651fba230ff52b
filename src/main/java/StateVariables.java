import java.awt.Point;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Holds copies of one process's variables, in the text form that parse reads and toString writes.
 */
public class StateVariables {
  public final IntEntry[] fds;
  public final TidEntry[] tids;
  public final IntEntry[] childs;
  public final StringEntry[] bufs;
  public final IntEntry[] totals;

  public StateVariables(IntEntry[] fds, TidEntry[] tids, IntEntry[] childs,
                        StringEntry[] bufs, IntEntry[] totals) {
    this.fds = fds;
    this.tids = tids;
    this.childs = childs;
    this.bufs = bufs;
    this.totals = totals;
  }

  /**
   * Reads the five groups in toString's order. Each group is a count line, then that many entry
   * lines. A missing line, a wrong label, a negative count or a malformed number gives null.
   */
  public static StateVariables parse(StringTokenizer stk) {
    IntEntry[] fds, childs, totals;
    TidEntry[] tids;
    StringEntry[] bufs;
    String token;
    try {
      fds = parseIntEntries(stk, "fds:", "fd:");
      if (fds == null)
        return null;
      childs = parseIntEntries(stk, "childs:", "child:");
      if (childs == null)
        return null;
      token = stk.nextToken();
      int n = StateSimulator.getIntegerValueAfterString(token, "tids:");
      if (n < 0)
        return null;
      tids = new TidEntry[n];
      for (int i = 0; i < n; i++) {
        token = StateSimulator.getStringTokenAfterString(stk.nextToken(), "tid:");
        if (token == null)
          return null;
        // which, pid and tid
        StringTokenizer values = new StringTokenizer(token);
        if (values.countTokens() != 3)
          return null;
        tids[i] = new TidEntry(Integer.parseInt(values.nextToken()),
                               Integer.parseInt(values.nextToken()),
                               Integer.parseInt(values.nextToken()));
      }
      token = stk.nextToken();
      n = StateSimulator.getIntegerValueAfterString(token, "bufs:");
      if (n < 0)
        return null;
      bufs = new StringEntry[n];
      for (int i = 0; i < n; i++) {
        token = StateSimulator.getStringTokenAfterString(stk.nextToken(), "buf:");
        if (token == null)
          return null;
        // The value is written between double quotes, so an empty buffer and leading or trailing
        // spaces survive; everything between the first and the last quote is the value.
        int ind1 = token.indexOf("\"");
        int ind2 = token.lastIndexOf("\"");
        if (ind1 < 0 || ind2 <= ind1)
          return null;
        int which = Integer.parseInt(token.substring(0, ind1).trim());
        bufs[i] = new StringEntry(which, token.substring(ind1 + 1, ind2));
      }
      totals = parseIntEntries(stk, "totals:", "total:");
      if (totals == null)
        return null;
    }
    catch (NoSuchElementException e) {
      return null;
    }
    catch (NumberFormatException e) {
      return null;
    }
    return new StateVariables(fds, tids, childs, bufs, totals);
  }

  /**
   * A count line with the header, then one "label which value" line per entry.
   */
  private static IntEntry[] parseIntEntries(StringTokenizer stk, String header, String label)
    throws NumberFormatException {
    int n = StateSimulator.getIntegerValueAfterString(stk.nextToken(), header);
    if (n < 0)
      return null;
    IntEntry[] entries = new IntEntry[n];
    for (int i = 0; i < n; i++) {
      Point p = StateSimulator.getPointValueAfterString(stk.nextToken(), label);
      entries[i] = new IntEntry(p.x, p.y);
    }
    return entries;
  }

  private static String intEntriesString(IntEntry[] entries, String header, String label) {
    String s = "  "+header+" "+entries.length+"\n";
    for (int i = 0; i < entries.length; i++)
      s += "    "+label+" "+entries[i].which+" "+entries[i].value+"\n";
    return s;
  }

  /**
   * Uses the labels parse looks for, so the output can be parsed back.
   */
  public String toString() {
    String s = intEntriesString(fds, "fds:", "fd:")
               +intEntriesString(childs, "childs:", "child:");
    s += "  tids: "+tids.length+"\n";
    for (int i = 0; i < tids.length; i++)
      s += "    tid: "+tids[i].which+" "+tids[i].pid+" "+tids[i].tid+"\n";
    s += "  bufs: "+bufs.length+"\n";
    for (int i = 0; i < bufs.length; i++)
      s += "    buf: "+bufs[i].which+" \""+bufs[i].value+"\"\n";
    s += intEntriesString(totals, "totals:", "total:");
    return s;
  }
}
