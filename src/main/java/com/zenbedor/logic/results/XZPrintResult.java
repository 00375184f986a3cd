package com.zenbedor.logic.results;

/**
 * 云打印
 */
public class XZPrintResult extends Result {

}
