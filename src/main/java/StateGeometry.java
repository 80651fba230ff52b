/*
 * Snapshot of window layout: overall size, two split fractions, positions of the files, inodes and
 * processes panels, and disk block positions. parse finds each value through the line containing
 * its label, requires every line except the disk blocks one, and range-checks sizes and fractions
 * before building the object; any failure returns null. toString leaves out the disk block
 * positions, which getDiskPositionsString renders separately.
 */
import java.awt.Point;

public class StateGeometry {

  public final int width; 
  public final int height;
  // process fraction
  public final double processFraction;
  // system fraction
  public final double systemFraction;
  public final Point filesPosition;
  public final Point inodesPosition;
  public final Point processesPosition;
  public final Point[] diskBlockPositions;

  public StateGeometry(int width, int height, 
                       double processFraction, double systemFraction, 
                       Point filesPosition, Point inodesPosition,
                       Point processesPosition, Point[] diskBlockPositions) {
    this.width = width;
    this.height = height;
    this.processFraction = processFraction;
    this.systemFraction = systemFraction;
    this.filesPosition = filesPosition;
    this.inodesPosition = inodesPosition;
    this.processesPosition = processesPosition;
    this.diskBlockPositions = diskBlockPositions;
  }

  /**
   * Appends " x y" for each point, so (10,20) and (30,40) give " 10 20 30 40" with a leading
   * space, and an empty array gives an empty string.
   */
  public String getDiskPositionsString() {
    String s = "";
    for (int i = 0; i < diskBlockPositions.length; i++) {
      s = s+" "+diskBlockPositions[i].x+" "+diskBlockPositions[i].y;
    }
    return s;
  }

  public static StateGeometry getGeometryState(IO io) {
    return io.getGeometryState();
  }

  public static StateGeometry parse(String s) {
    String widthHeader = "width:";
    String heightHeader = "height:";
    String pFractionHeader = "process fraction:";
    String sFractionHeader = "system fraction:";
    String filesHeader = "files:";
    String inodesHeader = "inodes:";
    String processesHeader = "processes:";
    // The trailing space is part of the label, so the line must have a space after the colon to be
    // found.
    String diskBlocksHeader = "disk blocks: ";
    String widthString = getLineContainingString(s, widthHeader);
    String heightString = getLineContainingString(s, heightHeader);
    String pFractionString = getLineContainingString(s, pFractionHeader);
    String sFractionString = getLineContainingString(s, sFractionHeader);
    String filesString = getLineContainingString(s, filesHeader);
    String inodesString = getLineContainingString(s, inodesHeader);
    String processesString = getLineContainingString(s, processesHeader);
    String diskBlocksString = getLineContainingString(s, diskBlocksHeader);
    // the disk blocks line is optional
    if (diskBlocksString == null) { 
      // A missing disk blocks line becomes an empty string, so the points parser still runs
      // instead of failing the whole parse.
      diskBlocksString = "";
    }
    if (widthString == null || heightString == null || pFractionString == null ||
        sFractionString == null || 
        filesString == null || inodesString == null || processesString == null) { 
      return null; 
    }
    int w; 
    int h; 
    double pFraction; 
    double sFraction; 
    Point filesPosition; 
    Point inodesPosition; 
    Point processesPosition;
    Point[] diskBlocksPosition;
    try {
      w = StateSimulator.getIntegerValueAfterString(widthString, widthHeader);
      // Width and height must be positive; zero or a negative value returns null.
      if (w <= 0) { return null; }
      h = StateSimulator.getIntegerValueAfterString(heightString, heightHeader);
      if (h <= 0) { return null; }
      pFraction = StateSimulator.getDoubleValueAfterString(pFractionString, pFractionHeader);
      // Fractions are exclusive at both ends: 0.5 passes, while 0 or 1.0 returns null; the system
      // fraction is checked the same way.
      if (pFraction <= 0 || pFraction >= 1.0) { return null; }
      sFraction = StateSimulator.getDoubleValueAfterString(sFractionString, sFractionHeader);
      if (sFraction <= 0 || sFraction >= 1.0) { return null; }
      // Positions get no range check, unlike the sizes and fractions above.
      filesPosition = StateSimulator.getPointValueAfterString(filesString, filesHeader);
      inodesPosition = StateSimulator.getPointValueAfterString(inodesString, inodesHeader);
      processesPosition = StateSimulator.getPointValueAfterString(processesString, processesHeader);
      diskBlocksPosition = StateSimulator.getPointsValueAfterString(diskBlocksString, diskBlocksHeader);
    } catch (NumberFormatException e) { 
      return null; 
    }
    return new StateGeometry(w, h, pFraction, sFraction, filesPosition,
                             inodesPosition, processesPosition, diskBlocksPosition);
  }

  /**
   * Delegates to StateSimulator's line search so parse can look up each label through this class.
   */
  public static String getLineContainingString(String src, String s) {
    return StateSimulator.getLineContainingString(src, s);
  }

  public String toString() {
    return "width: "+width+"   height: "+height+
           "   processFraction: "+processFraction+"   systemFraction: "+systemFraction+
           "  files: "+filesPosition+"  inodes: "+inodesPosition+
           "  processes: "+processesPosition;
  }

}
