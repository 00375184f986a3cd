/*
 * Declares an empty class with no fields or methods.
 */
package com.fendabex.helloxz.view;

public class FileItems {
}
