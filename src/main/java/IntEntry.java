/**
 * Pairs an index with an int value; duplicate returns a separate copy.
 */
public class IntEntry {
  public int which;
  public int value;

  public IntEntry(int which,int value){
    this.which=which;
    this.value=value;
  }

  public IntEntry duplicate(){
    return new IntEntry(which,value);
  }
}
