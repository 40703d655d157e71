/*
 * Picks the TargetIO variant: the simulated one when the simulation system property is set,
 * otherwise the real one, and the id-less version when vid and pid are both zero.
 */
package com.calrotec.avr32usbcpc;

public class TargetIOFactory
{
	public static TargetIO getTargetIO(String name)
	{
		if (System.getProperty("simulation") == null)
		{
			return TargetIO.getTargetIO(name);
		}
		return TargetIOSimul.getTargetIO(name);
	}

	public static TargetIO getTargetIO(String name, int vid, int pid)
	{
		if (System.getProperty("simulation") == null)
		{
			// Both ids must be zero: vid 0 with pid 5 still takes the id version.
			if ((vid == 0) && (pid == 0))
			{
				return TargetIO.getTargetIO(name);
			}

			return TargetIO.getTargetIO(name, vid, pid);
		}

		if ((vid == 0) && (pid == 0))
		{
			return TargetIOSimul.getTargetIO(name);
		}
		return TargetIOSimul.getTargetIO(name, vid, pid);
	}
}
