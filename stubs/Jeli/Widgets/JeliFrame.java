// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** A Frame whose close box reaches windowClosing, which subclasses may extend. */
public class JeliFrame extends Frame {

  public JeliFrame(String title) {
    super(title);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        JeliFrame.this.windowClosing(e);
      }
    });
  }

  /** Called when the close box is used; closes the frame. */
  public void windowClosing(WindowEvent e) {
    dispose();
  }
}
