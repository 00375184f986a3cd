package com.zenbedor.logic.results;

/**
 * 收藏文件
 *
 */
public class CollectFileResult extends Result{

}
