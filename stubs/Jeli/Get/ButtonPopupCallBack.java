// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Get;

/**
 * Told which entry of a GetButtonPopup was chosen: the popup name and id, the entry index and the
 * label the entry showed.
 */
public interface ButtonPopupCallBack {
  void buttonPopupFound(String name, int id, int index, String label);
}
