import Jeli.Utility;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * The drawing area: three spaces from left to right, User (the processes), System (the system file
 * table, the in-memory inodes and the list of processes and threads) and Disk (the disk blocks).
 * The picture is drawn into an image first; Log Image saves a copy of it.
 */
public class IOCanvas extends Canvas implements MouseListener, MouseMotionListener {
    private int prefWidth, prefHeight;
    private IOFrame ioFrame;
    private boolean columnLayout;       // true: labels as wide as a button column
    private IO io;
    private ActiveSchedulables activeSchedulables;
    private double processFraction = 0.55;     // width of the user space
    private double systemFraction = 0.3;       // width of the system space
    private double minFraction = 0.05;         // smallest width of a space
    private String[] labels = {"User", "System", "Disk"};
    private int labelHeight;
    private int userWidth, userHeight, systemWidth;
    private Rectangle systemBoundary = new Rectangle(0, 0, 0, 0);
    private Rectangle diskBoundary = new Rectangle(0, 0, 0, 0);
    private int margin = 5;             // gap between a part and the edge of its space
    private Image image;
    private int imageWidth = 0, imageHeight = 0;

    // dragging
    private Draggable dragObject = null;
    private Point dragStart;            // mouse position at the press
    private Point dragStartPosition;    // position of the part at the press
    private int dragLine = 0;           // 1: user/system line, 2: system/disk line
    private int dragProcess = -1;       // index of the process whose bottom line is dragged

