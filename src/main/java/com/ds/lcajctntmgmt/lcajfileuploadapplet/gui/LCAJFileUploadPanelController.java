/*
 * Drives the upload panel. Button actions and file drops fill the file list model, and the upload
 * action hands that list and the panel's parameters to an LCAJFileUploadHelper. The helper reports
 * back through the listener callbacks, which repost each report to the Swing event thread. There
 * the internal methods update the status label, progress bar, time label and per-row status. The
 * _uploading and _uploadDone flags decide which controls are enabled, and a static cache keyed by
 * the panel's cache key lets a new controller restore the last status, progress and vault choice.
 */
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
	/**
	 * Shared by every controller in the JVM, so panels with the same cache key see the same saved
	 * state. Keys are the cache key plus a suffix such as ".Progress"; progress and vault index
	 * are stored as strings and parsed back in loadStatus.
	 */
	private static Hashtable _cache = new Hashtable();
	private LCAJFileUploadPanel _panel;
	private LCAJFileListIF _model;
	/**
	 * Set once the helper reports that all files are finished; the next browse or drop then clears
	 * the list before adding files.
	 */
	private boolean _uploadDone = false;
	/**
	 * True from the upload click until uploadFinishedAll. It keeps the progress bar from moving
	 * back and locks browse, list edits and the vault combo.
	 */
	private boolean _uploading = false;
	private boolean _isDnDEnabled = true;
	private LCAJFileUploadHelper _uploadHelper;
	/**
	 * Set when the file at index 0 starts, and read when all files finish to compute the elapsed
	 * seconds.
	 */
	private long _startTime;

	public LCAJFileUploadPanelController(LCAJFileUploadPanel panel) {
		this._panel = panel;
		this._model = this._panel.getModel();
		this._panel.addComponentListener(new ResizeHandler(this));
		// Runs after the model and resize listener are set, so any restored state is applied and
		// the buttons match the current list.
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
		// Nothing is restored unless an earlier saveStatus stored the UploadDone entry for this
		// cache key.
		if (_cache.get(this._panel.getCacheKey() + ".UploadDone") != null) {
			try {
				this._uploadDone = (Boolean)_cache.get(this._panel.getCacheKey() + ".UploadDone");
				this._panel.getStatusLabel().setText((String)_cache.get(this._panel.getCacheKey() + ".StatusLabel"));
				this._panel.getProgressBar().setValue(Integer.parseInt((String)_cache.get(this._panel.getCacheKey() + ".Progress")));
			}
			catch (Exception exception) {
				exception.printStackTrace(System.err);
			}
			// Kept in its own try, so a bad vault index leaves the status and progress already
			// restored above.
			try {
				this._panel.getVaultCombo().setSelectedIndex(Integer.parseInt((String)_cache.get(this._panel.getCacheKey() + ".SelectedVault")));
			}
			catch (Exception exception) {
				// ignored
			}
		}
		this.internalEnableButtons();
	}

	public void saveStatus() {
		_cache.put(this._panel.getCacheKey() + ".UploadDone", Boolean.valueOf(this._uploadDone));
		_cache.put(this._panel.getCacheKey() + ".StatusLabel", this._panel.getStatusLabel().getText());
		_cache.put(this._panel.getCacheKey() + ".Progress", String.valueOf(this._panel.getProgressBar().getValue()));
		_cache.put(this._panel.getCacheKey() + ".SelectedVault", String.valueOf(this._panel.getVaultCombo().getSelectedIndex()));
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		if ("upload".equals(actionEvent.getActionCommand())) {
			System.out.println("upload clicked.");
			this._panel.setWaitingCursor(true);
			this._panel.setRolling(true);
			// The flag is set before the reset and the button refresh so both see a running
			// upload: stop becomes enabled, while browse, upload and removal become disabled.
			this._uploading = true;
			this.internalResetUI();
			this.setDnD(false);
			this.internalEnableButtons();
			// A new helper is created for each upload; stop relies on this reference, which is
			// cleared again when all files finish.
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
			// After a finished upload, a new browse starts from an empty list and a reset display.
			if (this._uploadDone) {
				this._model.clear();
				this.internalResetUI();
				this._uploadDone = false;
			}
			JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(null)) {
				fileArray = chooser.getSelectedFiles();
				n = 0;
				while (n < fileArray.length) {
					int n2;
					File[] files;
					// Directories are expanded one level only, and hidden or unreadable files are
					// skipped. If listFiles returns null, nothing is added for that directory.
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

	/**
	 * Receives dropped files. Unlike browse, it accepts hidden files, and it adds each directory's
	 * files in one addFiles call, so the table refreshes once per directory.
	 */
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

	/**
	 * Each listener callback posts its work to the Swing event thread with invokeLater, so these
	 * callbacks touch the panel and model only on that thread.
	 */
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

	private void internalUploadStarted(int index) {
		// The first file marks the start of the run; freezing sizes here fixes the size column at
		// the values it had when uploading began.
		if (0 == index) {
			this._startTime = System.currentTimeMillis();
			this._model.freezeFileSizes();
		}
		// A failure while building the message is ignored so that a status update cannot break the
		// callback.
		try {
			String fileName = this._model.getFile(index).getName();
			this.internalUpdateStatus(this._panel.formatMessage(LCAJFileUploadPanel.MSG_FILE_UPLOADING, fileName));
		}
		catch (Exception exception) {
			// ignored
		}
	}

	private void internalUploadFinished(int index, int status, String customMessage) {
		String fileName = this._model.getFile(index).getName();
		try {
			if (SUCCESS == status) {
				Hashtable hashtable = new Hashtable();
				// On success the reply is parsed as XML, and each child's name attribute becomes
				// the key for its value attribute. The resulting table fills the row's custom
				// columns. A reply that yields no node is recorded as UNKNOWN_SERVER_ERROR.
				CATXMLNode rootNode = CATXMLNode.createNode(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(customMessage.getBytes()))));
				if (null != rootNode) {
					Enumeration enumeration = rootNode.getChildren();
					while (enumeration.hasMoreElements()) {
						CATXMLNode childNode = (CATXMLNode)enumeration.nextElement();
						hashtable.put(childNode.getAttr("name", ""), childNode.getAttributeValue("value"));
					}
					this.internalUpdateStatus(this._panel.formatMessage(LCAJFileUploadPanel.MSG_FILE_UPLOADED, fileName));
					this._model.setFileAttributes(index, hashtable);
				} else {
					status = UNKNOWN_SERVER_ERROR;
					this.internalUpdateStatus(this._panel.formatMessage(LCAJFileUploadPanel.MSG_FILE_UPLOAD_FAILED, new String[]{fileName}));
				}
			} else {
				this.internalUpdateStatus(this._panel.formatMessage(LCAJFileUploadPanel.MSG_FILE_UPLOAD_FAILED, new String[]{fileName}));
			}
		}
		catch (Exception exception) {
			// Any exception while parsing or updating marks the file UNKNOWN_CLIENT_ERROR. The
			// finally block still runs after this return and records that status.
			status = UNKNOWN_CLIENT_ERROR;
			this.internalUpdateStatus(this._panel.formatMessage(LCAJFileUploadPanel.MSG_FILE_UPLOAD_FAILED, new String[]{fileName}));
			exception.printStackTrace(System.err);
			return;
		}
		finally {
			// Runs on every path, so the row gets the final status, including a status replaced
			// above.
			this.internalUpdateFileStatus(index, status);
		}
	}

	private void internalUploadFinishedAll(int good, int bad, int total) {
		this.internalUpdateStatus(this._panel.formatMessage(LCAJFileUploadPanel.MSG_FILE_UPLOAD_STATISTICS, new String[]{String.valueOf(good), String.valueOf(bad), String.valueOf(total)}));
		// The flags are cleared before the buttons are refreshed and before the bar is set to 100,
		// because internalUpdateProgress holds the bar at 98 while _uploading is true.
		this._uploadDone = true;
		this._uploadHelper = null;
		this._uploading = false;
		this.setDnD(true);
		this.internalEnableButtons();
		this._panel.setWaitingCursor(false);
		this._panel.setRolling(false);
		this.internalUpdateProgress(100);
		// Whole seconds: for example, 125000 ms gives 125, which translateTime shows as 2' 5".
		long seconds = (System.currentTimeMillis() - this._startTime) / 1000;
		this.internalUpdateTime(this._panel.formatMessage(LCAJFileUploadPanel.MSG_TOTAL_TIME, this.translateTime(seconds)));
	}

	private void internalUploadCancelled(int index) {
		this.internalUpdateStatus(this._panel.formatMessage(LCAJFileUploadPanel.MSG_FILE_UPLOAD_CANCELLED, ""));
		// Every row from the cancelled index to the end of the list is marked CANCELLED, including
		// files that never started.
		int n2 = index;
		while (n2 < this._model.size()) {
			this.internalUpdateFileStatus(n2, CANCELLED);
			++n2;
		}
	}

	private void internalEnableButtons() {
		// Upload and removal need an idle controller, a non-empty list and no finished upload.
		// After an upload finishes they stay disabled until a browse or a drop clears the list.
		if (!this._uploading && 0 != this._model.size()) {
			if (this._uploadDone) {
				this._panel.getButton(LCAJFileUploadPanel.UPLOAD_BUTTON).setEnabled(false);
				this._panel.getButton(LCAJFileUploadPanel.REMOVE_BUTTON).setEnabled(false);
				this._panel.getButton(LCAJFileUploadPanel.REMOVEALL_BUTTON).setEnabled(false);
			} else {
				this._panel.getButton(LCAJFileUploadPanel.UPLOAD_BUTTON).setEnabled(true);
				this._panel.getButton(LCAJFileUploadPanel.REMOVE_BUTTON).setEnabled(true);
				this._panel.getButton(LCAJFileUploadPanel.REMOVEALL_BUTTON).setEnabled(true);
			}
		} else {
			this._panel.getButton(LCAJFileUploadPanel.UPLOAD_BUTTON).setEnabled(false);
			this._panel.getButton(LCAJFileUploadPanel.REMOVE_BUTTON).setEnabled(false);
			this._panel.getButton(LCAJFileUploadPanel.REMOVEALL_BUTTON).setEnabled(false);
		}
		// Stop is enabled only while uploading; meanwhile browse and the vault combo are locked so
		// the list and target cannot change.
		if (this._uploading) {
			this._panel.getButton(LCAJFileUploadPanel.STOP_BUTTON).setEnabled(true);
			this._panel.getButton(LCAJFileUploadPanel.BROWSE_BUTTON).setEnabled(false);
			this._panel.getVaultCombo().setEnabled(false);
		} else {
			this._panel.getButton(LCAJFileUploadPanel.STOP_BUTTON).setEnabled(false);
			this._panel.getButton(LCAJFileUploadPanel.BROWSE_BUTTON).setEnabled(true);
			this._panel.getVaultCombo().setEnabled(true);
		}
	}

	private void internalResetUI() {
		this.internalUpdateProgress(0);
		this.internalUpdateStatus(this._panel.formatMessage(LCAJFileUploadPanel.MSG_PROGRESS, ""));
		this.internalUpdateTime("");
	}

	private void internalUpdateProgress(int percent) {
		// while uploading the bar only moves forward and stops short of 100
		if (percent > this._panel.getProgressBar().getValue() || !this._uploading) {
			// A report of 100 during the upload is held at 98, so the full bar appears only after
			// internalUploadFinishedAll clears _uploading.
			if (percent == 100 && this._uploading) {
				this._panel.getProgressBar().setValue(98);
			} else {
				this._panel.getProgressBar().setValue(percent);
			}
		}
	}

	private void internalUpdateStatus(String status) {
		this._panel.getStatusLabel().setText(status);
	}

	private void internalUpdateFileStatus(int index, int status) {
		this._model.setFileStatus(index, status);
	}

	private void internalUpdateTime(String time) {
		this._panel.getTimeLabel().setText(time);
	}

	/**
	 * Minutes take a ' and seconds a ", each followed by a space and left out when zero. For
	 * example, 60 gives "1' ", 5 gives a seconds-only value, and 0 gives 0".
	 */
	private String translateTime(long seconds) {
		int minutes = (int)(seconds / 60);
		int secs = (int)(seconds % 60);
		String time = "";
		if (minutes > 0) {
			time = time + minutes + "' ";
		}
		if (secs > 0) {
			time = time + secs + "\" ";
		}
		if (0 == minutes && 0 == secs) {
			time = "0\"";
		}
		return time;
	}

	private static class ResizeHandler
	extends ComponentAdapter {
		private final LCAJFileUploadPanelController controller;

		private ResizeHandler(LCAJFileUploadPanelController controller) {
			this.controller = controller;
		}

		@Override
		public void componentResized(ComponentEvent componentEvent) {
			// A resize during an upload reapplies the waiting cursor.
			if (this.controller._uploading) {
				this.controller._panel.setWaitingCursor(true);
			}
		}
	}

}
