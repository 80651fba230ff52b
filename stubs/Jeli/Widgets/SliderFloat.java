// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A slider for a number held as a whole number from min to max over a scale: the value is that
 * whole number divided by the scale (with scale 1000, 1500 is 1.5). The arguments: id (passed to
 * sliderchanged), the initial whole number, min, max, the scale, the step of a click beside the
 * knob, the name shown in the label, the decimal places shown (negative: as many as the value
 * needs, at least one), whether the label shows the value, the callback and the help manager whose
 * colour numbers setBackground uses.
 */
public class SliderFloat extends Slider {
  private int scale;
  private int places;

  public SliderFloat(int id, int value, int min, int max, int scale, int step, String name, int places,
                     boolean showValue, SliderCallBack callback, HelpManager hm) {
    super(id, value, min, max, step, name, showValue, callback, hm);
    this.scale = scale;
    this.places = places;
    setRawValue(this.value);   // show the value now that the scale is known
  }

  String valueText() {
    if (scale == 0) {
      return "";   // still in the constructor
    }
    if (places >= 0) {
      return String.format("%." + places + "f", valueDouble());
    }
    BigDecimal v = new BigDecimal(value).divide(new BigDecimal(scale), 10, RoundingMode.HALF_UP);
    v = v.stripTrailingZeros();
    return v.setScale(Math.max(1, v.scale())).toPlainString();
  }

  void notifyCallback() {
    callback.sliderchanged(id, valueDouble());
  }

  /** Sets the value (kept within min and max) without calling the callback. */
  public void set_value(double v) {
    setRawValue((int) Math.round(v * scale));
  }

  public double valueDouble() {
    return (double) value / scale;
  }
}
