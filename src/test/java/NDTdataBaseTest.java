/*
 * JUnit checks of NDTdataBase as seen from outside. A record is an array of columns, and saving a
 * record whose first column matches an existing one, ignoring case, replaces it. numberOfEntries
 * counts the records, and a new instance on the same file reads the same records back. The cases
 * cover searching on chosen columns, deleting, text outside ASCII in two encodings, keys in the
 * last column, values holding tabs, records too long to save, a count beyond the file's lines and
 * CRLF line ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NDTdataBaseTest {

  @Test
  public void saveReplaceSearchAndDelete() throws Exception {
    String file = Files.createTempDirectory("ndt").toFile() + File.separator + "people";
    NDTdataBase db = new NDTdataBase(file, 3);
    db.open();
    db.save(new String[] {"anna", "12", "Graz"});
    db.save(new String[] {"bert", "13", "Linz"});
    db.save(new String[] {"Anna", "99", "Wien"});   // same key column: replaces anna
    // Three saves give two records, because "Anna" replaced "anna".
    assertEquals(2, db.numberOfEntries);

    NDTdataBase reopened = new NDTdataBase(file, 3);
    reopened.open();
    assertEquals(2, reopened.numberOfEntries);
    // Search with one key and empty other columns matches on column 0, ignoring case, and gives
    // the whole stored record.
    assertArrayEquals(new String[] {"Anna", "99", "Wien"}, reopened.search(new String[] {"anna", "", ""}));
    assertArrayEquals(new String[] {"bert", "13", "Linz"}, reopened.search(new String[] {"BERT", "", ""}));

    reopened.delete(new String[] {"bert", "", ""}, new int[] {0});
    reopened.search(new String[] {"bert", "", ""});
    assertFalse(reopened.found);
    // The int array names the columns to compare; here column 1 with "99" finds the Wien record.
    assertEquals("Wien", reopened.search(new String[] {"", "99", ""}, new int[] {1})[2]);
  }

  private static String file(String name) throws Exception {
    return Files.createTempDirectory("ndt").toFile() + File.separator + name;
  }

  @Test
  public void recordsKeepTheirNonAsciiText() throws Exception {
    String utf = file("utf");
    NDTdataBase db = new NDTdataBase(utf, 2);   // UTF-8: ü and ß take two bytes
    db.open();
    db.save(new String[] {"grüße", "Wien"});
    db.save(new String[] {"三", "x"});
    db.save(new String[] {"三", "y"});   // replaces x, though 三 is the char 0x4E09
    NDTdataBase reopened = new NDTdataBase(utf, 2);
    reopened.open();
    assertEquals(2, reopened.numberOfEntries);
    assertArrayEquals(new String[] {"grüße", "Wien"}, reopened.search(new String[] {"grüße", ""}));
    assertArrayEquals(new String[] {"三", "y"}, reopened.search(new String[] {"三", ""}));

    // The third argument names the file's encoding.
    NDTdataBase cyr = new NDTdataBase(file("cyr"), 2, "Cp1251");   // я is the byte 0xFF there
    cyr.open();
    cyr.save(new String[] {"я", "1"});
    cyr.save(new String[] {"b", "2"});
    cyr.save(new String[] {"я", "3"});   // replaces the first entry
    assertEquals(2, cyr.numberOfEntries);
    assertArrayEquals(new String[] {"я", "3"}, cyr.search(new String[] {"я", ""}));
  }

  @Test
  public void keysMatchInTheLastColumnAndBesideTabs() throws Exception {
    NDTdataBase one = new NDTdataBase(file("one"), 1);
    one.open();
    one.save(new String[] {"a"});
    // With a single column, that column is both the key and the whole record.
    one.save(new String[] {"A"});   // the only column is the key: replaces a
    assertEquals(1, one.numberOfEntries);
    one.delete(new String[] {"a"}, new int[] {0});
    one.search(new String[] {"a"});
    assertFalse(one.found);

    NDTdataBase two = new NDTdataBase(file("two"), 2);
    two.open();
    two.save(new String[] {"k", "x\ty"});   // a value holding a tab
    two.save(new String[] {"k", "z"});
    // The tab inside the first value must not break the key match, so the second save replaces the
    // first.
    assertEquals(1, two.numberOfEntries);
    assertArrayEquals(new String[] {"k", "z"}, two.search(new String[] {"k", ""}));
  }

  /**
   * The timeout makes a search that never ends fail instead of hanging the build.
   */
  @Test(timeout = 30000)
  public void longRecordsMissingLinesAndCrLineEndsLeaveTheFileReadable() throws Exception {
    NDTdataBase db = new NDTdataBase(file("long"), 2);
    db.open();
    db.save(new String[] {"a", "1"});
    char[] long600 = new char[600];
    java.util.Arrays.fill(long600, 'x');
    // save returns false for the oversized record and leaves the count at one.
    assertFalse(db.save(new String[] {"b", new String(long600)}));   // longer than the 512 bytes a reader holds
    assertEquals(1, db.numberOfEntries);
    db.numberOfEntries++;   // a count beyond the lines of the file
    db.search(new String[] {"c", ""});
    // The search must end without finding anything even though the count promises a line that does
    // not exist.
    assertFalse(db.found);

    String crlf = file("crlf");
    String separator = System.getProperty("line.separator");
    // Forces CRLF line ends for the records written in this block.
    System.setProperty("line.separator", "\r\n");
    try {
      NDTdataBase win = new NDTdataBase(crlf, 2);
      win.open();
      win.save(new String[] {"a", "1"});
      win.save(new String[] {"b", "2"});
      win.delete(new String[] {"a", ""}, new int[] {0});   // a placeholder line takes a's place
      NDTdataBase reopened = new NDTdataBase(crlf, 2);
      reopened.open();
      // The count stays at two because the deleted record's line remains as a placeholder.
      assertEquals(2, reopened.numberOfEntries);
      assertArrayEquals(new String[] {"b", "2"}, reopened.search(new String[] {"b", ""}));
    } finally {
      // Restored in finally so later cases see the platform line separator again.
      System.setProperty("line.separator", separator);
      new NDTdataBase(crlf, 2);   // cr is shared: back to this system's line end
    }
  }
}
