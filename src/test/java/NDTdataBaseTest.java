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
    assertEquals(2, db.numberOfEntries);

    NDTdataBase reopened = new NDTdataBase(file, 3);
    reopened.open();
    assertEquals(2, reopened.numberOfEntries);
    assertArrayEquals(new String[] {"Anna", "99", "Wien"}, reopened.search(new String[] {"anna", "", ""}));
    assertArrayEquals(new String[] {"bert", "13", "Linz"}, reopened.search(new String[] {"BERT", "", ""}));

    reopened.delete(new String[] {"bert", "", ""}, new int[] {0});
    reopened.search(new String[] {"bert", "", ""});
    assertFalse(reopened.found);
    assertEquals("Wien", reopened.search(new String[] {"", "99", ""}, new int[] {1})[2]);
  }
}
