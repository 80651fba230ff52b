// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Logging;

/**
 * Told when the log is opened or closed (StandardLogButtons.registerLog).
 */
public interface LogState {
  public void setAllInvisible();

  public void logStateChange(boolean open);
}
