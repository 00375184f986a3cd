/*
 * Common contract for data records that expose a string identifier through getId.
 */
package com.zenbedor.logic.model;

public interface Model
{
	public String getId();
}
