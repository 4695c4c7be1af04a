import java.io.File;
import java.util.Vector;

/**
 * Lists the regular files below a folder, its subfolders included. Folders themselves are not
 * listed: the receiving side makes the ones it is missing.
 */
class DirectoryList {
  private String dir = "";

  public DirectoryList(String dir) {
    this.dir = dir;
  }

  /** The paths below dir, each built as dir + separator + name. */
  public String[] list() {
    Vector found = new Vector();
    collect(dir, found);
    String[] paths = new String[found.size()];
    found.copyInto(paths);
    return paths;
  }

  private void collect(String path, Vector found) {
    // list() gives null when path is not a readable folder, and then nothing is added.
    String[] names = new File(path).list();
    for (int i = 0; names != null && i < names.length; i++) {
      String child = path + File.separator + names[i];
      // Entries that are neither a folder nor a regular file are skipped.
      if (new File(child).isDirectory()) collect(child, found);
      else if (new File(child).isFile()) found.addElement(child);
    }
  }
}
