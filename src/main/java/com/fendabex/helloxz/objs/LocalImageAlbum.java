/*
 * An album record that starts with an empty image list and holds a name, path, count and date.
 */
package com.fendabex.helloxz.objs;

import java.util.ArrayList;
import java.util.List;

public class LocalImageAlbum {
	
	public List<LocalImage> imageList = new ArrayList<LocalImage>();
	
	public String name;
	public String path;
	public int bitmap;
	public String count;
	public long addDate;
	
}
