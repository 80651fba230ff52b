/*
 * An undecorated dialog that lists the open, start, comment and remote-log buttons from
 * StandardLogButtons plus one caller-supplied button, with a draggable title label and a Hide
 * button. showit places it just below the component given to setComponent, if any, before showing
 * it. refresh recolours the title and the Hide button with the log colour, and the constructor
 * calls it once after the layout is built.
 */
import Jeli.Logging.StandardLogButtons;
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

public class LogPopup extends JeliDialog 
    implements JeliRefreshable, JeliShowable{
    private String name="Log Menu";
    private Frame f;
    private JeliButton hideButton;
    private JeliLabel nameLabel;
    /**
     * Component under which showit places the popup; while null, showit leaves the dialog where it
     * is.
     */
    private Component com=null;
    
    public LogPopup(Frame fr,StandardLogButtons slb,JeliButton b){
	super(fr,"Log Menu");
        f=fr;
        Utility.makeUndecorated(this);
        setupLayout(slb,b);
        // Must follow setupLayout, because refresh colours hideButton and nameLabel, which only
        // exist after the layout is built.
        refresh();
    }

    private void setupLayout(StandardLogButtons slb,JeliButton b){
	setLayout(new BorderLayout());
	nameLabel=new JeliLabel(name);
	nameLabel.setPositionCenter();
        nameLabel.setDraggable(f,this);
	add(nameLabel,BorderLayout.NORTH);
	Panel centerPanel=new Panel();
	// Five rows, one for each button added below.
	centerPanel.setLayout(new JeliGridLayout(5,1));
	centerPanel.add(slb.getOpenButton());
	centerPanel.add(slb.getStartButton());
	centerPanel.add(slb.getCommentButton());
	centerPanel.add(slb.getShowRemoteLogButton());
	centerPanel.add(b);
	add(centerPanel,BorderLayout.CENTER);
	// Presses arrive in jeliButtonPushed, which hides the dialog.
	hideButton=new JeliButton("Hide",this);
	hideButton.setPositionCenter();
	add(hideButton,BorderLayout.SOUTH);
	// Sizes the dialog to fit its label and buttons.
	pack();
    }
    
    public void setComponent(Component com){
	this.com=com;
    }
    
    public void refresh(){
        hideButton.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_LOG));
	nameLabel.setBackground(Utility.hm.getColor(IOFrame.COLOR_NUMBER_LOG));
    }

    public void showit(){
	if(com!=null)
	    setToPosition();
	setVisible(true);
    }
    
    public void hideit(){
        setVisible(false);
    }

    // place the popup just below the associated component
    private void setToPosition(){
	Point pos=Utility.getAbsolutePosition(com);
	int x=pos.x;
	int y=pos.y+com.getBounds().height;
	// Negative screen coordinates are clamped to 0.
	if(x<0) x=0;
	if(y<0) y=0;
	setLocation(x,y);
    }
    
    public void jeliButtonPushed(JeliButton b){
        if(b==hideButton)
            setVisible(false);
    }

}
