// Stand-in for Google Analytics v2's Transaction (and its Item), built with Builders; prices are in micro units.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
	private final String mTransactionId;
	private final long mTotalCostInMicros;
	private final List<Item> mItems = new ArrayList<Item>();

	private Transaction(Builder builder) {
		mTransactionId = builder.mTransactionId;
		mTotalCostInMicros = builder.mTotalCostInMicros;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	String getTransactionId() {
		return mTransactionId;
	}

	long getTotalCostInMicros() {
		return mTotalCostInMicros;
	}

	List<Item> getItems() {
		return mItems;
	}

	/**
	 * Takes only the id and the total cost, whereas the Google Analytics v2 Builder also has
	 * setAffiliation, setTotalTaxInMicros and setShippingCostInMicros, which this stub lacks.
	 */
	public static final class Builder {
		private final String mTransactionId;
		private final long mTotalCostInMicros;

		public Builder(String transactionId, long totalCostInMicros) {
			mTransactionId = transactionId;
			mTotalCostInMicros = totalCostInMicros;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}

	public static final class Item {
		private final String mSku;
		private final String mName;
		private final long mPriceInMicros;
		private final long mQuantity;
		private final String mCategory;

		private Item(Builder builder) {
			mSku = builder.mSku;
			mName = builder.mName;
			mPriceInMicros = builder.mPriceInMicros;
			mQuantity = builder.mQuantity;
			mCategory = builder.mCategory;
		}

		String getSku() {
			return mSku;
		}

		String getName() {
			return mName;
		}

		long getPriceInMicros() {
			return mPriceInMicros;
		}

		long getQuantity() {
			return mQuantity;
		}

		String getCategory() {
			return mCategory;
		}

		public static final class Builder {
			private final String mSku;
			private final String mName;
			private final long mPriceInMicros;
			private final long mQuantity;
			private String mCategory;

			public Builder(String sku, String name, long priceInMicros, long quantity) {
				mSku = sku;
				mName = name;
				mPriceInMicros = priceInMicros;
				mQuantity = quantity;
			}

			public Builder setProductCategory(String category) {
				mCategory = category;
				return this;
			}

			public Item build() {
				return new Item(this);
			}
		}
	}
}
