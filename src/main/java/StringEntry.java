/**
 * Pairs an index with a string value. Both fields are public and mutable.
 */
public class StringEntry {
  public int which;
  public String value;

  public StringEntry(int which,String value){
    this.which=which;
    this.value=value;
  }

  /**
   * Returns a separate object, so later changes to one leave the other alone.
   */
  public StringEntry duplicate(){
    return new StringEntry(which,value);
  }
}
