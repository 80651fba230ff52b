/*
 * A Program holds the instruction list run by a process or its threads and draws it as a draggable
 * pane, with a triangular marker beside the instruction each runner is at. The constructor assigns
 * each instruction a nesting level and measures the pane from IO.programFm. draw and drawThread
 * redo those measurements through setFontValues, place the pane, then paint one row per
 * instruction. createThread builds the thread form: setAsThread adds a header row, a closing brace
 * row and an indent. IOThreads registered through addThread and remove each get their own marker
 * column in drawThread.
 */
import Jeli.Utility;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/** This represents each of the programs loaded into the system, each process
 will execute one of these.  */ 
class Program extends Draggable {
  private int TYPE_PROGRAM=0;  
  private int TYPE_THREAD=1;
  private int fontHeight;
  private int firstY;
  private int deltaY;
  private IOProcess proc;
  private Instruction instructions[];
  private Vector configurations;
  private Color foreColor=Color.black;
  private int pcHeight;
  private String pcString="-> ";
  private int pcWidth;
  private String name;  // name of the program
  private int type=TYPE_PROGRAM;  // if it is a thread or not, type will be TYPE_PROGRAM or TYPE_THREAD
  private String threadHeader;

  private int indent;  /* for threads */
  private Vector ioThreads;
  private boolean inhibitDisplay=false;
  private boolean useThread=false;  // set if some instruction is a create

  public Program(String name, IOProcess proc, Instruction inst[]) {
    this.name=name;
    this.proc=proc;
    instructions=inst;
    // The marker height is the font ascent minus 3, forced even so that pcHeight/2 in drawPc is
    // exact; for an ascent of 12 this gives 9, then 8.
    pcHeight=IO.programFm.getMaxAscent()-3;
    if (pcHeight % 2!=0) pcHeight--;
    pcWidth=pcHeight;
    // Levels must be set before getProgramWidth, because the width includes each instruction's
    // level times IO.levelOffset.
    setLevels();
    w=getProgramWidth();
    fontHeight=IO.programFm.getMaxAscent()+IO.programFm.getMaxDescent();
    firstY=IO.programFm.getMaxAscent()+2;
    deltaY=fontHeight+1;
    indent=IO.programFm.stringWidth("xx");
    // One row per instruction plus a 4 pixel margin; the two extra thread rows are added later by
    // setAsThread.
    h=deltaY*instructions.length+4;
    minX=0;
    minY=0;
    relativeX=120;
    ioThreads=new Vector();
    useStandardPosition=true;
    configurations=null;
    // useThread becomes true if any instruction is a create.
    for (int i=0;i<instructions.length;i++)
      if (instructions[i].isCreate())
        useThread=true;
   }
  
  public boolean isUseThread() {
    return useThread;
    }
    

  public void setConfiguration(Vector config) {
    configurations=config;
    }

  public Vector getConfiguration() {
    return configurations;
    }

  /** This tells that the program pane should not be displayed. */
  public void setInhibitDisplay(boolean f) {
    inhibitDisplay=f;
    }
  
  private void setFontValues() {
    FontMetrics fm=IO.programFm;
    pcHeight=fm.getMaxAscent()-3;
    if (pcHeight % 2!=0) pcHeight--;
    pcWidth=pcHeight;
    w=getProgramWidth();
    fontHeight=fm.getMaxAscent()+fm.getMaxDescent();
    firstY=fm.getMaxAscent()+2;
    deltaY=fontHeight+1;
    indent=fm.stringWidth("xx");
    h=deltaY*instructions.length+4;
    // h is rebuilt from scratch here, so a thread pane must add its header and brace rows again. w
    // is also reset without the thread indent; drawThread recomputes w anyway.
    if (type==TYPE_THREAD) h=h+(deltaY*2);
    }

  private void setLevels() {
    int level=0;
    for (int i=0;i<instructions.length;i++) {
      // An incrementing instruction takes the current level and deepens the rows after it, while a
      // decrementing one takes the reduced level. Opening and closing rows therefore line up:
      // increment, plain, decrement gives levels 0, 1, 0.
      if (instructions[i].isLevelIncrement())
        instructions[i].setLevel(level++);
      else
        if (instructions[i].isLevelDecrement())
          instructions[i].setLevel(--level);
        else
          instructions[i].setLevel(level);
      }
    }
    
  /** returns the number of instructions */
  public int getInstructionsLength() {
    return instructions.length;
    }

  /** return the specified instruction */
  public Instruction getInstruction(int n) {
    return instructions[n];
   }

  /** This removes the specified thread from the list of threads */
  public void remove(IOThread ioThread) {
    ioThreads.remove(ioThread);
    }

  public boolean isWriteUsed() { 
    for (int i=0;i<instructions.length;i++)
      if (instructions[i].isOpenWrite())
        return true;
    return false;
    }
  
