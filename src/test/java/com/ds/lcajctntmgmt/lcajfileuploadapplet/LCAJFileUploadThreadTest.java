package com.ds.lcajctntmgmt.lcajfileuploadapplet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LCAJFileUploadThreadTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void repliesTheClientCannotReadAreUnknownServerErrors() throws Exception {
    final String[] replies = {
        "no XML at all",
        "<Message><Status value=\"failure\"><Error>26</Error></Status>",
        "<Answer><Status value=\"success\"/></Answer>",
        "<Message><Status value=\"failure\"><Error>disk full</Error></Status></Message>",
    };
    final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    new Thread() {
      public void run() {
        try {
          for (String reply : replies) {
            Socket s = server.accept();
            InputStream in = s.getInputStream();
            int length = 0;
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
              if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
            }
            in.readNBytes(length);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length() + "\r\n\r\n" + reply).getBytes());
            s.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();

    File file = tmp.newFile("a.txt");
    Files.write(file.toPath(), "a".getBytes());
    for (String reply : replies) {
      final int[] status = {Integer.MIN_VALUE};
      Hashtable params = new Hashtable();
      params.put("UploadURL", "http://localhost:" + server.getLocalPort() + "/vault/upload");
      params.put("SelectedVault", "Documents");
      new LCAJFileUploadThread(Arrays.asList(file), params, new LCAJFileUploadProgressListenerIF() {
        public void uploadStarted(int totalLen) {}
        public void uploadFinished(int index, int s, String customMessage) { status[0] = s; }
        public void uploadCancelled(int s) {}
        public void uploadFinishedAll(int responsesReceived, int errorResponses, int totalFiles) {}
        public void updateProgress(int incrVal) {}
      }).run();
      assertEquals(reply, LCAJFileUploadProgressListenerIF.UNKNOWN_SERVER_ERROR, status[0]);
    }
    server.close();
  }

  private static String readLine(InputStream in) throws Exception {
    StringBuffer line = new StringBuffer();
    for (int c = in.read(); c != '\n' && c != -1; c = in.read())
      line.append((char) c);
    return line.toString().trim();
  }
}
