/*
 * Result subclass holding a TimeMachineItem list that starts empty; setTimeMachineList replaces
 * the reference, so a null argument makes the getter return null.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.TimeMachineItem;

import java.util.ArrayList;

/**
 * 获取发现页列表
 */
public class GetTimeMachineResult extends Result {

	public ArrayList<TimeMachineItem> timeMachineList = new ArrayList<TimeMachineItem>();

	public ArrayList<TimeMachineItem> getTimeMachineList() {
		return timeMachineList;
	}

	public void setTimeMachineList(ArrayList<TimeMachineItem> timeMachineList) {
		this.timeMachineList = timeMachineList;
	}

}
