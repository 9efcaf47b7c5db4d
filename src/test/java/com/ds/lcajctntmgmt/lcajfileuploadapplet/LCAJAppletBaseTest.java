/*
 * Checks that LCAJAppletBase.main, run with no arguments, shows the applet in a frame titled Main
 * Frame and marks it standalone. It also checks that getParameter reads JVM system properties and
 * falls back to the given default when a property is not set.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JFrame;

import org.junit.Test;

public class LCAJAppletBaseTest {
  @Test
  public void mainShowsTheBareAppletWithItsParametersFromSystemProperties() throws Exception {
    // Cleared because UploadWindow.standalone sets it to a settings file, and this test expects
    // parameters from system properties alone.
    System.clearProperty("DebugPropertyFile");
    System.setProperty("VaultNameList", "FromTheCommandLine");
    LCAJAppletBase.main(new String[0]);
    Frame[] frames = Frame.getFrames();
    JFrame frame = (JFrame) frames[frames.length - 1];
    try {
      LCAJAppletBase applet = (LCAJAppletBase) frame.getContentPane().getComponent(0);
      assertEquals("Main Frame", frame.getTitle());
      assertTrue(frame.isShowing() && applet.isStandalone());
      assertEquals("FromTheCommandLine", applet.getParameter("VaultNameList", "default"));
      assertEquals("default", applet.getParameter("DefaultVault", "default"));
    } finally {
      frame.dispose();
      System.clearProperty("VaultNameList");
    }
  }
}
