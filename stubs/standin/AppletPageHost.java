/*
 * Stand-in for the browser's Java plug-in that hosted the upload applet in a web page
 * (it does not run on this machine). It reads the page's applet parameters from a
 * properties file and the page's URL from its command line, gives the applet an
 * AppletStub and AppletContext, and prints each URL handed to showDocument: that is
 * the javascript the page would run. Reload does what a page reload does: stop() and
 * destroy(), then a new applet with the same parameters in the same JVM.
 *
 *   java -cp target/classes standin.AppletPageHost <page parameters file> <page URL> [document.cookie]
 */
package standin;

import com.ds.lcajctntmgmt.lcajfileuploadapplet.gui.LCAJFileUploadApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletPageHost implements AppletStub, AppletContext {
    static {
        // the applet's page calls are javascript: URLs; the page, not Java, runs them
        URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) throws IOException {
                throw new IOException("javascript: URLs run in the page");
            }
        });
    }

    private final Properties _params;
    private final URL _page;
    private final JFrame _frame = new JFrame();
    private LCAJFileUploadApplet _applet;

    public AppletPageHost(Properties params, URL page) {
        _params = params;
        _page = page;
        _frame.setTitle("Applet host stand-in: " + page);
        JButton reload = new JButton("Reload");
        reload.addActionListener(e -> new Thread(this::reload).start());
        _frame.getContentPane().add(reload, BorderLayout.SOUTH);
        _frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        _frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
                System.exit(0);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        Properties params = new Properties();
        params.load(new FileInputStream(args[0]));
        AppletPageHost host = new AppletPageHost(params, new URL(args[1]));
        LCAJFileUploadApplet applet = host.load();
        if (args.length > 2)
            applet.setCookie(args[2]); // what the page's script hands in
    }

    /** Loads a new applet into the page: init() and start() run on the calling thread, not the event thread. */
    public LCAJFileUploadApplet load() {
        LCAJFileUploadApplet applet = new LCAJFileUploadApplet();
        applet.setStub(this);
        onEventThread(() -> {
            _frame.getContentPane().add(applet, BorderLayout.CENTER);
            _frame.setVisible(true);
        });
        applet.init();
        applet.start();
        onEventThread(() -> _frame.pack());
        _applet = applet;
        return applet;
    }

    public LCAJFileUploadApplet reload() {
        close();
        return load();
    }

    /** stop() and destroy(), as the page does when it is left. */
    public void close() {
        _applet.stop();
        _applet.destroy();
        onEventThread(() -> _frame.getContentPane().remove(_applet));
    }

    public JFrame getFrame() {
        return _frame;
    }

    private static void onEventThread(Runnable r) {
        try {
            if (SwingUtilities.isEventDispatchThread())
                r.run();
            else
                SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // AppletStub
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return _page;
    }

    public URL getCodeBase() {
        try {
            return new URL(_page, ".");
        } catch (IOException e) {
            return _page;
        }
    }

    public String getParameter(String name) {
        return _params.getProperty(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("page runs (" + target + "): " + url);
    }

    public void showStatus(String status) {
        System.out.println("page status: " + status);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList((Applet) _applet));
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
