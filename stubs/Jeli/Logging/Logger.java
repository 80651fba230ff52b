// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Logging;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/**
 * Writes the HTML log file of a StandardLogButtons. Images are written as PNG files (the image name
 * plus a number) in the log's directory and linked from the log. Images and comments are taken
 * only while logging.
 */
public class Logger {
  private String dirname;    // directory of the log, "" or ending in a separator
  private String imageName;  // image files are imageName + number + ".png"
  private int imageNumber = 0;
  private PrintWriter out = null;
  private boolean logging = false;

  Logger(String dirname, String imageName) {
    this.dirname = dirname;
    this.imageName = imageName;
  }

  // open (and truncate) the log file and write the header; false when it cannot be written
  synchronized boolean open(String filename, String header) {
    try {
      out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), StandardCharsets.UTF_8));
    } catch (IOException e) {
      out = null;
      return false;
    }
    write(header);
    return true;
  }

  synchronized void close(String trailer) {
    if (out == null) {
      return;
    }
    logging = false;
    write(trailer);
    out.close();
    out = null;
  }

  synchronized boolean isOpen() {
    return out != null;
  }

  synchronized void setLogging(boolean f) {
    logging = f && out != null;
  }

  synchronized boolean isLogging() {
    return logging;
  }

  // append HTML text to the open log
  synchronized void write(String html) {
    if (out != null) {
      out.print(html);
      out.flush();
    }
  }

  /**
   * Write the image as the next free PNG file beside the log and link it from the log.
   * Returns false when not logging or when the image cannot be written.
   */
  public synchronized boolean logImage(Image im) {
    if (!logging || im == null) {
      return false;
    }
    int w = im.getWidth(null);
    int h = im.getHeight(null);
    if (w <= 0 || h <= 0) {
      return false;
    }
    BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = bi.getGraphics();
    g.drawImage(im, 0, 0, null);
    g.dispose();
    String name;
    do {
      imageNumber++;
      name = imageName + imageNumber + ".png";
    } while (new File(dirname + name).exists());
    try {
      if (!ImageIO.write(bi, "png", new File(dirname + name))) {
        return false;
      }
    } catch (IOException e) {
      return false;
    }
    write("<p><img src=\"" + name + "\" alt=\"" + name + "\"></p>\n");
    return true;
  }
}
