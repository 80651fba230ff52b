// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli;

/**
 * One configuration entry: a name (the first word of a line) and its value (the rest of the line).
 */
public class ConfigInfo {
  public String name;      // first word of the line
  public String str;       // rest of the line, trimmed ("" when there is none)
  public int intval;       // str as a whole number, 0 when it is none
  public double doubleval; // str as a number, 0 when it is none

  public ConfigInfo(String line) {
    line = line.trim();
    int i = 0;
    while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
      i++;
    }
    name = line.substring(0, i);
    str = line.substring(i).trim();
    try {
      intval = Integer.parseInt(str);
    } catch (NumberFormatException e) {
      intval = 0;
    }
    try {
      doubleval = Double.parseDouble(str);
    } catch (NumberFormatException e) {
      doubleval = 0;
    }
  }

  // true if this entry has the given name, ignoring case
  public boolean checkName(String s) {
    return name.equalsIgnoreCase(s);
  }
}
