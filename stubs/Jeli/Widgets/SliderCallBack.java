// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

/** Told after each change of a slider: SliderInteger calls the first form, SliderFloat the second. */
public interface SliderCallBack {
  void sliderchanged(int id);

  void sliderchanged(int id, double value);
}
