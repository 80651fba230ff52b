// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import Jeli.Utility;

import java.awt.Color;
import java.awt.Panel;

/**
 * A Panel whose background can be given by a colour number of Utility.hm; refresh reads that
 * colour again.
 */
public class JeliPanel extends Panel implements JeliRefreshable {
  private int colorNumber = -1;   // -1: the background is a Color, not a colour number

  /** Uses colour number n of the help manager, re-read on refresh. */
  public void setBackground(int n) {
    colorNumber = n;
    super.setBackground(Utility.hm.getColor(n));
    repaint();
  }

  public void setBackground(Color c) {
    colorNumber = -1;
    super.setBackground(c);
    repaint();
  }

  public void refresh() {
    if (colorNumber >= 0) {
      super.setBackground(Utility.hm.getColor(colorNumber));
      repaint();
    }
  }
}
