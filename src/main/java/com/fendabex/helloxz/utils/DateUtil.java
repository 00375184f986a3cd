/*
 * An empty utility class with no fields or methods.
 */
package com.fendabex.helloxz.utils;

public class DateUtil {

}
