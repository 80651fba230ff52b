// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Logging;

/**
 * Told when an image has been saved to the log; the flag is true when the save succeeded.
 */
public interface SaveImageInfo {
  public void saveImageFinished(boolean f);
}
