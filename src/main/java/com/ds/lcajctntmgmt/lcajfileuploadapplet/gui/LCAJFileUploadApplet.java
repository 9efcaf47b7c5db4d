/*
 * Hosts the file upload panel as an applet that can also be run from main, logs each lifecycle
 * step, and has the panel save its status when the applet is destroyed.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import com.ds.lcajctntmgmt.lcajfileuploadapplet.LCAJAppletBase;

public class LCAJFileUploadApplet extends LCAJAppletBase{

	    private LCAJFileUploadPanel _uploadPanel;
	    
	    @Override
        protected void initUI()
	    {
	        // The panel is given this applet, and is initialised before it is added to the content
	        // pane.
	        _uploadPanel= new LCAJFileUploadPanel(this);
	        
	        _uploadPanel.initUI();
	        getContentPane().add(_uploadPanel);
	    }
	    
	    @Override
        public String[][] getParameterInfo()
	    {
	        // Returning null reports no parameter descriptions.
	        return null;
	    }
	    
	    @Override
        public void init()
	    {
	        super.init();
	        
	        System.out.println("LCAJFileUploadApplet init done.");
	    }
	    
	    @Override
        public void start()
	    {
	    	super.start();
	    	
	        System.out.println("LCAJFileUploadApplet started.");
	    }
	    
	    @Override
        public void stop()
	    {
	        System.out.println("LCAJFileUploadApplet stopped.");
	    }
	    
	    @Override
        public void destroy()
	    {
	    	// Relies on initUI having created the panel; if it has not run, the field is still
	    	// null and this call throws a NullPointerException.
	    	_uploadPanel.saveStatus();

	    	System.out.println("LCAJFileUploadApplet destroyed.");
	    }
	    
	    @Override
        public String getAppletInfo()
	    {
	        return "LCAJFileUploadApplet, Example Vendor.";
	    }
	    
	    public static void main(final String[] args)
	    {
	    	// Passes the command-line arguments and a fresh instance to the base class's initApp.
	    	initApp(args, new LCAJFileUploadApplet());
	    }
}
