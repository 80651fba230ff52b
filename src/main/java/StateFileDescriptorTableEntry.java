/**
 * Pairs a process id with a file descriptor number, printed as "process: N   descriptor: M". parse
 * splits the text at "descriptor:" and reads each half, so "process: 3   descriptor: 1" gives (3,
 * 1); a missing label, a negative number or a NumberFormatException yields null.
 */
public class StateFileDescriptorTableEntry {

  public final int processId;
  public final int fd;

  public StateFileDescriptorTableEntry(int processId, int fd) {
    this.processId = processId;
    this.fd = fd;
  }

  public static StateFileDescriptorTableEntry parse(String s) {
    String processHeader = "process:";
    String descriptorHeader = "descriptor:";
    int ind = s.indexOf(processHeader); // first process
    if (ind < 0) { return null; }
    ind = s.indexOf(descriptorHeader); // now fd header
    if (ind < 0) { return null; }
    String idString = s.substring(0, ind).trim();
    String fdString = s.substring(ind).trim();
    int id;
    int fd;
    try {
      id = StateSimulator.getIntegerValueAfterString(idString, processHeader);
      if (id < 0) { return null; }
      fd = StateSimulator.getIntegerValueAfterString(fdString, descriptorHeader);
      if (fd < 0) { return null; }
    } catch (NumberFormatException e) {
      return null;
    }
    return new StateFileDescriptorTableEntry(id, fd);
  }

  public String toString() {
    return "process: "+processId+"   descriptor: "+fd;
  }

}
