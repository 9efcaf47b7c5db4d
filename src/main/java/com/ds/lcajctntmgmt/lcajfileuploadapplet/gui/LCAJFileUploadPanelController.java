package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import com.dassault_systemes.catjsystem.CATXMLNode;
import com.ds.lcajctntmgmt.lcajfileuploadapplet.LCAJFileUploadHelper;
import com.ds.lcajctntmgmt.lcajfileuploadapplet.LCAJFileUploadProgressListenerIF;
import com.ds.lcajctntmgmt.lcajfileuploadapplet.gui.dnd.LCAJFileListReceiverIF;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class LCAJFileUploadPanelController
implements ActionListener,
LCAJFileUploadProgressListenerIF,
LCAJFileListReceiverIF {
	private static Hashtable _cache = new Hashtable();
	private LCAJFileUploadPanel _panel;
	private LCAJFileListIF _model;
	private boolean _uploadDone = false;
	private boolean _uploading = false;
	private boolean _isDnDEnabled = true;
	private LCAJFileUploadHelper _uploadHelper;
	private long _startTime;

	public LCAJFileUploadPanelController(LCAJFileUploadPanel panel) {
		this._panel = panel;
		this._model = this._panel.getModel();
		this._panel.addComponentListener(new ResizeHandler(this));
		this.loadStatus();
	}

	public boolean isDnDEnabled() {
		return this._isDnDEnabled;
	}

	private void setDnD(boolean bl) {
		if (bl) {
			this._isDnDEnabled = true;
		} else {
			this._isDnDEnabled = false;
		}
		this._panel.setDnD(bl);
	}

	public void loadStatus() {
		if (_cache.get(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("UploadDone").toString()) != null) {
			try {
				this._uploadDone = (Boolean)_cache.get(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("UploadDone").toString());
				this._panel.getStatusLabel().setText((String)_cache.get(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("StatusLabel").toString()));
				this._panel.getProgressBar().setValue(Integer.parseInt((String)_cache.get(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("Progress").toString())));
			}
			catch (Exception exception) {
				exception.printStackTrace(System.err);
			}
			try {
				this._panel.getVaultCombo().setSelectedIndex(Integer.parseInt((String)_cache.get(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("SelectedVault").toString())));
			}
			catch (Exception exception) {
				// ignored
			}
		}
		this.internalEnableButtons();
	}

	public void saveStatus() {
		_cache.put(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("UploadDone").toString(), new Boolean(this._uploadDone));
		_cache.put(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("StatusLabel").toString(), this._panel.getStatusLabel().getText());
		_cache.put(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("Progress").toString(), new StringBuffer().append(this._panel.getProgressBar().getValue()).append("").toString());
		_cache.put(new StringBuffer().append(this._panel.getCacheKey()).append(".").append("SelectedVault").toString(), new StringBuffer().append(this._panel.getVaultCombo().getSelectedIndex()).append("").toString());
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		if ("upload".equals(actionEvent.getActionCommand())) {
			System.out.println("upload clicked.");
			this._panel.setWaitingCursor(true);
			this._panel.setRolling(true);
			this._uploading = true;
			this.internalResetUI();
			this.setDnD(false);
			this.internalEnableButtons();
			this._uploadHelper = new LCAJFileUploadHelper();
			this._uploadHelper.startUpload(this._model.getFileList(), this._panel.getParameters(), this);
		} else if ("stop".equals(actionEvent.getActionCommand())) {
			System.out.println("stop clicked.");
			this._uploadHelper.stopUpload();
		} else if ("remove".equals(actionEvent.getActionCommand())) {
			System.out.println("remove clicked.");
			this._model.removeFiles(this._panel.getTable().getSelectedRows());
			this.internalEnableButtons();
		} else if ("removeall".equals(actionEvent.getActionCommand())) {
			System.out.println("removeall clicked.");
			this._model.clear();
			this.internalEnableButtons();
		} else if ("browse".equals(actionEvent.getActionCommand())) {
			File[] fileArray;
			int n;
			System.out.println("browse clicked.");
			if (this._uploadDone) {
				this._model.clear();
				this.internalResetUI();
				this._uploadDone = false;
			}
			JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileSelectionMode(2);
			if (0 == chooser.showOpenDialog(null)) {
				fileArray = chooser.getSelectedFiles();
				n = 0;
				while (n < fileArray.length) {
					int n2;
					File[] files;
					if (fileArray[n].isDirectory()) {
						files = fileArray[n].listFiles();
						n2 = 0;
						while (files != null && n2 < files.length) {
							if (files[n2].isFile() && !files[n2].isHidden() && files[n2].canRead()) {
								this._model.addFile(files[n2]);
							}
							++n2;
						}
					} else if (fileArray[n].isFile() && !fileArray[n].isHidden() && fileArray[n].canRead()) {
						this._model.addFile(fileArray[n]);
					}
					++n;
				}
			}
			this.internalEnableButtons();
		}
	}

	public void importFileList(Component component, List list) {
		System.out.println("import files");
		if (this._uploadDone) {
			this._model.clear();
			this.internalResetUI();
			this._uploadDone = false;
		}
		int n = 0;
		while (n < list.size()) {
			File file;
			Vector vector;
			File[] arrfile;
			if ((file = (File)list.get(n)).isDirectory() && file.canRead()) {
				vector = new Vector();
				arrfile = file.listFiles();
				int i = 0;
				while (arrfile != null && i < arrfile.length) {
					if (arrfile[i].isFile() && arrfile[i].canRead()) {
						vector.add(arrfile[i]);
					}
					++i;
				}
				this._model.addFiles(vector);
			} else if (file.isFile() && file.canRead()) {
				this._model.addFile(file);
			}
			++n;
		}
		this.internalEnableButtons();
	}

	public void uploadStarted(final int i) {
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				LCAJFileUploadPanelController.this.internalUploadStarted(i);
			}
		});
	}

	public void uploadFinished(final int i, final int errorCode, final String customMessage) {
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				LCAJFileUploadPanelController.this.internalUploadFinished(i, errorCode, customMessage);
			}
		});
	}

	public void uploadFinishedAll(final int good, final int bad, final int total) {
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				LCAJFileUploadPanelController.this.internalUploadFinishedAll(good, bad, total);
			}
		});
	}

	public void uploadCancelled(final int i) {
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				LCAJFileUploadPanelController.this.internalUploadCancelled(i);
			}
		});
	}

	public void updateProgress(final int percent) {
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				LCAJFileUploadPanelController.this.internalUpdateProgress(percent);
			}
		});
	}

	private void internalUploadStarted(int n) {
		if (0 == n) {
			this._startTime = System.currentTimeMillis();
			this._model.freezeFileSizes();
		}
		try {
			String string = this._model.getFile(n).getName();
			this.internalUpdateStatus(this._panel.formatMessage("Message.FILE_UPLOADING", string));
		}
		catch (Exception exception) {
			// ignored
		}
	}

	private void internalUploadFinished(int n, int n2, String string) {
		String string2 = this._model.getFile(n).getName();
		try {
			if (0 == n2) {
				Hashtable hashtable = new Hashtable();
				CATXMLNode rootNode = CATXMLNode.createNode(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(string.getBytes()))));
				if (null != rootNode) {
					Enumeration enumeration = rootNode.getChildren();
					while (enumeration.hasMoreElements()) {
						CATXMLNode childNode = (CATXMLNode)enumeration.nextElement();
						hashtable.put(childNode.getAttr("name", ""), childNode.getAttributeValue("value"));
					}
					this.internalUpdateStatus(this._panel.formatMessage("Message.FILE_UPLOADED", string2));
					this._model.setFileAttributes(n, hashtable);
				} else {
					n2 = 104;
					this.internalUpdateStatus(this._panel.formatMessage("Message.FILE_UPLOAD_FAILED", new String[]{string2}));
				}
			} else {
				this.internalUpdateStatus(this._panel.formatMessage("Message.FILE_UPLOAD_FAILED", new String[]{string2}));
			}
		}
		catch (Exception exception) {
			n2 = 105;
			this.internalUpdateStatus(this._panel.formatMessage("Message.FILE_UPLOAD_FAILED", new String[]{string2}));
			exception.printStackTrace(System.err);
			return;
		}
		finally {
			this.internalUpdateFileStatus(n, n2);
		}
	}

	private void internalUploadFinishedAll(int n, int n2, int n3) {
		this.internalUpdateStatus(this._panel.formatMessage("Message.FILE_UPLOAD_STATISTICS", new String[]{new Integer(n).toString(), new Integer(n2).toString(), new Integer(n3).toString()}));
		this._uploadDone = true;
		this._uploadHelper = null;
		this._uploading = false;
		this.setDnD(true);
		this.internalEnableButtons();
		this._panel.setWaitingCursor(false);
		this._panel.setRolling(false);
		this.internalUpdateProgress(100);
		long l = (System.currentTimeMillis() - this._startTime) / 1000;
		this.internalUpdateTime(this._panel.formatMessage("Message.TOTAL_TIME", this.tralaterTime(l)));
	}

	private void internalUploadCancelled(int n) {
		this.internalUpdateStatus(this._panel.formatMessage("Message.FILE_UPLOAD_CANCELLED", ""));
		int n2 = n;
		while (n2 < this._model.size()) {
			this.internalUpdateFileStatus(n2, -2);
			++n2;
		}
	}

	private void internalEnableButtons() {
		if (!this._uploading && 0 != this._model.size()) {
			if (this._uploadDone) {
				this._panel.getButton(0).setEnabled(false);
				this._panel.getButton(2).setEnabled(false);
				this._panel.getButton(3).setEnabled(false);
			} else {
				this._panel.getButton(0).setEnabled(true);
				this._panel.getButton(2).setEnabled(true);
				this._panel.getButton(3).setEnabled(true);
			}
		} else {
			this._panel.getButton(0).setEnabled(false);
			this._panel.getButton(2).setEnabled(false);
			this._panel.getButton(3).setEnabled(false);
		}
		if (this._uploading) {
			this._panel.getButton(1).setEnabled(true);
			this._panel.getButton(4).setEnabled(false);
			this._panel.getVaultCombo().setEnabled(false);
		} else {
			this._panel.getButton(1).setEnabled(false);
			this._panel.getButton(4).setEnabled(true);
			this._panel.getVaultCombo().setEnabled(true);
		}
	}

	private void internalResetUI() {
		this.internalUpdateProgress(0);
		this.internalUpdateStatus(this._panel.formatMessage("Message.PROGRESS", ""));
		this.internalUpdateTime("");
	}

	private void internalUpdateProgress(int n) {
		// while uploading the bar only moves forward and stops short of 100
		if (n > this._panel.getProgressBar().getValue() || !this._uploading) {
			if (n == 100 && this._uploading) {
				this._panel.getProgressBar().setValue(98);
			} else {
				this._panel.getProgressBar().setValue(n);
			}
		}
	}

	private void internalUpdateStatus(String string) {
		this._panel.getStatusLabel().setText(string);
	}

	private void internalUpdateFileStatus(int n, int n2) {
		this._model.setFileStatus(n, n2);
	}

	private void internalUpdateTime(String string) {
		this._panel.getTimeLabel().setText(string);
	}

	private String tralaterTime(long l) {
		int n = (int)(l / 60);
		int n2 = (int)(l % 60);
		String string = "";
		if (n > 0) {
			string = new StringBuffer().append(string).append(n).append("' ").toString();
		}
		if (n2 > 0) {
			string = new StringBuffer().append(string).append(n2).append("\" ").toString();
		}
		if (0 == n && 0 == n2) {
			string = "0\"";
		}
		return string;
	}

	private static class ResizeHandler
	extends ComponentAdapter {
		private final LCAJFileUploadPanelController controller;

		private ResizeHandler(LCAJFileUploadPanelController controller) {
			this.controller = controller;
		}

		@Override
		public void componentResized(ComponentEvent componentEvent) {
			if (this.controller._uploading) {
				this.controller._panel.setWaitingCursor(true);
			}
		}
	}

}
