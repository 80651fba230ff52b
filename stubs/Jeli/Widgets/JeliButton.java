// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import Jeli.Get.IntegerCallBack;
import Jeli.Utility;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A JeliLabel that acts as a button: a click calls its callback's jeliButtonPushed, unless the
 * button is disabled. A button set with setAsGetInteger (or setAsGetString) instead asks for a
 * value in a small dialog and hands it to the callback's jeliButtonGotInteger (jeliButtonGotString).
 */
public class JeliButton extends JeliLabel {
  private static final int ASK_NONE = 0, ASK_INTEGER = 1, ASK_STRING = 2;

  private JeliButtonCallBack callback;
  private JeliButtonEnterCallBack enterCallback = null;
  private boolean active = true;
  private int info = 0;
  private Object objectInfo = null;
  private String callbackDelayText = null;
  private int normalReverse = 0, enteredReverse = 0, pressedReverse = 1;
  private boolean inside = false, pressed = false;

  private int askType = ASK_NONE;
  private String askPrefix, askPrompt, askTitle;
  private boolean askShowValue;
  private int intValue;
  private String stringValue;
  private int getIntegerMin = Integer.MIN_VALUE;

  private String debugString = null;
  private int debugId;
  private DebugRegistration debugRegistration;
  private StringBuffer typed = new StringBuffer();

  public JeliButton(String label, JeliButtonCallBack callback) {
    super(label);
    this.callback = callback;
    setBorderType(15);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        pressed = active;
        showState();
      }

      public void mouseReleased(MouseEvent e) {
        boolean wasPressed = pressed;
        pressed = false;
        showState();
        if (wasPressed && contains(e.getPoint())) {
          push();
        }
      }

      public void mouseEntered(MouseEvent e) {
        inside = true;
        showState();
        if (debugString != null) {
          requestFocus();
        }
        if (enterCallback != null) {
          enterCallback.jeliButtonEntered(JeliButton.this);
        }
      }

