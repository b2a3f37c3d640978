/*
 * Holds one chargeable item's identifiers, type, cost and text as public strings, printed together
 * by toString.
 */
package com.pelvazo.lyrics;

public final class ChargeItem {
	public String itemId;
	public String chargeId;
	public String type;
	public String cost;

	public String text;

	public final String toString() {
		return "id: " + this.itemId + ", chargeId: " + this.chargeId +
			", type: " + this.type + ", cost: " + this.cost + " txt: " + this.text;
	}
}
