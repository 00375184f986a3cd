/*
 * Carries a single attachmentId beyond the token inherited from Param.
 */
package com.zenbedor.logic.params;

public class GetAttachmentInfoParam extends Param {
	public long attachmentId;
}
