/**
 * Holds one statement of a small C-like program that a simulated process runs. stringToInstruction
 * parses a source line into a typed record, execute runs it against the IOProcess of a
 * Schedulable, and toString prints it back in a form the parser accepts again. The same few int
 * fields are reused by type: fd holds a descriptor, child or thread index, count holds a byte
 * count or the child index that a condition tests, and condition holds either a fork/block
 * condition or an open-for-write mode. Block starts carry a nesting level, set from outside, that
 * skipping passes to the scheduler.
 */
public class Instruction {
  private final int type;
  /**
   * Descriptor index for open, close, read and write; child index for fork and wait; thread index
   * for create, join and detach. A negative value on a fork makes toString print a bare fork().
   */
  private final int fd;
  /**
   * Byte count for read and write; for conditional forks and conditional block starts, the index
   * of the child the condition tests.
   */
  private final int count;
  /**
   * Buffer index for read; toString also uses it to number the running total variable.
   */
  private final int buf;
  /**
   * Holds a CONDITION_* value for fork and block start, but an OPEN_WRITE_* mode for
   * open-for-write; both sets use the values 0 to 3, so check type before reading it.
   */
  private final int condition;
  /**
   * File name for opens, thread function name for create, literal text for write; null for the
   * other kinds.
   */
  private final String str;
  /**
   * Nesting depth, assigned only through setLevel; executeSkipBlock hands it to the scheduler.
   */
  private int level=0;

  /**
   * Instruction kinds; execute and toString both dispatch on these values.
   */
  public static final int TYPE_OPEN_READ=0;
  public static final int TYPE_CLOSE=1;
  public static final int TYPE_FORK=2;
  public static final int TYPE_READ=3;
  public static final int TYPE_CREATE=4;
  public static final int TYPE_JOIN=5;
  public static final int TYPE_DETACH=6;
  public static final int TYPE_OPEN_WRITE=7;
  public static final int TYPE_WRITE=8;
  public static final int TYPE_WAIT=9;
  public static final int TYPE_START_BLOCK=10;
  public static final int TYPE_END_BLOCK=11;
  public static final int TYPE_RETURN=12;

  /**
   * CHILD is the "if(!childN)" form and PARENT the "if(childN)" form, as the parser and toString
   * map them.
   */
  public static final int CONDITION_NONE=0;
  public static final int CONDITION_CHILD=1;
  public static final int CONDITION_PARENT=2;

  /**
   * Open-for-write modes kept in the condition field; the two TRUNC modes also truncate the file
   * after opening.
   */
  public static final int OPEN_WRITE=0;
  public static final int OPEN_WRITE_TRUNC=1;
  public static final int OPEN_WRITE_APPEND=2;
  public static final int OPEN_WRITE_TRUNC_APPEND=3;

  /**
   * Every factory goes through here; level is not set and stays 0 until setLevel is called.
   */
  private Instruction(int type,int fd,int count,int buf,int condition,String str){
    this.type=type;
    this.fd=fd;
    this.buf=buf;
    this.count=count;
    this.condition=condition;
    this.str=str;
  }

  public static Instruction openReadInstruction(int fd,String filename){
      return new Instruction(TYPE_OPEN_READ,fd,0,0,CONDITION_NONE,filename);
  }
  
  public static Instruction closeInstruction(int fd){
      return new Instruction(TYPE_CLOSE,fd,0,0,CONDITION_NONE,null);
  }

  /**
   * which comes from getChildFromString, so "fork();" gives -1 and "child = fork();" gives 0.
   */
  public static Instruction forkInstruction(int which){
      return new Instruction(TYPE_FORK,which,0,0,CONDITION_NONE,null);
  }
  
  /**
   * which1 goes into fd as the child slot to fill and which2 into count as the child to test.
   */
  public static Instruction forkIfChildInstruction(int which1,int which2){
      // A negative tested index means the parser found no child in the condition; null is passed
      // back as a parse failure.
      if (which2<0) return null;
      // fork child(which1) if !child(which2)
      return new Instruction(TYPE_FORK,which1,which2,0,CONDITION_CHILD,null);
  }
  
