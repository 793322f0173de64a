package com.dalromex.hayo.service.core;

/**
 * Thrown by the SIP core when it can't do what it was asked.
 */
public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}
}
