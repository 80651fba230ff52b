// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A JeliPanel showing a text (left, centred or right), an optional second text at its right and
 * border lines chosen by setBorderType. Its preferred size comes from the font metrics of its text
 * unless setButtonSize fixes it.
 */
public class JeliLabel extends JeliPanel {
  private static final int MARGIN = 4;
  private static final int LEFT = 0, CENTER = 1, RIGHT = 2;

  private String label;
  private String label2 = null;
  private int position = LEFT;
  private int borderType = 0;  // bits: 1 top, 2 bottom, 4 left, 8 right
  private int fixedWidth = 0, fixedHeight = 0;   // 0: from the font metrics
  boolean reversed = false;    // draw with foreground and background swapped
  boolean greyed = false;      // draw the text grey (a disabled button)

  public JeliLabel(String label) {
    this.label = label == null ? "" : label;
  }

  public void setLabel(String s) {
    label = s == null ? "" : s;
    repaint();
  }

  public String getLabel() {
    return label;
  }

  /** A second text shown at the right; null removes it. */
  public void setLabel2(String s) {
    label2 = s;
    repaint();
  }

  public void setPositionCenter() {
    position = CENTER;
    repaint();
  }

  public void setPositionRight() {
    position = RIGHT;
    repaint();
  }

  /** Which border lines are drawn: the sum of 1 (top), 2 (bottom), 4 (left) and 8 (right). */
  public void setBorderType(int type) {
    borderType = type;
    repaint();
  }

  /** Fixes the preferred width; the height still follows the font. */
  public void setButtonSize(int width) {
    fixedWidth = width;
    invalidate();
  }

  public void setButtonSize(int width, int height) {
    fixedWidth = width;
    fixedHeight = height;
    invalidate();
  }

  /** A drag on this label moves the dialog d. */
  public void setDraggable(Frame f, final Dialog d) {
    MouseAdapter drag = new MouseAdapter() {
      private int lastX, lastY;

      public void mousePressed(MouseEvent e) {
        lastX = e.getXOnScreen();
        lastY = e.getYOnScreen();
      }

      public void mouseDragged(MouseEvent e) {
        d.setLocation(d.getX() + e.getXOnScreen() - lastX, d.getY() + e.getYOnScreen() - lastY);
        lastX = e.getXOnScreen();
        lastY = e.getYOnScreen();
      }
    };
    addMouseListener(drag);
    addMouseMotionListener(drag);
  }

  Font currentFont() {
    Font f = getFont();
    return f == null ? new Font("Dialog", Font.PLAIN, 12) : f;
  }

  int textWidth(String s) {
    return getFontMetrics(currentFont()).stringWidth(s) + 2 * MARGIN;
  }

  int textHeight(int lines) {
    return lines * getFontMetrics(currentFont()).getHeight() + 2 * MARGIN;
  }

  public Dimension getPreferredSize() {
    int w = fixedWidth;
    if (w <= 0) {
      w = textWidth(label);
      if (label2 != null) {
        w += textWidth(label2);
      }
    }
    int h = fixedHeight > 0 ? fixedHeight : textHeight(1);
    return new Dimension(w, h);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    Color bg = getBackground() == null ? Color.white : getBackground();
    Color fg = getForeground() == null ? Color.black : getForeground();
    if (reversed) {
      Color t = bg;
      bg = fg;
      fg = t;
    }
    g.setColor(bg);
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(fg);
    if ((borderType & 1) != 0) g.drawLine(0, 0, d.width - 1, 0);
    if ((borderType & 2) != 0) g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
    if ((borderType & 4) != 0) g.drawLine(0, 0, 0, d.height - 1);
    if ((borderType & 8) != 0) g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
    Font f = currentFont();
    g.setFont(f);
    FontMetrics fm = g.getFontMetrics(f);
    int y = (d.height - fm.getHeight()) / 2 + fm.getAscent();
    int w = fm.stringWidth(label);
    int x = MARGIN;
    if (position == CENTER) {
      x = (d.width - w) / 2;
    } else if (position == RIGHT) {
      x = d.width - w - MARGIN;
    }
    if (greyed) {
      g.setColor(Color.gray);
    }
    g.drawString(label, x, y);
    if (label2 != null) {
      g.drawString(label2, d.width - fm.stringWidth(label2) - MARGIN, y);
    }
  }
}
