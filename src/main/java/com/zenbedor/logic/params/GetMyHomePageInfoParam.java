/*
 * Adds no fields; the token set in Param's constructor is all it holds.
 */
package com.zenbedor.logic.params;

public class GetMyHomePageInfoParam extends Param {
	// 使用xztoken就可以了
}
