package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** The upload window as the program joins it: the panel in the applet, the controller behind its buttons. */
class UploadWindow {
  /**
   * Counts opened windows so each gets its own session ID within one JVM.
   */
  private static int opened = 0;

  final JApplet applet;
  final LCAJFileUploadPanel panel;
  final LCAJFileUploadPanelController controller;

  UploadWindow(JApplet applet) {
    this.applet = applet;
    panel = (LCAJFileUploadPanel) applet.getContentPane().getComponent(0);
    // The controller is taken to be the first action listener on Browse.
    controller = (LCAJFileUploadPanelController) panel.getButton(LCAJFileUploadPanel.BROWSE_BUTTON).getActionListeners()[0];
  }

  /** Starts the standalone program with the shipped settings, each override pair set (or removed when null). */
  static UploadWindow standalone(String... overrides) throws Exception {
    Properties settings = new Properties();
    settings.load(new FileInputStream("config/standalone.properties"));
    settings.setProperty("JSESSIONID", "standalone-" + (++opened)); // no state kept from another test
    for (int i = 0; i < overrides.length; i += 2) {
      // A null value removes the key, so the program sees that setting as unset.
      if (overrides[i + 1] == null)
        settings.remove(overrides[i]);
      else
        settings.setProperty(overrides[i], overrides[i + 1]);
    }
    // The settings reach main through a temporary file named by the DebugPropertyFile system
    // property.
    File file = File.createTempFile("settings", ".properties");
    file.deleteOnExit();
    settings.store(new FileOutputStream(file), null);
    System.setProperty("DebugPropertyFile", file.getPath());
    LCAJFileUploadApplet.main(new String[0]);
    Frame[] frames = Frame.getFrames();
    // The window main just opened is taken to be the last frame.
    return new UploadWindow((JApplet) ((javax.swing.JFrame) frames[frames.length - 1]).getContentPane().getComponent(0));
  }

  /** Writes a file (and its folders) under dir. */
  static File file(File dir, String name, byte[] content) throws Exception {
    File f = new File(dir, name);
    // The parent is never null here: with no folder in name, it is dir itself.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), content);
    return f;
  }

  JTable table() {
    return panel.getTable();
  }

  void click(int button) throws Exception {
    onEdt(() -> { panel.getButton(button).doClick(0); return null; });
  }

  void importFiles(File... files) throws Exception {
    onEdt(() -> { controller.importFileList(table(), Arrays.asList(files)); return null; });
  }

  /** Clicks Upload and waits until the controller has finished the whole list. */
  void upload() throws Exception {
    click(LCAJFileUploadPanel.UPLOAD_BUTTON);
    waitForUploadDone();
  }

  void waitForUploadDone() throws Exception {
    long end = System.currentTimeMillis() + 60000;
    // Browse turns back on when the whole list is done. The click runs through invokeAndWait, so
    // Browse is already off when polling starts. The wait gives up after 60 s.
    while (!onEdt(() -> panel.getButton(LCAJFileUploadPanel.BROWSE_BUTTON).isEnabled())) {
      if (System.currentTimeMillis() > end)
        fail("upload did not finish");
      Thread.sleep(50);
    }
  }

  String statusLine() throws Exception {
    return onEdt(() -> panel.getStatusLabel().getText());
  }

  /** Enabled state of each button, indexed by the panel's button IDs. */
  boolean[] buttonsEnabled() throws Exception {
    return onEdt(() -> {
      // Button IDs 0 to 4 are Upload, Stop, Remove, Remove All and Browse.
      boolean[] enabled = new boolean[5];
      for (int i = 0; i < enabled.length; i++)
        enabled[i] = panel.getButton(i).isEnabled();
      return enabled;
    });
  }

  int status(int row) throws Exception {
    // Column 0 holds an int[] with the status code at index 0.
    return onEdt(() -> ((int[]) table().getModel().getValueAt(row, 0))[0]);
  }

  Object cell(int row, int column) throws Exception {
    return onEdt(() -> table().getModel().getValueAt(row, column));
  }

  /** The status cell as the table renders it. */
  JComponent statusCell(int row) throws Exception {
    // The value passed is null, so the icon and tooltip asserted must come from the row.
    return onEdt(() -> (JComponent) table().getCellRenderer(row, 0).getTableCellRendererComponent(table(), null, false, false, row, 0));
  }

  void close() throws Exception {
    onEdt(() -> { SwingUtilities.getWindowAncestor(applet).dispose(); return null; });
  }

  static <T> T onEdt(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<T>(call);
    // invokeAndWait throws if called on the EDT itself. task.get() rethrows a failure from call
    // wrapped in ExecutionException.
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }
}
