/*
 * Declares the callbacks an upload reports through, both per file by index and for the batch as a
 * whole, along with integer status codes. Negative codes mark default and cancelled states, 0
 * marks success, small positive codes mark server-side errors, and codes from 101 mark client-side
 * errors.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet;

public interface LCAJFileUploadProgressListenerIF 
{
  //Status values
  static final int DEFAULT                  = -1;
  static final int CANCELLED                = -2;

  //server error values
  static final int SUCCESS                  = 0;
  static final int SERVER_HTTP_READ_ERROR   = 1;
  static final int MISSING_HANDLER          = 2;
  static final int MISSING_FILENAME         = 3;
  static final int HANDLER_HTTP_READ_ERROR  = 4;
  static final int VAULT_WRITE_ERROR        = 5;
  
  static final int DOCUMENT_REVISION_ERROR  = 20;
  static final int GET_VAULT_STREAM_ERROR   = 21;
  static final int CHECKIN_DOCUMENT_ERROR   = 22;
  
  static final int MISSING_WEBTYPE          = 23;
  static final int MISSING_VAULTNAME        = 24;
  static final int FILESIZE_ZERO            = 25;
  static final int SESSION_TIMEOUT          = 26;

  //client error values
	static final int FILE_ACCESS_ERROR        = 101;
  static final int CLIENT_HTTP_ERROR        = 102;
  static final int CLIENT_HTTP_WRITE_ERROR  = 103;
  static final int UNKNOWN_SERVER_ERROR     = 104;
  static final int UNKNOWN_CLIENT_ERROR     = 105;
  
  static final int FILE_SHARING_ERROR       = 106;
  
  void uploadStarted(int index);
  void uploadFinished(int index, int status, String customMessage);
  void uploadCancelled(int index);
  /**
   * Reports the batch summary: how many responses arrived and how many of those were errors,
   * against the total number of files.
   */
  void uploadFinishedAll(int responsesReceived, int errorResponses, int totalFiles);
  
  void updateProgress(int percent);
}
