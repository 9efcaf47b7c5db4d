package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LCAJFileUploadPanelClosure3
extends AbstractAction {
	private int frame;
	private final LCAJFileUploadPanel panel;

	LCAJFileUploadPanelClosure3(LCAJFileUploadPanel object) {
		this.panel = object;
		this.frame = 0;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		// cycles the rolling label through up to 11 dots, then clears it
		this.frame = (1 + this.frame) % 12;
		if (0 == this.frame) {
			this.panel._rollingLabel.setText("");
		} else {
			this.panel._rollingLabel.setText(new StringBuffer().append(this.panel._rollingLabel.getText()).append(".").toString());
		}
	}
}
