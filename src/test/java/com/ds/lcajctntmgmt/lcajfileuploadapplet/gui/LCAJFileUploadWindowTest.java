/*
 * Checks the upload window without a server: the settings it opens with, its centring on screen,
 * importing and removing files, the drag-and-drop transfer handler, and the icon and tooltip of
 * the status cell for each status code. Windows come from UploadWindow.standalone with overrides,
 * and every Swing read and change goes through UploadWindow.onEdt. The After hook closes whichever
 * window the test opened.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ds.lcajctntmgmt.lcajfileuploadapplet.gui.dnd.LCAJFileListReceiverIF;
import com.ds.lcajctntmgmt.lcajfileuploadapplet.gui.dnd.LCAJFileListTransferHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LCAJFileUploadWindowTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private UploadWindow window;

  @After
  public void closeWindow() throws Exception {
    if (window != null)
      window.close();
  }

  /**
   * Written under the temporary folder; subfolders named in the path are created.
   */
  private File file(String name, String text) throws Exception {
    return UploadWindow.file(tmp.getRoot(), name, text.getBytes());
  }

  /**
   * Column 1 of each row holds the file name.
   */
  private String[] fileNames() throws Exception {
    String[] names = new String[window.table().getRowCount()];
    for (int i = 0; i < names.length; i++)
      names[i] = (String) window.cell(i, 1);
    return names;
  }

  @Test
  public void windowOpensCentredWithTheSettings() throws Exception {
    // Overrides the Upload caption, sets a BGColor that cannot be read, and adds two custom
    // attribute columns with their titles.
    window = UploadWindow.standalone("Title.Button.Upload", "Send", "BGColor", "not a colour",
        "CustomAttributes", "V_ID,Owner", "CustomAttributesTitle", "Document ID,Owner");
    JTable table = window.table();
    String[] columns = new String[table.getColumnCount()];
    for (int i = 0; i < columns.length; i++)
      columns[i] = table.getColumnName(i);
    // The status column has an empty header, and the two custom attributes follow the four fixed
    // columns under the CustomAttributesTitle names.
    assertArrayEquals(new String[] {"", "File Name", "File Location", "File Size", "Document ID", "Owner"}, columns);
    // The two vault names and the Drawings selection come from the shipped settings file.
    assertEquals(2, window.panel.getVaultCombo().getItemCount());
    assertEquals("Documents", window.panel.getVaultCombo().getItemAt(0));
    assertEquals("Drawings", window.panel.getVaultCombo().getSelectedItem());
    assertEquals("Browse...", window.panel.getButton(LCAJFileUploadPanel.BROWSE_BUTTON).getText());
    assertEquals("Send", window.panel.getButton(LCAJFileUploadPanel.UPLOAD_BUTTON).getText());
    // This colour is expected even though the BGColor given cannot be read.
    assertEquals(new Color(250, 231, 195), window.panel.getBackground());
    // nothing listed yet: only Browse can be used (Upload, Stop, Remove, Remove All, Browse)
    assertArrayEquals(new boolean[] {false, false, false, false, true}, window.buttonsEnabled());

    Window frame = SwingUtilities.getWindowAncestor(window.applet);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    assertEquals("Main Frame", ((java.awt.Frame) frame).getTitle());
    // Without a window manager, the JDK's X toolkit sometimes leaves a window that is moved right
    // after pack() at 0,0, where it was created; otherwise X shows it where the program placed it.
    // The slip this catches (centring before pack()) puts the window's corner at the centre.
    Point centre = new Point((screen.width - frame.getWidth()) / 2, (screen.height - frame.getHeight()) / 2);
    // Polls up to 100 times at 50 ms, about 5 s, for the window to reach the centre.
    for (int i = 0; i < 100 && !centre.equals(frame.getLocationOnScreen()); i++)
      Thread.sleep(50);
    Point shown = frame.getLocationOnScreen();
    // The message gives the real position if it is neither the centre nor the origin.
    assertTrue("window at " + shown, shown.equals(centre) || shown.equals(new Point(0, 0)));
  }

  @Test
  public void importAddsAFoldersFilesOnceEach() throws Exception {
    window = UploadWindow.standalone();
    File a = file("folder/a.txt", "a");
    file("folder/b.txt", "bb");
    // An empty subfolder, which must add no row.
    new File(tmp.getRoot(), "folder/sub").mkdir();
    File c = file("c.txt", "ccc");
    // The folder's files are added; the second import repeats a and c, which must not be added
    // twice.
    window.importFiles(a.getParentFile(), c);
    window.importFiles(a, c);
    String[] names = fileNames();
    Arrays.sort(names);
    assertArrayEquals(new String[] {"a.txt", "b.txt", "c.txt"}, names);
    // The size column holds a Long, and c.txt is 3 bytes. Its row is looked up because the order
    // of folder entries is not fixed.
    assertEquals(3L, window.cell(Arrays.asList(fileNames()).indexOf("c.txt"), 3));
    // With files listed and none uploaded, Upload, Remove, Remove All and Browse are on and Stop
    // is off.
    assertArrayEquals(new boolean[] {true, false, true, true, true}, window.buttonsEnabled());
  }

  @Test
  public void removeTakesTheSelectedRowsAndRemoveAllEmptiesTheTable() throws Exception {
    window = UploadWindow.standalone();
    window.importFiles(file("a.txt", "a"), file("b.txt", "b"), file("c.txt", "c"));
    UploadWindow.onEdt(() -> {
      window.table().setRowSelectionInterval(0, 0);
      // Rows 0 and 2 are selected, so b.txt is the only row left unselected.
      window.table().addRowSelectionInterval(2, 2);
      return null;
    });
    window.click(LCAJFileUploadPanel.REMOVE_BUTTON);
    assertArrayEquals(new String[] {"b.txt"}, fileNames());

    // Remove All needs no selection.
    window.click(LCAJFileUploadPanel.REMOVEALL_BUTTON);
    assertEquals(0, window.table().getRowCount());
    assertArrayEquals(new boolean[] {false, false, false, false, true}, window.buttonsEnabled());
  }

  @Test
  public void transferHandlerHandsAFileListToItsReceiverWhileDnDIsOn() throws Exception {
    // Arrays let the anonymous receiver record the list and let the test turn DnD off and on
    // between calls.
    final List[] received = new List[1];
    final boolean[] dndOn = {true};
    LCAJFileListReceiverIF receiver = new LCAJFileListReceiverIF() {
      public void importFileList(Component component, List fileList) {
        received[0] = fileList;
      }

      public boolean isDnDEnabled() {
        return dndOn[0];
      }
    };
    final List files = Arrays.asList(file("a.txt", "a"));
    // Offers both a string flavour and a file-list flavour; getTransferData ignores the flavour
    // asked for and always returns the list.
    Transferable fileList = new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor};
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return Arrays.asList(getTransferDataFlavors()).contains(flavor);
      }

      public Object getTransferData(DataFlavor flavor) {
        return files;
      }
    };
    LCAJFileListTransferHandler handler = new LCAJFileListTransferHandler(receiver);
    JComponent target = new JLabel();

    // A plain string offers no file-list flavour, so the import is refused and the receiver is not
    // called.
    assertFalse(handler.importData(target, new StringSelection("not a file list")));
    assertNull(received[0]);

    // With DnD off, canImport and importData both refuse even a file list.
    dndOn[0] = false;
    assertFalse(handler.canImport(target, fileList.getTransferDataFlavors()));
    assertFalse(handler.importData(target, fileList));
    assertNull(received[0]);

    dndOn[0] = true;
    // With DnD on, an equal list reaches the receiver.
    assertTrue(handler.importData(target, fileList));
    assertEquals(files, received[0]);
  }

  @Test
  public void statusCellShowsTheIconAndTheTooltipOfEachErrorCode() throws Exception {
    // Overrides the message for the session timeout, which the table below expects for code 26.
    window = UploadWindow.standalone("Message.Error.SESSION_TIMEOUT", "Please log in again");
    window.importFiles(file("a.txt", "a"));
    // Each code is paired with its expected tooltip; 999 is not in the list, so it gets the
    // failure icon and no tooltip.
    Object[][] tooltips = {
        {2, "Communication with Web Server Failed"},
        {5, "Unable to Write to the Vault"},
        {20, "Unable to Create Document Revision"},
        {22, "Document Checkin Failed"},
        {25, "Can not upload file of size zero"},
        {26, "Please log in again"},
        {101, "Unable to Access File"},
        {104, "Unknown Web Server Error"},
        {105, "Unknown Applet Error"},
        {106, "File Sharing Error: Unable to Lock File."},
        {999, null},
    };
    for (Object[] t : tooltips) {
      setStatus((Integer) t[0]);
      JLabel cell = (JLabel) window.statusCell(0);
      // The code in the message shows which entry failed.
      assertEquals("code " + t[0], t[1], cell.getToolTipText());
      assertTrue(((ImageIcon) cell.getIcon()).getDescription().endsWith("failure.png"));
    }
    // 0 shows the success icon, -2 the cancel icon and -1 no icon; none of them has a tooltip.
    Object[][] icons = {{0, "success.png"}, {-2, "cancel.png"}, {-1, null}};
    for (Object[] t : icons) {
      setStatus((Integer) t[0]);
      JLabel cell = (JLabel) window.statusCell(0);
      assertNull(cell.getToolTipText());
      if (t[1] == null)
        assertNull(cell.getIcon());
      else
        assertTrue(((ImageIcon) cell.getIcon()).getDescription().endsWith((String) t[1]));
    }
  }

  private void setStatus(int code) throws Exception {
    // Row 0 is the single file imported above; the model is changed on the EDT.
    UploadWindow.onEdt(() -> { window.panel.getModel().setFileStatus(0, code); return null; });
  }
}
