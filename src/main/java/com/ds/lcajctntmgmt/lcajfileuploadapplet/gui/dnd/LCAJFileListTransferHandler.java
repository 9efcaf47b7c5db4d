/*
 * Reads a file list from a Transferable and forwards it to the receiver. It uses the same gate as
 * the drop listener: canImport must find the receiver enabled and the file-list flavor offered. On
 * failure it prints the error and returns false.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

import javax.swing.JComponent;

public class LCAJFileListTransferHandler {

	LCAJFileListReceiverIF _receiver;

	public LCAJFileListTransferHandler(LCAJFileListReceiverIF receiver_p) {
        _receiver = receiver_p;
	}

	public boolean importData(JComponent component_p,
						      Transferable transferable_p) {
        if (canImport(component_p, transferable_p.getTransferDataFlavors())) {
            try {

		    	// With javaFileListFlavor, the list's elements are java.io.File objects.
		    	List fileList = (List)transferable_p.getTransferData(DataFlavor.javaFileListFlavor);
		    	importFileList(component_p, fileList);
		    	return true;
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
				return false;
            } catch (Exception ioe) {
                ioe.printStackTrace();
                return false;
            }
        }
        return false;
    }

	public void importFileList(JComponent component_p, List fileList_p) {
		_receiver.importFileList(component_p, fileList_p);
	}


	public boolean canImport(JComponent comp_p,
							 DataFlavor[] flavors_p) {
		// Stays false when drag-and-drop is disabled or no flavor matches. A match returns early.
		boolean result = false;

		if (_receiver.isDnDEnabled()) {

			// For example, the offer {stringFlavor, javaFileListFlavor} prints two names and
			// returns true on the second.
			for(int x=0; x < flavors_p.length; x++) {
				DataFlavor flavor = flavors_p[x];
				System.out.println(flavor.getHumanPresentableName());
				if(DataFlavor.javaFileListFlavor.equals(flavor)) {
					return true;
				}
			}
		}

		return result;
	}
}
