/**
 * Ties a descriptor number to a system file table entry within a descriptor table, and keeps the
 * table's process as it was at construction.
 */
public class OpenFile{
  private FileDescriptorTable table;
  private IOProcess process;
  private SystemFileTableEntry entry;
  private int descriptor;

  public OpenFile(FileDescriptorTable table,SystemFileTableEntry entry,
                  int descriptor){
    this.table=table;
    this.entry=entry;
    this.descriptor=descriptor;
    this.process=table.getProcess();
  }
  
  public int getDescriptor(){
    return descriptor;
  }
}
