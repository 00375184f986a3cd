/*
 * Result subclass carrying two int prices, buffet_price and express_price, both 0 until set and
 * reachable directly or through accessors.
 */
package com.zenbedor.logic.results;

public class GetPrintPriceResult extends Result {

	public int buffet_price;

	public int express_price;

	
	public int getBuffet_price() {
		return buffet_price;
	}

	public void setBuffet_price(int buffet_price) {
		this.buffet_price = buffet_price;
	}


	public int getExpress_price() {
		return express_price;
	}

	public void setExpress_price(int express_price) {
		this.express_price = express_price;
	}
	
	
}
