/*
 * Loads LCAJFileUploadApplet through AppletPageHost with the parameters from
 * config/page.properties, plus overrides. It checks what depends on the page: relative URLs
 * resolved against the page, JavaScript calls to the page, the session cookie, and the state
 * restored on reload. System.out is captured for each test because the page calls are read back as
 * printed text. Each test passes its own JSESSIONID value.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.AppletPageHost;
import standin.VaultUploadServer;

/** The applet hosted in a page, through the applet host stand-in, against the vault server stand-in. */
public class LCAJAppletHostTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Kept so that stop can restore the real stream after each test.
   */
  private final PrintStream realOut = System.out;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  private VaultUploadServer server;
  private File vault;
  private AppletPageHost host;

  @Before
  public void start() throws Exception {
    // Autoflush is on, so everything printed is already in the buffer when a test reads it.
    System.setOut(new PrintStream(printed, true));
    vault = tmp.newFolder("vault");
    // Port 0 lets the server pick a free port, which is read back through getPort.
    server = new VaultUploadServer(0, vault);
  }

  @After
  public void stop() throws Exception {
    System.setOut(realOut);
    if (host != null) {
      // The host is closed before its frame is disposed; host stays null if a test failed before
      // load.
      host.close();
      host.getFrame().dispose();
    }
    server.stop();
  }

  /** Loads the applet into a page with the shipped page parameters, each override pair set. */
  private UploadWindow load(String page, String... overrides) throws Exception {
    Properties params = new Properties();
    params.load(new FileInputStream("config/page.properties"));
    // Overrides come as name, value pairs; an odd count throws on overrides[i + 1].
    for (int i = 0; i < overrides.length; i += 2)
      params.setProperty(overrides[i], overrides[i + 1]);
    host = new AppletPageHost(params, new URL(page));
    return new UploadWindow(host.load());
  }

  private String pageOnThisServer() {
    return "http://localhost:" + server.getPort() + "/vault/upload.html";
  }

  private File file(String name) throws Exception {
    return UploadWindow.file(tmp.getRoot(), name, name.getBytes());
  }

  @Test
  public void relativeParametersListedInUrlParamsTakeThePagesProtocolAndHost() throws Exception {
    UploadWindow window = load("https://localhost/vault/upload.html", "JSESSIONID", "host-url-params",
        "URL_PARAMS", "UploadURL, Help", "Help", "/help.html", "NotListed", "/not/listed");
    LCAJFileUploadApplet applet = (LCAJFileUploadApplet) window.applet;
    assertEquals("https://localhost/vault/upload", window.panel.getParameters().get("UploadURL"));
    assertEquals("https://localhost/help.html", applet.getParameter("Help", ""));
    assertEquals("/not/listed", applet.getParameter("NotListed", ""));
  }

  @Test
  public void pageIsAskedForTheMinimumSizeAndTheWaitingCursorAndItsCookieIsSent() throws Exception {
    UploadWindow window = load(pageOnThisServer(), "JSESSIONID", "host-page-calls");
    // Page calls show up as javascript: text in the captured output; any two integer sizes pass.
    assertTrue(printed.toString().matches("(?s).*javascript:.*setMinimumAppletSize\\(\\d+,\\d+\\).*"));
    // Before setCookie, the panel's Cookie parameter is the page's session cookie.
    assertEquals("JSESSIONID=page-session-1", window.panel.getParameters().get("Cookie"));

    ((LCAJFileUploadApplet) window.applet).setCookie("JSESSIONID=handed-in");
    // The setCookie call above replaces the page cookie, so the upload below must send the
    // handed-in value.
    window.importFiles(file("a.txt"));
    window.upload();
    assertEquals(0, window.status(0));
    String out = printed.toString();
    // The waiting cursor is turned on and later off around the upload; comparing indexOf results
    // checks that on comes before off.
    int waiting = out.indexOf("javascript:{setWaitingCursor(true);void 0;}");
    assertTrue(waiting >= 0);
    assertTrue(out.indexOf("javascript:{setWaitingCursor(false);void 0;}") > waiting);
    // Matches a printed line that names the stored document's V_ID and the Cookie header sent with
    // the upload; \S+ accepts any id.
    assertTrue(out.matches("(?s).*as V_ID \\S+, Cookie: JSESSIONID=handed-in\n.*"));
  }

  @Test
  public void reloadBringsBackTheTableStatusProgressVaultAndUploadDoneState() throws Exception {
    UploadWindow window = load(pageOnThisServer(), "JSESSIONID", "host-reload");
    // Drawings is selected on the EDT, like every Swing access in these tests, so that reload has
    // a chosen vault to bring back.
    UploadWindow.onEdt(() -> { window.panel.getVaultCombo().setSelectedItem("Drawings"); return null; });
    window.importFiles(file("a.txt"), file("b.txt"));
    window.upload();
    String statusLine = window.statusLine();
    // Column 4 holds the document ids that the upload filled in; they are kept for comparison
    // after reload.
    Object[] ids = {window.cell(0, 4), window.cell(1, 4)};

    // UploadWindow is rebuilt from what reload returns, and its panel must show the earlier rows,
    // status line, progress, vault and button state.
    UploadWindow again = new UploadWindow(host.reload());
    assertEquals(2, again.table().getRowCount());
    assertEquals("a.txt", again.cell(0, 1));
    assertEquals(0, again.status(0));
    assertEquals(0, again.status(1));
    assertArrayEquals(ids, new Object[] {again.cell(0, 4), again.cell(1, 4)});
    assertEquals("Progress: 2 uploaded, 0 failed, 2 in all", statusLine);
    assertEquals(statusLine, again.statusLine());
    assertEquals(100, (int) UploadWindow.onEdt(() -> again.panel.getProgressBar().getValue()));
    assertEquals("Drawings", again.panel.getVaultCombo().getSelectedItem());
    // upload done: only Browse (Upload, Stop, Remove, Remove All, Browse)
    assertArrayEquals(new boolean[] {false, false, false, false, true}, again.buttonsEnabled());
    // The second file reached the Drawings folder of the server's vault.
    assertTrue(new File(vault, "Drawings/b.txt").isFile());
  }
}
