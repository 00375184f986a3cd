/*
 * Carries a single filepath string beyond the token inherited from Param.
 */
package com.zenbedor.logic.params;

public class UploadAttachmentParam extends Param {
	public String filepath;
}
