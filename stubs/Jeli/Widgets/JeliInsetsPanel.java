// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Panel;

/** A Panel with a border of the given width, shown in its background colour around its components. */
public class JeliInsetsPanel extends Panel {
  private int border;

  public JeliInsetsPanel(int border, Color c) {
    this.border = border;
    setBackground(c);
  }

  public Insets getInsets() {
    return new Insets(border, border, border, border);
  }
}
