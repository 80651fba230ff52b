// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Logging;

/**
 * Told after each action of the StandardLogButtons: the type is one of the constants below and the
 * string is the log file name, or the comment for COMMENT.
 */
public interface LogButtonCallBack {
  public static final int OPEN = 0;
  public static final int CLOSE = 1;
  public static final int START = 2;
  public static final int STOP = 3;
  public static final int COMMENT = 4;

  public void lBCallBack(int type, String str);
}
