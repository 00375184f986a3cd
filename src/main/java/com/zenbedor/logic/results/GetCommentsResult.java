/*
 * Result subclass whose only field, a Comment array, is null until assigned.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.Comment;

public class GetCommentsResult extends Result {

	/**
	 * 根据文件id获取该文件所有评论
	 */
	public Comment[] comments;

}
