/*
 * Holds one private static timestamp, initialised to -1.
 */
package cn.zenbedor.adapter;

public class NewCountTime {

	private static long time = -1;
}
