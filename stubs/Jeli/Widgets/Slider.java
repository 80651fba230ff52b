// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.Scrollbar;

/**
 * What SliderInteger and SliderFloat share: an integer value from min to max held by a scrollbar,
 * a label showing the name and value, and Round, Double and Half buttons that change the value.
 * Each change made by the user is followed by the callback's sliderchanged.
 */
abstract class Slider implements JeliButtonCallBack {
  protected int id;
  protected int value;
  protected int min, max;
  protected String name;
  protected boolean showValue;
  protected SliderCallBack callback;
  protected HelpManager hm;
  private Scrollbar scrollbar;
  private JeliInsetsPanel sliderWithBorder;
  private JeliLabel label;
  private JeliButton roundButton, doubleButton, halfButton;
  private Panel modifyButtons;

  // step: the change made by a click beside the scrollbar's knob
  Slider(int id, int value, int min, int max, int step, String name, boolean showValue,
         SliderCallBack callback, HelpManager hm) {
    this.id = id;
    this.min = min;
    this.max = max;
    this.name = name;
    this.showValue = showValue;
    this.callback = callback;
    this.hm = hm;
    this.value = clamp(value);
    label = new JeliLabel("");
    scrollbar = new Scrollbar(Scrollbar.HORIZONTAL, this.value, 1, min, max + 1);
    scrollbar.setBlockIncrement(step);
    scrollbar.addAdjustmentListener(e -> changed(scrollbar.getValue()));
    sliderWithBorder = new JeliInsetsPanel(2, null);
    sliderWithBorder.setLayout(new BorderLayout());
    sliderWithBorder.add(scrollbar, BorderLayout.CENTER);
    roundButton = new JeliButton("Round", this);
    doubleButton = new JeliButton("Double", this);
    halfButton = new JeliButton("Half", this);
    roundButton.setPositionCenter();
    doubleButton.setPositionCenter();
    halfButton.setPositionCenter();
    modifyButtons = new Panel(new JeliGridLayout(1, 3));
    modifyButtons.add(roundButton);
    modifyButtons.add(doubleButton);
    modifyButtons.add(halfButton);
    showLabel();
  }

  private int clamp(int v) {
    return Math.max(min, Math.min(max, v));
  }

  /** The value as shown after the name. */
  abstract String valueText();

  /** Tells the callback about a change. */
  abstract void notifyCallback();

  void setRawValue(int v) {
    value = clamp(v);
    scrollbar.setValue(value);
    showLabel();
  }

  private void showLabel() {
    label.setLabel(showValue ? name + valueText() : name);
  }

  // a change made by the user
  private void changed(int v) {
    setRawValue(v);
    notifyCallback();
  }

  public void jeliButtonPushed(JeliButton b) {
    if (b == roundButton) {
      changed((int) Math.round(roundTwoDigits(value)));
    } else if (b == doubleButton) {
      changed(2 * value);
    } else if (b == halfButton) {
      changed(value / 2);
    }
  }

  // v kept to two significant digits, e.g. 2534 gives 2500
  private static double roundTwoDigits(double v) {
    if (v == 0) {
      return 0;
    }
    double unit = Math.pow(10, Math.floor(Math.log10(Math.abs(v))) - 1);
    return Math.round(v / unit) * unit;
  }

  /** The label showing the name and value. */
  public JeliLabel getLabel() {
    return label;
  }

  /** A panel holding the scrollbar inside a border. */
  public Panel getSliderWithBorder() {
    return sliderWithBorder;
  }

  /** A panel with the Round, Double and Half buttons. */
  public Panel getModifyButtons() {
    return modifyButtons;
  }

  /** Rounds the value to two significant digits. */
  public JeliButton getRound() {
    return roundButton;
  }

  public JeliButton getDouble() {
    return doubleButton;
  }

  public JeliButton getHalf() {
    return halfButton;
  }

  /** Colours the label, buttons and scrollbar border with colour number n. */
  public void setBackground(int n) {
    Color c = hm.getColor(n);
    label.setBackground(c);
    roundButton.setBackground(c);
    doubleButton.setBackground(c);
    halfButton.setBackground(c);
    modifyButtons.setBackground(c);
    sliderWithBorder.setBackground(c);
  }
}
