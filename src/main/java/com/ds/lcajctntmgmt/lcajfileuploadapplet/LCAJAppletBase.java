/*
 * Lets a Swing applet run either in a browser or as a desktop program. initApp marks standalone
 * mode and loads an optional properties file named by the DebugPropertyFile system property. It
 * then builds the list of URL-valued parameter names, hosts the applet in a centered JFrame, and
 * calls init and start itself. getParameter reads from those properties and then system properties
 * when standalone, or from applet parameters in a browser. In the browser, parameters listed in
 * URL_PARAMS that begin with "/" are prefixed with the page's protocol, host and port, and page
 * interaction goes through javascript: URLs shown via the AppletContext.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Base class for Java applets that can also be run as a standalone program.
 */
public class LCAJAppletBase extends JApplet 
{
  /**
   * Its value lists, separated by semicolons, commas or spaces, the names of other parameters to
   * treat as server-relative URLs.
   */
  private static final String PARAM_URL_PARAMS = "URL_PARAMS";

  /**
   * Set only by initApp; decides where parameters are read from and turns the browser-only page
   * calls into no-ops.
   */
  private boolean _isStandalone = false;
  
  private Properties _props = new Properties();
  
  private Vector _URLParams = new Vector();
  
  /**
   * Public so the page script run by getCookieFromBrowser can assign it through
   * document.applets[0].
   */
  public String cookie;
  
  //Main method
  public static void main(String[] args) 
  {
    initApp(args, new LCAJAppletBase());  
  }
  
  protected static void initApp(String[] args, LCAJAppletBase applet) 
  {
    // Must be set before setProperties and constructURLParamList so that getParameterInternal
    // reads the properties file and system properties instead of applet parameters.
    applet._isStandalone = true;

    String propFilename = System.getProperty("DebugPropertyFile");
    if(propFilename != null)
    {
      Properties props = new Properties();
      FileInputStream in = null;

      try 
      {
        in = new FileInputStream(propFilename);
        props.load(in);
        applet.setProperties(props);
      }
      catch(FileNotFoundException fnfe)
      {
        System.err.println("DebugPropertyFile not found: "+propFilename);
        fnfe.printStackTrace(System.err);
      }
      catch(IOException ioe)
      {
        ioe.printStackTrace(System.err);
      }
      finally
      {
        // in stays null if the file could not be opened; the exception from close is then absorbed
        // here.
        try { in.close(); } catch(Exception e) {}
      }
    }    
    
    applet.constructURLParamList();
    
    //Frame hosting the applet
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setTitle(applet.getTitle());
    frame.getContentPane().add(applet, BorderLayout.CENTER);
    
    // Called directly because no browser drives the lifecycle here; pack comes after so the frame
    // fits the UI that init built.
    applet.init();
    applet.start();
    
    frame.pack();
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // For a 1920x1080 screen and a 400x300 frame, the location is (760, 390).
    frame.setLocation((screenSize.width - frame.getSize().width) / 2, (screenSize.height - frame.getSize().height) / 2);
    
    frame.setVisible(true);    
  }
  
  //Returns true if the applet is being run as a standalone program rather than as a browser applet.
  public boolean isStandalone() 
  { 
    return _isStandalone; 
  }   

  protected void setProperties(Properties props) 
  {
    _props = props;
  }
  
  public String getParameter(String key, String def) 
  {
    String param = getParameterInternal(key, def);
        
    if(!_isStandalone && _URLParams.contains(key) && param != null && param.startsWith("/"))
    {
      URL base = getDocumentBase();
      
      StringBuffer s = new StringBuffer(40).append(base.getProtocol()).append("://").append(base.getHost());
      
      if(base.getPort() != -1)
        s = s.append(":").append(base.getPort());
      
      param = s.append(param).toString();
    }
    
    return param;
  }

  private String getParameterInternal(String key, String def) 
  {
  	if(_isStandalone)
    {
      // A value in the properties file wins over a system property of the same name, and def is
      // used only when neither exists.
      return _props.getProperty(key) != null ? _props.getProperty(key) : System.getProperty(key, def);
    }
    else
    {
      return getParameter(key) != null ? getParameter(key) : def;
    }
  }
  
  private void constructURLParamList()
  {
    String urls = getParameterInternal(PARAM_URL_PARAMS, null);

    if(urls != null)
    {
      // For "A;B, C" the tokens are A, B and C; repeated separators yield no empty names.
      StringTokenizer toks = new StringTokenizer(urls, ";, ");

      while(toks.hasMoreTokens())
      {
        _URLParams.addElement(toks.nextElement());
      }
    }
  }
  
  protected void initUI() 
  {
  }
  
  //Title of the standalone frame
  public String getTitle() 
  {
    return "Main Frame";
  }

  //Get parameter info
  public String[][] getParameterInfo() 
  {
    return null;
  }

  //Initialize the applet
  public void init() 
  {
    try 
    {
      constructURLParamList();
      // invokeAndWait builds the UI on the event dispatch thread and blocks until initUI returns;
      // any exception it throws is printed, not rethrown.
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { initUI(); } } );
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    
    System.out.println("LCAJAppletBase init done.");
  }

  //Start applet
  public void start() 
  {
    System.out.println("LCAJAppletBase started.");
    
    // Forwards the component's minimum size to the hosting page; in standalone mode setMinimumSize
    // does nothing.
    Dimension dim = getMinimumSize();
    
    setMinimumSize(dim.width, dim.height);
  }

  //Stop applet
  public void stop() 
  {
    System.out.println("LCAJAppletBase stopped.");
  }

  //Destroy applet
  public void destroy() 
  {
    System.out.println("LCAJAppletBase destroyed.");
  }

  
  //Get Applet information
  public String getAppletInfo() 
  {
    return "LCAJAppletBase, Example Corp.";
  }
  
  /*
   * cookie housekeeping stuff
   */
  
  public String getCookie()
  {
    return cookie;
  }
  
  public void setCookie(String cook)
  {
    cookie = cook;
  }
  
  void getCookieFromBrowser()
  {
    if(!isStandalone())
    {
      AppletContext ctx = getAppletContext();
  
      if (ctx != null) 
      {
        try
        {
          // Showing this javascript: URL in the current frame makes the page copy document.cookie
          // into the cookie field of the first applet on the page; any failure is silently
          // ignored.
          ctx.showDocument(new URL("javascript:{document.applets[0].cookie = document.cookie; void 0;}"), "_self");
        }
        catch (Exception e)
        {
          ;
        }
        
        System.out.println("getCookieFromBrowser run!");
      }
    }
  }
  
  // asks the hosting page to apply a minimum applet size, if it defines setMinimumAppletSize
  void setMinimumSize(int width, int height)
  {
    if(!isStandalone())
    {
      AppletContext ctx = getAppletContext();
  
      if (ctx != null) 
      {
        try
        {
          StringBuffer sb = new StringBuffer("javascript:{if(typeof setMinimumAppletSize != 'undefined') setMinimumAppletSize(");
          
          // For width 300 and height 200 the call becomes setMinimumAppletSize(300,200); the
          // typeof guard leaves pages without that function untouched.
          sb = sb.append(width).append(",").append(height).append("); void 0;}");
          
          ctx.showDocument(new URL(sb.toString()), "_self");
        }
        catch (Exception e)
        {
          ;
        }
        
        System.out.println("setMinimumSize run!");
      }
    }
  }
}
