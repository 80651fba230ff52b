import java.awt.Point;
import java.awt.Rectangle;

/**
 * A part of the picture that the user can drag inside its boundary. Positions are relative to
 * the boundary; while useStandardPosition is set, the part follows its standard position.
 */
public class Draggable {
  protected int minX = 0;
  protected int minY = 0;
  protected int relativeX = 0;
  protected int relativeY = 0;
  protected int w = 0;
  protected int h = 0;
  protected Rectangle boundary = new Rectangle(0, 0, 0, 0);
  protected boolean useStandardPosition = true;
  protected Point standardPosition = new Point(0, 0);

  /**
   * Keeps a reference: parts that share a Rectangle move and resize together.
   */
  public void setBoundary(Rectangle boundary) {
    this.boundary = boundary;
  }

  public void setStandardPosition(Point p) {
    standardPosition = p;
  }

  public void setUseStandardPosition(boolean f) {
    useStandardPosition = f;
  }

  /**
   * Keeps the part inside its boundary, but never left of minX nor above minY.
   */
  public void fixPosition() {
    if (relativeX + w > boundary.width)
      relativeX = boundary.width - w;
    if (relativeY + h > boundary.height)
      relativeY = boundary.height - h;
    if (relativeX < minX)
      relativeX = minX;
    if (relativeY < minY)
      relativeY = minY;
  }

  /**
   * Returns this part when the point lies on it, else null.
   */
  public Draggable checkIn(int x, int y) {
    int x0 = boundary.x + relativeX;
    int y0 = boundary.y + relativeY;
    if (x >= x0 && x <= x0 + w && y >= y0 && y <= y0 + h)
      return this;
    return null;
  }

  public int getW() {
    return w;
  }

  public int getH() {
    return h;
  }

  public Point getPosition() {
    return new Point(relativeX, relativeY);
  }

  /**
   * Moves the part inside its boundary; it then stops following its standard position.
   */
  public void setPosition(Point p) {
    relativeX = p.x;
    relativeY = p.y;
    useStandardPosition = false;
  }

  public void showInfo() {
    System.out.println(getClass().getName() + " at " + relativeX + "," + relativeY + " size " + w + "x" + h);
  }
}
