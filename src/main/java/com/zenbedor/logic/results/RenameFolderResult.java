package com.zenbedor.logic.results;

/**
 * 文件夹重命名
 */
public class RenameFolderResult extends Result {

}