  public static Instruction forkIfParentInstruction(int which1,int which2){
      if(which2<0) return null;
      // fork child(which1) if child(which2)
      return new Instruction(TYPE_FORK,which1,which2,0,CONDITION_PARENT,null);
  }
  
  public static Instruction waitInstruction(int which){
      return new Instruction(TYPE_WAIT,which,0,0,CONDITION_NONE,null);
  }

  public static Instruction readInstruction(int fd,int buf,int count){
      return new Instruction(TYPE_READ,fd,count,buf,CONDITION_NONE,null);
  }
  
  public static Instruction createInstruction(int tid,String name){
      return new Instruction(TYPE_CREATE,tid,0,0,CONDITION_NONE,name);
  }

  public static Instruction joinInstruction(int tid){
      return new Instruction(TYPE_JOIN,tid,0,0,CONDITION_NONE,null);
  }

  public static Instruction detachInstruction(int tid){
      return new Instruction(TYPE_DETACH,tid,0,0,CONDITION_NONE,null);
  }
  
  /**
   * The open mode rides in the condition field; fd is the program's descriptor slot to fill.
   */
  public static Instruction openWriteInstruction(int fd,String fn){
      return new Instruction(TYPE_OPEN_WRITE,fd,0,0,OPEN_WRITE,fn);
  }

  public static Instruction openWriteTruncInstruction(int fd,String fn){
      return new Instruction(TYPE_OPEN_WRITE,fd,0,0,OPEN_WRITE_TRUNC,fn);
  }
  
  public static Instruction openWriteAppendInstruction(int fd,String fn){
      return new Instruction(TYPE_OPEN_WRITE,fd,0,0,OPEN_WRITE_APPEND,fn);
  }
  
  public static Instruction openWriteTruncAppendInstruction(int fd,String fn){
      return new Instruction(TYPE_OPEN_WRITE,fd,0,0,OPEN_WRITE_TRUNC_APPEND,fn);
  }

  public static Instruction writeInstruction(int fd,int count,String str){
      return new Instruction(TYPE_WRITE,fd,count,0,CONDITION_NONE,str);
  }

  /**
   * The tested child index goes into count; fd stays 0 for block starts.
   */
  public static Instruction startIfParentInstruction(int which){
      if(which<0) return null;
      return new Instruction(TYPE_START_BLOCK,0,which,0,CONDITION_PARENT,null);
  }

  public static Instruction startIfChildInstruction(int which){
      if(which<0) return null;
      return new Instruction(TYPE_START_BLOCK,0,which,0,CONDITION_CHILD,null);
  }

  /**
   * A start block with no condition; toString renders it as "else {" and isElse is true for it.
   */
  public static Instruction startBlockInstruction(){
      return new Instruction(TYPE_START_BLOCK,0,0,0,CONDITION_NONE,null);
  }

  public static Instruction endBlockInstruction(){
      return new Instruction(TYPE_END_BLOCK,0,0,0,CONDITION_NONE,null);
  }

  public static Instruction returnInstruction(){
      return new Instruction(TYPE_RETURN,0,0,0,CONDITION_NONE,null);
  }

  public int getLevel(){
      return level;
  }

  public void setLevel(int val){
      level=val;
  }

  public boolean isLevelIncrement(){
      return (type==TYPE_START_BLOCK);
  }

  public boolean isLevelDecrement(){
      return (type==TYPE_END_BLOCK);
  }

  public boolean isCreate(){
      return (type==TYPE_CREATE);
  }

  /**
   * Any start block without a condition counts as an else.
   */
  public boolean isElse(){
      return (type==TYPE_START_BLOCK)&&(condition==CONDITION_NONE);
  }

  public boolean isBlockEnd(){
      return (type==TYPE_END_BLOCK);
  }

  public boolean isOpenWrite(){
      return (type==TYPE_OPEN_WRITE);
  }
  
  public boolean isLessThanCount(int n){
      return (n<count);
  }

