/*
 * Acts as the uncaught-exception handler: it writes the throwable's stack trace into a read-only
 * scrolling text area and shows the frame. The trace is captured on the failing thread, and the
 * text area is then changed on the event thread.
 */
package com.calrotec.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Handler for uncaught exceptions: shows the exception's stack trace in a window.
 */
public class StackWindow extends JFrame implements Thread.UncaughtExceptionHandler {
	private static final long serialVersionUID = 1L;

	private JTextArea stack = new JTextArea();

	public StackWindow(String title, int width, int height) {
		super(title);
		setSize(width, height);
		stack.setEditable(false);
		getContentPane().add(new JScrollPane(stack));
	}

	public void uncaughtException(Thread t, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		final String text = trace.toString();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stack.setText(text);
				// Puts the caret at the start so that the view opens at the top of the trace.
				stack.setCaretPosition(0);
				setVisible(true);
			}
		});
	}
}