  /**
   * The copy shares the same instructions array; setLevels runs over it again and gives the same
   * levels.
   */
  public Program duplicate(IOProcess process) {
    return new Program(name,process,instructions);
    }
  
  public void addThread(IOThread ioThread) {
    ioThreads.add(ioThread);
    }
    
  /**
   * Each call adds two more rows and another indent, so this is meant to run once per program.
   */
  public void setAsThread() {
    type=TYPE_THREAD;
    h=h+(deltaY*2);
    w=w+indent;
    threadHeader="void *"+name+"(void *args) {";
    }
    
  /** Creates a thread version of this program */
  public Program createThread(IOProcess process) {
    Program p=new Program(name,process,instructions);
    p.setAsThread();
    // These starting offsets only last while useStandardPosition is false, since drawThread
    // otherwise replaces them with the process's standard thread position.
    p.relativeX=400;
    p.relativeY=60;
    return p;
    }
    
    
  /** returns all instuctions */
  public Instruction[] getInstructions() {
    return instructions;
   }
   
   /** Returns the program name */
   public String getName() {
     return name;
     }

   /** Return the max width of the program pane */
   private int getProgramWidth() {
    FontMetrics fm=IO.programFm;
    // An empty program has width 0, without the marker column.
    if (instructions.length==0) return 0;
    int wid=fm.stringWidth(instructions[0].toString());
    int wid1;
    for (int i=1;i<instructions.length;i++)  {
      wid1=fm.stringWidth(instructions[i].toString())+(instructions[i].getLevel()*IO.levelOffset);
      if (wid1>wid)
        wid=wid1;
      }
    // Room is added for the marker and for the text "00 ".
    return wid+pcWidth+fm.stringWidth("00 ");
    }
    
