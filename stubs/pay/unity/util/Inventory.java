package pay.unity.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing helper's inventory: the purchases the store reports as owned.
 */
public class Inventory {
	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = new ArrayList<Purchase>(purchases);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