    public IOCanvas(int w, int h, IOFrame ioFrame, boolean columnLayout) {
        prefWidth = w;
        prefHeight = h;
        this.ioFrame = ioFrame;
        this.columnLayout = columnLayout;
        // The disk blocks made by IO keep this Rectangle, so it is made once and updated in place.
        IO.setDiskBoundary(diskBoundary);
        setBackground(Color.white);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void setIO(IO io) {
        this.io = io;
    }

    public void createActiveSchedulables(IO io) {
        activeSchedulables = new ActiveSchedulables(io);
        setGeometry();
        repaint();
    }

    /**
     * Called by IO.reset: the system file table and the inodes are new.
     */
    public void reset() {
        dragObject = null;
        dragLine = 0;
        dragProcess = -1;
        repaint();
    }

    public Dimension getPreferredSize() {
        return new Dimension(prefWidth, prefHeight);
    }

    public Dimension getMinimumSize() {
        return new Dimension(prefWidth, prefHeight);
    }

    // ---------------------------------------------------------------------------------------
    // geometry
    // ---------------------------------------------------------------------------------------

    /**
     * Works out the label row and the three spaces from the current size and fractions.
     */
    private void setGeometry() {
        Dimension d = getSize();
        FontMetrics fm = IO.canvasFm;
        labelHeight = fm.getMaxAscent() + fm.getMaxDescent() + 4;
        userWidth = (int)(d.width * processFraction);
        systemWidth = (int)(d.width * systemFraction);
        userHeight = d.height - labelHeight;
        systemBoundary.setBounds(userWidth, labelHeight, systemWidth, userHeight);
        diskBoundary.setBounds(userWidth + systemWidth, labelHeight,
                               d.width - userWidth - systemWidth, userHeight);
    }

    /**
     * The fdt sits at the right edge of its process, at the top.
     */
    public Point getFdtStandardPosition(int w) {
        return new Point(userWidth - w - 4, 1);
    }

    /**
     * The system file table sits at the top left of the system space.
     */
    public Point getSftStandardPosition(int h) {
        return new Point(margin, margin);
    }

    /**
     * The inodes sit at the top right of the system space, so their arrows go right to the disk;
     * in a space too narrow for both, below the system file table.
     */
    public Point getFilesStandardPosition(int h, int w) {
        int x = systemBoundary.width - w - margin;
        SystemFileTable sft = io.getSystemFileTable();
        if (x < sft.getW() + 2 * margin)
            return new Point(Math.max(x, margin), sft.getH() + 2 * margin);
        return new Point(x, margin);
    }

    /**
     * The process and thread list sits at the bottom left of the system space.
     */
    public Point getSchedulablesStandardPosition(int h) {
        return new Point(margin, systemBoundary.height - h - margin);
    }

    public double getProcessFraction() {
        return processFraction;
    }

    public double getSystemFraction() {
        return systemFraction;
    }

    public void setFractions(double pFraction, double sFraction) {
        processFraction = pFraction;
        systemFraction = sFraction;
        repaint();
    }

    public Point getFilesPosition() {
        return io.getSystemFileTable().getPosition();
    }

    public Point getInodesPosition() {
        return io.getFiles().getPosition();
    }

    public Point getProcessesPosition() {
        return activeSchedulables.getPosition();
    }

    public Point[] getDiskBlocksPosition() {
        return io.getFiles().getDiskBlocksPosition();
    }

    public void setFilesPosition(Point p) {
        io.getSystemFileTable().setPosition(p);
        repaint();
    }

    public void setInodesPosition(Point p) {
        io.getFiles().setPosition(p);
        repaint();
    }

    public void setProcessesPosition(Point p) {
        activeSchedulables.setPosition(p);
        repaint();
    }

    public void setDiskBlocksPosition(Point[] p) {
        io.getFiles().setDiskBlockPositions(p);
        repaint();
    }

    /**
     * Gives every process the same share of the user space height.
     */
    public void equalizeProcesses() {
        Vector processes = io.getProcesses();
        for (int i = 0; i < processes.size(); i++)
            ((IOProcess)processes.elementAt(i)).setFraction(1.0 / processes.size());
        repaint();
    }

    /**
     * Every part goes back to following its standard position.
     */
    public void standardPositions() {
        Vector processes = io.getProcesses();
        for (int i = 0; i < processes.size(); i++)
            ((IOProcess)processes.elementAt(i)).setUseStandardPositions(true);
        io.getSystemFileTable().setUseStandardPosition(true);
        io.getFiles().setUseStandardPositions(true);
        activeSchedulables.setUseStandardPosition(true);
        repaint();
    }

    /**
     * Sets the frame size so each process gets the height and width it needs and the system and
     * disk parts fit. The frame is never made narrower than it started.
     */
    public void resizeToFit() {
        Vector processes = io.getProcesses();
        SystemFileTable sft = io.getSystemFileTable();
        Inodes inodes = io.getFiles();
        int[] heights = new int[processes.size()];
        int totalH = 0;
        int userW = 0;
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            // the process boundary is 3 pixels shorter and 2 narrower than the process
            heights[i] = proc.getRequiredHeight() + 3 + 2;
            totalH += heights[i];
            if (proc.getRequiredWidth() + 2 > userW)
                userW = proc.getRequiredWidth() + 2;
        }
        int listH = activeSchedulables.getH();
        int systemH = Math.max(sft.getH() + listH, inodes.getH()) + 3 * margin;
        // leave room for the arrows between the system file table and the inodes
        int systemW = Math.max(sft.getW() + inodes.getW() + 6 * margin, activeSchedulables.getW() + 2 * margin);
        int diskW = inodes.getDiskBlockWidth() + 2 * margin;
        int canvasH = labelHeight + Math.max(totalH, systemH);
        int canvasW = userW + systemW + diskW;

        Rectangle bounds = getBounds();
        Insets insets = ioFrame.getInsets();
        int frameW = bounds.x + canvasW + insets.right;
        if (frameW < ioFrame.getInitialWidth()) {
            frameW = ioFrame.getInitialWidth();
            canvasW = frameW - bounds.x - insets.right;
        }
        int frameH = bounds.y + canvasH + ioFrame.getBottomPanelBounds().height + insets.bottom;

        // extra width is shared out in proportion to what each space needs
        int neededW = userW + systemW + diskW;
        processFraction = (double)userW / neededW;
        systemFraction = (double)systemW / neededW;
        int newUserHeight = canvasH - labelHeight;
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            // the last process takes what is left, so the fractions add up to one
            if (i == processes.size() - 1)
                proc.setHeight(newUserHeight - totalH + heights[i], newUserHeight);
            else
                proc.setHeight(heights[i], newUserHeight);
        }
        ioFrame.setFrameSize(frameW, frameH);
        repaint();
    }

    // ---------------------------------------------------------------------------------------
    // drawing
    // ---------------------------------------------------------------------------------------

    /**
     * A copy of the last finished picture, so a repaint cannot draw into it while it is saved.
     */
    public synchronized Image getImage() {
        if (image == null)
            return null;
        BufferedImage b = (BufferedImage)image;
        return new BufferedImage(b.getColorModel(), b.copyData(null), false, null);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        fillImage();
        if (image != null)
            g.drawImage(image, 0, 0, this);
    }

    /**
     * Draws the whole picture into the image.
     */
    public synchronized void fillImage() {
        Dimension d = getSize();
        if (d.width <= 0 || d.height <= 0)
            return;
        if (image == null || imageWidth != d.width || imageHeight != d.height) {
            image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
            imageWidth = d.width;
            imageHeight = d.height;
        }
        Graphics g = image.getGraphics();
        drawAll(g);
        g.dispose();
    }

    private void drawAll(Graphics g) {
        setGeometry();
        Dimension d = getSize();
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_USER_BACKGROUND));
        g.fillRect(0, 0, userWidth, d.height);
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SYSTEM_BACKGROUND));
        g.fillRect(userWidth, 0, systemWidth, d.height);
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_DISK_BACKGROUND));
        g.fillRect(userWidth + systemWidth, 0, diskBoundary.width, d.height);
        drawLabel(g, labels[0], 0, userWidth);
        drawLabel(g, labels[1], userWidth, systemWidth);
        drawLabel(g, labels[2], userWidth + systemWidth, diskBoundary.width);
        if (io == null)
            return;

        Vector processes = io.getProcesses();
        int y = labelHeight;
        for (int i = 0; i < processes.size(); i++)
            y = ((IOProcess)processes.elementAt(i)).setPosition(0, y, userWidth, userHeight);
        if (!IO.inhibitProcessesDisplay) {
            for (int i = 0; i < processes.size(); i++)
                ((IOProcess)processes.elementAt(i)).draw(g);
        }

        SystemFileTable sft = io.getSystemFileTable();
        Inodes inodes = io.getFiles();
        sft.setBoundary(systemBoundary);
        inodes.setBoundary(systemBoundary);
        sft.draw(g);
        inodes.draw(g);         // also draws the disk blocks
        if (activeSchedulables != null) {
            activeSchedulables.setBoundary(systemBoundary);
            activeSchedulables.draw(g);
        }

        // arrows last, so they show over the parts
        if (!IO.inhibitProcessesDisplay) {
            g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_FDT_ARROWS));
            for (int i = 0; i < processes.size(); i++)
                ((IOProcess)processes.elementAt(i)).drawTableArrows(g);
        }
        sft.drawArrows(g);
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_INODE_ARROWS));
        inodes.drawDiskArrows(g);

        g.setColor(Color.black);
        g.fillRect(userWidth - 1, 0, 2, d.height);
        g.fillRect(userWidth + systemWidth - 1, 0, 2, d.height);
    }

    /**
     * A label heads its space, centred: as wide as a button column in the column layout, else as
     * wide as its text.
     */
    private void drawLabel(Graphics g, String s, int x, int spaceWidth) {
        FontMetrics fm = IO.canvasFm;
        int w = fm.stringWidth(s) + 8;
        if (columnLayout)
            w = ioFrame.getButtonColumnBounds().width;
        if (w > spaceWidth)
            w = spaceWidth;
        int x1 = x + (spaceWidth - w) / 2;
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SPACE_LABEL));
        g.fillRect(x1, 0, w, labelHeight);
        g.setColor(Color.white);
        g.setFont(IO.canvasFont);
        g.drawString(s, x1 + (w - fm.stringWidth(s)) / 2, 2 + fm.getMaxAscent());
    }

    // ---------------------------------------------------------------------------------------
    // mouse
    // ---------------------------------------------------------------------------------------

    /**
     * Finds the part under the point, the last drawn first.
     */
    private Draggable findDraggable(int x, int y) {
        Draggable drag;
        Inodes inodes = io.getFiles();
        if ((drag = inodes.checkInDiskBlock(x, y)) != null)
            return drag;
        if (activeSchedulables != null && (drag = activeSchedulables.checkIn(x, y)) != null)
            return drag;
        if ((drag = inodes.checkIn(x, y)) != null)
            return drag;
        if ((drag = io.getSystemFileTable().checkIn(x, y)) != null)
            return drag;
        if (IO.inhibitProcessesDisplay)
            return null;
        Vector processes = io.getProcesses();
        for (int i = 0; i < processes.size(); i++) {
            IOProcess proc = (IOProcess)processes.elementAt(i);
            if ((drag = proc.checkInThread(x, y)) != null)
                return drag;
            if ((drag = proc.checkInFdt(x, y)) != null)
                return drag;
            if ((drag = proc.checkInProgram(x, y)) != null)
                return drag;
            if ((drag = proc.checkInVariables(x, y)) != null)
                return drag;
        }
        return null;
    }

    /**
     * Returns the index of the process whose bottom line, shared with the next process, is near y.
     */
    private int findProcessLine(int x, int y) {
        if (x >= userWidth)
            return -1;
        Vector processes = io.getProcesses();
        for (int i = 0; i < processes.size() - 1; i++) {
            int bottom = ((IOProcess)processes.elementAt(i + 1)).getLeftY();
            if (Math.abs(y - bottom) <= IO.snapValue)
                return i;
        }
        return -1;
    }

    public void mousePressed(MouseEvent e) {
        if (io == null)
            return;
        int x = e.getX();
        int y = e.getY();
        dragObject = null;
        dragLine = 0;
        dragProcess = -1;
        if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3) {
            Draggable drag = findDraggable(x, y);
            if (drag != null)
                drag.showInfo();
            return;
        }
        if (Math.abs(x - userWidth) <= IO.snapValue)
            dragLine = 1;
        else if (Math.abs(x - userWidth - systemWidth) <= IO.snapValue)
            dragLine = 2;
        else if ((dragProcess = findProcessLine(x, y)) < 0) {
            dragObject = findDraggable(x, y);
            if (dragObject != null) {
                dragStart = new Point(x, y);
                dragStartPosition = dragObject.getPosition();
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int width = getSize().width;
        if (dragLine == 1) {
            double lineTwo = processFraction + systemFraction;
            double f = (double)x / width;
            if (f < minFraction)
                f = minFraction;
            if (f > lineTwo - minFraction)
                f = lineTwo - minFraction;
            processFraction = f;
            systemFraction = lineTwo - f;
        } else if (dragLine == 2) {
            double f = (double)x / width - processFraction;
            if (f < minFraction)
                f = minFraction;
            if (f > 1.0 - processFraction - minFraction)
                f = 1.0 - processFraction - minFraction;
            systemFraction = f;
        } else if (dragProcess >= 0) {
            Vector processes = io.getProcesses();
            if (dragProcess + 1 >= processes.size())
                return;
            IOProcess upper = (IOProcess)processes.elementAt(dragProcess);
            IOProcess lower = (IOProcess)processes.elementAt(dragProcess + 1);
            // the lower process gives what the upper one takes, if neither gets too small
            double change = upper.findNewFraction(y);
            if (change == 0.0)
                return;
            change = -lower.changeFractionIfPossible(-change);
            if (change == 0.0)
                return;
            upper.changeFraction(change);
        } else if (dragObject != null) {
            dragObject.setPosition(new Point(dragStartPosition.x + x - dragStart.x,
                                             dragStartPosition.y + y - dragStart.y));
        } else
            return;
        repaint();
    }

    public void mouseReleased(MouseEvent e) {
        dragObject = null;
        dragLine = 0;
        dragProcess = -1;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