  public void draw(Graphics g) {
    setFontValues();
    g.setFont(IO.programFont);
    g.setColor(foreColor);
    int x=boundary.x+relativeX;
    int y=boundary.y+relativeY;
    // The standard position is refreshed on every draw and, while useStandardPosition is set,
    // overrides any dragged offset.
    setStandardPosition(proc.getProgramStandardPosition());
    if (useStandardPosition) {
      relativeX=standardPosition.x;
      relativeY=standardPosition.y;
      }
    fixPosition();
    x=boundary.x+relativeX;
    y=boundary.y+relativeY;
    // The check comes after positioning, so a hidden pane still keeps its position up to date.
    if (inhibitDisplay) return;
    g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_PROGRAM_BACKGROUND));
    g.fillRect(x,y,w,h);
    g.setColor(Color.black);
    g.drawRect(x,y,w,h);
    y=y+firstY;
    for (int i=0;i<instructions.length;i++) {
      int pcSubLength=0;
      // Only the row at the process's pc gets a marker. A nonzero sub-step is printed first, or
      // "--" once the read is done. Its width shifts both the marker and that row's text to the
      // right.
      if (proc.getPc()==i) {
        if (proc.getPcSub()!=0) {
          String pcSubString;
          if (proc.getReadDone())
            pcSubString="--";
          else  
            pcSubString=proc.getPcSub()+" ";
          pcSubLength=IO.programFm.stringWidth(pcSubString);  
          g.drawString(pcSubString,x+2,y);
          }
        if (proc.isCurrent()) {
          // A copy carries the counter color, so the colour of g used for the remaining text is
          // unchanged.
          Graphics g1=g.create();
          g1.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_PROGRAM_COUNTER));
          drawPc(g1,x+pcSubLength+2,y,proc.getActive());
          g1.dispose();
          }
        else
          drawPc(g,x+pcSubLength+2,y,proc.getActive());
        }
      g.drawString(instructions[i].toString(),x+pcSubLength+pcWidth+3+(instructions[i].getLevel()*IO.levelOffset),y);
      y=y+deltaY;  
      }
   }

   public int getTotalThreadHeight() {
     return h;
     }

   public void drawThread(Graphics g,int offset) {
    setFontValues();
    setStandardPosition(proc.getThreadStandardPosition(offset));
    if (useStandardPosition) {
      relativeX=standardPosition.x;
      relativeY=standardPosition.y;
      }
    fixPosition();
    int x=boundary.x+relativeX;
    int y=boundary.y+relativeY;
    g.setFont(IO.programFont);
    // increments[i] is the x offset where thread i's column starts. Each column is pcWidth+2 plus
    // the width of its sub-step label. With pcWidth 8 and a second thread showing "3" 6 pixels
    // wide, this gives 0, 10, 26, and 26 is lastinc.
    int increments[]=new int[ioThreads.size()+1];
    String pcSubs[]=new String[ioThreads.size()];
    increments[0]=0;
    int thisinc;
    IOThread iot;
    for (int i=0;i<ioThreads.size();i++) {
      iot=(IOThread)ioThreads.elementAt(i);
      thisinc=pcWidth+2;
      if (iot.getPcSub()>0) {
        if (iot.getReadDone())
          pcSubs[i]="--";
        else  
          pcSubs[i]=""+iot.getPcSub();
        }
      else
        pcSubs[i]="";  
      thisinc=thisinc+IO.programFm.stringWidth(pcSubs[i]);
      increments[i+1]=increments[i]+thisinc;
      }
    int lastinc=increments[ioThreads.size()];
    // The width is widened by all marker columns and must also fit the header line plus 8 pixels.
    w=getProgramWidth()+lastinc;
    w=Math.max(w,IO.programFm.stringWidth(threadHeader)+lastinc+8);
    g.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_THREADS_BACKGROUND));
    g.fillRect(x,y,w,h);
    g.setColor(Color.black);
    g.drawRect(x,y,w,h);
    y=y+firstY;
    for (int i=0;i<ioThreads.size();i++) {
      IOThread ioThread=(IOThread)ioThreads.elementAt(i);
      // The header row shows each thread id above its column, then the function header.
      g.drawString(ioThread.getTid()+"",x+increments[i]+2,y);
      }
    g.drawString(threadHeader,x+lastinc+3,y);
    y=y+deltaY;  
    for (int i=0;i<instructions.length;i++) {
      for (int j=0;j<ioThreads.size();j++) {
        IOThread ioThread=(IOThread)ioThreads.elementAt(j);
        if (ioThread.getPc()==i) {
            g.drawString(pcSubs[j],x+increments[j]+2,y);
          if (ioThread.isCurrent()) {   // use the program counter color for the current thread
            Graphics g1=g.create();
            g1.setColor(Utility.hm.getColor(IOFrame.COLOR_NUMBER_PROGRAM_COUNTER));
            // The marker sits at the right end of column j. A detached thread also gets a vertical
            // bar just past the marker.
            drawPc(g1,x+increments[j+1]-pcWidth+2,y,ioThread.getActive());
            if (ioThread.getDetached()) { 
              g1.drawLine(x+increments[j+1]+2,y,x+increments[j+1]+2,y-pcHeight);
              }
            g1.dispose();
            }
          else {
            drawPc(g,x+increments[j+1]-pcWidth+2,y,ioThread.getActive());
            if (ioThread.getDetached()) { 
              g.drawLine(x+increments[j+1]+2,y,x+increments[j+1]+2,y-pcHeight);
              }
            }
          }
        }
      // Instruction text is indented past the header so the body sits inside the braces.
      g.drawString(instructions[i].toString(),x+lastinc+indent+3+(instructions[i].getLevel()*IO.levelOffset),y);
      y=y+deltaY;  
      }
    // The closing brace fills the extra row below the last instruction.
    g.drawString("}",x+lastinc+3,y);  
   }
   
   
  private void drawPc(Graphics g,int x,int y,boolean active) {
   int xs[]=new int[3];  // triangle
   int ys[]=new int[3];
   ys[0]=y;      xs[0]=x;
   ys[1]=y-pcHeight;  xs[1]=x;
   // The triangle points right: its left edge runs from the baseline up pcHeight, and its tip is
   // pcWidth across at half that height.
   ys[2]=y-(pcHeight/2);  xs[2]=x+pcWidth;
   if (active)
      g.fillPolygon(xs,ys,3);
     else
      g.drawPolygon(xs,ys,3);
    }
   
  /** tells the program to execute the indicated instruction and returns its result */
  public boolean executeInstruction(int which,Schedulable sched) {
    // which must be a valid index into instructions; the instruction decides the result.
    return instructions[which].execute(sched);
   }
    
  /** return a string briefly describing this program */   
  public String toString() {
    String s=name+"\n";
    for (int i=0;i<instructions.length;i++)
      s=s+instructions[i].toString()+"\n";
    return s;
    }

  /** This shows information about the program */
  public void showInfo() {
    // Thread programs also print the process id, each instruction with its parameters, and every
    // thread with any thread it is joining.
    if (type==TYPE_PROGRAM) {
      System.out.println("This is process program "+name);
      }
    else {
      System.out.println("This is thread program "+name);
      System.out.println("   Process: "+proc.getId());
      System.out.println("   Thread count: "+ioThreads.size());
      for (int i=0;i<instructions.length;i++)
        System.out.println(""+instructions[i]+instructions[i].paramString());
      IOThread ioThread;
      ScheduleId joining;
      String s; 
      for (int i=0;i<ioThreads.size();i++) {
        ioThread=(IOThread)ioThreads.elementAt(i);
        joining=ioThread.getJoining();
        s="       "+ioThread.getId()+"  "+ioThread.hashCode();
        if (joining!=null)
          s=s+"  joining "+joining;
        System.out.println(s);
        }
      }
    }
}
