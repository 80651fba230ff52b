/** This Thread runs the program in motion, repeated issuing the execute instruction code of
  IO */
public class RunThread extends Thread {
  // IO is the panel that needs to be repainted
  public static final int RUN_STATE_NONE=0;
  public static final int RUN_STATE_RUNNING=1;
  public static final int RUN_STATE_PAUSED=2;
  
  private IO io;
  private volatile boolean abort;
  private boolean pause=false;

  public RunThread(IO io) {
    this.io=io;
    abort=false;
    }
    
  public void run() {
    // abort is rechecked after a pause and after each step, so setAbort stops the run without
    // executing or waiting once more.
    while (!io.checkForDone() && !abort) {
      checkForPause();
      if (abort) break;
      io.executeNextInstruction();
      io.repaint();
      if (abort) break;
      delay();
      }
    // Reached on completion or on abort alike, so the run state is always cleared.
    io.setRunState(RUN_STATE_NONE);
    }
    
  /**
   * Blocks while paused. An interrupt leaves the wait only once abort is set.
   */
  private synchronized void checkForPause() {
    while (pause)
      try {
        wait();
      } catch (InterruptedException ie) {
        if (abort) break;  
        }      
    }
    
  public synchronized void pauseThread() {
    pause=true;
    }   
    
  public synchronized void resumeThread() {
    pause=false;
    notify();
    }   
    
  /**
   * Measured from the original start time. After an interrupt, a changed run delay is applied to
   * the time remaining.
   */
  private void delay() {
    long startTime=System.currentTimeMillis();
    long endTime=io.getRunDelay()+startTime;  
    while ((System.currentTimeMillis()<endTime) && !abort) {
      try {
        this.sleep(io.getRunDelay());
      } catch (InterruptedException ie) {
        endTime=io.getRunDelay()+startTime;
        }
      }
    }

  /** This tells the while loop in the run method to end */
  public void setAbort() {
    abort=true;
    }  
  }
