/*
 * Orders Schedulable entries for the thread list. The first flag that only one side has decides,
 * with current entries sorted first and terminated, zombie and waiting entries pushed later, in
 * that order of precedence.
 */
import java.util.Comparator;

public class ActiveComparator implements Comparator {

    public int compare(Object o1, Object o2) {

        if (o1 instanceof Schedulable && o2 instanceof Schedulable) {
            Schedulable sch1 = (Schedulable) o1;
            Schedulable sch2 = (Schedulable) o2;

            // The first flag that only one side has decides; entries alike in every flag go by
            // ready time.
            if (sch1.isCurrent() && !sch2.isCurrent()) return -1;
            if (sch2.isCurrent() && !sch1.isCurrent()) return 1;
            if (sch1.isTerminated() && !sch2.isTerminated()) return 1;
            if (sch2.isTerminated() && !sch1.isTerminated()) return -1;
            if (sch1.isZombie() && !sch2.isZombie()) return 1;
            if (sch2.isZombie() && !sch1.isZombie()) return -1;
            if (sch1.isWaiting() && !sch2.isWaiting()) return 1;
            if (sch2.isWaiting() && !sch1.isWaiting()) return -1;
            return (int) (sch1.getReadyTime() - sch2.getReadyTime());
        } else {
            // Anything that is not a Schedulable compares as equal to everything, so it never
            // decides an order.
            return 0;
        }
    }
}
