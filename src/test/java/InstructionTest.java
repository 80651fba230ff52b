import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Instruction.stringToInstruction and toString: every form a program line can take, and the lines
 * the parser refuses (a refused line makes IOFrame drop the whole program file).
 */
public class InstructionTest {

  private static String print(String line) {
    Instruction inst = Instruction.stringToInstruction(line);
    return inst == null ? null : inst.toString();
  }

  @Test
  public void everyFormParsesAndPrintsBackTheSameInstruction() {
    // {line as a user writes it, the text the program pane prints}
    String[][] forms = {
      {"fd = open(\"infile\", O_RDONLY);", "fd=open(\"infile\",O_RDONLY);"},
      {"fd12=open(\"data\",O_RDONLY);", "fd12=open(\"data\",O_RDONLY);"},
      {"fd1 = open(\"out\", wrflags, 0777);", "fd1=open(\"out\",wrflags,0777);"},
      {"fd2 = open(\"out\", wrflagst, 0777);", "fd2=open(\"out\",wrflagst,0777);"},
      {"fd = open(\"out\", wrflagsa, 0777);", "fd=open(\"out\",wrflagsa,0777);"},
      {"fd3 = open(\"out\", wrflagsta, 0777);", "fd3=open(\"out\",wrflagsta,0777);"},
      {"close(fd4);", "close(fd4);"},
      {"total += read(fd, buf+total, 10);", "total += read(fd,buf+total,10);"},
      {"total2 += read(fd1,buf2+total2,3);", "total2 += read(fd1,buf2+total2,3);"},
      {"write(fd1, \"hello\", 5);", "write(fd1,\"hello\",5);"},
      {"write(fd,\"a, b\",0);", "write(fd,\"a, b\",0);"},
      {"child = fork();", "child = fork();"},
      {"fork();", "fork();"},
      {"if (child) child1 = fork();", "if(child) child1 = fork();"},
      {"if (!child2) child3 = fork();", "if(!child2) child3 = fork();"},
      {"if (!child1) fork();", "if(!child1) fork();"},
      {"child2 = wait(NULL);", "child2 = wait(NULL);"},
      {"if (child) {", "if (child) {"},
      {"if (!child1) {", "if (!child1) {"},
      {"else {", "else {"},
      {"}", "}"},
      {"pthread_create(&tid, NULL, worker, NULL);", "pthread_create(&tid,NULL,worker, NULL);"},
      {"pthread_create(&tid2,NULL,reader,NULL);", "pthread_create(&tid2,NULL,reader, NULL);"},
      {"pthread_join(tid2, NULL);", "pthread_join(tid2,NULL);"},
      {"pthread_detach(tid1);", "pthread_detach(tid1);"},
      {"return NULL;", "return NULL;"},
    };
    for (String[] form : forms) {
      assertEquals(form[0], form[1], print(form[0]));
      // the printed text is itself a valid line that means the same instruction
      assertEquals(form[1], form[1], print(form[1]));
    }
  }

  @Test
  public void linesWithoutAUsableIndexNameOrStringAreRefused() {
    String[] refused = {
      "",
      "x = y + 1;",
      "fd = open(infile, O_RDONLY);",          // no quoted name
      "f = open(\"infile\", O_RDONLY);",        // no fd variable
      "fd1 = open(\"out, wrflags, 0777);",     // one quote only
      "x = open(\"out\", wrflagsa, 0777);",      // no fd variable
      "close(f);",
      "close(fd",                              // "fd" ends the line
      "total += read(fd, total, 10);",         // no buf
      "total += read(fd, buf+total, n);",      // no count
      "total += read(buf+total, 10);",         // no fd
      "write(fd, hello, 5);",                  // no string
      "write(fd, \"hi\");",                    // no count
      "pthread_create(&t, NULL, worker, NULL);",// no tid
      "pthread_create(&tid1, NULL);",          // no thread name
      "pthread_create(&tid1, NULL, , NULL);",  // empty thread name
      "pthread_join(t, NULL);",
      "pthread_detach();",
      "if (x) child = fork();",                // condition names no child
      "if (!x) child = fork();",
      "if (child {",                           // condition never closed
    };
    for (String line : refused) {
      assertNull(line, Instruction.stringToInstruction(line));
    }
  }
}