      public void mouseExited(MouseEvent e) {
        inside = false;
        typed.setLength(0);
        showState();
        if (enterCallback != null) {
          enterCallback.jeliButtonExited(JeliButton.this);
        }
      }
    });
  }

  private void showState() {
    int type = normalReverse;
    if (pressed && inside) {
      type = pressedReverse;
    } else if (inside) {
      type = enteredReverse;
    }
    reversed = type == 1;
    repaint();
  }

  // what a click does
  private void push() {
    if (!active) {
      return;
    }
    if (askType != ASK_NONE) {
      ask();
      return;
    }
    if (callbackDelayText != null) {
      // The text stays until the owner sets the label again.
      setLabel(callbackDelayText);
      Graphics g = getGraphics();
      if (g != null) {
        paint(g);
        g.dispose();
      }
    }
    callback.jeliButtonPushed(this);
  }

  public void enableJeliButton() {
    active = true;
    greyed = false;
    repaint();
  }

  public void disableJeliButton() {
    active = false;
    greyed = true;
    repaint();
  }

  public void setInfo(int info) {
    this.info = info;
  }

  public int getInfo() {
    return info;
  }

  public void setObjectInfo(Object obj) {
    objectInfo = obj;
  }

  public Object getObjectInfo() {
    return objectInfo;
  }

  /** jeliButtonEntered and jeliButtonExited are called on cb as the pointer comes and goes. */
  public void setEnterCallback(JeliButtonEnterCallBack cb) {
    enterCallback = cb;
  }

  /** This text is shown on the button while its callback runs. */
  public void setCallbackDelay(String text) {
    callbackDelayText = text;
  }

  /**
   * Whether the button is drawn reversed (1) or not (0): normally, with the pointer over it, and
   * while pressed.
   */
  public void setReverseType(int normal, int entered, int pressedType) {
    normalReverse = normal;
    enteredReverse = entered;
    pressedReverse = pressedType;
    showState();
  }

  /** Typing s while the pointer is over this button calls dr.setDebugFound(id). */
  public void setDebugString(String s, int id, DebugRegistration dr) {
    if (debugString == null) {
      setFocusable(true);
      addKeyListener(new KeyAdapter() {
        public void keyTyped(KeyEvent e) {
          typed.append(e.getKeyChar());
          if (typed.toString().endsWith(debugString)) {
            typed.setLength(0);
            debugRegistration.setDebugFound(debugId);
          }
        }
      });
    }
    debugString = s;
    debugId = id;
    debugRegistration = dr;
    Utility.hm.addDebugString(s, id);
  }

  public void increaseFontSize() {
    setFont(currentFont().deriveFont(currentFont().getSize2D() + 2));
    invalidate();
  }

  /** Sizes the button to fit the text s1 followed by s2, with room for the given number of lines. */
  public void setButtonSize(String s1, String s2, int lines) {
    setButtonSize(textWidth(s1 + s2), textHeight(lines));
  }

  /**
   * A click asks for a whole number (prompt in a dialog with the title) and passes it to the
   * callback's jeliButtonGotInteger; when showValue is set the label becomes prefix followed by
   * the value.
   */
  public void setAsGetInteger(String prefix, String prompt, String title, int value, boolean showValue) {
    askType = ASK_INTEGER;
    setAsk(prefix, prompt, title, showValue);
    intValue = value;
    showValue();
  }

  /** Numbers below min are refused. */
  public void setGetIntegerMin(int min) {
    getIntegerMin = min;
  }

  /** Like setAsGetInteger, for a string passed to the callback's jeliButtonGotString. */
  public void setAsGetString(String prefix, String prompt, String title, String value, boolean showValue) {
    askType = ASK_STRING;
    setAsk(prefix, prompt, title, showValue);
    stringValue = value;
    showValue();
  }

  private void setAsk(String prefix, String prompt, String title, boolean showValue) {
    askPrefix = prefix;
    askPrompt = prompt;
    askTitle = title;
    askShowValue = showValue;
  }

  private void showValue() {
    if (askShowValue) {
      setLabel(askPrefix + (askType == ASK_INTEGER ? "" + intValue : stringValue));
    }
  }

  // a small non-modal dialog with a text field for the value
  private void ask() {
    final Dialog d = new JeliDialog(ownerFrame(), askTitle);
    final TextField field = new TextField(askType == ASK_INTEGER ? "" + intValue : stringValue, 20);
    final Label message = new Label(askPrompt);
    Button ok = new Button("OK");
    Button cancel = new Button("Cancel");
    ActionListener okAction = e -> {
      String text = field.getText().trim();
      if (askType == ASK_STRING) {
        d.dispose();
        stringValue = text;
        showValue();
        if (callback instanceof IntegerCallBack) {
          ((IntegerCallBack) callback).jeliButtonGotString(this, text);
        }
        return;
      }
      int v;
      try {
        v = Integer.parseInt(text);
      } catch (NumberFormatException ex) {
        message.setText("Enter a whole number");
        d.pack();
        field.selectAll();
        return;
      }
      if (v < getIntegerMin) {
        message.setText("Enter a number of at least " + getIntegerMin);
        d.pack();
        field.selectAll();
        return;
      }
      d.dispose();
      intValue = v;
      showValue();
      if (callback instanceof IntegerCallBack) {
        ((IntegerCallBack) callback).jeliButtonGotInteger(this, v);
      }
    };
    field.addActionListener(okAction);
    ok.addActionListener(okAction);
    cancel.addActionListener(e -> d.dispose());
    Panel buttons = new Panel(new FlowLayout());
    buttons.add(ok);
    buttons.add(cancel);
    d.setLayout(new BorderLayout());
    d.add(message, BorderLayout.NORTH);
    d.add(field, BorderLayout.CENTER);
    d.add(buttons, BorderLayout.SOUTH);
    d.pack();
    Point p = Utility.getAbsolutePosition(this);
    d.setLocation(Math.max(0, p.x), Math.max(0, p.y + getHeight()));
    d.setVisible(true);
    field.selectAll();
    field.requestFocus();
  }

  // the frame the window holding this button belongs to, null if none
  private Frame ownerFrame() {
    Component c = this;
    while (c != null && !(c instanceof Window)) {
      c = c.getParent();
    }
    Window w = (Window) c;
    while (w != null && !(w instanceof Frame)) {
      w = w.getOwner();
    }
    return (Frame) w;
  }
}