  /**
   * Dispatches on type and, for conditional kinds, on condition. It returns false for a return
   * instruction, for a failed open, or when wait, read or write report false. Every other branch,
   * including the error branches, returns true.
   */
  public boolean execute(Schedulable sched){
      boolean val;
      IOProcess proc=sched.getProcess();
      if(type==TYPE_OPEN_READ)
	  val=executeOpenRead(sched);
      else if(type==TYPE_CLOSE)
	  val=executeClose(sched);
      else if(type==TYPE_FORK){
	  // For example "if(!child2) child3 = fork();" has condition CHILD, count 2 and fd 3. It forks
	  // into child slot 3 only when proc.isChild(2). Otherwise it does nothing and returns true.
	  if(condition==CONDITION_NONE)
	      val=executeFork(sched,fd);
	  else if(!proc.validChild(count)){
	      //uninitialized child condition, cause error
	      sched.executeInvalidInstruction("Uninitialized variable: child"+count);
	      // After an uninitialized child is reported, val is still true and no fork happens.
	      val=true;
	  }
	  else if(((condition==CONDITION_CHILD)&&proc.isChild(count))||
		  ((condition==CONDITION_PARENT)&&proc.isParent(count)))
	      val=executeFork(sched,fd);
	  else
	      val=true;
      }
      else if(type==TYPE_WAIT)
	  val=executeWait(sched);
      else if(type==TYPE_READ)
	  val=executeRead(sched);
      else if(type==TYPE_CREATE)
	  val=executeCreate(sched);
      else if(type==TYPE_JOIN)
	  val=executeJoin(sched);
      else if(type==TYPE_DETACH)
	  val=executeDetach(sched);
      else if(type==TYPE_OPEN_WRITE){
	  // The read-only message is raised here, so executeOpenWrite only returns success or failure.
	  val=executeOpenWrite(sched);
	  if(!val)
	      sched.executeInvalidInstruction("File is read only");
      }
      else if(type==TYPE_WRITE)
	  val=executeWrite(sched);
      else if((type==TYPE_START_BLOCK)&&(condition==CONDITION_PARENT)){
	  // A parent-condition block is entered when proc.isParent(count) and skipped otherwise.
	  // Before either, the child must be valid.
	  if(!proc.validChild(count)){
	      //uninitialized child condition, cause error
	      sched.executeInvalidInstruction("Uninitialized variable: child"+count);
	      val=true;
	  }
	  else if(proc.isParent(count))
	      val=executeStartBlock(sched);
	  else
	      val=executeSkipBlock(sched);
      }
      else if((type==TYPE_START_BLOCK)&&(condition==CONDITION_CHILD)){
	  // The mirror case: the block is entered when proc.isChild(count) and skipped otherwise.
	  if(!proc.validChild(count)){
	      //uninitialized child condition, cause error
	      sched.executeInvalidInstruction("Uninitialized variable: child"+count);
	      val=true;
	  }
	  else if(proc.isChild(count))
	      val=executeStartBlock(sched);
	  else
	      val=executeSkipBlock(sched);
      }
      else if(type==TYPE_START_BLOCK)
	  val=executeStartBlock(sched);
      else if(type==TYPE_END_BLOCK)
	  val=executeEndBlock(sched);
      else if(type==TYPE_END_BLOCK)
	  val=executeEndBlock(sched);
      else if(type==TYPE_RETURN)
	  val=false;
      else
	  val=true;
      // Runs after every instruction, including return and the error branches.
      sched.skipBlockEnds();
      return val;
  }
  
  private boolean executeOpenRead(Schedulable sched){
      IOProcess proc=sched.getProcess();
      // openRead gives a negative value when the file cannot be read; that case is reported and
      // stops with false.
      int value=proc.openRead(str);
      if(value<0){
	  sched.executeInvalidInstruction("File "+str+" is not readable");
	  return false;
      }
      // Maps this program's descriptor slot fd to the value openRead returned.
      proc.setFd(fd,value);
      return true;
  }

  private boolean executeClose(Schedulable sched){
      sched.getProcess().close(fd,sched);
      return true;
  }

  private boolean executeFork(Schedulable sched,int which){
      sched.getProcess().fork(sched,which);
      return true;
  }

