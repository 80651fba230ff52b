// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Get;

import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;

/**
 * The callback of a button that asks for a value (JeliButton.setAsGetInteger,
 * GetButtonPopup.setAsGetInteger and setAsGetString): told the value the user entered.
 */
public interface IntegerCallBack extends JeliButtonCallBack {
  void jeliButtonGotInteger(JeliButton jb, int value);

  void jeliButtonGotString(JeliButton jb, String value);
}
