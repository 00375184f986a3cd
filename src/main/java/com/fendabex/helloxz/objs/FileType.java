/*
 * An enum that declares no constants, so it has no values.
 */
package com.fendabex.helloxz.objs;

public enum FileType {
	;
}