  /**
   * The result is whatever the process's wait gives for child slot fd.
   */
  private boolean executeWait(Schedulable sched){
      return sched.getProcess().wait(sched,fd);
  }

  private boolean executeRead(Schedulable sched){
      return sched.getProcess().read(fd,count,buf,sched);
  }

  private boolean executeCreate(Schedulable sched){
      sched.getProcess().create(fd,str,sched);
      return true;
  }

  /**
   * Join goes through the scheduler rather than the process.
   */
  public boolean executeJoin(Schedulable sched){
      sched.join(fd);
      return true;
  }

  public boolean executeDetach(Schedulable sched){
      sched.getProcess().detach(fd,sched);
      return true;
  }

  public boolean executeOpenWrite(Schedulable sched){
      IOProcess proc=sched.getProcess();
      // A negative value means the open failed; execute turns the false into the read-only
      // message.
      int value=proc.openWrite(str,condition);
      if(value<0)
	  return false;
      proc.setFd(fd,value);
      // Truncation happens only after the slot is set, and only for the two TRUNC modes.
      if((condition==OPEN_WRITE_TRUNC)||(condition==OPEN_WRITE_TRUNC_APPEND))
	  proc.truncateFile(str);
      return true;
  }

  public boolean executeWrite(Schedulable sched){
      return sched.getProcess().write(fd,count,str,sched);
  }

  public boolean executeStartBlock(Schedulable sched){
      return true;
  }

  public boolean executeEndBlock(Schedulable sched){
      return true;
  }

  /**
   * Skipping uses this instruction's level, so conditional block starts need setLevel before they
   * execute; otherwise level 0 is used.
   */
  public boolean executeSkipBlock(Schedulable sched){
      sched.skipBlock(level);
      return true;
  }

