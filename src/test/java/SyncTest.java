/*
 * Runs two-machine synchronisation over loopback and checks file contents and modification times
 * afterwards. Each machine gets its own Data folder under a temporary root, with a ListGenerator
 * thread and a Networker thread running in server mode "S" or client mode "C". The server's log
 * lines, collected in serverLog, gate the client so that it connects only after the server prints
 * "Trying to listen". One test drives ListGenerator and Networker.processInput without sockets,
 * and another plays the host by hand over four server sockets on consecutive ports.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class SyncTest {
  private File root;
  private int port;
  /**
   * A StringBuffer is used because the server's Networker thread appends to it while the test
   * thread reads it in waitUntil.
   */
  private StringBuffer serverLog = new StringBuffer();

  @Before
  public void setUp() throws Exception {
    root = Files.createTempDirectory("sync").toFile();
    // This is the first of four consecutive free ports. machine writes it into the .hst file, and
    // the hand-played host binds port to port+3.
    port = TestSupport.freePorts();
  }

  /** A machine named me with a profile for host: this machine's folders f1 and f2 match the host's. */
  private String machine(String me, String host, String myPass, String hostPass) {
    String data = root + "/" + me + "/Data";
    new File(data).mkdirs();
    new FileTracker(data, "me").saveString(me);
    // Each row is flag, local folder and host folder, separated by tabs. The list test shows that
    // S is what lets files in subfolders in, so f2 and f3 also sync their subfolders.
    new FileTracker(data, host + ".ndb").saveString("RW\t" + root + "/" + me + "/f1\t" + root + "/" + host + "/f1\n"
        + "RWS\t" + root + "/" + me + "/f2\t" + root + "/" + host + "/f2\n"
        + "RWS\t" + root + "/" + me + "/f3\t" + root + "/" + host + "/f3\n");
    // The first password is the machine's own, and the second is what it expects from the host.
    new FileTracker(data, host + ".hst").saveStringArray(new String[] {"127.0.0.1", "" + port, myPass, hostPass, "127.0.0.1"});
    return data;
  }

  /** A ListGenerator and a Networker joined as JMFSFrame.startNetwork joins them. */
  private Networker start(String data, String host, String mode, NetListener log) {
    ListGenerator tl = new ListGenerator(host);
    tl.Dpath = data;
    // Daemon threads keep the server, which is never joined, from holding the JVM open after the
    // tests.
    tl.setDaemon(true);
    tl.start();
    Networker net = new Networker((JMFSFrame) null, data, host, mode, "0");
    net.setListGenerator(tl);
    net.netL = log;
    net.setDaemon(true);
    net.start();
    return net;
  }

  private File file(String path, String text, long date) throws Exception {
    File f = new File(root, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes());
    // Writing the file sets its time to now, so the given date is set afterwards because the
    // asserts compare exact times.
    f.setLastModified(date);
    return f;
  }

  private void session(String serverHostPass) throws Exception {
    // The server alpha expects beta to present serverHostPass. Beta's own password is "pb", so any
    // other value is refused.
    start(machine("alpha", "beta", "pa", serverHostPass), "beta", "S", text -> serverLog.append(text).append('\n'));
    TestSupport.waitUntil("the server to listen", () -> serverLog.indexOf("Trying to listen") >= 0);
    Networker client = start(machine("beta", "alpha", "pb", "pa"), "alpha", "C", null);
    // The join is bounded to 60 seconds, and isAlive then tells an ended session from a timeout.
    client.join(60000);
    assertFalse("the session has ended", client.isAlive());
  }

  @Test
  public void sessionCopiesNewerAndMissingFilesBothWays() throws Exception {
    file("alpha/f1/a.txt", "from alpha", 1600000000000L);
    file("alpha/f1/b.txt", "old b", 1500000000000L);
    // The newer copy wins in both directions: beta's b.txt at 1700000000000 replaces alpha's b.txt
    // at 1500000000000.
    file("beta/f1/b.txt", "new b", 1700000000000L);
    file("alpha/f2/sub/d.txt", "deep", 1650000000000L);
    file("beta/f2/sub2/g.txt", "from beta", 1660000000000L);
    // Writing x.txt updates its folder's time, so the folder is dated only after the file is
    // written.
    file("beta/f3/x.txt", "x", 1500000000000L).getParentFile().setLastModified(1500000000000L);
    new File(root, "alpha/f3").mkdirs();   // empty, and newer than the host's folder
    session("pb");
    File a = new File(root, "beta/f1/a.txt");
    assertEquals("from alpha", new String(Files.readAllBytes(a.toPath())));
    assertEquals(1600000000000L, a.lastModified());
    File b = new File(root, "alpha/f1/b.txt");
    assertEquals("new b", new String(Files.readAllBytes(b.toPath())));
    assertEquals(1700000000000L, b.lastModified());
    assertEquals(1650000000000L, new File(root, "beta/f2/sub/d.txt").lastModified());
    assertEquals(1660000000000L, new File(root, "alpha/f2/sub2/g.txt").lastModified());
    // The test expects that a newer but empty local folder still receives the host's files.
    assertTrue(new File(root, "alpha/f3/x.txt").exists());
    assertTrue(serverLog.indexOf("Bye") >= 0);
    assertTrue(new File(root, "beta/Data/alpha.fdt").exists());

    // The server thread from the first session is still listening. A new client on beta's same
    // Data folder, which now holds alpha.fdt, must be served too.
    file("beta/f1/c.txt", "second session", 1650000000000L);   // the server takes the next client
    start(root + "/beta/Data", "alpha", "C", null).join(60000);
    assertEquals("second session", new String(Files.readAllBytes(new File(root, "alpha/f1/c.txt").toPath())));
  }

  @Test
  public void wrongPasswordEndsTheSessionWithoutCopying() throws Exception {
    file("alpha/f1/a.txt", "from alpha", 1600000000000L);
    file("beta/f1/e.txt", "from beta", 1600000000000L);
    session("not-pb");
    assertTrue(serverLog.indexOf("SEND: Bye") >= 0);
    assertFalse(new File(root, "beta/f1/a.txt").exists());
    assertFalse(new File(root, "alpha/f1/e.txt").exists());
  }

  @Test
  public void listGeneratorAppliesFlagsExcludesAndSavedDates() throws Exception {
    String data = root + "/Data";
    new File(data).mkdirs();
    String r = root.getPath();
    file("d1/x.txt", "x", 1000L);
    file("d1/y.tmp", "y", 1000L);
    file("d1/sub/z.txt", "z", 1000L);
    file("d2/sub/w.txt", "w", 1000L);
    file("d3/v.txt", "v", 1000L);
    // d1 (R) gives x.txt, loses y.tmp to the "!" pattern row and loses sub/z.txt for lack of S. d2
    // (WS) gives sub/w.txt, and d3 (S only) gives nothing.
    new FileTracker(data, "h.ndb").saveString("R\t" + r + "/d1\t/far/d1\n\nWS\t" + r + "/d2\t/far/d2\n"
        + "S\t" + r + "/d3\t/far/d3\nRW\tone tab only\n!\t" + r + "/d1/*.tmp\t\n");   // a blank and a short row are left out
    // Rows are path and date, and the date becomes that file's oldDate.
    new FileTracker(data, "h.fdt").saveString(r + "/d1/x.txt\t12345\n");
    ListGenerator lg = new ListGenerator("h");
    lg.Dpath = data;
    assertTrue(lg.createList());
    Vector list = lg.getList();
    assertEquals(2, list.size());   // no .tmp, no subfolder without S, nothing without R or W
    FileList x = (FileList) list.elementAt(0);
    FileList w = (FileList) list.elementAt(1);
    assertEquals(r + "/d1/x.txt", x.myFile);
    assertEquals("/far/d1/x.txt", x.remoteFile);
    assertTrue(x.readAllowed && !x.writeAllowed);
    assertEquals(12345L, x.oldDate);
    assertEquals("/far/d2/sub/w.txt", w.remoteFile);
    assertTrue(w.writeAllowed && !w.readAllowed);

    // the host may read and write only after the passwords, and only where the profile allows it
    Networker net = new Networker((JMFSFrame) null, data, "h", "C", "0");
    // The list is set directly, so processInput answers from it without any socket.
    net.fileList = list;
    StringBuffer icons = new StringBuffer();
    net.iconL = icons::append;
    // Before isIdentified, even the writable w is refused, and Receiving_file shows no sendFile
    // icon.
    assertEquals("Next file", net.processInput("Send_file_info\t" + w.myFile));
    assertEquals("Next file", net.processInput("Sending_file\t" + w.myFile + "\t1000\t1"));
    net.processInput("Receiving_file");
    assertTrue(icons.indexOf("sendFile") < 0);
    net.isIdentified = true;
    // The test expects x, which is read-only, a relative path and a path that escapes d2 through
    // ".." to be refused. The writable w answers with its date, and a missing file under d2
    // answers 0.
    assertEquals("Next file", net.processInput("Send_file_info\t" + x.myFile));
    assertEquals("Next file", net.processInput("Send_file_info\trelative/w.txt"));
    assertEquals("File_info\t1000", net.processInput("Send_file_info\t" + w.myFile));
    assertEquals("File_info\t0", net.processInput("Send_file_info\t" + r + "/d2/sub/new.txt"));
    assertEquals("Next file", net.processInput("Send_file_info\t" + r + "/d2/../d3/new.txt"));
  }

  /** A host that reads what the client says and answers it, with the four sockets of a session. */
  @Test
  public void aHostThatDropsTheLineEndsTheTransferAndTheSession() throws Exception {
    String data = machine("beta", "alpha", "pb", "pa");
    ServerSocket[] host = new ServerSocket[4];
    for (int i = 0; i < 4; i++) host[i] = new ServerSocket(port + i, 5, InetAddress.getByName("127.0.0.1"));
    Networker client = start(data, "alpha", "C", null);
    Socket[] s = new Socket[4];
    for (int i = 0; i < 4; i++) s[i] = host[i].accept();
    // Each pair is what the host says on s[1] (null means nothing) and the start of the client's
    // reply on s[0].
    String[][] talk = {{null, "PING"}, {"PONG", "Helo Server"}, {"Who are You?", "hostPass beta:pb"},
        {"What do You want?", "Who are You?"}, {"hostPass alpha:pa", "What do You want?"}, {"send time", "time"},
        {"Sending_file\t" + root + "/beta/f1/x.txt\t1000\t10", "Receiving_file"}};
    for (String[] line : talk) assertTrue(answer(s[0], s[1], line[0]).startsWith(line[1]));
    s[3].getOutputStream().write("12345".getBytes());   // half the file, then the line drops
    s[3].close();
    // currIndex reaching 1 shows that the client moved past the broken file, and the next assert
    // shows that no partial copy was kept.
    TestSupport.waitUntil("the transfer to end", () -> client.currIndex == 1);
    assertFalse(new File(root, "beta/f1/x.txt").exists());
    // Closing the two talk sockets must end the client's session.
    s[0].close();
    s[1].close();
    client.join(60000);
    assertFalse("the session has ended", client.isAlive());
    for (int i = 0; i < 4; i++) host[i].close();
  }

  /** Says something to the client (on its input socket) and returns its answer. */
  private String answer(Socket fromClient, Socket toClient, String say) throws Exception {
    if (say != null) toClient.getOutputStream().write(say.getBytes());
    fromClient.setSoTimeout(60000);
    byte[] b = new byte[4096];
    // The first read blocks for up to 60 seconds. The 300 ms pause then lets the rest of the reply
    // arrive, and available bytes are appended after n.
    int n = fromClient.getInputStream().read(b);
    Thread.sleep(300);
    n += fromClient.getInputStream().read(b, n, fromClient.getInputStream().available());
    return new String(b, 0, n);
  }
}
