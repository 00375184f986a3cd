package cn.zenbedor.wxapi;

/** Test-side switch of the billing stand-in (its flag is package-private). */
public class Billing {
	public static void setPaid(boolean paid) {
		WXPayEntryActivity.paid = paid;
	}
}