  /**
   * Classifies a line by substring tests in a fixed order, and the first match wins.
   * "pthread_join(tid,NULL);" contains "read", so join, create and detach must be tested before
   * read. Returns null for a line with no keyword or with a field that fails to parse.
   */
  public static Instruction stringToInstruction(String s){
      if(s.indexOf("{")>=0){
	  // "!child" is tested before "child" because "child" also matches the negated form.
	  // "if(!child0){" gives a CHILD block on index 0.
	  if(s.indexOf("!child")>=0){
	      //if(!child0){
	      return startIfChildInstruction(getIfChildFromString(s));
	  }
	  else if(s.indexOf("child")>=0){
	      //if(child0){
	      return startIfParentInstruction(getIfChildFromString(s));
	  }
	  // A "{" with no "child" text is treated as an else.
	  return startBlockInstruction();//else
      }
      else if(s.indexOf("}")>=0)
	  return endBlockInstruction();
      else if(s.indexOf("wait")>=0){
	  return waitInstruction(getChildFromString(s));
      }
      else if(s.indexOf("create")>=0){
	  int tid=getTidFromString(s);
	  if(tid<0)
	      return null;//invalid tid index
	  // The name is the text between the last two commas. "pthread_create(&tid1,NULL,worker,
	  // NULL);" gives "worker".
	  String thread=getNameFromString(s);
	  if(thread==null)
	      return null;//invalid name
	  return createInstruction(tid,thread);
      }
      else if(s.indexOf("join")>=0){
	  int tid=getTidFromString(s);
	  if(tid<0)
	      return null;//invalid tid index
	  return joinInstruction(tid);
      }
      else if(s.indexOf("detach")>=0){
	  int tid=getTidFromString(s);
	  if(tid<0)
	      return null;//invalid tid index
	  return detachInstruction(tid);
      }
      else if((s.indexOf("open")>=0)&&(s.indexOf("RDONLY")>=0)){
	  int fd=getFdFromString(s);
	  if(fd<0)
	      return null;//invalid fd index
	  String str=getStringFromString(s);
	  if(str==null)
	      return null;//invalid string
	  return openReadInstruction(fd,str);
      }
      else if((s.indexOf("open")>=0)&&(s.indexOf("wrflags")>=0)){
	  int fd=getFdFromString(s);
	  if(fd<0)
	      return null;//invalid fd index
	  String str=getStringFromString(s);
	  if(str==null)
	      return null;//invalid string
	  // The longest flag is tested first because "wrflags" is a prefix of all three and "wrflagst"
	  // of "wrflagsta".
	  if(s.indexOf("wrflagsta")>=0)
	      return openWriteTruncAppendInstruction(fd,str);
	  else if(s.indexOf("wrflagst")>=0)
	      return openWriteTruncInstruction(fd,str);
	  else if(s.indexOf("wrflagsa")>=0)
	      return openWriteAppendInstruction(fd,str);
	  else
	      return openWriteInstruction(fd,str);
      }
      else if(s.indexOf("close")>=0){
	  int fd=getFdFromString(s);
	  if(fd<0)
	      return null;//invalid fd
	  return closeInstruction(fd);
      }
      else if(s.indexOf("fork")>=0){
	  // "if(!child1) child2 = fork();" becomes a CHILD fork with fd 2 and count 1.
	  if(s.indexOf("!child")>=0){
	      return forkIfChildInstruction(getForkChildFromString(s),
				    getIfChildFromString(s));
	  }
	  else if(s.indexOf("if")>=0){
	      // Any other fork with "if" is a PARENT fork; the forked slot is read after the first
	      // ")".
	      return forkIfParentInstruction(getForkChildFromString(s),
				     getIfChildFromString(s));
	  }
	  // "child2 = fork();" gives slot 2. "fork();" gives -1, which toString prints as a bare fork.
	  return forkInstruction(getChildFromString(s));
      }
      else if(s.indexOf("read")>=0){
	  // "total += read(fd1,buf+total,10);" gives fd 1, count 10 (after the last comma) and buf 0
	  // (bare "buf").
	  int fd=getFdFromString(s);
	  if(fd<0)
	      return null;
	  int count=getCountFromString(s);
	  if(count<0)
	      return null;
	  int buf=getBufFromString(s);
	  if(buf<0)
	      return null;
	  return readInstruction(fd,buf,count);
      }
      else if(s.indexOf("write")>=0){
	  // "write(fd1,\"hi\",2);" gives fd 1, count 2 and text hi. Commas inside the text do not
	  // affect count, which is read after the last comma.
	  int fd=getFdFromString(s);
	  if(fd<0)
	      return null;
	  int count=getCountFromString(s);
	  if(count<0)
	      return null;
	  String str=getStringFromString(s);
	  if(str==null)
	      return null;//invalid string
	  return writeInstruction(fd,count,str);
      }
      else if(s.indexOf("return")>=0)
	  return returnInstruction();
      return null;
  }

  private static String getStringFromString(String s){
      // Takes the text between the first and the last double quote. With fewer than two quotes
      // index1 >= index2 and the result is null.
      int index1=s.indexOf("\""),index2=s.lastIndexOf("\"");
      if(index1>=index2)
	  return null;
      return s.substring(index1+1,index2);
  }
  
  /**
   * Reads the digits right after the first "fd". A bare "fd" followed by a non-digit gives 0,
   * matching nameWithIndex, which prints index 0 as the bare name.
   */
  private static int getFdFromString(String s){
      int count=0;
      int fdIndex=s.indexOf("fd");
      if(fdIndex<0)
	  return -1;
      // "fd" at the very end of the line has nothing after it and gives -1.
      if(s.length()<fdIndex+3)
	  return -1;
      String rest=s.substring(fdIndex+2);
      while((count<rest.length())&&(Character.isDigit(rest.charAt(count))))
	  count++;
      if(count==0)
	  return 0;//fd
      rest=rest.substring(0,count);//stop after number
      // A digit run beyond int range makes Integer.parseInt throw NumberFormatException.
      return Integer.parseInt(rest);
  }

