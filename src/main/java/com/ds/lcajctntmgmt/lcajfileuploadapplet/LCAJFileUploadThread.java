/*
 * Uploads a list of files one at a time on a background thread, each as a hand-built HTTP/1.1
 * multipart POST over a plain or TLS socket, and reports per-file and overall progress to a
 * listener. run first opens every file to take a shared lock and sum the sizes. It then uploads
 * each file in order: it builds headers and Base64-encoded form fields from the parameter table,
 * streams the content, and turns the XML Message reply into a status code. stopUpload, called from
 * another thread, sets a volatile flag that run checks before each file and after each buffer
 * write. Each lock is released after its own file's upload, and any that remain are released when
 * the run ends or is cancelled.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet;

import com.dassault_systemes.catjsystem.CATXMLNode;
import com.dassault_systemes.catjsystem.catjsysso.CATBase64Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Each instance runs once. run changes the parameter table it was given: it removes UploadURL and
 * adds FilePath and FileSize.
 */
public class LCAJFileUploadThread extends Thread {
    /**
     * Files are read and written in 1 MiB chunks, with one progress update per chunk, so a file
     * smaller than this gives a single update.
     */
    private final static int bufferSize = 1024 * 1024;

    /**
     * The flag is volatile so that a value set by stopUpload on another thread is seen by the
     * loops in run.
     */
    private volatile boolean _uploadCancelled = false;
    private LCAJFileUploadProgressListenerIF _listener = null;
    private List _fileList = null;
    private Hashtable _params = null;
    /**
     * This is the sum of the lengths of the files that opened in the first pass. _uploadedBytes
     * grows by each finished file's length, whether it succeeded or not, and together they drive
     * byte-based progress.
     */
    private long _totalBytes = 0;
    private long _uploadedBytes = 0;
    
    public LCAJFileUploadThread(List fileList, Hashtable params, LCAJFileUploadProgressListenerIF listener) {
        _listener = listener; 
        _fileList = fileList;
        _params = params;
    }

