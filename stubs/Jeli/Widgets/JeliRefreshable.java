// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

/** Something that re-reads its colours; see Utility.addRefreshable. */
public interface JeliRefreshable {
  void refresh();
}
