// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

/** Told when a JeliButton is pushed. */
public interface JeliButtonCallBack {
  void jeliButtonPushed(JeliButton jb);
}
