/**
 * One entry of a Networker's file list: this machine's file, the matching file on the host,
 * their dates and what the profile allows.
 */
class FileList {
  protected String myFile = "";
  protected String remoteFile = "";
  protected long myDate = 0;
  protected long oldDate = 0;
  protected long remoteDate = 0;
  protected boolean readAllowed = false;
  protected boolean writeAllowed = false;
  /**
   * UpdateThread clears this before asking the host for the entry.
   */
  protected boolean isUpdated = false;
}
