/*
 * Renders a process's variables as text in a draggable pane. getLines builds one line per entry,
 * and setSize re-measures those lines with the shared variables font metrics each time the width,
 * height or a drawing is asked for, so the size follows the Vectors as they change. draw takes the
 * process's standard position while useStandardPosition is set, then paints a background, a border
 * and the lines. getState copies the entries into a StateVariables snapshot.
 */
import Jeli.Utility;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * The variables pane of a process: one line per variable, named as Instruction prints it, with its
 * value. The Vectors are the process's own, so the pane always shows their current contents.
 */
public class Variables extends Draggable {
    private IOProcess process;
    private Vector fds;     // IntEntry
    private Vector tids;    // TidEntry
    private Vector childs;  // IntEntry
    private Vector bufs;    // StringEntry
    private Vector totals;  // IntEntry
    /**
     * firstY is the baseline of the first line and deltaY the step between baselines, both
     * measured from the pane's top edge and both set by setSize.
     */
    private int firstY;
    private int deltaY;

    public Variables(IOProcess process, Vector fds, Vector tids, Vector childs, Vector bufs, Vector totals) {
        this.process = process;
        this.fds = fds;
        this.tids = tids;
        this.childs = childs;
        this.bufs = bufs;
        this.totals = totals;
        minX = 0;
        minY = 0;
        useStandardPosition = true;
        setSize();
    }

    /**
     * Lines come in the order fd, child, tid, buf, total, which is also their top-to-bottom
     * drawing order; each cast relies on the Vector holding the entry type noted at its field.
     */
    private Vector getLines() {
        Vector lines = new Vector();
        for (int i = 0; i < fds.size(); i++) {
            IntEntry entry = (IntEntry) fds.elementAt(i);
            lines.add(Instruction.nameWithIndex("fd", entry.which) + " = " + entry.value);
        }
        for (int i = 0; i < childs.size(); i++) {
            IntEntry entry = (IntEntry) childs.elementAt(i);
            lines.add(Instruction.nameWithIndex("child", entry.which) + " = " + entry.value);
        }
        // A tid is shown as the (pid,tid) pair of the thread it names.
        for (int i = 0; i < tids.size(); i++) {
            TidEntry entry = (TidEntry) tids.elementAt(i);
            lines.add(Instruction.nameWithIndex("tid", entry.which) + " = " + new ScheduleId(entry.pid, entry.tid));
        }
        for (int i = 0; i < bufs.size(); i++) {
            StringEntry entry = (StringEntry) bufs.elementAt(i);
            // Buffer values are wrapped in double quotes, so an empty buffer shows as two quote
            // marks.
            lines.add(Instruction.nameWithIndex("buf", entry.which) + " = \"" + entry.value + "\"");
        }
        for (int i = 0; i < totals.size(); i++) {
            IntEntry entry = (IntEntry) totals.elementAt(i);
            lines.add(Instruction.nameWithIndex("total", entry.which) + " = " + entry.value);
        }
        return lines;
    }

    /**
     * The width fits the widest line plus 2 pixels on each side. With no variables the pane has
     * no size and is not drawn.
     */
    private Vector setSize() {
        FontMetrics fm = IO.variablesFm;
        Vector lines = getLines();
        // With a max ascent of 10 and a max descent of 3, fontHeight is 13, firstY is 12 and
        // deltaY is 14.
        int fontHeight = fm.getMaxAscent() + fm.getMaxDescent();
        firstY = fm.getMaxAscent() + 2;
        deltaY = fontHeight + 1;
        // w and h are reset before the empty check, so a pane whose variables have all gone
        // shrinks to nothing.
        w = 0;
        h = 0;
        if (lines.size() == 0) return lines;
        for (int i = 0; i < lines.size(); i++) {
            int lineW = fm.stringWidth((String) lines.elementAt(i));
            if (lineW > w) w = lineW;
        }
        // The 4 gives 2 pixels of margin on each side: a widest line of 80 pixels makes w 84, and
        // three lines at deltaY 14 make h 46.
        w = w + 4;
        h = deltaY * lines.size() + 4;
        return lines;
    }

    /**
     * Both getters re-measure first, because the variables may have changed since the last call.
     */
    public int getTotalWidth() {
        setSize();
        return w;
    }

    public int getH() {
        setSize();
        return h;
    }

    public void draw(Graphics g) {
        Vector lines = setSize();
        // The standard position is fetched on every draw because the process supplies it anew and
        // it can change between draws.
        setStandardPosition(process.getVariablesStandardPosition());
        if (useStandardPosition) {
            relativeX = standardPosition.x;
            relativeY = standardPosition.y;
        }
        fixPosition();
        // The position is settled before this check, so an empty pane still keeps its place.
        if (lines.size() == 0) return;
        int x = boundary.x + relativeX;
        int y = boundary.y + relativeY;
        g.setFont(IO.variablesFont);
        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_VARIABLES_BACKGROUND));
        g.fillRect(x, y, w, h);
        g.setColor(Color.black);
        g.drawRect(x, y, w, h);
        for (int i = 0; i < lines.size(); i++) {
            // Line i is drawn 2 pixels in from the left at baseline y + firstY + i * deltaY; with
            // the numbers above, the third line sits at y + 40.
            g.drawString((String) lines.elementAt(i), x + 2, y + firstY + i * deltaY);
        }
    }

    /**
     * Copies every entry, so later changes to the process leave the state alone.
     */
    public StateVariables getState() {
        IntEntry[] fdStates = new IntEntry[fds.size()];
        for (int i = 0; i < fdStates.length; i++)
            fdStates[i] = ((IntEntry) fds.elementAt(i)).duplicate();
        TidEntry[] tidStates = new TidEntry[tids.size()];
        for (int i = 0; i < tidStates.length; i++)
            tidStates[i] = ((TidEntry) tids.elementAt(i)).duplicate();
        IntEntry[] childStates = new IntEntry[childs.size()];
        for (int i = 0; i < childStates.length; i++)
            childStates[i] = ((IntEntry) childs.elementAt(i)).duplicate();
        StringEntry[] bufStates = new StringEntry[bufs.size()];
        for (int i = 0; i < bufStates.length; i++)
            bufStates[i] = ((StringEntry) bufs.elementAt(i)).duplicate();
        IntEntry[] totalStates = new IntEntry[totals.size()];
        for (int i = 0; i < totalStates.length; i++)
            totalStates[i] = ((IntEntry) totals.elementAt(i)).duplicate();
        return new StateVariables(fdStates, tidStates, childStates, bufStates, totalStates);
    }
}
