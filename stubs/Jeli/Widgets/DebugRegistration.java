// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Widgets;

/** Told when the debug string of a button has been typed (see JeliButton.setDebugString). */
public interface DebugRegistration {
  void setDebugFound(int id);
}
