/*
 * Builds and runs the Swing interface of a file upload applet: a file table, a column of action
 * buttons, a vault chooser and a progress area, all labelled, coloured and configured from applet
 * parameters. initUI must run first, because it creates the table, the controller, the drop
 * targets and the glass pane that every other method here uses. The buttons and both drop targets
 * send their events to one LCAJFileUploadPanelController, and the controller drives the panel back
 * through accessors such as getModel, getProgressBar, getButton and formatMessage. The table model
 * is kept in a static cache keyed by session and dialog path, so saveStatus followed by a new
 * initUI with the same key reuses the same file list. A single cell renderer draws status icons
 * with error tooltips, striped rows and formatted file sizes.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import com.ds.lcajctntmgmt.lcajfileuploadapplet.gui.dnd.LCAJFileListDnDHandler;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Main panel class of the applet
 */
public class LCAJFileUploadPanel extends JPanel
{
  // -------------------- CLASS VARIABLES ---------------------- 

  //the cache for the complete file list.
  private static Hashtable _cache = new Hashtable();
  // --------------------CONSTANTS  ---------------------- 
  public static final String MSG_FILE_UPLOADING = "Message.FILE_UPLOADING";
  /**
   * These message keys serve two purposes: they are applet parameter names holding localized text,
   * and they are the label suffixes that formatMessage matches with endsWith.
   */
  public static final String MSG_FILE_UPLOADED = "Message.FILE_UPLOADED";
  public static final String MSG_FILE_UPLOAD_CANCELLED = "Message.FILE_UPLOAD_CANCELLED";
  public static final String MSG_FILE_UPLOAD_FAILED = "Message.FILE_UPLOAD_FAILED";
  public static final String MSG_FILE_UPLOAD_STATISTICS = "Message.FILE_UPLOAD_STATISTICS";
  public static final String MSG_TOTAL_TIME = "Message.TOTAL_TIME";
  public static final String MSG_PROGRESS = "Message.PROGRESS";

  //IDs for button components
  public static final int UPLOAD_BUTTON = 0;
  /**
   * Ids passed to getButton, which starts with UPLOAD_BUTTON at 0; any value outside 0 to 4
   * returns null.
   */
  public static final int STOP_BUTTON = 1;
  public static final int REMOVE_BUTTON = 2;
  public static final int REMOVEALL_BUTTON = 3;
  public static final int BROWSE_BUTTON = 4;

  // --------------------- INSTANCE VARIABLES ------------------
  private LCAJFileUploadApplet _applet;

  private JTextArea _statusTextArea = new JTextArea();
  private JButton clearButton = new JButton();
  private JPanel statusButtonPanel = new JPanel();
  private JPanel statusPanel = new JPanel();

  //UI components....
  private JTable _fileTable;
  private JButton _removeAllButton = new JButton();
  private JButton _removeButton = new JButton();
  private JButton _stopButton = new JButton();
  private JButton _uploadButton = new JButton();
  private JButton _browseButton = new JButton();
  private JComboBox _vaultComboBox = new JComboBox();
  private JLabel _statusLabel = new JLabel();
  private JProgressBar uploadProgressBar = new JProgressBar();
  private JLabel _timeLabel = new JLabel();
  private Color _bgColor;
  private Color _tablePrimaryColor;
  private Color _tableSecondaryColor;
  private Color _tableHilightColor;

  /**
   * Icons loaded from URL parameters in initUI and read by FileTableCellRenderer for model column
   * 0; an icon whose load failed stays null, so its status shows no image.
   */
  private ImageIcon successImage;
  private ImageIcon failureImage;
  private ImageIcon cancelImage;
  private ImageIcon rollingImage;

  /**
   * Package access so RollingLabelAction can append dots to the text that follows the progress
   * label.
   */
  JLabel _rollingLabel = new JLabel();
  /**
   * Non-null only between setRolling(true) and setRolling(false).
   */
  private Timer _timer;
  /**
   * Glass pane overlay that setWaitingCursor shows with a wait cursor while work is running.
   */
  private JLabel _glass;

