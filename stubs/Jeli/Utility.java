// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli;

import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliDialog;
import Jeli.Widgets.JeliFrame;
import Jeli.Widgets.JeliRefreshable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.util.Vector;

/** Shared help manager, colours and small window helpers. */
public class Utility {
  public static final Color jeliLightRed = new Color(255, 175, 175);
  public static final Color jeliVeryLightRed = new Color(255, 220, 220);
  public static final Color jeliVeryLightCyan = new Color(220, 255, 255);
  public static final Color jeliVeryLightGreen = new Color(220, 255, 220);
  public static final Color jeliVeryLightMagenta = new Color(255, 220, 255);
  public static final Color jeliVeryLightYellow = new Color(255, 255, 220);

  /** The one help manager: the numbered colour table and the registered debug strings. */
  public static final HelpManager hm = new HelpManager();

  private static final Vector refreshables = new Vector();
  private static boolean useAudio = true;

  /** r is refreshed each time the colours change. */
  public static void addRefreshable(JeliRefreshable r) {
    refreshables.addElement(r);
  }

  /** Refreshes every registered JeliRefreshable; called when the colours change. */
  public static void refreshAll() {
    for (int i = 0; i < refreshables.size(); i++) {
      ((JeliRefreshable) refreshables.elementAt(i)).refresh();
    }
  }

  /**
   * The position of c on the screen. When c is not showing, the sum of the locations of c and its
   * parents (the window's own location included) is used instead.
   */
  public static Point getAbsolutePosition(Component c) {
    if (c.isShowing()) {
      return c.getLocationOnScreen();
    }
    Point p = new Point(0, 0);
    for (Component k = c; k != null; k = k.getParent()) {
      p.translate(k.getX(), k.getY());
    }
    return p;
  }

  /** Removes the title bar and border of a window that is not yet displayable. */
  public static void makeUndecorated(Window w) {
    if (w instanceof Dialog) {
      ((Dialog) w).setUndecorated(true);
    } else if (w instanceof Frame) {
      ((Frame) w).setUndecorated(true);
    }
  }

  /** Hides every window made with this library's frames and dialogs (popups included). */
  public static void setAllInvisible() {
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++) {
      if (windows[i] instanceof JeliFrame || windows[i] instanceof JeliDialog) {
        windows[i].setVisible(false);
      }
    }
  }

  /** Nothing here plays a sound; the setting is only kept. */
  public static void setUseAudio(boolean f) {
    useAudio = f;
  }

  public static void garbageCollect() {
    Runtime rt = Runtime.getRuntime();
    long before = rt.totalMemory() - rt.freeMemory();
    System.gc();
    long after = rt.totalMemory() - rt.freeMemory();
    System.out.println("Garbage collect: memory in use " + before + " before, " + after + " after");
  }
}