  /**
   * Same scheme as getFdFromString, after the first "buf": "buf3" gives 3 and "buf+total" gives 0.
   */
  private static int getBufFromString(String s){
      int count=0;
      int bufIndex=s.indexOf("buf");
      if(bufIndex<0)
	  return -1;
      if(s.length()<bufIndex+4)
	  return -1;
      String rest=s.substring(bufIndex+3);
      while((count<rest.length())&&(Character.isDigit(rest.charAt(count))))
	  count++;
      if(count==0)
	  return 0;//buf
      rest=rest.substring(0,count);//stop after number
      return Integer.parseInt(rest);
  }
  
  /**
   * Child index inside the condition, up to the first ")". Example: "if(!child2) child3 =
   * fork();" gives 2.
   */
  private static int getIfChildFromString(String s){
      // No "if" at all means there is no condition, which gives -1.
      int index=s.indexOf("if");
      if(index<0)
	  return -1;
      index=s.indexOf(")");
      if(index==-1)
	  return -1;
      // Only the text up to and including the first ")" is searched, so a forked child later on
      // the line is not picked up.
      String rest=s.substring(0,index+1);
      return getChildFromString(rest);
  }
  
  /**
   * Without "if", returns the first child index on the line. With "if", it searches from the first
   * ")" on: "if(child1) child4 = fork();" gives 4 and "if(child1) fork();" gives -1.
   */
  private static int getForkChildFromString(String s){
      int index=s.indexOf("if");
      if(index<0)
	  return getChildFromString(s);
      index=s.indexOf(")");
      if(index==-1)
	  return -1;
      String rest=s.substring(index);
      return getChildFromString(rest);
  }
  
  /**
   * Reads the digits after the first "child"; a bare "child" gives 0, and "child" ending the line
   * gives -1.
   */
  private static int getChildFromString(String s){
      int count=0;
      int childIndex=s.indexOf("child");
      if(childIndex<0)
	  return -1;
      if(s.length()<childIndex+6)
	  return -1;
      String rest=s.substring(childIndex+5);
      while((count<rest.length())&&(Character.isDigit(rest.charAt(count))))
	  count++;
      if(count==0)
	  return 0;
      rest=rest.substring(0,count);//stop after number
      return Integer.parseInt(rest);
  }

  /**
   * Same scheme after the first "tid": "&tid2" gives 2 and "tid," gives 0.
   */
  private static int getTidFromString(String s){
      int count=0;
      int tidIndex=s.indexOf("tid");
      if(tidIndex<0)
	  return -1;
      if(s.length()<tidIndex+4)
	  return -1;
      String rest=s.substring(tidIndex+3);
      while((count<rest.length())&&(Character.isDigit(rest.charAt(count))))
	  count++;
      if(count==0)
	  return 0;
      rest=rest.substring(0,count);//stop after number
      return Integer.parseInt(rest);
  }

  /**
   * Needs at least two commas; an empty or blank name between them gives null.
   */
  private static String getNameFromString(String s){
      int index=s.lastIndexOf(",");
      if(index<0)
	  return null;
      String rest=s.substring(0,index);
      index=rest.lastIndexOf(",");
      if(index<0)
	  return null;
      rest=rest.substring(index+1).trim();
      if(rest.length()==0)
	  return null;
      return rest;
  }

  /**
   * Reads the digits after the last comma, ignoring surrounding spaces. Unlike the index parsers,
   * no digits gives -1 rather than 0.
   */
  private static int getCountFromString(String s){
      int count=0;
      int index=s.lastIndexOf(",");
      if(index<0)
	  return -1;
      if(s.length()<index+1)
	  return -1;
      String rest=s.substring(index+1).trim();
      while((count<rest.length())&&(Character.isDigit(rest.charAt(count))))
	  count++;
      if(count==0)
	  return -1;
      rest=rest.substring(0,count);//stop after number
      return Integer.parseInt(rest);
  }

  /**
   * Only open-for-write instructions report a file name; read opens give null here too.
   */
  public String getFilename(){
      if(type==TYPE_OPEN_WRITE)
	  return str;
      return null;
  }

  /**
   * Leaves out condition, str and level.
   */
  public String paramString(){
      return "type="+type+" fd="+fd+" count="+count+
	  " buf="+buf;
  }

