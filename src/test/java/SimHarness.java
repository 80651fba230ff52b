import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import Jeli.Widgets.JeliButton;

/**
 * Shared test helper.
 *   write(dir, name, contents)          write a file into dir, return it
 *   frame(dir, config, name, text, ...) write program/thread files and "ioconfig" into dir, make an IOFrame from it
 *   get(obj, field)                     a private field's value (searched up the class chain)
 *   io(frame)                           the frame's IO
 *   button(frame, field)                a JeliButton field of the frame
 *   edt(action)                         run the action on the AWT event thread (where clicks arrive) and wait
 *   push(frame, field)                  frame.jeliButtonPushed(button) on the event thread, as a click does
 *   step(frame, n)                      push "stepButton" n times
 *   state(frame)                        StateSimulator text of the current state (what Save State writes),
 *                                       taken on the event thread after the canvas is drawn, as a user sees it
 *   info(frame)                         the info label's text
 *   dispose()                           dispose every open window (frames and popups)
 */
public class SimHarness {

  public static File write(File dir, String name, String contents) {
    File f = new File(dir, name);
    try {
      Files.write(f.toPath(), contents.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return f;
  }

  public static IOFrame frame(File dir, String config, String... nameThenContents) {
    for (int i = 0; i + 1 < nameThenContents.length; i += 2) {
      write(dir, nameThenContents[i], nameThenContents[i + 1]);
    }
    return new IOFrame(write(dir, "ioconfig", config).getAbsolutePath());
  }

  public static Object get(Object obj, String field) {
    for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(obj);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    throw new IllegalArgumentException("no field " + field);
  }

  public static IO io(IOFrame frame) {
    return (IO) get(frame, "io");
  }

  public static JeliButton button(IOFrame frame, String field) {
    return (JeliButton) get(frame, field);
  }

  public static void edt(Runnable action) {
    try {
      EventQueue.invokeAndWait(action);
    } catch (java.lang.reflect.InvocationTargetException e) {
      Throwable t = e.getCause();
      if (t instanceof Error) {
        throw (Error) t;
      }
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  public static void push(IOFrame frame, String field) {
    JeliButton b = button(frame, field);
    edt(() -> frame.jeliButtonPushed(b));
  }

  public static void step(IOFrame frame, int n) {
    for (int i = 0; i < n; i++) {
      push(frame, "stepButton");
    }
  }

  public static String state(IOFrame frame) {
    String[] s = new String[1];
    edt(() -> {
      ((IOCanvas) get(frame, "ioCanvas")).fillImage();
      s[0] = StateSimulator.getSimulatorState(io(frame)).toString();
    });
    return s[0];
  }

  public static String info(IOFrame frame) {
    return ((Jeli.Widgets.JeliLabel) get(frame, "infoLabel")).getLabel();
  }

  public static void dispose() {
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
  }
}
