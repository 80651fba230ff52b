// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** A non-modal Dialog that hides when its close box is used. */
public class JeliDialog extends Dialog {

  public JeliDialog(Frame owner, String title) {
    super(owner, title, false);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
  }
}
