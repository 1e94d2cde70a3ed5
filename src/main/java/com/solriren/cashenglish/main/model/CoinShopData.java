/*
 * Bundles the two lists of the coin shop; the product list is fixed at construction, while the
 * action list can be swapped whole through setCoinActions.
 */
package com.solriren.cashenglish.main.model;

import java.util.ArrayList;

/**
 * Holds the coin shop's products and coin-earning actions. Either list may be null, and the lists are
 * stored as given, not copied.
 */
public class CoinShopData {
	/**
	 * These null initializers are always overwritten by the constructor.
	 */
	private ArrayList<ProductItem> products = null;
	private ArrayList<CoinAction> coinActions = null;
	
	public CoinShopData(ArrayList<ProductItem> products, ArrayList<CoinAction> coinActions) {
		this.products = products;
		this.coinActions = coinActions;
	}

	public ArrayList<ProductItem> getProducts() {
		return products;
	}

	public ArrayList<CoinAction> getCoinActions() {
		return coinActions;
	}
	
	public void setCoinActions(ArrayList<CoinAction> coinActions) {
		this.coinActions = coinActions;
	}
}