  /**
   * One shared renderer instance that the table's getCellRenderer override returns for every cell.
   */
  FileTableCellRenderer _renderer = new FileTableCellRenderer(this);
  /**
   * Handler for this panel.
   */
  private LCAJFileUploadPanelController _controller;
  /**
   * Drop targets accepting file lists
   */
  private DropTarget _dt;//drop on the applet area
  /**
   * Two targets are needed so files can be dropped on the applet area as well as on the table
   * itself; setDnD switches both together.
   */
  private DropTarget _dtTable;//drop on the table area

  // -------------------- PUBLIC METHODS --------------------

  /**
   * Constructor.
   */
  public LCAJFileUploadPanel(LCAJFileUploadApplet applet)
  {
    // Only stores the applet; table, controller, glass pane and drop targets stay null until
    // initUI runs.
    _applet = applet;
  }

  /**
   * Initialize all user interface
   */
  public  void initUI()
  {
    //set background color
    _bgColor = translateColor(_applet.getParameter("BGColor", "250,231,195") );
    // translateColor returns null for a missing or malformed value, and only the background has a
    // fallback here; the three table colors below stay null if their parameter cannot be parsed.
    if (_bgColor == null)
      _bgColor = new Color(250,231,195);

    setBackground(_bgColor);
    setLayout(new BorderLayout());

    //set Table
    Vector data = new Vector();

    // Model column 0 has an empty title because it holds the status icon drawn by the renderer.
    data.add("");
    data.add( _applet.getParameter("Title.Table.Column.Name", "File Name") );
    data.add( _applet.getParameter("Title.Table.Column.Location", "File Location") );
    data.add( _applet.getParameter("Title.Table.Column.Size", "File Size") );
    // Custom column titles follow the four fixed columns; with the default "Document ID" the table
    // has five columns.
    addCustomColumns(data);

    //set table colors
     _tablePrimaryColor = translateColor(_applet.getParameter("TablePrimaryColor", "255,255,255") );
     _tableSecondaryColor = translateColor(_applet.getParameter("TableSecondaryColor", "255,241,219") );
     _tableHilightColor = translateColor(_applet.getParameter("TableHilightColor", "255,118,0") );

     // All four icons load inside one try, so an exception on any URL leaves that icon and every
     // icon after it null, while the ones loaded before it are kept.
     try {     
        successImage = new ImageIcon( new URL( _applet.getParameter("SuccessImage", "") ));
        failureImage = new ImageIcon( new URL( _applet.getParameter("FailureImage", "") ));
        rollingImage = new ImageIcon(new URL(_applet.getParameter("RollingImage", "")));
        cancelImage  = new ImageIcon(new URL(_applet.getParameter("CancelImage", "")));
     }
     catch ( Exception e ) {
       e.printStackTrace();
     }


    // For example, a JSESSIONID of "abc" and a JDIALOG_PATH of "/d" give the key
    // "abc./d.LCAJFileUploadAppletTableModel", which is the same key saveStatus writes.
    String key = getCacheKey() + "." +
        "LCAJFileUploadAppletTableModel";
     LCAJFileUploadTableModel fileTableModel;
     // A model saved earlier under the same key is reused with its rows and statuses, and the
     // freshly built column titles are ignored.
     if (_cache.get(key) == null)
     {
       fileTableModel = new LCAJFileUploadTableModel(data, getCustomAttributeNames());
     }
     else
     {
       fileTableModel = (LCAJFileUploadTableModel)_cache.get(key);
     }
    // Every cell goes through _renderer whatever its column class; the renderer delegates to the
    // table's default renderers for every column except model column 0.
    _fileTable = new JTable(fileTableModel){
      public TableCellRenderer getCellRenderer(int row, int column) {
        return _renderer;
      }
    };
    _fileTable.setSelectionBackground(_tableHilightColor);
    _fileTable.setPreferredScrollableViewportSize(new Dimension(200,200));

      //set specific settings for different columns
      TableColumn column = null;
      // Loops over view columns with the same count as the title vector, so custom columns keep
      // their default widths.
      for (int i=0; i < data.size(); i++)
      {
        column = _fileTable.getColumnModel().getColumn(i);
        switch(i)
        {
          // Fixes the status icon column at 16 pixels so it cannot be resized.
          case 0: column.setMaxWidth(16);
                  column.setMinWidth(16);
                  break;
          case 1: //fall through.. increase the width of name
          case 3: column.setPreferredWidth(100);  //make size and filename columns larger
                  break;
          default:
                  break;
        }
      }

    // Lowered bevel with two highlight and two shadow tones, plus a 2 pixel empty inset around the
    // table viewport.
    Border bbLowered = BorderFactory.createBevelBorder(EtchedBorder.LOWERED,  Color.white
                                                  , Color.white,  new Color(103,101,98), new Color(148,145,140));

    CompoundBorder cbLine =   BorderFactory.createCompoundBorder(
                                 bbLowered, BorderFactory.createEmptyBorder(2,2,2,2));
    JScrollPane listScrollPane = new JScrollPane();
    listScrollPane.setBorder(cbLine);
    listScrollPane.setMinimumSize(new Dimension(100,20));
    listScrollPane.setPreferredSize(new Dimension(300,100));
    listScrollPane.getViewport().add(_fileTable, null);
    listScrollPane.getViewport().setOpaque(false);
    listScrollPane.setOpaque(false);
    // The same listener type is also attached to the button column below.
    listScrollPane.addMouseListener(new MyMouseListener(this));

    //set action button panel
    _controller = new LCAJFileUploadPanelController(this);

    // Each button gets an action command string and the shared controller as its listener, so the
    // controller has to be created before this block.
    String title, tooltip;
    //---browse button---
    title = _applet.getParameter("Title.Button.Browse", "Browse") + "...";
    // A button tooltip defaults to the button's own title when no tooltip parameter is given.
    tooltip = _applet.getParameter("Title.Button.Tooltip.Browse", title);
    _browseButton.setText(title);
    _browseButton.setActionCommand("browse");
    _browseButton.addActionListener(_controller);
    _browseButton.setToolTipText(tooltip);

    //---remove button---
    title = _applet.getParameter("Title.Button.Remove", "Remove");
    tooltip = _applet.getParameter("Title.Button.Tooltip.Remove", title);
    _removeButton.setText(title);
    _removeButton.setActionCommand("remove");
    _removeButton.addActionListener(_controller);
    _removeButton.setToolTipText(tooltip);

    //---Remove All button---
    title = _applet.getParameter("Title.Button.RemoveAll", "Remove All");
    tooltip = _applet.getParameter("Title.Button.Tooltip.RemoveAll", title);
    _removeAllButton.setText(title );
    _removeAllButton.setActionCommand("removeall");
    _removeAllButton.addActionListener(_controller);
    _removeAllButton.setToolTipText(tooltip);

    //---upload button---
    title = _applet.getParameter("Title.Button.Upload", "Upload");
    tooltip = _applet.getParameter("Title.Button.Tooltip.Upload", title);
    _uploadButton.setText(title);
    _uploadButton.setActionCommand("upload");
    _uploadButton.addActionListener(_controller);
    _uploadButton.setToolTipText(tooltip);

    //---stop button---
    title = _applet.getParameter("Title.Button.Stop", "Stop");
    tooltip = _applet.getParameter("Title.Button.Tooltip.Stop", title);
    _stopButton.setText(title);
    _stopButton.setActionCommand("stop");
    _stopButton.addActionListener(_controller);
    _stopButton.setToolTipText(tooltip);

    JPanel buttonPanel = new JPanel();
    // Five rows by one column, one row per button, with 2 pixel gaps.
    buttonPanel.setLayout(new GridLayout(5, 1, 2, 2));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
    buttonPanel.setOpaque(false);
    buttonPanel.add(_browseButton, null);
    buttonPanel.add(_removeButton, null);
    buttonPanel.add(_removeAllButton, null);
    buttonPanel.add(_uploadButton, null);
    buttonPanel.add(_stopButton, null);

    JPanel buttonPanelParent = new JPanel();
    buttonPanelParent.setLayout(new BorderLayout());
    buttonPanelParent.setOpaque(false);
    // Placing the grid NORTH inside a BorderLayout keeps the buttons at their preferred height
    // instead of stretching them down the whole east side.
    buttonPanelParent.add(buttonPanel, BorderLayout.NORTH);
    buttonPanelParent.addMouseListener(new MyMouseListener(this));

    //set vault panel

    //create vault label
    JLabel vaultLabel = new JLabel();
    vaultLabel.setText(_applet.getParameter("Title.Lable.Vault", "Vault") + ":");

    //retrieve vault from parameter
    String vault = _applet.getParameter("VaultNameList", "");
    // Vault names are separated by commas or semicolons; with an empty list the combo box has no
    // selection, and getParameters then leaves SelectedVault out.
    StringTokenizer st = new StringTokenizer( vault, ",;");
    while (st.hasMoreTokens() )
      _vaultComboBox.addItem( st.nextToken() );

    // The combo box is not editable, so a DefaultVault name that is not in the list leaves the
    // selection as it was.
    if ( _applet.getParameter("DefaultVault", "").length() > 0)
    {
      _vaultComboBox.setSelectedItem( _applet.getParameter("DefaultVault", "") );
    }


    //add vault label and selection box
    JPanel vaultPanel = new JPanel();
    vaultPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    vaultPanel.setOpaque(false);

    vaultPanel.add(vaultLabel, null);
    vaultPanel.add(_vaultComboBox, null);

    //set status area
    _statusLabel.setText( _applet.getParameter("Title.Label.Progress", "Progress") + ":");

    // An 8 pixel tall bar, placed SOUTH under the status label, rolling dots and time label.
    uploadProgressBar.setPreferredSize(new Dimension(150,8));
    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new BorderLayout());
    statusPanel.setOpaque(false);

