package com.calrotec.avr32usbcpc.gui.chain;

/**
 * Base Class for query chain of responsibility
 */
public abstract class WidgetUpdateHandler {

	/** next handler */
	private WidgetUpdateHandler nextHandler;

	/**
	 * this method carry out the update if needed
	 * @param request the UpdateRequest
	 * @return true if updated 
	 */
	public abstract boolean update(UpdateRequest request);

	/** 
	 * @return the next handler
	 */
	public WidgetUpdateHandler getNextHandler() {
		// Null marks the end of the chain; this class only stores and returns the link and never
		// follows it itself.
		return nextHandler;
	}

	/**
	 * set up the next handler
	 * @param handler
	 */
	public void setNextHandler(WidgetUpdateHandler handler) {
		this.nextHandler = handler;
	}	
	
}
