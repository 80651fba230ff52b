// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Animation;

/**
 * A daemon thread, started when made, that calls notifyMe on its JeliNotify about once a second.
 */
public class Ticker extends Thread {
  private static final long PERIOD = 1000; // milliseconds between notifications
  private JeliNotify notify;

  public Ticker(JeliNotify notify) {
    this.notify = notify;
    setDaemon(true);
    start();
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(PERIOD);
      } catch (InterruptedException e) {
        return;
      }
      notify.notifyMe(this);
    }
  }
}
