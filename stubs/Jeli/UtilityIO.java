// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli;

import java.applet.AppletContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reading and writing of text files and configuration files. After setResourceClass, a name that
 * is no readable file is read as a resource of that class.
 */
public class UtilityIO {
  private static Class resourceClass = null;

  public static void setResourceClass(Class c) {
    resourceClass = c;
  }

  // the whole file (or resource) as a string, null when it cannot be read
  public static String readEntireFile(String name) {
    InputStream in = null;
    try {
      File f = new File(name);
      if (f.isFile() && f.canRead()) {
        in = new FileInputStream(f);
      } else if (resourceClass != null) {
        in = resourceClass.getResourceAsStream(name);
      }
      if (in == null) {
        return null;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0) {
        out.write(buf, 0, n);
      }
      return out.toString(StandardCharsets.UTF_8);
    } catch (IOException e) {
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
  }

  // write the string as the whole contents of the file; false when it cannot be written
  public static boolean saveInFile(String name, String s) {
    try (OutputStream out = new FileOutputStream(name)) {
      out.write(s.getBytes(StandardCharsets.UTF_8));
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  // a ConfigInfo for each non-blank line of the file, null when it cannot be read
  public static Vector readConfigurationFile(String name) {
    String data = readEntireFile(name);
    if (data == null) {
      return null;
    }
    Vector v = new Vector();
    StringTokenizer stk = new StringTokenizer(data, "\r\n");
    while (stk.hasMoreTokens()) {
      String line = stk.nextToken();
      if (line.trim().length() > 0) {
        v.add(new ConfigInfo(line));
      }
    }
    return v;
  }

  // a ConfigInfo for each line that starts with the comment string and has more after it,
  // parsed from the rest of that line
  public static Vector getConfigurationComments(String data, String comment) {
    Vector v = new Vector();
    StringTokenizer stk = new StringTokenizer(data, "\r\n");
    while (stk.hasMoreTokens()) {
      String line = stk.nextToken();
      if (line.startsWith(comment)) {
        String rest = line.substring(comment.length());
        if (rest.trim().length() > 0) {
          v.add(new ConfigInfo(rest));
        }
      }
    }
    return v;
  }

  // this runs as an application, never as an applet
  public static AppletContext getAppletContext() {
    return null;
  }

  // nothing here plays a sound, so there is nothing to load
  public static void loadSoundsQuick() {
  }
}
