/*
 * Draws a titled box listing the active schedulables, one row each, sorted with ActiveComparator.
 * Each draw fetches a fresh list from IO, sorts it and recomputes the width and height from the
 * text before asking IO for a standard position. The layout therefore follows the current list and
 * font. The title switches between threads and processes to match IO's mode. Rows show ready times
 * only when IO says to.
 */
import Jeli.Utility;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Comparator;

public class ActiveSchedulables extends Draggable {

    private int entryHeight;
    private int titleY;
    private int firstEntryY;
    private int fontHeight;
    private String title = "Active Threads";
    private int titleWidth;
    private int boxHeight;
    private int boxWidth;
    private IO io;
    private Comparator comp;

    public ActiveSchedulables(IO io) {
        this.io = io;
        useStandardPosition = true;
        comp = new ActiveComparator();
        setFont();
    }

    public void setFont() {
        FontMetrics fm = IO.activeSchedulablesFm;
        titleY = fm.getMaxAscent() + 2;
        firstEntryY = titleY + 2;
        fontHeight = fm.getMaxAscent() + fm.getMaxDescent();
        entryHeight = fontHeight + 2;
        // This width is only a placeholder. setTotalWidth replaces it with the widest row or title
        // once a list is known.
        w = fm.stringWidth("offset: 99") + 5;
        // boxHeight comes from the last setTotalWidth call, so it is zero until the first draw.
        h = firstEntryY + boxHeight;
    }

    private String getEntryString(Schedulable sched) {
	return sched.getEntryString(io.isShowReadyTime());
    }
    

    private void setTotalWidth(Schedulable [] list) {
        FontMetrics fm = IO.activeSchedulablesFm;
            
 	if (io.isUseThread()) title = "Threads";
        else title = "Processes";


        titleWidth = fm.stringWidth(title);
        boxWidth = 0;
        int newW;
        fm.stringWidth(title);
        for (int i =0; i < list.length; i++) {
            newW = fm.stringWidth(getEntryString(list[i]));
            if (newW > boxWidth) boxWidth = newW;
        }
        // Adds 2 pixels of padding on each side of the widest entry string.
        boxWidth += 4;
        w = boxWidth;
        // w is the wider of the box and the title plus 4. For example, with boxWidth 60 and
        // titleWidth 70, w becomes 74.
        if ((titleWidth + 4) > w) w = titleWidth + 4;
        boxHeight = list.length * entryHeight;
        h = firstEntryY + boxHeight;
    }

    public void draw(Graphics g) {
        Schedulable [] list = io.getActiveSchedulables();
        Arrays.sort(list, comp);
        setFont();
        setTotalWidth(list);
        // Must follow setTotalWidth, because IO places the box using the freshly computed height
        // h.
        setStandardPosition(io.getSchedulablesStandardPosition(h));
        if (useStandardPosition) {
            relativeX = standardPosition.x;
            relativeY = standardPosition.y;
        }
        fixPosition();

        int x = boundary.x + relativeX;
        int y = boundary.y + relativeY;
        g.setFont(IO.activeSchedulablesFont);


        g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SYSTEM_FOREGROUND));
        g.drawString(title, x + (w - titleWidth)/2, y + titleY);
        
        // When the title is wider, the box is shifted right by half the difference so it sits
        // under the title. For example, with titleWidth 80 and boxWidth 60, x moves 10.
        if (titleWidth > boxWidth) x += (titleWidth - boxWidth)/2;
        if (list.length > 0) {
            g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_THREAD_LIST_BACKGROUND));
            g.fillRect(x, y + firstEntryY, boxWidth, boxHeight);
            g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SYSTEM_FOREGROUND));
            g.drawRect(x, y + firstEntryY, boxWidth, boxHeight);
            int y1;
            for (int i = 0; i < list.length; i++) {
                Schedulable entry = list[i];
                y1 = y + firstEntryY + i * entryHeight;
                // The box outline already forms the top edge, so separators are drawn only above
                // the second and later rows.
                if (i > 0) g.drawLine(x, y1-1, x + boxWidth, y1-1);
                g.drawString(getEntryString(entry), x + 2, y1 + titleY);
            }
        }
    }

    public void showInfo() {
        System.out.println("showInfo not implemented for " + title);
        System.out.println("Quantum is " + io.getQuantumUsed());
    }
}
