/*
 * Receives dropped file lists, and isDnDEnabled decides whether handlers accept drops.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui.dnd;

import java.awt.Component;
import java.util.List;

public interface LCAJFileListReceiverIF {

    void importFileList(Component component_p, List fileList_p);

    boolean isDnDEnabled();

}
