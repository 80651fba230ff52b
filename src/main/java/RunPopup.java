/*
 * An undecorated dialog that stacks a speed slider's label, adjust buttons and bar above a
 * supplied button. It has a draggable title and a Hide button. showit places it just below the
 * component given to setComponent, and refresh recolours the title and Hide button with the run
 * colour.
 */
import Jeli.Utility;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliDialog;
import Jeli.Widgets.JeliGridLayout;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliRefreshable;
import Jeli.Widgets.JeliShowable;
import Jeli.Widgets.SliderFloat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;

/** This class implements the run popup */
public class RunPopup extends JeliDialog implements JeliRefreshable, JeliShowable {
  private String name="Run Options Menu";
  private Frame f;
  private JeliButton hideButton;
  private JeliLabel nameLabel;
  private Component com=null;


  public RunPopup(Frame fr,SliderFloat slider,JeliButton b) {
    super(fr,"Run Options Menu");
    f=fr;
    Utility.makeUndecorated(this);
    setupLayout(slider,b);
    // Called once here so that the first display already has the run colour.
    refresh();
    }

  private void setupLayout(SliderFloat slider,JeliButton b) {
    this.setLayout(new BorderLayout());
    nameLabel=new JeliLabel(name);
    nameLabel.setPositionCenter();
    // The title label is given the frame and this dialog, making it the handle for moving the
    // window.
    nameLabel.setDraggable(f,this);
    this.add(nameLabel,"North");
    Panel p=new Panel();
    p.setLayout(new JeliGridLayout(4,1));
    p.add(slider.getLabel());
    p.add(slider.getModifyButtons());
    p.add(slider.getSliderWithBorder());
    p.add(b);
    this.add(p,"Center");
    hideButton=new JeliButton("Hide",this);
    hideButton.setPositionCenter();
    this.add(hideButton,"South");
    pack();
    }
    
  public void setComponent(Component com) {
    this.com=com;
    }  

  public void refresh() {
    hideButton.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_RUN));
    nameLabel.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_RUN));
    }
  
  public void showit() {
    // Without a component the dialog opens at its current location.
    if (com!=null) 
      setToPosition();
    setVisible(true);
    }
  
  public void hideit() {
    setVisible(false);
    }
  
  private void setToPosition() {
    Point pos=Utility.getAbsolutePosition(com);
    int x=pos.x;
    // The dialog goes at the component's left edge, directly under its bottom, clamped to
    // non-negative screen coordinates: a component at (-5, 30) with height 20 gives (0, 50).
    int y=pos.y+com.getBounds().height;
    if (x<0) x=0;
    if (y<0) y=0;
    setLocation(x,y);
    }
  
  /**
   * Only the Hide button is handled here; the supplied button is not acted on by this method.
   */
  public void jeliButtonPushed(JeliButton b) {
    if (b==hideButton)
      setVisible(false);
    }    
  }
