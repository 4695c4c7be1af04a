import javax.swing.SwingUtilities;

/** A watchdog thread that shows the free memory in the GUI
* and forces a garbage collection every 30 intervals
*/
class MemoryWatcher extends Thread {
  private JMFSFrame af=null;
  private boolean fast=false;
  private int percent=0;
  private int count=0;
  public MemoryWatcher( JMFSFrame af ) {
    this.af=af;
    percent = 0;
  }
  public void run() {
    setPriority(Thread.MIN_PRIORITY+1);
    while (true) {
      try {
        // Only the first pass waits an extra 30 s. After that the display is refreshed every 1.4
        // s.
        sleep(1400); // 1.4 s
        if (!fast) {
          sleep(30000);
          fast=true;
        }
      }
      catch (InterruptedException e) {
        System.out.println("Interrupted Exception");
      }
      // This shows the free share of the currently allocated heap, not of the maximum heap.
      percent = (int)(Runtime.getRuntime().freeMemory()*100/Runtime.getRuntime().totalMemory());
      // the bars belong to the event thread: they are set and painted there
      SwingUtilities.invokeLater(new Runnable() { public void run() {
        if ((0 <= percent) && (percent<=100)) {
          af.memB.setValue(percent);
          af.memB.paintImmediately(0,0,af.memB.getWidth(),af.memB.getHeight());
        }
        af.memT.setText("of " + (int)(Runtime.getRuntime().totalMemory()/1024.0/1024+0.5) + " MB");
        af.memT.paintImmediately(0,0,af.memT.getWidth(),af.memT.getHeight());
      }});

      count++;
      // The GC runs on every 31st pass, because count must exceed 30.
      if (30 < count) {
        count=0;
        System.gc();
        af.pb.repaint(); // repaint the progress bar (repaint may be called from any thread)
      }
    }
  }
}
