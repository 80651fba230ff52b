/*
 * Builds an undecorated dialog that stacks five buttons supplied by the caller in one column. A
 * draggable title label sits above them and a Hide button below. showit drops the dialog just
 * under the component given to setComponent, if any, clamped so it never starts off the top or
 * left of the screen. refresh recolours the label and Hide button from the current colour table.
 */
import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliDialog;
import Jeli.Widgets.JeliGridLayout;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliRefreshable;
import Jeli.Widgets.JeliShowable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;

public class DisplayPopup extends JeliDialog implements JeliRefreshable,
							JeliShowable {
    private String name = "Display Options Menu";
    private Frame f;
    private JeliButton hideButton;
    private JeliLabel nameLabel;
    private Component com = null;

    public DisplayPopup(Frame fr, JeliButton b1, JeliButton b2, JeliButton b3,
						JeliButton b4, JeliButton b5) {
        super(fr, "Run Options Menu");
        f = fr;
        Utility.makeUndecorated(this);
        setupLayout(b1,b2,b3,b4,b5);
        // refresh touches hideButton and nameLabel, so it must run after setupLayout has created
        // them.
        refresh();
    }

    private void setupLayout(JeliButton b1, JeliButton b2, JeliButton b3,
						JeliButton b4, JeliButton b5) {
        setLayout(new BorderLayout());
        nameLabel = new JeliLabel(name);
        nameLabel.setPositionCenter();
        nameLabel.setDraggable(f, this);
        add(nameLabel, "North");

        Panel centerPanel = new Panel();
        centerPanel.setLayout(new JeliGridLayout(5,1));
        centerPanel.add(b1);
        centerPanel.add(b2);
        centerPanel.add(b3);
        centerPanel.add(b4);
        centerPanel.add(b5);
        add(centerPanel, "Center");

        hideButton = new JeliButton("Hide", this);
        hideButton.setPositionCenter();
        add(hideButton, "South");

        // Sizes the dialog to fit the title, the five buttons and Hide.
        pack();
    }

    public void setComponent(Component com) {
        this.com = com;
    }

    public void refresh() {
        hideButton.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_MODIFY));
        nameLabel.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_MODIFY));
    }

    public void showit() {
	// With no component set, the dialog opens wherever it last was.
	if(com != null)
		setToPosition();
        setVisible(true);
    }

    public void hideit() {
        setVisible(false);
    }

    private void setToPosition() {
        Point pos = Utility.getAbsolutePosition(com);
        int x = pos.x;
	// Places the dialog's top edge at the component's bottom edge.
	int y = pos.y + com.getBounds().height;
        if(x < 0)
                x = 0;
	if(y < 0)
		y = 0;
        setLocation(x,y);
    }

    public void jeliButtonPushed(JeliButton b) {
        // Only the Hide button is handled here.
        if(b == hideButton)
            setVisible(false);
    }
}
