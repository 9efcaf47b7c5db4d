/*
 * Takes files dropped onto an AWT drop target and passes them to a receiver. The drag callbacks
 * give no feedback, so the decision is made only in drop. A drop is accepted as a copy when three
 * things hold: the receiver has drag-and-drop enabled, the event source is a DropTarget, and the
 * data offers the file-list flavor. The receiver then gets the target component and the list. Any
 * other drop is rejected.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.List;

public class LCAJFileListDnDHandler implements DropTargetListener {

    /**
     * Supplies both the enable gate and the destination for dropped lists.
     */
    private LCAJFileListReceiverIF _receiver;

    public LCAJFileListDnDHandler(LCAJFileListReceiverIF receiver_p) {

        _receiver = receiver_p;

    }

    /**
     * These are left empty, so the drag is never refused early. A drop the gate would refuse is
     * turned down only when it is released.
     */
    public void dragEnter(DropTargetDragEvent dtde) {}
    public void dragOver(DropTargetDragEvent dtde) {}
    public void dropActionChanged(DropTargetDragEvent dtde) {}
    public void dragScroll(DropTargetDragEvent dtde) {}
    public void dragExit(DropTargetEvent dte) {}

    public void drop(DropTargetDropEvent dtde) {

        System.out.println(" - in DropTargetDropEvent");

        try {
            Transferable transferable = dtde.getTransferable();

            if (_receiver.isDnDEnabled()
                && dtde.getSource() instanceof DropTarget
                && transferable.isDataFlavorSupported(
                        DataFlavor.javaFileListFlavor)) {

                // Passed on so that one receiver can tell which component the files landed on.
                Component comp = ((DropTarget)dtde.getSource()).getComponent();

                // AWT requires the drop to be accepted before getTransferData is read.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                List fileList = (List) transferable.getTransferData(
                                                DataFlavor.javaFileListFlavor);

                _receiver.importFileList(comp, fileList);

                // This is reached only after importFileList returns, so success is reported once
                // the receiver has handled the list.
                dtde.getDropTargetContext().dropComplete(true);
            }
            else {
                dtde.rejectDrop();
            }
        }

        catch (IOException ex) {
            ex.printStackTrace();
            dtde.rejectDrop();
        }
        catch (UnsupportedFlavorException ex) {
            ex.printStackTrace();
            dtde.rejectDrop();
        }

    }

}
