/*
 * Adds no fields, so it holds only the token that Param's constructor sets.
 */
package com.zenbedor.logic.params;

public class GetProvincesParam extends Param {
	// 不需要传递参数
}
