/*
 * Subclass of Result that declares no fields or methods of its own.
 */
package com.zenbedor.logic.results;

public class SelectedSchoolCollegeResult extends Result {

}
