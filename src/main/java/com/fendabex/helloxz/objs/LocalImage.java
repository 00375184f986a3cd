/*
 * A serializable record for one local image: its id, path, add date and selection flag.
 */
package com.fendabex.helloxz.objs;

import java.io.Serializable;

public class LocalImage implements Serializable {
	private static final long serialVersionUID = 1455498499621501298L;
	public long addDate;
	public int id;
	public String path;
	public boolean select;
}
