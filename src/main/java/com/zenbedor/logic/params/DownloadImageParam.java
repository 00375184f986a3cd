/*
 * Names an image by imageId, together with a requested width and height.
 */
package com.zenbedor.logic.params;

public class DownloadImageParam extends Param {
	public long imageId;
	public int width;
	public int height;
}