  /**
   * Index 0 prints as the bare base name, so ("fd",0) gives "fd" and ("fd",3) gives "fd3". This is
   * the inverse of the parsers reading a missing number as 0.
   */
  static String nameWithIndex(String base,int n){
      if(n==0)
	  return base;
      return base+n;
  }

  /**
   * Produces text that stringToInstruction parses back to the same fields. "total2 +=
   * read(fd1,buf2+total2,8);" parses to fd 1, buf 2 and count 8.
   */
  public String toString(){
      if(type==TYPE_OPEN_READ)
	  return nameWithIndex("fd",fd)+"=open(\""+str+"\",O_RDONLY);";
      else if(type==TYPE_CLOSE)
	  return "close("+nameWithIndex("fd",fd)+");";
      else if((type==TYPE_FORK)&&(condition==CONDITION_NONE)&&(fd>=0))
	  return nameWithIndex("child",fd)+" = fork();";
      else if((type==TYPE_FORK)&&(condition==CONDITION_CHILD)&&(fd>=0))
	  return "if(!"+nameWithIndex("child",count)+") "+nameWithIndex("child",fd)+" = fork();";
      else if((type==TYPE_FORK)&&(condition==CONDITION_PARENT)&&(fd>=0))
	  return "if("+nameWithIndex("child",count)+") "+nameWithIndex("child",fd)+" = fork();";
      else if((type==TYPE_FORK)&&(condition==CONDITION_NONE)&&(fd<0))
	  return "fork();";
      else if((type==TYPE_FORK)&&(condition==CONDITION_CHILD)&&(fd<0))
	  return "if(!"+nameWithIndex("child",count)+") fork();";
      else if((type==TYPE_FORK)&&(condition==CONDITION_PARENT)&&(fd<0))
	  return "if("+nameWithIndex("child",count)+") fork();";
      else if(type==TYPE_WAIT)
	  return nameWithIndex("child",fd)+" = wait(NULL);";
      else if(type==TYPE_READ)
	  return nameWithIndex("total",buf)+" += read("+nameWithIndex("fd",fd)+","+nameWithIndex("buf",buf)+"+"+
	      nameWithIndex("total",buf)+","+count+");";
      else if(type==TYPE_CREATE)
	  return "pthread_create("+nameWithIndex("&tid",fd)+",NULL,"+str+", NULL);";
      else if(type==TYPE_JOIN)
	  return "pthread_join("+nameWithIndex("tid",fd)+",NULL);";
      else if(type==TYPE_DETACH)
	  return "pthread_detach("+nameWithIndex("tid",fd)+");";
      else if((type==TYPE_OPEN_WRITE)&&(condition==OPEN_WRITE))
	  return nameWithIndex("fd",fd)+"=open(\""+str+"\",wrflags,0777);";
      else if((type==TYPE_OPEN_WRITE)&&(condition==OPEN_WRITE_TRUNC))
	  return nameWithIndex("fd",fd)+"=open(\""+str+"\",wrflagst,0777);";
      else if((type==TYPE_OPEN_WRITE)&&(condition==OPEN_WRITE_APPEND))
	  return nameWithIndex("fd",fd)+"=open(\""+str+"\",wrflagsa,0777);";
      else if((type==TYPE_OPEN_WRITE)&&(condition==OPEN_WRITE_TRUNC_APPEND))
	  return nameWithIndex("fd",fd)+"=open(\""+str+"\",wrflagsta,0777);";
      else if(type==TYPE_WRITE)
	  return "write("+nameWithIndex("fd",fd)+",\""+str+"\","+count+");";
      else if((type==TYPE_START_BLOCK)&&(condition==CONDITION_NONE))
	  return "else {";
      else if((type==TYPE_START_BLOCK)&&(condition==CONDITION_PARENT))
	  return "if ("+nameWithIndex("child",count)+") {";
      else if((type==TYPE_START_BLOCK)&&(condition==CONDITION_CHILD))
	  return "if (!"+nameWithIndex("child",count)+") {";
      else if(type==TYPE_END_BLOCK)
	  return "}";
      else if(type==TYPE_RETURN)
	  return "return NULL;";
      else
	  return "unknown instruction";
  }

}
