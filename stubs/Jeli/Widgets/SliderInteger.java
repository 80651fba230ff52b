// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

/**
 * A slider for a whole number from min to max. The arguments: id (passed to sliderchanged), the
 * initial value, min, max, the step of a click beside the knob, the name shown in the label, the
 * number of decimal places (not used for whole numbers), whether the label shows the value, the
 * callback and the help manager whose colour numbers setBackground uses.
 */
public class SliderInteger extends Slider {

  public SliderInteger(int id, int value, int min, int max, int step, String name, int places,
                       boolean showValue, SliderCallBack callback, HelpManager hm) {
    super(id, value, min, max, step, name, showValue, callback, hm);
  }

  String valueText() {
    return "" + value;
  }

  void notifyCallback() {
    callback.sliderchanged(id);
  }

  /** Sets the value (kept within min and max) without calling the callback. */
  public void set_value(int v) {
    setRawValue(v);
  }

  public int value() {
    return value;
  }
}