    /**
     * run makes two passes: it locks and measures every file, then uploads each one in list order.
     * The listener gets uploadStarted, progress updates and uploadFinished for each file, and
     * uploadFinishedAll at the end.
     */
    public void run() {
    	       
        
        Hashtable fileLocks = new Hashtable();
        int totalCount = _fileList.size();
        int successCount = 0;
        int failCount = 0;
         System.out.println("*************** Files to upload: " + totalCount + "**************");
        
        URL url = null;

        _totalBytes = 0;
        _uploadedBytes = 0;
        for (int i = 0; i < totalCount; i++) {
            File fl = (File) _fileList.get(i);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fl);
                // This takes a shared lock over the whole file. tryLock returns null when another
                // program holds a conflicting lock, so that file is later reported as
                // FILE_SHARING_ERROR instead of being sent.
                FileLock lock = fis.getChannel().tryLock(0,Long.MAX_VALUE,true);
                if (lock != null) {
                    fileLocks.put(fl,lock);                   
                    // Because fis is now null, the close in the finally block throws and is
                    // swallowed, so this stream closes only when its lock's channel is closed.
                    fis = null; // kept open: closing it would release the lock
                }
                // If opening the file throws, this line is skipped, so that file's size is left
                // out of _totalBytes.
                _totalBytes += fl.length();
            } catch (FileNotFoundException fe) {
            } catch (IOException ie) {
            } catch (Throwable t) {
            } finally {
                try { fis.close(); } catch (Exception e) {}
            }            
        }

        // If UploadURL is missing or malformed, url stays null and every file then ends in the
        // generic catch with UNKNOWN_CLIENT_ERROR. Removing the key keeps the URL out of the form
        // fields.
        try {
            String u = (String)_params.get("UploadURL");
            url = new URL(u);            
            _params.remove("UploadURL");
        }catch(Exception e)
        {e.printStackTrace();}
        for (int i = 0; i < totalCount; i++) {
            // A cancel seen before file i is reported, and then control falls through to the final
            // lock release and summary.
            if (_uploadCancelled) {
                _listener.uploadCancelled(i);
                System.out.println("Upload Cancelled!");
                break;
            }
            
            DataOutputStream dos = null;
            BufferedReader br = null;
            Socket socket = null;
            FileInputStream fis = null;
            StringBuffer sb = new StringBuffer();
            
            boolean bFileUploaded = false;
            // status code reported to the listener: 0 is success, -2 is a user cancel
            int retStatus = LCAJFileUploadProgressListenerIF.UNKNOWN_CLIENT_ERROR;
            // This is the default when the reply has no CustomMessage element; otherwise it is
            // replaced by that element serialized as XML.
            String customMsg = "<CustomMessage></CustomMessage>";
            try {
                String cookie = (String)_params.get("Cookie");
                File curFile = (File) _fileList.get(i);
                String filename = curFile.getName();
                String filepath = curFile.getParent();
                long fileSize = curFile.length();
                // These are written into the shared table so they go out as form fields, and they
                // overwrite the previous file's values.
                _params.put("FilePath",filepath);
                _params.put("FileSize",Long.toString(fileSize));
                
                 System.out.println("------------upload file " + filename + "----------");
                
                _listener.uploadStarted(i);

                // Before each step that can throw, retStatus is set to the error that step stands
                // for. IOException is caught without changing it, so the listener receives the
                // code staged last, including the three checks below.
                FileLock lock = (FileLock)fileLocks.get(curFile);
                //unable to lock right now
                if(lock == null){
                    retStatus = LCAJFileUploadProgressListenerIF.FILE_SHARING_ERROR;
                    throw new IOException();
                }
               
                if(!curFile.exists()){
                    retStatus = LCAJFileUploadProgressListenerIF.FILE_ACCESS_ERROR;
                    throw new IOException();
                }
                
                if(fileSize == 0 ){
                    retStatus = LCAJFileUploadProgressListenerIF.FILESIZE_ZERO;
                    throw new IOException();
                }
                
         
                // form-data boundary
                String randomString = getRandomString();
              
                // add any attribute
                StringBuffer attributeData = new StringBuffer();
                // The order in which a Hashtable enumerates its keys is not specified, so field
                // order can vary. Blank values are skipped, and the Cookie entry is sent as a
                // field too. Keys and values are Base64-encoded from UTF-8, which keeps each part
                // ASCII, so its character count equals its byte count.
                Enumeration keys = _params.keys();
                while (keys.hasMoreElements()) {                                   
                    String key = (String) keys.nextElement();                        
                     System.out.println(key + ": " +_params.get(key));
                    if (_params.get(key) == null || ((String)_params.get(key)).trim().equals(""))
                        continue;
                    attributeData.append("--" + randomString + "\r\n");
                    attributeData.append("Content-Disposition: form-data; name=\"" + CATBase64Utils.encode(key.getBytes("UTF8"))+ "\"\r\n");
                    attributeData.append("\r\n");
                    attributeData.append(CATBase64Utils.encode(((String)_params.get(key)).trim().getBytes("UTF8"))+ "\r\n");
                }
                
                 System.out.println("filename: " + filename);
                attributeData.append("--" + randomString + "\r\n");
                // The file name is Base64-encoded like the other fields, and the raw file bytes
                // follow this part header directly.
                attributeData.append("Content-Disposition: form-data; name=\"file\"; filename=\""+ CATBase64Utils.encode(filename.getBytes("UTF8")) + "\"\r\n"); 
                attributeData.append("Content-Type: application/octet-stream\r\n");
                attributeData.append("\r\n");

                StringBuffer fileData = new StringBuffer();

                fileData.append("POST ");
                fileData.append(url.getPath());
                if (null != url.getQuery() && !"".equals(url.getQuery())) {
                    fileData.append("?");
                    fileData.append(url.getQuery());
                }
                fileData.append(" HTTP/1.1\r\n");
                fileData.append("Host: " + url.getHost() + "\r\n");
                fileData.append("Connection: close\r\n");
                if(cookie != null)
                    fileData.append("Cookie: " + cookie + "\r\n");
                fileData.append("Content-type: multipart/form-data; boundary=" + randomString + "\r\n");
                // The body length covers the parts, the file bytes and the closing footer. The
                // footer is 8 fixed characters plus the boundary, so 19 bytes with the
                // 11-character boundary; a 1000-byte file with 300 characters of parts gives 1319.
                long contentLength = attributeData.length()	+ fileSize + 8 + randomString.length();
                fileData.append("Content-length: " + contentLength + "\r\n");
                fileData.append("\r\n");

                retStatus = LCAJFileUploadProgressListenerIF.CLIENT_HTTP_WRITE_ERROR;
                boolean secure = "https".equalsIgnoreCase(url.getProtocol());
                // When the URL has no explicit port, getPort returns -1 and the scheme's default
                // port is used.
                int port = (-1 == url.getPort()) ? (secure ? 443 : 80) : url.getPort();
                String host = url.getHost();
                if (secure) {
                    SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
                    SSLParameters sslParams = sslSocket.getSSLParameters();
                    // Setting HTTPS endpoint identification makes the handshake check the server
                    // certificate against the host name.
                    sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                    sslSocket.setSSLParameters(sslParams);
                    socket = sslSocket;
                } else {
                    socket = new Socket(host, port);
                }
                dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                
                br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                
                System.out.println("File Upload Request: >>>>>>>>");
                // The headers and form parts go out first, then the raw file bytes, then the
                // footer, all through one buffered stream that is flushed at the end.
                dos.writeBytes(fileData.toString());
                System.out.print(fileData.toString());
                dos.writeBytes(attributeData.toString());
                System.out.print(attributeData.toString());
                int cntRead = 0;
                long bytesSent = 0;

                byte[] buffer = new byte[bufferSize];
                
                retStatus = LCAJFileUploadProgressListenerIF.FILE_ACCESS_ERROR;
                fis = new FileInputStream(curFile);
                // The cancel flag is checked after every read, so at most one chunk is written
                // after a cancel request.
                while (-1 != (cntRead = fis.read(buffer))) {
                    if (_uploadCancelled) {
                        // cleanup and the cancel notification run in finally, then the thread ends
                        retStatus = LCAJFileUploadProgressListenerIF.CANCELLED;
                        return;
                    }
                    retStatus = LCAJFileUploadProgressListenerIF.CLIENT_HTTP_WRITE_ERROR;
                    dos.write(buffer, 0, cntRead);
                    bytesSent += cntRead;
                    // average of the byte-based progress and the file-count-based progress
                    int percentage = ((int)((_uploadedBytes + bytesSent + 1)*100/(_totalBytes+1)) + i*100/_fileList.size()) / 2; 
                    _listener.updateProgress(percentage);
                    retStatus = LCAJFileUploadProgressListenerIF.FILE_ACCESS_ERROR;
                }
                System.out.print("...file content...");
                retStatus = LCAJFileUploadProgressListenerIF.CLIENT_HTTP_WRITE_ERROR;
                String footer1 = "\r\n--" + randomString + "--\r\n";                
                dos.writeBytes(footer1);
                // flush the buffer
                dos.flush();
                System.out.print(footer1);
           
                System.out.println("File Upload Request End: <<<<<<<<<<");
                
                retStatus = LCAJFileUploadProgressListenerIF.CLIENT_HTTP_ERROR;
                String tmpline;
                // The reader takes whole lines, including the HTTP status and headers, until the
                // text contains </Message> or the server closes the connection.
                while (sb.indexOf("</Message>") == -1) {
                    if ((tmpline = br.readLine()) != null) {
                        sb.append(tmpline + "\n"); 
                    } else       
                        break;
                }
                
                // verify the return status
                String retString = sb.toString();
                 System.out.println("return status:");
                 System.out.println(retString);                 
                 System.out.println("-------------------");
                // Only the text from the first '<' to the last '>' is parsed, which drops the
                // headers. A reply with no markup counts as UNKNOWN_SERVER_ERROR.
                if (retString.indexOf("<") >= 0 && retString.lastIndexOf(">") > 0) { 
                    retString = retString.substring(retString.indexOf("<"), retString.lastIndexOf(">") + 1);
                    CATXMLNode node = CATXMLNode.createNode(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(retString.getBytes()))));
                    if (node != null) {                        
                        if (node.getTag().equals("Message")) {
                            for (Enumeration messageChildren = node.getChildren(); messageChildren.hasMoreElements();) {
                                CATXMLNode msgChild = (CATXMLNode) messageChildren.nextElement();
                                if (msgChild.getTag().equalsIgnoreCase("Status")) {
                                    // A Status element without a value counts as failure. On
                                    // failure, the first child, if tagged Error, supplies the
                                    // status code as an integer, and non-numeric content gives
                                    // UNKNOWN_SERVER_ERROR.
                                    String iStatus = msgChild.getAttr("value", "failure");
                                    if (iStatus.equalsIgnoreCase("success")) {
                                        bFileUploaded = true;
                                        retStatus = LCAJFileUploadProgressListenerIF.SUCCESS;
                                    } else {
                                        CATXMLNode errorNode = msgChild.getFirstChild();
                                        if (errorNode.getTag().equalsIgnoreCase("Error")) {
                                            try {
                                                retStatus = Integer.parseInt(errorNode.getContent());
                                            }
                                            catch (Exception e) {
                                                retStatus = LCAJFileUploadProgressListenerIF.UNKNOWN_SERVER_ERROR;
                                            }
                                        }
                                    }
                                    
                                } else if (msgChild.getTag().equalsIgnoreCase("CustomMessage")){
                                    customMsg = msgChild.toString(true, "");
                                }                              
                            }
                        } else  {
                            retStatus = LCAJFileUploadProgressListenerIF.UNKNOWN_SERVER_ERROR;
                        }
                    } else {
                        retStatus = LCAJFileUploadProgressListenerIF.UNKNOWN_SERVER_ERROR;
                    }
                } else {
                    retStatus = LCAJFileUploadProgressListenerIF.UNKNOWN_SERVER_ERROR;
                }
            } catch (UnknownHostException uhEx) {
                retStatus = LCAJFileUploadProgressListenerIF.CLIENT_HTTP_ERROR;
            } catch (IOException ioEx) {
            } catch (Exception e) {
                retStatus = LCAJFileUploadProgressListenerIF.UNKNOWN_CLIENT_ERROR;
                e.printStackTrace(System.err);
            } finally {
                // Each close has its own try because, after an early failure, any of these may
                // still be null.
                try {
                    dos.close();
                } catch (Exception e) {}
                try {
                    br.close();
                } catch (Exception ee) {}
                try {
                    socket.close();
                } catch (Exception eee) {}
                try {
                    fis.close();
                } catch (Exception eeee) {}
                br = null;
                dos = null;
                socket = null;
                fis = null;
                // This runs for every outcome, including cancel and errors, so each file that
                // reached uploadStarted also gets uploadFinished.
                finishUpload(i,retStatus,customMsg);
                
                //unlock the file
                try {
                    // Closing the channel releases this file's shared lock and the stream kept
                    // open for it, so other programs can take the file before the remaining
                    // uploads finish.
                    FileLock lck = (FileLock)fileLocks.get(_fileList.get(i));
                    if (lck != null)
                        lck.channel().close(); // releases the lock and the file kept open for it
                } catch (Exception exx) { }
                if (bFileUploaded) {
                    ++successCount;
                } else {
                    // A cancel during streaming arrives here through the return inside the read
                    // loop. The thread ends after this block, so the release and summary are sent
                    // here instead of after the loop.
                    if (retStatus == LCAJFileUploadProgressListenerIF.CANCELLED) {
                        releaseLocks(fileLocks);
                        _listener.uploadCancelled(i);
                        _listener.uploadFinishedAll(successCount,failCount,totalCount);
                        System.out.println("file uplaod thread exit!");
                    } else {
                        failCount++;
                    }
                }    
            } 
        }

        // Any locks still held, such as for files not reached before a cancel, are released here.
        releaseLocks(fileLocks);
        _listener.uploadFinishedAll(successCount,failCount,totalCount);      
        System.out.println("file uplaod thread exit!");
    }

    /**
     * The file's current length counts as uploaded whatever the outcome, so overall progress ends
     * near 100. For example, with a total of 2000 and both files done, 200100/2001 gives 100.
     */
    private void finishUpload(int i, int retStatus, String customMsg) {
        _uploadedBytes += ((File) (_fileList.get(i))).length();
        _listener.uploadFinished(i, retStatus, customMsg);
         System.out.println("-----------uploaded " + (i + 1) + " files!-------------");
        _listener.updateProgress((int)((_uploadedBytes+1)*100/(_totalBytes+1)));
    }
    
    /**
     * Closing a lock's channel releases the lock. Channels already closed after their own upload
     * close again without effect.
     */
    private void releaseLocks(Hashtable fileLocks) {
        for (Enumeration locks = fileLocks.elements(); locks.hasMoreElements();) {
            try {
                ((FileLock)locks.nextElement()).channel().close();
            } catch (Exception e) {}
        }
    }

    /**
     * Builds the 11-character multipart boundary. Each position takes the table character at index
     * (int)(random*35), which is from 0 to 34.
     */
    private String getRandomString() {
        int stringSize = 11;
        StringBuffer sbRet = new StringBuffer(stringSize);
        StringBuffer sbLetters = new StringBuffer();
        sbLetters.append("1234567890abcdefghijklmnopqrstuvwxyz");
        for( int i = 0; i < stringSize; i++ ) {
            // the letter that goes in this position
            sbRet.append(sbLetters.charAt((int)(Math.random() * (sbLetters.length()-1))));
        }
        return sbRet.toString();
    } 
    
    /**
     * This only sets the flag. run notices it before the next file or after the next buffer write,
     * so up to 1 MiB more may be sent.
     */
    public void stopUpload() {
        _uploadCancelled = true;
    }
}
