/*
 * Holds one booth address, copied field by field from server JSON; missing fields become "".
 * Coordinates stay as text, and MerchantsTool parses them.
 */
package com.dalrator.sdk.tools.merchants;

import org.json.JSONObject;

import java.io.Serializable;

public class MerchantsAddress implements Serializable {
	public String contactTelephone, firstname, lastname, province, city, streetAddress, latitude, longitude;

	MerchantsAddress(JSONObject json) {
		contactTelephone = json.optString("contactTelephone");
		firstname = json.optString("firstname");
		lastname = json.optString("lastname");
		province = json.optString("province");
		city = json.optString("city");
		streetAddress = json.optString("streetAddress");
		latitude = json.optString("latitude");
		longitude = json.optString("longitude");
	}

	public String getContactName() {
		// Joins last name then first name with no separator, e.g. lastname "X" and firstname "Y"
		// give "XY".
		return lastname + firstname;
	}
}
