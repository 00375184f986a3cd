package com.zenbedor.logic.params;

/**
 * 时光机: start and num page the list; operate -1 is every kind, 0, 1 and 2 one kind each.
 */
public class GetTimeMachineParam extends Param {
	public int start;
	public int num;
	public int operate;
}