    JPanel subPanel = new JPanel();
    subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    subPanel.setOpaque(false);
    subPanel.add(_statusLabel, null);
    subPanel.add(_rollingLabel, null);
    statusPanel.add( subPanel, BorderLayout.CENTER);
    statusPanel.add(_timeLabel, BorderLayout.EAST);


    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new BorderLayout());
    progressPanel.add(statusPanel, BorderLayout.CENTER);
    progressPanel.add(uploadProgressBar, BorderLayout.SOUTH);
    progressPanel.setOpaque(false);
    //organize the four parts into their place
    add( listScrollPane,   BorderLayout.CENTER );
    // Table in the centre, buttons on the east, vault chooser on top and progress area at the
    // bottom.
    add( buttonPanelParent,  BorderLayout.EAST );
    add( vaultPanel,       BorderLayout.NORTH);
    add( progressPanel,    BorderLayout.SOUTH );


    //set up this evnironment to accept dragget&dropped files
    //init drop target
    _controller.loadStatus();
    // Each target gets its own handler, and both handlers wrap the same controller; the targets
    // are active from the start.
    _dt = new DropTarget(_applet, new LCAJFileListDnDHandler(_controller) );
    _dtTable = new DropTarget(_fileTable, new LCAJFileListDnDHandler(_controller) );
    _dt.setActive(true);
    _dtTable.setActive(true);
    
    //set up panel cursor
    _glass = new JLabel()
    {
      protected void paintComponent(java.awt.Graphics g)
      {
        // Paints white at alpha 70 out of 255 over the whole applet, giving a faded look while the
        // wait cursor is shown.
        g.setColor(new Color(255,255,255,70));
        g.fillRect(0, 0, getWidth(), getHeight());
      }
    };
    // Installed once here; setWaitingCursor only toggles its visibility.
    _applet.setGlassPane(_glass);

    String docType = _applet.getParameter("ENOVIAType","DocRevision");

    // Reads ENOVIAType with the same default that getParameters sends.
    System.out.println("The document type to be created is: " + docType);

    System.out.println("initUI finished.");
  }

  /**
   * Requires initUI to have run, because both drop targets are created there.
   */
  public void setDnD(boolean b)
  {
    _dt.setActive(b);
    _dtTable.setActive(b);
  }
  /**
   * return the file list table
   */
  public JTable getTable()
  {
    return _fileTable;
  }

  /**
   * Return the current data model
   */
  public LCAJFileListIF getModel()
  {
    // The model is either the cached or the new LCAJFileUploadTableModel from initUI, and the cast
    // relies on it implementing LCAJFileListIF.
    return (LCAJFileListIF) _fileTable.getModel();
  }

  /**
   * Return current progress bar
   */
  public JProgressBar getProgressBar()
  {
    return uploadProgressBar;
  }

  /**
   * Return label that shows current status information
   */
  public JLabel getStatusLabel()
  {
    return _statusLabel;
  }

  /**
   * Return label that shows time information
   */
  public JLabel getTimeLabel()
  {
    return _timeLabel;
  }

  /**
   * Maps the public button ids to their buttons so the controller can enable or disable them by
   * id.
   */
  public JButton getButton(int id)
  {
    switch (id)
    {
      case UPLOAD_BUTTON:
        return _uploadButton;
      case STOP_BUTTON:
        return _stopButton;
      case REMOVE_BUTTON:
        return _removeButton;
      case REMOVEALL_BUTTON:
        return _removeAllButton;
      case BROWSE_BUTTON:
        return _browseButton;
    }
    return null;
  }
  
  /**
   * Return file vault name list combo box
   */
  public JComboBox getVaultCombo()
  {
    return _vaultComboBox;
  }

  /**
   * Return the key prefix for the local cache "_cache",
   * built from the session id and the dialog path
   */
  public String getCacheKey()
  {
    // Two parts joined with a dot; initUI and saveStatus each append the model suffix to it.
    return _applet.getParameter("JSESSIONID" ,"") + "." + _applet.getParameter("JDIALOG_PATH", "");
  }

  /**
   * Save current file data and its status to local cache
   */
  public void saveStatus()
  {
    String key = getCacheKey() + "." +
        "LCAJFileUploadAppletTableModel";
      // Stores the live model object itself, so later edits made by this panel also show in the
      // cached entry; the controller then saves its own state.
      _cache.put(key, _fileTable.getModel());
    _controller.saveStatus();
  }

  /**
   * Retrieve parameters value from the applet
   */
  public Hashtable getParameters()
  {
    // Builds a fresh table of request settings on each call, so a change of vault is picked up at
    // upload time.
    Hashtable params = new Hashtable();
    params.put("UploadURL", _applet.getParameter("UploadURL", "") );
    params.put("ENOVIAType", _applet.getParameter("ENOVIAType" ,"DocRevision"));
    // Hashtable rejects null values, so SelectedVault is only added when an item is selected.
    if (_vaultComboBox.getSelectedItem() != null)
    {
      params.put("SelectedVault", _vaultComboBox.getSelectedItem());
    }
    
    params.put("CustomAttributes", _applet.getParameter("CustomAttributes", "V_ID") );
    // A cookie available from the applet takes priority over the Cookie parameter.
    if (_applet.getCookie() != null)
    {
      params.put("Cookie", _applet.getCookie());
    }
    else
      params.put("Cookie", _applet.getParameter("Cookie", ""));

    System.out.println("---cookie param--- [hidden]");

    params.put("ServerHandler", _applet.getParameter("ServerHandler", ""));
    
    return params;
  }

  /**
   * Add customized column names
   */
  private void addCustomColumns(Vector data)
  {
    // Titles are split on commas or semicolons, so "ID;Owner" adds two columns.
    String val = _applet.getParameter( "CustomAttributesTitle" , "Document ID" );
    StringTokenizer st = new StringTokenizer( val, ",;" );
    while ( st.hasMoreTokens() )
      data.add(st.nextToken());
  }

  /**
   * Get CustomAttributes parameters and save these to a Vector.
   */
  private Vector getCustomAttributeNames()
  {
    Vector data = new Vector();
    // Uses the same separators as the titles; the default gives the single name V_ID.
    String val = _applet.getParameter( "CustomAttributes" , "V_ID" );
    StringTokenizer st = new StringTokenizer( val, ",;" );
    while ( st.hasMoreTokens() )
      data.add(st.nextToken());
    return data;
  }

  /**
   * Utility method to translate RGB color string into a Color object
   */
  private Color translateColor( String colorString )
  {
    // Parses the first three integers separated by commas, semicolons or spaces; "255, 118, 0"
    // gives Color(255,118,0), while "1,2" gives null because only two numbers are found.
    int i = 0;
    Color color = null;
    StringTokenizer colorTokens;
    int[] colorValues = new int[3];

    if ( colorString != null )
    {
      try
      {
        colorTokens = new StringTokenizer(colorString, ",; ");
        // Tokens after the third are ignored, so "1,2,3,4" still gives Color(1,2,3).
        while ( colorTokens.hasMoreTokens() && i < 3 )
        {
          colorValues[i] = Integer.parseInt(colorTokens.nextToken());
          i++;
        }
        // A non-numeric token, or a value outside 0 to 255 that the Color constructor refuses,
        // throws into the catch below and leaves the result null.
        if ( i == 3 )
        {
          color= new Color( colorValues[0], colorValues[1], colorValues[2]);
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

    return color;
  }

  /**
   * Switches both the browser page and the applet into or out of a busy state; the page part is
   * skipped when the applet runs standalone.
   */
  public  void setWaitingCursor(boolean b)
  {
    {
      if(b)
      {
        if ( !_applet.isStandalone() )
        {
          AppletContext context = _applet.getAppletContext();
          if( context != null )
          {
            try {
              // Asks the applet context to open a javascript: URL in the same frame so the hosting
              // page's setWaitingCursor function runs; any failure is ignored, and the glass pane
              // is still shown.
              context.showDocument(new URL("javascript:{setWaitingCursor(true);void 0;}"), "_self");
            }
            catch( Exception ex ) { }
          }
        }
        // The visible glass pane covers the applet and carries the wait cursor.
        _glass.setVisible(true);
        _glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The stop button keeps a normal cursor so it still looks clickable during an upload.
        _stopButton.setCursor(Cursor.getDefaultCursor());
      }
      else
      {
        if ( !_applet.isStandalone() )
        {
          AppletContext context = _applet.getAppletContext();
          if( context != null )
          {
            try {
              context.showDocument(new URL("javascript:{setWaitingCursor(false);void 0;}"), "_self");
            }
            catch( Exception ex ) { }
          }
        }
        // Resets the panel cursor as well as hiding the glass pane.
        setCursor(Cursor.getDefaultCursor());
        _glass.setVisible(false);
      }
    }
  }

  /**
   * Start or stop the timer that animates the rolling label.
   */  
  public void setRolling(boolean start)
  {
    // Each start builds a new 300 ms timer; stopping dereferences _timer, so a false call has to
    // follow a true call.
    if (start)
    {
      RollingLabelAction taskPerformer = new RollingLabelAction(this);
      _timer = new Timer(300, taskPerformer);
      _timer.start();
    }
    else
    {
      // Clearing the label removes any dots left from the last tick.
      _timer.stop();
      _timer = null;
      _rollingLabel.setText("");
    }
  }

  /**
   * Cycles the rolling label through up to 11 dots, then clears it.
   */
  private static final class RollingLabelAction extends AbstractAction
  {
    /**
     * Counts ticks modulo 12 and decides when the dots are wiped.
     */
    private int dotCount;
    private final LCAJFileUploadPanel panel;

    RollingLabelAction(LCAJFileUploadPanel panel) {
      this.panel = panel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
      // Ticks 1 to 11 each add a dot, and tick 12 wraps to 0 and clears, so one full cycle takes
      // 12 ticks, 3.6 seconds at 300 ms.
      dotCount = (1 + dotCount) % 12;
      if (0 == dotCount) {
        panel._rollingLabel.setText("");
      } else {
        panel._rollingLabel.setText(panel._rollingLabel.getText() + ".");
      }
    }
  }

  /**
   * Renders every table cell: model column 0 as a status icon with an error tooltip, and every
   * other column through the table's default renderer, recoloured in alternating row stripes.
   */
  public static class FileTableCellRenderer extends JLabel implements TableCellRenderer
  {
    private final LCAJFileUploadPanel panel;


    public FileTableCellRenderer(LCAJFileUploadPanel panel) {
      this.panel = panel;
    }

    public Component getTableCellRendererComponent (JTable table, Object value,
                   boolean isSelected, boolean hasFocus, int row, int columnIndex) {

      // Works with the model column index so each column's special handling follows it if the view
      // columns are reordered.
      int modelIndex = table.getColumnModel().getColumn( columnIndex ).getModelIndex();
      String colData = "";
      if ( modelIndex == 0 )
      {
        // The model's column 0 value has to be an int array whose first element is the status:
        // above zero an error code, 0 success, -2 cancelled, and any other value no icon.
        int[] error = (int[])table.getModel().getValueAt( row, modelIndex );
        if ( error[0] > 0 )
        {
          setIcon(panel.failureImage);

          //map the error code to its tool tip message
          switch (error[0])
          {
            // These codes share the communication failure text; each message is read from an
            // applet parameter with an English default.
            case 1:
            case 2:
            case 3:
            case 4:
            case 23:
            case 24:
            case 102:
            case 103:
            {
              //communication failure
              colData = panel._applet.getParameter("Message.Error.COMMU_FAILURE",
                                                   "Communication with Web Server Failed");
              break;
            }
            case 5:
            case 21:
            {
              //vault write failure
              colData = panel._applet.getParameter("Message.Error.VAULT_WRITE_FAILURE",
                                                   "Unable to Write to the Vault");
              break;
            }
            case 20:
            {
              colData = panel._applet.getParameter("Message.Error.DOCUMENT_CREATION_FAILURE",
                                                   "Unable to Create Document Revision");
              break;
            }
            case 22:
            {
              //checkin failure
              colData = panel._applet.getParameter("Message.Error.DOC_CHECKIN_FAILURE",
                                                   "Document Checkin Failed");
              break;
            }
            case 25:
            {
              colData = panel._applet.getParameter("Message.Error.FILESIZE_ZERO",
                                                   "Can not upload file of size zero");
              break;
            }
            case 26:
            {
              colData = panel._applet.getParameter("Message.Error.SESSION_TIMEOUT", "User Session Timed out");
              break;
            }
            case 101:
            {
              //file access failure
              colData = panel._applet.getParameter("Message.Error.FILE_ACCESS_FAILURE",
                                                   "Unable to Access File");
              break;
            }
            case 104:
            {
              colData = panel._applet.getParameter("Message.Error.UNKNOWN_SERVER_ERROR",
                                                   "Unknown Web Server Error");
              break;
            }
            case 105:
            {
              colData = panel._applet.getParameter("Message.Error.UNKNOWN_CLIENT_ERROR",
                                                   "Unknown Applet Error");
              break;
            }
            case 106:
            {
              colData = panel._applet.getParameter("Message.Error.FILE_SHARING_ERROR",
                                                   "File Sharing Error: Unable to Lock File.");
              break;
            }
            // An unmapped positive code still shows the failure icon, but the tooltip stays empty
            // and is cleared below.
            default:
              System.err.println("Unknown error code: " + error[0]);
          }
        }
        else if ( error[0] == 0 )
        {
          //successful
          setIcon(panel.successImage);
        }
        else if ( error[0] == -2 )
        {
          //cancelled
          setIcon(panel.cancelImage);
        }
        else
        {
          setIcon(null);// do not keep any image
        }

        // A null tooltip is set instead of an empty string, which stops an empty tip from
        // appearing.
        if (colData.length() > 0)
          setToolTipText(colData);
        else //clear tool tip
          setToolTipText(null);

        setOpaque(true);
        setAlignmentX(CENTER_ALIGNMENT);
        setText("");
        return this;

      }
      // Reuses the default renderer for the column's class, then adjusts that shared component;
      // opacity is forced so the stripe colour actually paints.
      Component c = table.getDefaultRenderer(table.getModel().getColumnClass(modelIndex)).
                         getTableCellRendererComponent(
                             table, value, isSelected, hasFocus, row, columnIndex);
      if (c instanceof JComponent) {
        JComponent jc = (JComponent)c;
        jc.setOpaque(true);
      }

      //se the background color
      if (!isSelected)
      {
        // Selected rows keep the selection background; otherwise even rows get the primary colour
        // and odd rows the secondary colour.
        if ( row%2 == 0 )
          c.setBackground(panel._tablePrimaryColor);
        else
          c.setBackground(panel._tableSecondaryColor);
      }

      if (c instanceof JLabel)
      {
        String tip = table.getModel().getValueAt( row, modelIndex ) + "";
        // Model column 3 holds the file size, formatted with the default locale's separators, so
        // 1234567 shows as "1,234,567" in an English locale.
        if (modelIndex == 3)
        {//format file size into nbr formats
          tip = NumberFormat.getInstance().format(table.getModel().getValueAt( row, modelIndex ));
          ((JLabel)c).setText( tip );
        }
        // The tooltip repeats the full cell text so values cut off by a narrow column can still be
        // read.
        if (tip.length() > 0)
        {
          ((JLabel)c).setToolTipText(tip);
        }
        else
          ((JLabel)c).setToolTipText(null);
      }

      return c;
    }
  }

  /**
   * Format status message
   *
   * @param label label
   * @param str  detail string
   */
  public String formatMessage(String label, Object str)
  {
    // Returns an empty string when the label matches none of the known keys.
    String ret = "";
    String error = "";
    // Labels are matched by suffix, so a label carrying a prefix before "Message.FILE_UPLOADING"
    // still selects this branch.
    if (label.endsWith(MSG_FILE_UPLOADING))
    {
      ret = _applet.getParameter(MSG_PROGRESS, "Progress") + ": " + _applet.getParameter(MSG_FILE_UPLOADING, "" ) + " " + str;
    }
    else if (label.endsWith(MSG_FILE_UPLOADED))
    {
      ret = _applet.getParameter(MSG_PROGRESS, "Progress") + ": " + str + " " + _applet.getParameter(MSG_FILE_UPLOADED, "" );
    }
    else if (label.endsWith(MSG_FILE_UPLOAD_CANCELLED))
    {
      ret = _applet.getParameter(MSG_PROGRESS, "Progress") + ": " + _applet.getParameter( MSG_FILE_UPLOAD_CANCELLED, "" );
    }
    else if (label.endsWith( MSG_FILE_UPLOAD_FAILED))
    {
      // For the failure and statistics labels, str must be an Object array of arguments; with the
      // template "{0} of {1} files" and {3, 5} the result is "Progress: 3 of 5 files".
      error = MessageFormat.format( _applet.getParameter( MSG_FILE_UPLOAD_FAILED, "" ),(Object[])str );
      ret = _applet.getParameter(MSG_PROGRESS, "Progress") + ": " + error;
    }
    else if (label.endsWith(MSG_FILE_UPLOAD_STATISTICS))
    {
      error = MessageFormat.format( _applet.getParameter( MSG_FILE_UPLOAD_STATISTICS, "" ),(Object[])str );
      ret = _applet.getParameter(MSG_PROGRESS, "Progress") + ": " + error;
    }
    else if (label.endsWith(MSG_TOTAL_TIME))
    {
      // The total time text does not begin with the Progress prefix, unlike the other messages.
      ret = _applet.getParameter( MSG_TOTAL_TIME, "" ) + " " + str;
    }
    else if (label.endsWith(MSG_PROGRESS))
    {
      // Gives only the prefix, such as "Progress: ", with nothing after it.
      ret = _applet.getParameter(MSG_PROGRESS, "Progress") + ": ";
    }

    return ret;
  }

  //--------------------- MOUSE LISTENER ---------------------
  public static class MyMouseListener extends MouseAdapter
  {
    /**
     * Keeps the panel this listener was registered for; mouseEntered, its only overridden
     * callback, has an empty body.
     */
    private final LCAJFileUploadPanel panel;

    public MyMouseListener(LCAJFileUploadPanel panel) {
      this.panel = panel;
    }

    public void mouseEntered(MouseEvent e)
    {
    }
  }
}
