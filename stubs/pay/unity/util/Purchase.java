package pay.unity.util;

/**
 * Stand-in for the billing helper's purchase: its item type and product id.
 */
public class Purchase {
	private final String itemType;
	private final String sku;

	Purchase(String itemType, String sku) {
		this.itemType = itemType;
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + sku;
	}
}
