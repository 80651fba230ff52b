// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Logging;

import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * The log buttons: Open Log opens (or closes) an HTML log file, Start Log starts and stops logging
 * to it, Log Comment asks for a line and appends it, and Show Remote Log stays disabled (the remote
 * log server is not rebuilt). Buttons registered with registerLogButton are enabled only while
 * logging.
 */
public class StandardLogButtons implements JeliButtonCallBack {
  private String username, logFilename, logDirname, title, versionText;
  private int uniqueFilenameDigits = 0;
  private JeliButton openButton, startButton, commentButton, showRemoteLogButton;
  private Vector logButtons = new Vector();  // enabled only while logging
  private Vector logStates = new Vector();   // told when the log opens and closes
  private LogButtonCallBack cb;
  private Logger logger;
  private String openFilename = null;        // the file of the open log

  /**
   * remote and remotePort ask for the remote log server, which is not rebuilt: they have no effect.
   * ls and cb may be null.
   */
  public StandardLogButtons(HelpManager hm, String username, String logFilename, String logDirname,
                            String imageName, String title, String versionText, boolean remote,
                            int remotePort, LogState ls, LogButtonCallBack cb) {
    this.username = username;
    this.logFilename = logFilename;
    this.logDirname = logDirname;
    this.title = title;
    this.versionText = versionText;
    this.cb = cb;
    if (ls != null) {
      logStates.add(ls);
    }
    logger = new Logger(logDirname, imageName);
    openButton = new JeliButton("Open Log", this);
    startButton = new JeliButton("Start Log", this);
    commentButton = new JeliButton("Log Comment", this);
    showRemoteLogButton = new JeliButton("Show Remote Log", this);
    showRemoteLogButton.disableJeliButton();
    setButtons();
  }

  public JeliButton getOpenButton() {
    return openButton;
  }

  public JeliButton getStartButton() {
    return startButton;
  }

  public JeliButton getCommentButton() {
    return commentButton;
  }

  public JeliButton getShowRemoteLogButton() {
    return showRemoteLogButton;
  }

  public Logger getLogger() {
    return logger;
  }

  // background colour number of the log buttons
  public void setBackground(int colorNumber) {
    openButton.setBackground(colorNumber);
    startButton.setBackground(colorNumber);
    commentButton.setBackground(colorNumber);
    showRemoteLogButton.setBackground(colorNumber);
  }

  // with n > 0, the log file name gets the first n-digit number for which no file exists
  public void setUniqueFilenameDigits(int n) {
    uniqueFilenameDigits = n;
  }

  public void registerLogButton(JeliButton b) {
    logButtons.add(b);
    setButtons();
  }

  public void registerLog(LogState ls) {
    logStates.add(ls);
  }

  public void jeliButtonPushed(JeliButton b) {
    if (b == openButton) {
      if (logger.isOpen()) {
        closeLog();
      } else {
        openLog();
      }
    } else if (b == startButton) {
      if (logger.isLogging()) {
        logger.write("Logging stopped " + new Date() + "<br>\n");
        logger.setLogging(false);
        callBack(LogButtonCallBack.STOP, openFilename);
      } else {
        logger.setLogging(true);
        logger.write("<hr>Logging started " + new Date() + "<br>\n");
        callBack(LogButtonCallBack.START, openFilename);
      }
      setButtons();
    } else if (b == commentButton) {
      String s = askForLine();
      if (s != null && logger.isLogging()) {
        logger.write("<p>" + toHtml(s) + "</p>\n");
        callBack(LogButtonCallBack.COMMENT, s);
      }
    }
  }

  private void openLog() {
    String name = logDirname + logFilename;
    if (uniqueFilenameDigits > 0) {
      int dot = logFilename.lastIndexOf('.');
      String base = logDirname + (dot < 0 ? logFilename : logFilename.substring(0, dot));
      String ext = dot < 0 ? "" : logFilename.substring(dot);
      int n = 0;
      do {
        n++;
        name = base + String.format("%0" + uniqueFilenameDigits + "d", n) + ext;
      } while (new File(name).exists());
    }
    String header = "<html>\n<head><title>" + toHtml(title) + "</title></head>\n<body>\n<h2>" + toHtml(title) + "</h2>\n"
        + versionText + "<br>\nUser: " + toHtml(username) + "<br>\nLog opened " + new Date() + "<br>\n";
    if (!logger.open(name, header)) {
      System.out.println("Cannot open log file " + name);
      return;
    }
    openFilename = name;
    openButton.setLabel("Close Log");
    setButtons();
    stateChanged(true);
    callBack(LogButtonCallBack.OPEN, name);
  }

  private void closeLog() {
    logger.close("Log closed " + new Date() + "<br>\n</body>\n</html>\n");
    openButton.setLabel("Open Log");
    setButtons();
    stateChanged(false);
    callBack(LogButtonCallBack.CLOSE, openFilename);
  }

  // enable the buttons that fit the state of the log
  private void setButtons() {
    if (logger.isOpen()) {
      startButton.enableJeliButton();
    } else {
      startButton.disableJeliButton();
    }
    boolean logging = logger.isLogging();
    startButton.setLabel(logging ? "Stop Log" : "Start Log");
    if (logging) {
      commentButton.enableJeliButton();
    } else {
      commentButton.disableJeliButton();
    }
    for (int i = 0; i < logButtons.size(); i++) {
      JeliButton b = (JeliButton) logButtons.elementAt(i);
      if (logging) {
        b.enableJeliButton();
      } else {
        b.disableJeliButton();
      }
    }
  }

  private void stateChanged(boolean open) {
    for (int i = 0; i < logStates.size(); i++) {
      ((LogState) logStates.elementAt(i)).logStateChange(open);
    }
  }

  private void callBack(int type, String str) {
    if (cb != null) {
      cb.lBCallBack(type, str);
    }
  }

  private static String toHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  // ask for one line in a small modal dialog; null when cancelled
  private String askForLine() {
    Component c = commentButton;
    while (c != null && !(c instanceof Window)) {
      c = c.getParent();
    }
    final Dialog d = new Dialog((Window) c, "Log Comment", Dialog.ModalityType.APPLICATION_MODAL);
    final TextField field = new TextField(40);
    final String[] result = new String[1];
    Button ok = new Button("OK");
    Button cancel = new Button("Cancel");
    ok.addActionListener(e -> {
      result[0] = field.getText();
      d.dispose();
    });
    field.addActionListener(e -> {
      result[0] = field.getText();
      d.dispose();
    });
    cancel.addActionListener(e -> d.dispose());
    d.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        d.dispose();
      }
    });
    d.setLayout(new BorderLayout());
    d.add(new Label("Comment for the log:"), BorderLayout.NORTH);
    d.add(field, BorderLayout.CENTER);
    Panel p = new Panel();
    p.add(ok);
    p.add(cancel);
    d.add(p, BorderLayout.SOUTH);
    d.pack();
    if (c != null) {
      d.setLocationRelativeTo(c);
    }
    d.setVisible(true);   // returns when the dialog is disposed
    return result[0];
  }
}
