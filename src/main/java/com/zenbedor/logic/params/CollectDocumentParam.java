/*
 * Carries a single documentId beyond the token inherited from Param.
 */
package com.zenbedor.logic.params;

public class CollectDocumentParam extends Param {
	public long documentId; // 0代表取消收藏
}
