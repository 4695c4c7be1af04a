import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The small text file store: reads and writes one file, given by its folder (with or without
 * a trailing separator) and its name.
 */
class FileTracker {
  private File file = null;

  public FileTracker(String dir, String fileName) {
    file = new File(dir, fileName);
  }

  /** The whole content, or null when the file is missing. */
  public String readString() {
    if (!file.isFile()) return null;
    try {
      // Decodes with the platform default charset, the same one saveString encodes with.
      return new String(Files.readAllBytes(file.toPath()));
    } catch (IOException e) {
      System.out.println("FileTracker: cannot read " + file + " " + e);
      return null;
    }
  }

  /** The lines, without an empty last one after a final newline; null when missing or empty. */
  public String[] readStringArray() {
    String s = readString();
    if (s == null || s.length() == 0) return null;
    // Limit -1 keeps trailing empty strings: "a\nb\n" gives ["a","b",""] and the last is cut
    // below. Only one is cut, so "a\n\n" gives ["a",""].
    String[] lines = s.split("\r?\n", -1);
    if (lines[lines.length - 1].length() > 0) return lines;
    String[] cut = new String[lines.length - 1];
    System.arraycopy(lines, 0, cut, 0, cut.length);
    return cut;
  }

  public void saveString(String s) {
    saveString(s, false);
  }

  /** Writes s, appending to the file when append is true, else replacing it. */
  public void saveString(String s, boolean append) {
    try {
      FileOutputStream fos = new FileOutputStream(file, append);
      fos.write(s.getBytes());
      fos.close();
    } catch (IOException e) {
      System.out.println("FileTracker: cannot write " + file + " " + e);
    }
  }

  /** Writes one element a line. */
  public void saveStringArray(String[] lines) {
    String s = "";
    // Every line ends with "\n", the last one too, so readStringArray gives back the same lines.
    for (int i = 0; i < lines.length; i++) s = s + lines[i] + "\n";
    saveString(s);
  }
}
