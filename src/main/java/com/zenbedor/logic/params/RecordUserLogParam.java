/*
 * Pairs an operate code with a fileid for a log entry; each is exposed through a getter and
 * setter.
 */
package com.zenbedor.logic.params;

public class RecordUserLogParam extends Param {
	public int operate;
	public int fileid;

	public void setFileid(int id) {
		this.fileid = id;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	public int getFileid() {
		return this.fileid;
	}

	public int getOperate() {
		return this.operate;
	}
}
