package com.zenbedor.logic.results;

/**
 * 根据文件id发表一条评论
 */
public class CommentDocumentResult extends Result {

}
