// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

/** Told when the pointer comes onto and leaves a JeliButton (see JeliButton.setEnterCallback). */
public interface JeliButtonEnterCallBack {
  void jeliButtonEntered(JeliButton jb);

  void jeliButtonExited(JeliButton jb);
}
