/*
 * Adds no fields, so it holds only the token that Param's constructor fills in.
 */
package com.zenbedor.logic.params;

public class GetHotWordsParam extends Param {
	
}
