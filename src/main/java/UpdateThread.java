import java.util.Vector;

/**
 * Walks the file list of a Networker: asks the host for each file in turn and waits until
 * the Networker has moved on to the next one. Then the server hands on to the other side,
 * which sends its own newer files the same way and ends the session with "Bye".
 */
class UpdateThread extends Thread {
  private Networker n = null;

  public UpdateThread(Networker n) {
    this.n = n;
  }

  public void run() {
    Vector list = n.fileList;
    n.currIndex = 0;
    // With a null list the loop is skipped and the hand-over below follows at once.
    for (int i = 0; list != null && i < list.size(); i++) {
      FileList entry = (FileList) list.elementAt(i);
      entry.isUpdated = false;
      n.currentFile = entry;
      n.isSync = true;
      n.busy = true;
      // After the request this waits, checking every 50 ms and with no time limit, until the
      // Networker raises currIndex past i.
      n.startFileSync();
      while (n.currIndex <= i) pause(50);
      // a file was copied: the other side must have written it before the next request
      // changes its current file
      if (!entry.isUpdated) pause(500);
    }
    // processInput writes into currentFile: keep it off the list from now on
    n.currentFile = new FileList();
    // The server hands on to the client; the client ends the session.
    if (n.isServer) n.remoteStartUpdate();
    else n.sendString("Bye");
  }

  private void pause(long millis) {
    try {
      sleep(millis);
    } catch (InterruptedException e) {
      System.out.println("UpdateThread: " + e);
    }
  }
}
