/*
 * Talks to the target firmware over USB through the ch.ntb.usb libusb binding. The constructor
 * starts libusb and scans the buses, and isPresent(vid, pid) walks every bus and device looking
 * for matching IDs. open must run before read or write, because it sets device and picks the IN
 * and OUT endpoints from the first interface. read and write then do interrupt transfers with a
 * 5-second timeout and rethrow USBException as TargetIOException.
 */
package com.calrotec.avr32usbcpc;

import ch.ntb.usb.Device;
import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.Usb_Bus;
import ch.ntb.usb.Usb_Config_Descriptor;
import ch.ntb.usb.Usb_Device;
import ch.ntb.usb.Usb_Endpoint_Descriptor;
import ch.ntb.usb.Usb_Interface;
import ch.ntb.usb.Usb_Interface_Descriptor;

/**
 * This class supports communication with target firmware via the USB interface
 * 
 */
public final class UsbCustomConnector implements Connectable {

	/** Timeout for EP IO operations. */
	private static final int TIMEOUT = 5000;

	/** Selected configuration number. */
	private static final int CONFIGURATION = 1;

	/** Selected interface number. */
	private static final int INTERFACE = 0;

	/** Opened USB device. */
	private Device device = null;

	/** IN end point. */
	private int epIn;

	/** OUT end point. */
	private int epOut;

	public UsbCustomConnector(int vid, int pid) {
		// libusb must be initialised and the buses found before isPresent calls usb_find_devices.
		// The result of isPresent is discarded here; it only prints a message when the device is
		// found.
		LibusbJava.usb_init();
		LibusbJava.usb_find_busses();
		isPresent(vid, pid);
	}

	/**
	 * @see com.calrotec.avr32usbcpc.Connectable#isPresent(int vid, int pid)
	 */

	public boolean isPresent(int vid, int pid) {
		Usb_Bus usbBus = null;
		Usb_Device usbDevice = null;
		short idVendor;
		short idProduct;

		LibusbJava.usb_find_devices();

		usbBus = LibusbJava.usb_get_busses();
		while (null != usbBus) {
			usbDevice = usbBus.getDevices();
			while (null != usbDevice) {

				idVendor = usbDevice.getDescriptor().getIdVendor();

				idProduct = usbDevice.getDescriptor().getIdProduct();

				// Both sides are compared as 16-bit values, because the descriptor IDs are shorts.
				// A vid above 0x7FFF, such as 0x8000, casts to -32768 and still matches.
				if (((short) vid == idVendor) && ((short) pid == idProduct)) {
					System.out.println("UsbConnector >> Found usbDevice with VID="
							+ Integer.toHexString(vid)
							+ " and PID="
							+ Integer.toHexString(pid));
					// Stops at the first device that matches.
					return true;
				}
				usbDevice = usbDevice.getNext();
			}
			usbBus = usbBus.getNext();
		}

		return false;

	}

	/**
	 * @see com.calrotec.avr32usbcpc.Connectable#isPresent()
	 */
	public boolean isPresent() {
		// Always false; presence is only detected through the vid/pid overload.
		return false;
	}

	/**
	 * @throws TargetIOException
	 * @see com.calrotec.avr32usbcpc.Connectable#close()
	 */
	public void close() throws TargetIOException {
		try {
			// The null check lets close run harmlessly before open, or after a failed getDevice.
			if (null != device) {
				device.close();
			}
		} catch (USBException e) {
			throw new TargetIOException(e.getMessage());
		}
	}

	/**
	 * @throws TargetIOException
	 * @see com.calrotec.avr32usbcpc.Connectable#open(int, int)
	 */
	public void open(int vid, int pid) throws TargetIOException {
		try {
			byte epAddr = 0;
			device = USB.getDevice((short) vid, (short) pid);

			// Set device configuration
			device.open(CONFIGURATION, INTERFACE, -1);

			// Get interface 0 descriptor in alternate setting 0 in configuration 1
			Usb_Config_Descriptor[] ucd = device.getConfigDescriptors();
			Usb_Interface[] ui = ucd[0].getInterface();
			Usb_Interface_Descriptor[] uid = ui[0].getAltsetting();

			// Get the end points in this interface
			Usb_Endpoint_Descriptor[] ued = uid[0].getEndpoint();
			// Bit 7 of an endpoint address marks the IN direction. For example, 0x81 is IN and
			// 0x02 is OUT. The other endpoint is read from ued[1], so the interface is expected to
			// have at least two endpoints.
			epAddr = ued[0].getBEndpointAddress();
			if ((epAddr & 0x80) == 0x80) {
				epIn = epAddr;
				epOut = ued[1].getBEndpointAddress();
			}
			else {
				epOut = epAddr;
				epIn = ued[1].getBEndpointAddress();
			}
		} catch (USBException e) {
			throw new TargetIOException(e.getMessage());
		}
	}

	/**
	 * @see com.calrotec.avr32usbcpc.Connectable#open(java.lang.String, int)
	 */
	public void open(String port, int baudrate) {
	}

	/**
	 * @throws TargetIOException
	 * @see com.calrotec.avr32usbcpc.Connectable#read()
	 */
	public String read() throws TargetIOException {
		// Each call reads at most 8 bytes, so a longer reply needs several read calls.
		int nBytes = 8;
		byte[] bytes = new byte[nBytes];
		int readBytes = -1;

		try {
			readBytes = device.readInterrupt(epIn, bytes, nBytes, TIMEOUT, false);
		} catch (USBException e) {
			throw new TargetIOException(e.getMessage());
		}

		// Zero or a negative count is reported as null rather than as an empty string.
		if (readBytes <= 0) {
			return null;
		}

		return new String(bytes, 0, readBytes);
	}

	/**
	 * @throws TargetIOException
	 * @see com.calrotec.avr32usbcpc.Connectable#write(String)
	 */
	public int write(String data) throws TargetIOException {
		byte[] bytes;
		// The whole string is encoded with the platform default charset and sent in a single
		// interrupt transfer. The count returned is whatever writeInterrupt reports.
		bytes = data.getBytes();
		int writtenBytes = -1;

		try {
			writtenBytes = device.writeInterrupt(epOut, bytes, bytes.length, TIMEOUT, true);
		} catch (USBException e) {
			throw new TargetIOException(e.getMessage());
		}
		return writtenBytes;
	}
}
