package com.zenbedor.logic.results;

/**
 * 上传一页图片或一段语音
 */
public class UploadImageResult extends Result {

}
