/*
 * Table model for the upload list. _files holds the File objects in row order, and _rows holds, at
 * the same indexes, a Vector whose first element is a one-element int array with the row's upload
 * status, followed by one value per custom attribute name. The add and remove methods keep the two
 * vectors aligned and fire a full table refresh. The size column uses the size frozen at upload
 * start when there is one, and otherwise the file's current length.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LCAJFileUploadTableModel
extends AbstractTableModel
implements LCAJFileListIF {
	private Vector _ColumnTitles;
	private Vector _AttributeNames;
	private Vector _rows = new Vector();
	private Vector _files = new Vector();
	/**
	 * Keyed by File. It is filled by freezeFileSizes and emptied only by clear, so sizes stay
	 * fixed after an upload until the list is cleared.
	 */
	private Hashtable _FrozenFileSize = new Hashtable();

	public LCAJFileUploadTableModel(Vector columnTitles, Vector attributeNames) {
		this._ColumnTitles = columnTitles;
		this._AttributeNames = attributeNames;
	}

	@Override
	public String getColumnName(int column) {
		return (String)this._ColumnTitles.elementAt(column);
	}

	@Override
	public int getColumnCount() {
		return this._ColumnTitles.size();
	}

	public Class getColumnClass(int column) {
		if (0 == column) {
			return int[].class;
		}
		if (3 == column) {
			return Long.class;
		}
		return String.class;
	}

	@Override
	public int getRowCount() {
		return this._files.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object object = null;
		// Columns 1 to 3 come from the File. Later columns map to the row vector at column - 3, so
		// column 4 reads index 1, the first custom attribute.
		switch (column) {
			case 0: {
				object = ((Vector)this._rows.elementAt(row)).elementAt(0);
				break;
			}
			case 1: {
				object = ((File)this._files.get(row)).getName();
				break;
			}
			case 2: {
				object = ((File)this._files.get(row)).getParentFile().getPath();
				break;
			}
			case 3: {
				object = this._FrozenFileSize.get(this._files.get(row));
				if (null != object) break;
				object = new Long(((File)this._files.get(row)).length());
				break;
			}
			default: {
				object = ((Vector)this._rows.elementAt(row)).elementAt(column - 3);
			}
		}
		// A null value, such as a missing attribute, is shown as an empty string.
		if (null == object) {
			object = "";
		}
		return object;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public Object set(int n, Object object) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The selected rows are collected by index first and removed by value afterwards, so one
	 * removal cannot shift the indexes of the others.
	 */
	public void removeFiles(int[] indexes) {
		Vector vector = new Vector();
		Vector rowVector = new Vector();
		int n = 0;
		while (n < indexes.length) {
			vector.add(this._files.get(indexes[n]));
			rowVector.add(this._rows.get(indexes[n]));
			++n;
		}
		this._files.removeAll(vector);
		this._rows.removeAll(rowVector);
		this.fireTableDataChanged();
	}

	public void clear() {
		this._files.removeAllElements();
		this._rows.removeAllElements();
		this._FrozenFileSize.clear();
		this.fireTableDataChanged();
	}

	@Override
	public void addFiles(List list) {
		int n = 0;
		int n2 = 0;
		while (n2 < list.size()) {
			// The check runs against the growing list, so a file that is repeated or already
			// present is added once; n counts the new files, and one row is built for each.
			if (!this._files.contains(list.get(n2))) {
				this._files.add(list.get(n2));
				++n;
			}
			++n2;
		}
		n2 = 0;
		while (n2 < n) {
			Vector vector = new Vector();
			vector.add(new int[]{-1});
			int n3 = 0;
			while (n3 < this.getCustomAttributesCount()) {
				vector.add("");
				++n3;
			}
			this._rows.add(vector);
			++n2;
		}
		this.fireTableDataChanged();
	}

	@Override
	public void addFile(File file) {
		if (!this._files.contains(file)) {
			this._files.add(file);
			Vector object = new Vector();
			object.add(new int[]{-1});
			int n = 0;
			while (n < this.getCustomAttributesCount()) {
				object.add("");
				++n;
			}
			this._rows.add(object);
			this.fireTableDataChanged();
		}
	}

	@Override
	public int size() {
		return this.getRowCount();
	}

	@Override
	public File getFile(int index) {
		return (File)this._files.get(index);
	}

	@Override
	public List getFileList() {
		return this._files;
	}

	private int getCustomAttributesCount() {
		return this._AttributeNames.size();
	}

	public void setFileStatus(int index, int status) {
		((int[])((Vector)this._rows.elementAt(index)).elementAt(0))[0] = status;
		this.fireTableDataChanged();
	}

	public void setFileAttributes(int index, Hashtable attributes) {
		Vector vector = (Vector)this._rows.elementAt(index);
		int n2 = 0;
		while (n2 < this.getCustomAttributesCount()) {
			// Attribute n goes to row element n + 1, after the status holder; a key missing from
			// the table stores null.
			vector.setElementAt(attributes.get(this._AttributeNames.elementAt(n2)), n2 + 1);
			++n2;
		}
		this.fireTableDataChanged();
	}

	/**
	 * Called when the first upload starts, so the size column shows the lengths from that moment.
	 */
	public void freezeFileSizes() {
		int n = 0;
		while (n < this._files.size()) {
			File file = (File)this._files.get(n);
			this._FrozenFileSize.put(file, new Long(file.length()));
			++n;
		}
	}

}
