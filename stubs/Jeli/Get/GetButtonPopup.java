// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Get;

import Jeli.Utility;
import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;
import Jeli.Widgets.JeliDialog;
import Jeli.Widgets.JeliGridLayout;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliShowable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;

/**
 * A popup window with its name at the top and a button for each entry of a list. Choosing an entry
 * calls the callback's buttonPopupFound(name, id, index, label) and hides the popup. An entry set
 * with setAsGetInteger or setAsGetString asks for a value instead, and an entry whose button has
 * an object info that is a JeliButtonCallBack calls that object's jeliButtonPushed.
 */
public class GetButtonPopup extends JeliDialog implements JeliShowable, IntegerCallBack {
  private static final int PLACE_ON = 0, PLACE_RIGHT = 1, PLACE_BOTTOM = 2;

  private Frame frame;
  private String name;
  private int id;
  private ButtonPopupCallBack callback;
  private boolean hideOnChoice;
  private JeliLabel title;
  private JeliButton[] buttons;
  private JeliButton hideButton = null;
  private IntegerCallBack[] valueCallbacks;
  private Component component;
  private int place = PLACE_ON;

  /**
   * f owns the popup; name and id identify it to buttonPopupFound; list holds the entry labels,
   * laid out in the given number of columns (0: one). When hideOnChoice is set, choosing an entry
   * hides the popup; withHideButton adds a Hide button. The popup opens at the component button (see
   * setPositionRight, setPositionBottom and setComponent).
   */
  public GetButtonPopup(Frame f, String name, int id, String[] list, int columns, HelpManager hm,
                        boolean hideOnChoice, boolean withHideButton, ButtonPopupCallBack callback,
                        Component button) {
    super(f, name);
    frame = f;
    this.name = name;
    this.id = id;
    this.hideOnChoice = hideOnChoice;
    this.callback = callback;
    component = button;
    Utility.makeUndecorated(this);
    setLayout(new BorderLayout());
    title = new JeliLabel(name);
    title.setPositionCenter();
    add(title, BorderLayout.NORTH);
    Panel p = new Panel(new JeliGridLayout(0, Math.max(1, columns)));
    buttons = new JeliButton[list.length];
    valueCallbacks = new IntegerCallBack[list.length];
    for (int i = 0; i < list.length; i++) {
      buttons[i] = new JeliButton(list[i], this);
      p.add(buttons[i]);
    }
    add(p, BorderLayout.CENTER);
    if (withHideButton) {
      hideButton = new JeliButton("Hide", this);
      hideButton.setPositionCenter();
      add(hideButton, BorderLayout.SOUTH);
    }
    pack();
  }

  /** A drag on the name moves the popup. */
  public void setDraggable() {
    title.setDraggable(frame, this);
  }

  /** The popup opens at the right of its component. */
  public void setPositionRight() {
    place = PLACE_RIGHT;
  }

  /** The popup opens under its component. */
  public void setPositionBottom() {
    place = PLACE_BOTTOM;
  }

  /** The component the popup opens at (at first the button given when it was made). */
  public void setComponent(Component c) {
    component = c;
  }

  public void showit() {
    if (component != null) {
      Point p = Utility.getAbsolutePosition(component);
      if (place == PLACE_RIGHT) {
        p.x += component.getWidth();
      } else if (place == PLACE_BOTTOM) {
        p.y += component.getHeight();
      }
      setLocation(Math.max(0, p.x), Math.max(0, p.y));
    }
    setVisible(true);
    toFront();
  }

  public void hideit() {
    setVisible(false);
  }

  /** Hides the popup unless the pointer is over it. */
  public void hideitUnlessActive() {
    if (isShowing()) {
      PointerInfo pi = MouseInfo.getPointerInfo();
      if (pi != null && new Rectangle(getLocationOnScreen(), getSize()).contains(pi.getLocation())) {
        return;
      }
    }
    hideit();
  }

  public JeliButton getButton(int index) {
    return buttons[index];
  }

  public void setLabel(int index, String label) {
    buttons[index].setLabel(label);
  }

  /** Fits the popup to the present sizes of its buttons. */
  public void resetSize() {
    invalidate();
    pack();
  }

  /** The name label at the top; its position tells where the popup is. */
  public Component getTopComponent() {
    return title;
  }

  public void setBackground(Color c) {
    super.setBackground(c);
    if (buttons == null) {
      return;   // called while the window is being made
    }
    title.setBackground(c);
    for (int i = 0; i < buttons.length; i++) {
      buttons[i].setBackground(c);
    }
    if (hideButton != null) {
      hideButton.setBackground(c);
    }
  }

  /**
   * Entry index asks for a whole number: its button shows label and value, has info id, and the
   * number entered goes to cb.jeliButtonGotInteger.
   */
  public void setAsGetInteger(int index, String label, int value, int id, IntegerCallBack cb) {
    buttons[index].setAsGetInteger(label + ": ", label, label, value, true);
    buttons[index].setInfo(id);
    valueCallbacks[index] = cb;
  }

  /** Like setAsGetInteger, for a string that goes to cb.jeliButtonGotString. */
  public void setAsGetString(int index, String label, String value, int id, IntegerCallBack cb) {
    buttons[index].setAsGetString(label + ": ", label, label, value, true);
    buttons[index].setInfo(id);
    valueCallbacks[index] = cb;
  }

  private int indexOf(JeliButton jb) {
    for (int i = 0; i < buttons.length; i++) {
      if (buttons[i] == jb) {
        return i;
      }
    }
    return -1;
  }

  public void jeliButtonPushed(JeliButton jb) {
    if (jb == hideButton) {
      hideit();
      return;
    }
    int index = indexOf(jb);
    if (index < 0) {
      return;
    }
    if (jb.getObjectInfo() instanceof JeliButtonCallBack) {
      ((JeliButtonCallBack) jb.getObjectInfo()).jeliButtonPushed(jb);
      return;
    }
    if (hideOnChoice) {
      hideit();
    }
    callback.buttonPopupFound(name, id, index, jb.getLabel());
  }

  public void jeliButtonGotInteger(JeliButton jb, int value) {
    int index = indexOf(jb);
    if (index >= 0 && valueCallbacks[index] != null) {
      valueCallbacks[index].jeliButtonGotInteger(jb, value);
    }
  }

  public void jeliButtonGotString(JeliButton jb, String value) {
    int index = indexOf(jb);
    if (index >= 0 && valueCallbacks[index] != null) {
      valueCallbacks[index].jeliButtonGotString(jb, value);
    }
  }
}
