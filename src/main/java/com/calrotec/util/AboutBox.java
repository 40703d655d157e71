package com.calrotec.util;

import javax.swing.JOptionPane;

/**
 * The about dialog: one line of text per entry, then the URL.
 */
public class AboutBox {
	private String title;
	private String[] lines;
	private String url;

	public AboutBox(String title, String[] lines, String url) {
		this.title = title;
		this.lines = lines;
		this.url = url;
	}

	public void showAboutBox() {
		// The option pane shows each entry of the array on its own line and skips null entries.
		JOptionPane.showMessageDialog(null, new Object[] { lines, url }, title,
				JOptionPane.INFORMATION_MESSAGE);
	}
}
