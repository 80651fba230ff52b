// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import Jeli.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.util.Vector;

/**
 * Keeps the numbered colour table (Utility.hm is the one instance) and the debug strings that
 * buttons register with setDebugString, and shows them in small windows.
 */
public class HelpManager {
  private Color[] colors = new Color[0];
  private String[] colorNames = new String[0];
  private Vector debugStrings = new Vector();

  /**
   * Sets the colour table: colour number i is colors[i], named names[i]. Returns false, and keeps
   * the old table, when the two arrays differ in size. Registered refreshables are refreshed.
   */
  public boolean setDefaultColors(Color[] colors, String[] names) {
    if (colors.length != names.length) {
      return false;
    }
    this.colors = colors.clone();
    this.colorNames = names.clone();
    Utility.refreshAll();
    return true;
  }

  /** The colour with the given number, null for a number outside the table. */
  public Color getColor(int n) {
    if (n < 0 || n >= colors.length) {
      return null;
    }
    return colors[n];
  }

  void addDebugString(String s, int id) {
    debugStrings.addElement("\"" + s + "\" (id " + id + ")");
  }

  /** A window listing each colour number with its name and a swatch. */
  public void showNumberedColorFrame() {
    JeliFrame f = new JeliFrame("Numbered Colors");
    Panel p = new Panel(new GridLayout(colors.length, 2));
    for (int i = 0; i < colors.length; i++) {
      p.add(new Label(i + " " + colorNames[i]));
      Panel swatch = new Panel();
      swatch.setBackground(colors[i]);
      p.add(swatch);
    }
    f.add(p, BorderLayout.CENTER);
    f.pack();
    f.setVisible(true);
  }

  /** A window listing what this manages: the colour table and the registered debug strings. */
  public void showHelpManager() {
    StringBuffer sb = new StringBuffer("Colors:\n");
    for (int i = 0; i < colors.length; i++) {
      Color c = colors[i];
      sb.append(i + " " + colorNames[i] + ": " + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "\n");
    }
    sb.append("Debug strings:\n");
    for (int i = 0; i < debugStrings.size(); i++) {
      sb.append(debugStrings.elementAt(i) + "\n");
    }
    JeliFrame f = new JeliFrame("Help Manager");
    f.add(new TextArea(sb.toString(), 20, 50), BorderLayout.CENTER);
    f.pack();
    f.setVisible(true);
  }
}
