package com.zenbedor.logic.params;

/**
 * 评论文件 (type 0) or 意见反馈 (type 2 with the chosen kinds type1-type4 and a phone or email).
 */
public class CommentDocumentParam extends Param {
	public String file_index;
	public String content;
	public float good_comment_rate;
	public int type;
	public int type1;
	public int type2;
	public int type3;
	public int type4;
	public String phone;
	public String email;
}
