/*
 * Declares the operations for an index-addressed list of files: adding one or many, removing by an
 * array of positions, clearing, reading entries back, and setting each entry's status and
 * attributes.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public interface LCAJFileListIF {
    void removeFiles(int[] array);
    
    void clear();
    
    void addFiles(List list);
    
    void addFile(File file);
    
    int size();
    
    File getFile(final int index);
    
    List getFileList();
    
    void setFileStatus(final int index, final int status);

    void setFileAttributes(int index, Hashtable table);
    
    void freezeFileSizes();
}
