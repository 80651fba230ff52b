// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

/** A popup that can be shown and hidden; its buttons report to it. */
public interface JeliShowable extends JeliButtonCallBack {
  void showit();

  void hideit();

  boolean isVisible();
}
