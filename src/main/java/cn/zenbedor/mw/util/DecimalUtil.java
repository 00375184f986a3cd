/*
 * Formats amounts as text with at most two decimals, sharing one lazily created DecimalFormat
 * across both overloads.
 */
package cn.zenbedor.mw.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 *  
 *  解析精度进行四舍五入的
 *  
 */
public class DecimalUtil {
	
	/**
	 * Built on first use by either method with pattern "#.##", which drops trailing zeros, so 12.5
	 * prints as "12.5".
	 */
	public static DecimalFormat decimalFormat = null;
	/**
	 * 四舍五入float值并精确到小数点后两位,非正数返回"0.00"
	 */
	public static String demicString(float num){
		if(decimalFormat == null){
			decimalFormat= new DecimalFormat("#.##");
		}
		return num <= 0 ? "0.00" : decimalFormat.format(num);
	}
	/**
	 * 将BigDecimal值除以100后四舍五入并精确到小数点后两位,非正数返回"0.00"
	 */
	public static String demicString(BigDecimal bd){
		if(decimalFormat == null){
			decimalFormat= new DecimalFormat("#.##");
		}
		// The sign test happens before scaling, so a value of 1234 becomes 12.34 while 0 or -5
		// yields "0.00".
		return bd.floatValue() <= 0 ? "0.00" : decimalFormat.format(bd.movePointLeft(2));
	}
}
