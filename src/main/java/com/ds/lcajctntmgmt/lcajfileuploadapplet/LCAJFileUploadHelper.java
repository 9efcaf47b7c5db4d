/*
 * Starts an upload on a new LCAJFileUploadThread for each startUpload call and forwards stopUpload
 * to the thread started last, so startUpload must come first.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet;

import java.util.Hashtable;
import java.util.List;

public class LCAJFileUploadHelper 
{

  LCAJFileUploadThread _thread;
  
  public LCAJFileUploadHelper()
  {
    super();
  }

  public void startUpload(List uploadFiles, Hashtable httpParams, LCAJFileUploadProgressListenerIF notify)
  {
    _thread = new LCAJFileUploadThread(uploadFiles, httpParams, notify);
    _thread.start();
  }
  
  public void stopUpload()
  {
    _thread.stopUpload();
  }
}
