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
	private Hashtable _FrozenFileSize = new Hashtable();
	static Class intArrayClass;
	static Class longClass;
	static Class stringClass;

	static Class class$(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}

	public LCAJFileUploadTableModel(Vector vector, Vector vector2) {
		this._ColumnTitles = vector;
		this._AttributeNames = vector2;
	}

	@Override
	public String getColumnName(int n) {
		return (String)this._ColumnTitles.elementAt(n);
	}

	@Override
	public int getColumnCount() {
		return this._ColumnTitles.size();
	}

	public Class getColumnClass(int n) {
		if (0 == n) {
			return intArrayClass == null ? (intArrayClass = LCAJFileUploadTableModel.class$("[I")) : intArrayClass;
		}
		if (3 == n) {
			return longClass == null ? (longClass = LCAJFileUploadTableModel.class$("java.lang.Long")) : longClass;
		}
		return stringClass == null ? (stringClass = LCAJFileUploadTableModel.class$("java.lang.String")) : stringClass;
	}

	@Override
	public int getRowCount() {
		return this._files.size();
	}

	@Override
	public Object getValueAt(int n, int n2) {
		Object object = null;
		switch (n2) {
			case 0: {
				object = ((Vector)this._rows.elementAt(n)).elementAt(0);
				break;
			}
			case 1: {
				object = ((File)this._files.get(n)).getName();
				break;
			}
			case 2: {
				object = ((File)this._files.get(n)).getParentFile().getPath();
				break;
			}
			case 3: {
				object = this._FrozenFileSize.get(this._files.get(n));
				if (null != object) break;
				object = new Long(((File)this._files.get(n)).length());
				break;
			}
			default: {
				object = ((Vector)this._rows.elementAt(n)).elementAt(n2 - 3);
			}
		}
		if (null == object) {
			object = "";
		}
		return object;
	}

	@Override
	public boolean isCellEditable(int n, int n2) {
		return false;
	}

	public Object set(int n, Object object) {
		throw new UnsupportedOperationException();
	}

	public void removeFiles(int[] arrn) {
		Vector vector = new Vector();
		Vector rowVector = new Vector();
		int n = 0;
		while (n < arrn.length) {
			vector.add(this._files.get(arrn[n]));
			rowVector.add(this._rows.get(arrn[n]));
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
	public File getFile(int n) {
		return (File)this._files.get(n);
	}

	@Override
	public List getFileList() {
		return this._files;
	}

	private int getCustomAttributesCount() {
		return this._AttributeNames.size();
	}

	public void setFileStatus(int n, int n2) {
		((int[])((Vector)this._rows.elementAt(n)).elementAt(0))[0] = n2;
		this.fireTableDataChanged();
	}

	public void setFileAttributes(int n, Hashtable hashtable) {
		Vector vector = (Vector)this._rows.elementAt(n);
		int n2 = 0;
		while (n2 < this.getCustomAttributesCount()) {
			vector.setElementAt(hashtable.get(this._AttributeNames.elementAt(n2)), n2 + 1);
			++n2;
		}
		this.fireTableDataChanged();
	}

	public void freezeFileSizes() {
		int n = 0;
		while (n < this._files.size()) {
			File file = (File)this._files.get(n);
			this._FrozenFileSize.put(file, new Long(file.length()));
			++n;
		}
	}

}
