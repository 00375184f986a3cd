/*
 * Pairs a documentId with a starting comment id and a count of comments.
 */
package com.zenbedor.logic.params;

public class GetCommentsParam extends Param {
	public long documentId;
	public long fromCommentId; // 0为请求最新之后的评论,如果记录到0，则将0返回即可
	public int limit; // 表示请求评论数
}
