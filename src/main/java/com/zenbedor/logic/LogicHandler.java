/*
 * Callback contract that receives a finished operation's Result, typed by the Result subclass.
 */
package com.zenbedor.logic;

import com.zenbedor.logic.results.Result;

/**
 * 逻辑处理类的接口
 * 
 */
public interface LogicHandler<R extends Result>
{
	public void onResult(R result);
}
