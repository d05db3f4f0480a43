package Build390;

/**
  * A frame in the main UI whose data may need saving.
  */
interface MBSaveableFrame {
  /**
   * True when the frame holds changes that save would write.
   */
  public boolean saveNeeded();
  public void    save() throws MBBuildException;
}
