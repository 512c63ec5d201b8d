// Stand-in for Item of Amazon's in-app purchasing v1: a product of the store's catalogue.
package com.amazon.inapp.purchasing;

/**
 * Lacks the real Item's item type and small icon URL.
 */
public class Item {
	private final String sku, price, description, title;

	Item(String sku, String price, String description, String title) {
		this.sku = sku;
		this.price = price;
		this.description = description;
		this.title = title;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}
}
