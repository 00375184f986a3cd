package com.zenbedor.logic.results;

/***
 * 删除收藏文件
 */
public class UnCollectFileResult extends Result {

}
