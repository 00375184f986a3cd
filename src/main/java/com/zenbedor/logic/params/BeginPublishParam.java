/*
 * Adds no fields, so it holds only the token that Param sets.
 */
package com.zenbedor.logic.params;

public class BeginPublishParam extends Param {
}
