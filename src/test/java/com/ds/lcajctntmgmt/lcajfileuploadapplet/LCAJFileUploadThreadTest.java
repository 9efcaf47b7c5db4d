/*
 * Runs LCAJFileUploadThread synchronously against a local JDK HttpServer to check how it
 * classifies server replies and whether it locks a file while sending it. Each test builds a
 * server whose handler scripts the reply and uploads one small temporary file through upload(). It
 * then checks the status the thread passed to the listener's uploadFinished. lockable is public so
 * that the GUI tests can check that a cancelled upload leaves no lock behind.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LCAJFileUploadThreadTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void repliesTheClientCannotReadAreUnknownServerErrors() throws Exception {
    // Each upload is served one of these replies in turn: plain text, XML cut off before its
    // closing tag, well-formed XML whose root is not Message, and a failure whose Error is not a
    // number. Each one must map to UNKNOWN_SERVER_ERROR.
    final String[] replies = {
        "no XML at all",
        "<Message><Status value=\"failure\"><Error>26</Error></Status>",
        "<Answer><Status value=\"success\"/></Answer>",
        "<Message><Status value=\"failure\"><Error>disk full</Error></Status></Message>",
    };
    // Shared by the handler across requests, so the n-th upload gets the n-th reply; the loop
    // below uploads in the same order.
    final Iterator next = Arrays.asList(replies).iterator();
    HttpServer server = server(exchange -> reply(exchange, 200, (String) next.next()));

    File file = tmp.newFile("a.txt");
    Files.write(file.toPath(), "a".getBytes());
    // The reply text is the assertion message, so a failure names the case.
    for (String reply : replies)
      assertEquals(reply, LCAJFileUploadProgressListenerIF.UNKNOWN_SERVER_ERROR, upload(file, server.getAddress().getPort()));
    server.stop(0);
  }

  /** An HTTP/1.1 server keeps the connection open after an error page unless the request asks it to close. */
  @Test(timeout = 20000)
  public void anErrorPageFromAWebServerFailsTheFileAtOnce() throws Exception {
    // A 500 status with an HTML body must give UNKNOWN_SERVER_ERROR within the 20 s timeout
    // instead of waiting on the connection.
    HttpServer server = server(exchange -> reply(exchange, 500, "<html><body><h1>500 Internal Server Error</h1></body></html>\n"));
    File file = tmp.newFile("a.txt");
    Files.write(file.toPath(), "a".getBytes());
    assertEquals(LCAJFileUploadProgressListenerIF.UNKNOWN_SERVER_ERROR, upload(file, server.getAddress().getPort()));
    server.stop(0);
  }

  @Test
  public void aFileIsLockedAgainstWritersWhileItUploads() throws Exception {
    final File file = tmp.newFile("a.txt");
    Files.write(file.toPath(), "a".getBytes());
    // An array so the lambda can write it; it starts true, so the test also fails if the handler
    // never runs.
    final boolean[] lockableDuringUpload = {true};
    HttpServer server = server(exchange -> {
      // Probed on the server's thread while the client still waits for this reply, that is, while
      // the upload is in progress.
      lockableDuringUpload[0] = lockable(file);
      reply(exchange, 200, "<Message><Status value=\"success\"/></Message>");
    });
    assertEquals(0, upload(file, server.getAddress().getPort()));
    server.stop(0);
    assertFalse(lockableDuringUpload[0]);
    // Once run returns, the lock must be gone.
    assertTrue(lockable(file));
  }

  /** Whether a writer can lock the whole file now. */
  public static boolean lockable(File file) throws java.io.IOException {
    try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE)) {
      // tryLock returns null when another process holds an overlapping lock.
      return channel.tryLock() != null;
    } catch (OverlappingFileLockException e) {
      return false;
    }
  }

  private static HttpServer server(HttpHandler handler) throws Exception {
    // Port 0 picks a free loopback port; callers read it back from getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", handler);
    server.start();
    return server;
  }

  private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
    // The uploaded body is consumed before the response is sent.
    exchange.getRequestBody().readAllBytes();
    // The length is a char count, which equals the byte count only for the ASCII bodies used here.
    exchange.sendResponseHeaders(code, body.length());
    exchange.getResponseBody().write(body.getBytes());
    exchange.close();
  }

  private static int upload(File file, int port) {
    // MIN_VALUE stays if uploadFinished is never called, and it differs from every status compared
    // here.
    final int[] status = {Integer.MIN_VALUE};
    Hashtable params = new Hashtable();
    // Only these two parameters are set; the handler is bound to /, so it serves the upload path
    // as well.
    params.put("UploadURL", "http://localhost:" + port + "/vault/upload");
    params.put("SelectedVault", "Documents");
    // run() is called directly, so the upload happens on the test thread and has ended when run
    // returns.
    new LCAJFileUploadThread(Arrays.asList(file), params, new LCAJFileUploadProgressListenerIF() {
      public void uploadStarted(int index) {}
      public void uploadFinished(int index, int s, String customMessage) { status[0] = s; }
      public void uploadCancelled(int index) {}
      public void uploadFinishedAll(int responsesReceived, int errorResponses, int totalFiles) {}
      public void updateProgress(int percent) {}
    }).run();
    return status[0];
  }
}
