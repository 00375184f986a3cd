/*
 * Sorts LocalImage objects newest first, by descending addDate.
 */
package com.fendabex.helloxz;

import com.fendabex.helloxz.objs.LocalImage;

import java.util.Comparator;

class CompareImage implements Comparator<LocalImage> {

	@Override
	public int compare(LocalImage lhs, LocalImage rhs) {
		return (int) (rhs.addDate - lhs.addDate);
	}

}
