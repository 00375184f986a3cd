package com.zenbedor.logic.results;

/**
 * Base class of every reply. isOk tells whether the server did what was asked; error is its
 * readable reason when it did not.
 */
public class Result {
	public boolean isOk;
	public int rcode;
	public String error;
}
