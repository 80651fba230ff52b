// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Animation;

/**
 * Receives the notifications of a Ticker.
 */
public interface JeliNotify {
  public void notifyMe(Object ticker);
}
