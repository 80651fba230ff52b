import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Panel;

/**
 * The menu bar of the top menu layout: the left entries in a row from the left edge, the right
 * ones (Quit) at the right edge.
 */
public class IOMenu extends Panel {

    public IOMenu(JeliPanel[] left, JeliButton[] right) {
        setLayout(new BorderLayout());
        Panel leftPanel = new Panel();
        leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        for (int i = 0; i < left.length; i++)
            leftPanel.add(left[i]);
        Panel rightPanel = new Panel();
        rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        for (int i = 0; i < right.length; i++)
            rightPanel.add(right[i]);
        add(leftPanel, "West");
        add(rightPanel, "East");
    }
}
