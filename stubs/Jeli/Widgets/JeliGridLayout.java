// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import java.awt.GridLayout;

/** A grid of equal cells, rows by columns, without gaps. */
public class JeliGridLayout extends GridLayout {

  public JeliGridLayout(int rows, int cols) {
    super(rows, cols);
  }
}
