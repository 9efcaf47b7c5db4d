/*
 * Drives uploads through the window's Upload and Stop buttons against a VaultUploadServer that
 * writes into a temporary vault folder. Each test opens the standalone window with UploadURL
 * pointed at a chosen port, imports files and waits until Browse is enabled again. It then checks
 * row statuses, tooltips, document ids, the status line and the files on disk. The After hook
 * closes the window before it stops the server.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ds.lcajctntmgmt.lcajfileuploadapplet.LCAJFileUploadThreadTest;

import standin.VaultUploadServer;

/** Upload and Stop through the window's buttons, against the vault server stand-in. */
public class LCAJFileUploadTest {
  /**
   * The tooltip expected for communication failures.
   */
  private static final String COMMU_FAILURE = "Communication with Web Server Failed";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private VaultUploadServer server;
  private File vault;
  private UploadWindow window;

  @Before
  public void startServer() throws Exception {
    vault = tmp.newFolder("vault");
    server = new VaultUploadServer(0, vault);
  }

  @After
  public void stop() throws Exception {
    if (window != null)
      window.close();
    server.stop();
  }

  private UploadWindow open(int port, String... overrides) throws Exception {
    // UploadURL comes first and the overrides follow; standalone applies the pairs in order, so an
    // override can replace it.
    String[] settings = new String[overrides.length + 2];
    settings[0] = "UploadURL";
    settings[1] = "http://localhost:" + port + "/vault/upload";
    System.arraycopy(overrides, 0, settings, 2, overrides.length);
    return window = UploadWindow.standalone(settings);
  }

  private File file(String name, byte[] content) throws Exception {
    return UploadWindow.file(tmp.getRoot(), name, content);
  }

  @Test
  public void uploadStoresEachFileAndShowsItsDocumentId() throws Exception {
    // 300000 random bytes from a fixed seed, so every run uses the same content and the stored
    // copy can be compared byte for byte.
    byte[] binary = new byte[300000];
    new Random(7).nextBytes(binary);
    File a = file("a.txt", "hello".getBytes());
    File empty = file("empty.txt", new byte[0]);
    File b = file("b.bin", binary);
    open(server.getPort());
    window.importFiles(a, empty, b);

    // while it runs: only Stop, no drop
    boolean[] during = UploadWindow.onEdt(() -> {
      // The click and the reads run in one EDT task, so the controls are read as soon as the click
      // handler returns, while the upload is still running.
      window.panel.getButton(LCAJFileUploadPanel.UPLOAD_BUTTON).doClick();
      return new boolean[] {window.controller.isDnDEnabled(), window.table().getDropTarget().isActive(),
          window.panel.getButton(LCAJFileUploadPanel.STOP_BUTTON).isEnabled(),
          window.panel.getButton(LCAJFileUploadPanel.BROWSE_BUTTON).isEnabled(), window.panel.getVaultCombo().isEnabled()};
    });
    // In order: the controller's DnD flag, the table's drop target, Stop, Browse and the vault
    // combo; only Stop is enabled.
    assertArrayEquals(new boolean[] {false, false, true, false, false}, during);
    window.waitForUploadDone();

    assertEquals(0, window.status(0));
    // The zero-length file gets code 25 with its own tooltip; the other two files succeed with 0.
    assertEquals(25, window.status(1));
    assertEquals("Can not upload file of size zero", window.statusCell(1).getToolTipText());
    assertEquals(0, window.status(2));
    String idA = (String) window.cell(0, 4);
    String idB = (String) window.cell(2, 4);
    assertTrue(idA.length() > 0);
    assertNotEquals(idA, idB);
    // The failed row's document id cell holds the empty string.
    assertEquals("", window.cell(1, 4));
    // Drawings is the vault selected in the shipped standalone settings, so the files land in that
    // folder.
    assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(vault, "Drawings/a.txt").toPath()));
    assertArrayEquals(binary, Files.readAllBytes(new File(vault, "Drawings/b.bin").toPath()));

    // 2 uploaded, 1 failed (the empty file), 3 in all.
    assertEquals("Progress: 2 uploaded, 1 failed, 3 in all", window.statusLine());
    assertEquals(100, (int) UploadWindow.onEdt(() -> window.panel.getProgressBar().getValue()));
    assertTrue(UploadWindow.onEdt(() -> window.panel.getTimeLabel().getText()).startsWith("Total time: "));
    // upload done: Upload, Stop, Remove and Remove All off; Browse and drop on
    assertArrayEquals(new boolean[] {false, false, false, false, true}, window.buttonsEnabled());
    assertTrue(window.controller.isDnDEnabled());

    // the next files start a fresh list
    File c = file("c.txt", "c".getBytes());
    // An import after a finished upload starts a new list and clears the status text.
    window.importFiles(c);
    assertEquals(1, window.table().getRowCount());
    assertEquals("c.txt", window.cell(0, 1));
    assertEquals("Progress: ", window.statusLine());
  }

  @Test
  public void serverErrorCodeShowsItsTooltip() throws Exception {
    // Null values remove both vault settings; the upload then fails with code 24, whose tooltip is
    // the communication failure text, and nothing is written.
    open(server.getPort(), "VaultNameList", null, "DefaultVault", null);
    window.importFiles(file("a.txt", "a".getBytes()));
    window.upload();
    assertEquals(24, window.status(0));
    assertEquals(COMMU_FAILURE, window.statusCell(0).getToolTipText());
    assertEquals("Progress: 0 uploaded, 1 failed, 1 in all", window.statusLine());
    assertEquals(0, vault.list().length);
  }

  @Test
  public void noServerListeningIsACommunicationFailure() throws Exception {
    // Binds a free loopback port and closes it again, so a connection to that port should find
    // nothing listening.
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    closed.close();
    open(closed.getLocalPort());
    window.importFiles(file("a.txt", "a".getBytes()));
    window.upload();
    assertEquals(COMMU_FAILURE, window.statusCell(0).getToolTipText());
    assertEquals("Progress: 0 uploaded, 1 failed, 1 in all", window.statusLine());
  }

  @Test
  public void stopCancelsTheCurrentAndRemainingFiles() throws Exception {
    open(server.getPort());
    // Three 8 MiB files (8 << 20 bytes) each, large enough that Stop arrives while the first is
    // still being sent.
    File[] files = {file("1.bin", new byte[8 << 20]), file("2.bin", new byte[8 << 20]), file("3.bin", new byte[8 << 20])};
    window.importFiles(files);
    UploadWindow.onEdt(() -> {
      // doClick(0) has no pressed delay, and both clicks run in one EDT task, so Stop follows
      // Upload before any other event is handled.
      window.panel.getButton(LCAJFileUploadPanel.UPLOAD_BUTTON).doClick(0);
      window.panel.getButton(LCAJFileUploadPanel.STOP_BUTTON).doClick(0);
      return null;
    });
    window.waitForUploadDone();
    for (int row = 0; row < 3; row++) {
      // -2 is the cancelled status: it has no tooltip and uses the cancel icon.
      assertEquals(-2, window.status(row));
      JLabel cell = (JLabel) window.statusCell(row);
      assertNull(cell.getToolTipText());
      assertTrue(((ImageIcon) cell.getIcon()).getDescription().endsWith("cancel.png"));
      // Cancelling must release the lock taken while the file was being sent.
      assertTrue(LCAJFileUploadThreadTest.lockable(files[row])); // no lock left behind
    }
    assertEquals("Progress: 0 uploaded, 0 failed, 3 in all", window.statusLine());
    // list() returns null because the Drawings folder was never created, so no file was stored.
    assertNull(new File(vault, "Drawings").list());
  }
}
