/*
 * Holds the screen positions of a process's variables, program and fdt panes plus one position per
 * thread, and builds them from text. parse picks out the line holding each header through
 * StateSimulator and reads a point after each header, or a list of points for threads. It returns
 * null when a required line is missing or a number fails to parse. toString writes the same
 * coordinates back out with labels.
 */
import java.awt.Point;

public class ProcessGeometry {
	public final Point variablesPosition;
	public final Point programPosition;
	public final Point fdtPosition;
	public final Point[] threadsPosition;

	public ProcessGeometry(final Point variablesPosition, final Point programPosition, final Point fdtPosition, final Point[] threadsPosition) {
		this.variablesPosition = variablesPosition;
		this.programPosition = programPosition;
		this.fdtPosition = fdtPosition;
		this.threadsPosition = threadsPosition;
	}

	public String toString() {
		// Thread positions are appended as space separated x y pairs; threadsPosition and the
		// three points must be non-null here.
		String s = "variables: " + variablesPosition.x + " " + variablesPosition.y + "  programPosition: " + programPosition.x + " " + programPosition.y + "  fdtPosition: " + fdtPosition.x + " " + fdtPosition.y + "  threadsPosition:";
		for ( int i = 0; i < threadsPosition.length; i++ ) {
			s = s + " " + threadsPosition[i].x + " " + threadsPosition[i].y;
		}
		return s;
	}

	public static ProcessGeometry parse(final String data) {
		final String variablesHeader = "variables:";
		final String programHeader = "program:";
		final String fdtHeader = "fdt:";
		final String threadsHeader = "threads:";
		String variablesString = getLineContainingString(data, variablesHeader);
		String programString = getLineContainingString(data, programHeader);
		String fdtString = getLineContainingString(data, fdtHeader);
		String threadsString = getLineContainingString(data, threadsHeader);
		// A missing threads line is not an error: it is replaced by an empty string, so only the
		// variables, program and fdt lines are required.
		if ( threadsString == null ) threadsString = "";
		Point variablesPosition;
		Point programPosition;
		Point fdtPosition;
		Point[] threadsPosition;
		if ( variablesString == null || programString == null || fdtString == null ) return null;
		// Only NumberFormatException is turned into a null result; any other exception from the
		// StateSimulator readers propagates to the caller.
		try {
			variablesPosition = StateSimulator.getPointValueAfterString(variablesString, variablesHeader);
			programPosition = StateSimulator.getPointValueAfterString(programString, programHeader);
			fdtPosition = StateSimulator.getPointValueAfterString(fdtString, fdtHeader);
			threadsPosition = StateSimulator.getPointsValueAfterString(threadsString, threadsHeader);
		} catch ( NumberFormatException e ) {
			return null;
		}
		return new ProcessGeometry(variablesPosition, programPosition, fdtPosition, threadsPosition);
	}

	public static String getLineContainingString(final String src, final String s) {
		return StateSimulator.getLineContainingString(src, s);
	}
}
