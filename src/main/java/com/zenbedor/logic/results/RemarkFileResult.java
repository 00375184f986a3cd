package com.zenbedor.logic.results;

/**
 * Remarking the file content that collect by user.
 */
public class RemarkFileResult extends Result {

}
