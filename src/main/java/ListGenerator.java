import java.io.File;
import java.util.Vector;

/** A fork for threading. It scans directories to generate a file list
*/
class ListGenerator extends Thread {
  private JMFSFrame af=null;
  private JMFSminiFrame afm=null;
  private Networker nw=null;
  private boolean running = true;
  private boolean created = false;
  protected boolean listCreated = false;
  private long longTime=10000;

  private String sep="\\";
  private String remoteSep="/";
  protected String Dpath;
  protected String name;
  protected Vector fileList=null;
  public ListGenerator( String name ) {
    this.name=name;
    sep = System.getProperty("file.separator");  // e.g. "\"
    remoteSep=sep;
    Dpath=System.getProperty("user.dir");
    Dpath=Dpath+sep+"Data";
  }
  public void setDelay(long millis) {
       longTime=millis;
  }
  protected void setParent(Networker parent) {
    this.nw=parent;
  }
  protected boolean isListCreated() {
       return created;
  }
  protected void tellParent() {
       if ( nw != null)
           nw.listCreated=created;
  }
  protected Vector getList() {
       return fileList;
  }
  protected void setList(Vector list) {
       fileList=list;
  }
  protected boolean createList() {
    Vector result = new Vector();  // the list being built
    int tabPos=0;
    // read the file *.ndb which contains file information,
    // if available
    FileTracker fileName = new FileTracker(this.Dpath, this.name+".ndb");
    String dataset[] = fileName.readStringArray();
    if (dataset == null) {
      return false;
    }
    // Each .ndb line holds three tab-separated fields: flags, local path, remote path. A line with
    // fewer than two tabs (a blank line, say) gets empty flags, so no loop below takes it.
    String files[][]= new String[dataset.length][3];
    for (int k=0; k <dataset.length ; k++) {
      this.yield();
      // Field 0 ends at the first tab, field 1 at the second, and field 2 runs to the end of the
      // line, so it may itself contain tabs.
      tabPos=dataset[k].indexOf("\t");
      if (dataset[k].indexOf("\t",tabPos+1) < 0) { files[k][0]=""; continue; }
      files[k][0]=dataset[k].substring(0,tabPos);
      files[k][1]=dataset[k].substring(tabPos+1, dataset[k].indexOf("\t",tabPos+1));
      tabPos=dataset[k].indexOf("\t",tabPos+1);
      files[k][2]=dataset[k].substring(tabPos+1,dataset[k].length());
    }
    // For each line in *.ndb:
    for (int i=0; i < files.length;i++) {
        this.yield();
        // Only lines whose flag field holds "R" or "W" contribute entries. Exclude lines ("!" or
        // "e") are applied later, against the finished result.
        if (0 <= files[i][0].indexOf("R") ||
            0 <= files[i][0].indexOf("W")) {
        // create a directory list, but without subdirs:
        File Df = new File(files[i][1]);  // a directory object
        if (!Df.exists()) {
          System.out.println("\nWARNING! The directory "+files[i][1]+" does not exist!\n");
          continue;
        }
        String dirList[];
        try {
          dirList=Df.list(); // get a list of files
        } catch (NullPointerException e) {
          System.out.println("\nWARNING! The directory "+files[i][1]+" does not exist!\n");
          continue;
        }
        if (dirList == null) {  // this should never happen... just for security
          if ( ! Df.exists() ) {
            if ( Df.isDirectory() )
              Df.mkdirs();
          }
          dirList = new String[1];
          dirList[0] = "";
        }
        // An empty directory is turned into one empty name, so the loop below still runs once,
        // with the directory path itself as fileStr.
        if (dirList.length == 0) {// handle empty lists
          dirList = new String[1];
          dirList[0] = "";
        }
        for (int j=0; j < dirList.length; j++) {
          String fileStr="";
          String fileStr2="";
          if (files[i][1].endsWith(sep))  // if path ends with separator, just add the name
            fileStr = files[i][1]+dirList[j];
          else
            fileStr = files[i][1]+ sep + dirList[j];  // If path does NOT end with separator, add the separator first.
          if (fileStr.endsWith(sep)) {  // strip off a possible trailing separator
            fileStr=fileStr.substring(0,fileStr.length()-sep.length());
          }
          // The separator for the remote path is taken from the remote path itself when it doesn't
          // contain the local one. If it holds both "\" and "/", "/" wins because it is tested
          // last.
          String rs = sep;
          if (files[i][2].indexOf(sep) < 0) {
             if (0<=files[i][2].indexOf("\\"))
                rs="\\";
             if (0<=files[i][2].indexOf("/"))
                rs="/";
          }
          if (files[i][2].endsWith(rs))
            fileStr2 = files[i][2]+dirList[j];
          else
            fileStr2 = files[i][2]+ rs + dirList[j];
          if (fileStr2.endsWith(rs)) {  // strip off a possible trailing separator
            fileStr2=fileStr2.substring(0,fileStr2.length()-rs.length());
          }
          File file = new File(fileStr);
          if (file != null) {

            if (file.isDirectory()) {
              // Without the "S" flag, a subdirectory is skipped entirely, not listed as an entry.
              if (0<=files[i][0].indexOf("S") ) {
                // If the 'include subdirs' flag is set (otherwise, skip this entry)
                // then include the directory name itself and create a (virtual)
                // file list containing all files and subdirectories contained in
                // that directory.
                DirectoryList dl = new DirectoryList(fileStr);    // call DirectoryList(String) to get a list containing all files and dirs below fileStr
                String dirs[] = dl.list();
                if (dirs == null) {  // this should never happen... just for security
                  dirs = new String[1];
                  dirs[0] = fileStr;
                }
                if (dirs.length == 0) {// handle empty lists
                  dirs = new String[1];
                  dirs[0] = fileStr;
                }
                for (int k=0; k < dirs.length; k++ ) {
                  this.yield();
                    // create a new FileList object for everyone of the subdirs
                  FileList newEntry = new FileList();
                  newEntry.myFile=dirs[k];
                  newEntry.myDate=new File(dirs[k]).lastModified();
                  // Strips the local base path so that only the relative part is appended to the
                  // remote base. For example, base "C:\a" and "C:\a\b\c.txt" leave "\b\c.txt", and
                  // the leading separator is cut next.
                  int pp=files[i][1].length();
                  if (pp < dirs[k].length() )
                    dirs[k] = dirs[k].substring(pp, dirs[k].length());
                  else {
                    System.out.println("listSubdirs error, got string "+dirs[k]);
                    dirs[k] = "";  // the base folder itself: its remote path is the remote base
                  }
                  if ( dirs[k].startsWith(sep) )
                    dirs[k] = dirs[k].substring(1,dirs[k].length());
                  String nn="";
                  if (files[i][2].endsWith(rs) || dirs[k].length() == 0)
                    nn = files[i][2]+dirs[k];
                  else
                    nn = files[i][2]+ rs + dirs[k];
                  // Only the first character of each separator is used, so a multi-character
                  // separator would be only partly converted.
                  if ( ! sep.equals( rs ) ) {
                    nn=nn.replace(sep.charAt(0), rs.charAt(0));
                  }
                  newEntry.remoteFile = nn;
                  if (0 <= files[i][0].indexOf("W"))
                    newEntry.writeAllowed=true;
                  if (0 <= files[i][0].indexOf("R"))
                    newEntry.readAllowed=true;
                  result.addElement(newEntry);  // add this file entry to list
                }
              }
            } else {
                this.yield();
              FileList newEntry = new FileList();
              newEntry.myFile=fileStr;
              newEntry.myDate=new File(fileStr).lastModified();
              newEntry.remoteFile = fileStr2;
              if (0 <= files[i][0].indexOf("W"))
                newEntry.writeAllowed=true;
              if (0 <= files[i][0].indexOf("R"))
                newEntry.readAllowed=true;
              result.addElement(newEntry);  // add this file entry to list
            }
          }
        }
        }
    }
    // handle the exclude lines
    int pos1,pos2;
    String prefix="",suffix="";
    // The table is parsed again from dataset, and it follows the same three-field rule as above.
    String files2[][]= new String[dataset.length][3];
    for (int k=0; k <dataset.length ; k++) { // create a new list
      this.yield();
      tabPos=dataset[k].indexOf("\t");
      if (dataset[k].indexOf("\t",tabPos+1) < 0) { files2[k][0]=""; continue; }
      files2[k][0]=dataset[k].substring(0,tabPos);
      files2[k][1]=dataset[k].substring(tabPos+1, dataset[k].indexOf("\t",tabPos+1));
      tabPos=dataset[k].indexOf("\t",tabPos+1);
      files2[k][2]=dataset[k].substring(tabPos+1,dataset[k].length());
    }

    for (int i=0;i < files2.length;i++) {
      this.yield();
      if (0 <= files2[i][0].indexOf("!") ||
          0 <= files2[i][0].indexOf("e") ) {
        // A pattern splits at its "*", or failing that at its last separator. The text before the
        // split is a prefix, the text after it a suffix, and the split character itself is
        // dropped. A pattern holding neither becomes "*", so both parts are empty and nothing is
        // removed.
        pos1 = files2[i][1].indexOf("*");
        if (0 > pos1)
          pos1 = files2[i][1].lastIndexOf(sep);
        if (0 > pos1){
            files2[i][1]="*";
            pos1=0;
        }
        prefix=files2[i][1].substring(0,pos1);
        prefix=prefix.trim();
        suffix=files2[i][1].substring(pos1+1,files2[i][1].length());
        suffix=suffix.trim();
        for (int j=0; j < result.size() ;j++) {
          this.yield();
          FileList newEntry = (FileList)result.elementAt(j);
          if ( !prefix.equals("") && !suffix.equals("") &&
            newEntry.myFile.startsWith(prefix) &&
            newEntry.myFile.endsWith(suffix) ) {
            // After a removal the index drops by two, and it is clamped at -1 so that the loop
            // increment resumes at 0. Each of the three checks still reads newEntry, so one entry
            // can trigger more than one removal in a single pass.
            result.removeElementAt(j); // remove file from (local) list
            j--;
            if ( --j < 0)
              j=-1;
          }
          if ( prefix.equals("") && !suffix.equals("") &&
            newEntry.myFile.endsWith(suffix) ) {
            result.removeElementAt(j); // remove file from (local) list
            j--;
            if ( --j < 0)
              j=-1;
          }
          if ( !prefix.equals("") && suffix.equals("") &&
            newEntry.myFile.startsWith(prefix) ) {
            result.removeElementAt(j); // remove file from (local) list
            j--;
            if ( --j < 0)
              j=-1;
          }
        }
      }
    }

    // Now we have a list with files and dates.
    if (this.fileList==null) {  // the list is brand new
      fileList=new Vector();
      for (int i=0; i<result.size(); i++ ) {
         this.yield();
         FileList newEntry=(FileList)result.elementAt(i);
         fileList.addElement(newEntry);
      }
    } else {                   // extend existing list
      // The parent's list is taken over when it has one, so additions go into the list the
      // Networker holds.
      if (this.nw != null)
        if (this.nw.fileList != null)
          this.fileList=this.nw.fileList;
      for (int i=0; i<result.size(); i++ ) {
         this.yield();
         FileList newEntry=(FileList)result.elementAt(i);
         int pos=-1;
         for (int m=0; m < this.fileList.size(); m++) {
           FileList fl= (FileList) this.fileList.elementAt(m);
           if (fl.myFile.equals(newEntry.myFile)) {
             pos=m;
             break;
           }
         }
         if (pos < 0) {
           System.out.println("adding "+newEntry.myFile);
           this.fileList.addElement(newEntry);
          }
      }
    }
    // read the file *.fdt, if it exists
    FileTracker fileName2 = new FileTracker(this.Dpath, this.name+".fdt");
    String dataset2[] = fileName2.readStringArray();
    if (dataset2 == null) {
      return true;
    }
    // Each .fdt line is a path and a number separated by a tab. Long.decode also accepts hex and
    // octal prefixes, and a malformed number throws NumberFormatException.
    String fentry[]= new String[dataset2.length];
    long fdate[]= new long[dataset2.length];
    for (int k=0; k <dataset2.length ; k++) {
      this.yield();
      tabPos=dataset2[k].indexOf("\t");
      fentry[k]=dataset2[k].substring(0,tabPos);
      fentry[k]=fentry[k].trim();
      fdate[k]=Long.decode(dataset2[k].substring(tabPos+1, dataset2[k].length()).trim()).longValue();
    }
// The data has been successfully read.
// Now compare the entries read from the file *.fdt to the entry of the current fileList:
    for (int i=0;i<this.fileList.size();i++) {
      this.yield();
      FileList newEntry=(FileList) this.fileList.elementAt(i);
      int k=-1;
      while (k < fentry.length-1) {
        if (fentry[++k].equals(newEntry.myFile)) {
          // if entry found, exit loop.
          if (newEntry.oldDate<fdate[k])
            newEntry.oldDate=fdate[k];
          break;
        }
      }
    }
    return true;
  }

/** Start the list generator.
*/
    public void run() {
        // The list is rebuilt every longTime ms, 10000 by default. created is published to the
        // parent after each pass, even when it is false.
        this.setPriority(Thread.MIN_PRIORITY);
        System.out.println("ListGenerator STARTED "+this.name);
        while (running) {
            this.created = this.createList();
            this.listCreated=this.created;
            this.tellParent();
            waitAWhile(this.longTime);      // wait for the next run
        } // end of while running (that never occurs, actually)
        System.out.println("ListGenerator ENDED");
    }

    private void waitAWhile(long ms) {
        try {
            // An interrupt only cuts the current wait short. The loop keeps running, because
            // running is never cleared here.
            this.sleep(ms);
        } catch (InterruptedException ie) {
            System.out.println("Interrupted Exception "+ie);
        }
    }
}
