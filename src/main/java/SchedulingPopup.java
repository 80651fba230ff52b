/*
 * Floating scheduling dialog that stacks twelve caller-built panels in a 6-by-2 grid between a
 * title label and a Hide button. The constructor builds the layout first and only then makes the
 * label draggable and applies colors, because setDraggable and refresh use the label and button
 * that setupLayout creates. showit places the dialog directly under an anchor component when one
 * was given through setComponent. Without an anchor, the dialog is shown wherever it already is.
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

public class  SchedulingPopup
    extends JeliDialog
    implements JeliRefreshable, JeliShowable
{

  private String name = "Scheduling Menu";


  private Frame f;

  private JeliButton hideButton;

  private JeliLabel nameLabel;

  /**
   * Anchor component for showit; while it is null the dialog's position is left untouched.
   */
  private Component com = null;

  public SchedulingPopup(Frame frame, 
                         Panel panel1,  Panel panel2,  Panel panel3, 
                         Panel panel4,  Panel panel5,  Panel panel6, 
                         Panel panel7,  Panel panel8,  Panel panel9, 
                         Panel panel10,  Panel panel11,  Panel panel12) {
    super(frame, "Scheduling Menu");
    f = frame;
    Utility.makeUndecorated(this);
    setupLayout(panel1, panel2, panel3, 
                panel4, panel5, panel6, 
                panel7, panel8, panel9, 
                panel10, panel11, panel12);
    nameLabel.setDraggable(f,this);
    refresh();
  }

  public void setComponent(Component com) {
    this.com = com;
  }

  private void setupLayout(Panel panel1, Panel panel2, Panel panel3, 
                           Panel panel4, Panel panel5, Panel panel6, 
                           Panel panel7, Panel panel8, Panel panel9, 
                           Panel panel10, Panel panel11, Panel panel12) {
    setLayout(new BorderLayout());
    nameLabel = new JeliLabel(name);
    nameLabel.setPositionCenter();
    add(nameLabel, BorderLayout.NORTH);

    Panel centerPanel = new Panel();
    // Panels go in as pairs (1,7), (2,8) ... (6,12), so with row-by-row filling of the six rows,
    // panels 1 to 6 form the left column and 7 to 12 the right.
    centerPanel.setLayout(new JeliGridLayout(6,2));
    centerPanel.add(panel1);
    centerPanel.add(panel7);
    centerPanel.add(panel2);
    centerPanel.add(panel8);
    centerPanel.add(panel3);
    centerPanel.add(panel9);
    centerPanel.add(panel4);
    centerPanel.add(panel10);
    centerPanel.add(panel5);
    centerPanel.add(panel11);
    centerPanel.add(panel6);
    centerPanel.add(panel12);
    add(centerPanel, BorderLayout.CENTER);

    hideButton = new JeliButton("Hide", this);
    hideButton.setPositionCenter();
    add(hideButton, BorderLayout.SOUTH);

    // Sizes the dialog once to the preferred sizes of the label, the grid of panels and the
    // button.
    pack();

  }

  public void jeliButtonPushed(JeliButton b) {
    if (b == hideButton) {
      setVisible(false);
    }
  }

  public void refresh() {
    // Both the button and the title label take the same schedule colour, so calling refresh again
    // updates them together.
    hideButton.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
    nameLabel.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_SCHEDULE));
  }

  public void showit() {
    if (com != null) { setToPosition(); }
    setVisible(true);
  }

  public void hideit() {
    setVisible(false);
  }

  /**
   * Puts the dialog's top-left corner at the anchor's left edge and just below its bottom edge,
   * clamped to non-negative coordinates; an anchor at (-5, 40) with height 20 gives (0, 60).
   */
  private void setToPosition() {
    Point pos = Utility.getAbsolutePosition(com);
    int x = pos.x;
    int y = pos.y + com.getBounds().height;
    if (x < 0) { x = 0; }
    if (y < 0) { y = 0; }
    setLocation(x,y);
  }

}
