/*
 * Lets a type report the Rectangle it draws within.
 */
import java.awt.Rectangle;

public interface Boundary {

    Rectangle getBoundary();
}
