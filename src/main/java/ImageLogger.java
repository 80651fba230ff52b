import Jeli.Logging.Logger;
import Jeli.Logging.SaveImageInfo;

import java.awt.Image;

/**
 * Writes an image through the Logger on its own thread, then reports whether it worked.
 */
public class ImageLogger extends Thread {
    private Image im;
    private Logger logger;
    private SaveImageInfo info;

    public ImageLogger(Image im, Logger logger, SaveImageInfo info) {
        this.im = im;
        this.logger = logger;
        this.info = info;
    }

    public void run() {
        boolean f = logger.logImage(im);
        info.saveImageFinished(f);
    }
}
