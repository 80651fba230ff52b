// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli;

/**
 * Something that text can be posted to, a line at a time or without a line end.
 */
public interface Poster {
  public void postLine(String str);

  public void postNoLine(String str);
}
