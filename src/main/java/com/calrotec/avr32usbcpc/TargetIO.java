/*
 * Wraps the connector with a reply buffer for each command: write clears the buffer and sends,
 * while read gathers chunks until the end-of-reply marker and checks the reply for an error. One
 * shared instance is kept, created by whichever getTargetIO runs first.
 */
package com.calrotec.avr32usbcpc;

import javax.swing.JOptionPane;

public class TargetIO
{
	public static final String TARGET_ERROR = "target_error";
	public static final String END_OF_REPLY = "\n";

	protected Connectable connector = null;
	protected StringBuilder targetReply = null;
	protected int vendorID = 0;
	protected int productID = 0;
	/**
	 * Later getTargetIO calls return this instance even when given another type, vid or pid.
	 */
	protected static TargetIO targetIO = null;

	protected TargetIO(String type)
	{
		targetReply = new StringBuilder();
		connector = ConnectableFactory.getConnectable(type);
	}

	protected TargetIO(String type, int vid, int pid)
	{
		vendorID = vid;
		productID = pid;
		targetReply = new StringBuilder();
		connector = ConnectableFactory.getConnectable(type, vid, pid);
	}

	public static TargetIO getTargetIO(String type)
	{
		if (targetIO == null)
		{
			targetIO = new TargetIO(type);
		}
		return targetIO;
	}

	public static TargetIO getTargetIO(String type, int vid, int pid)
	{
		if (targetIO == null)
		{
			targetIO = new TargetIO(type, vid, pid);
		}
		return targetIO;
	}

	public void write(String cmd) throws TargetIOException
	{
		if (targetReply.length() > 0)
		{
			// Clearing here means the next read holds only the reply to this command.
			targetReply.delete(0, targetReply.length());
		}

		System.out.println("TargetIO >> " + cmd);
		connector.write(cmd);
	}

	public void open(int vid, int pid) throws TargetIOException
	{
		connector.open(vid, pid);
	}

	public String read(String eor) throws TargetIOException
	{
		String sRead = null;
		do
		{
			// Loops until a chunk contains eor; a null chunk ends the read with a timeout error.
			sRead = connector.read();
			if (sRead == null)
			{
				throw new TargetIOException("Timeout error.");
			}
			targetReply.append(sRead);
		}
		while (sRead.indexOf(eor) == -1);

		System.out.println("TargetIO << " + targetReply.toString());
		// A reply containing "Error" is shown in a dialog, and read then returns null instead of
		// the text.
		if (checkPass(targetReply))
		{
			return targetReply.toString();
		}

		return null;
	}

	public void close() throws TargetIOException
	{
		if (connector != null)
		{
			connector.close();
		}
	}

	public boolean isPresent()
	{
		// Ids are used only when both are non-zero; for example, vid 0 with pid 5 falls back to
		// the no-argument check.
		if ((vendorID != 0) && (productID != 0))
		{
			return connector.isPresent(vendorID, productID);
		}
		return connector.isPresent();
	}

	protected boolean checkPass(StringBuilder targetReply)
	{
		if (targetReply.indexOf("Error") == -1)
		{
			return true;
		}

		JOptionPane.showMessageDialog(null, targetReply.toString(),
				"Target Error", JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
