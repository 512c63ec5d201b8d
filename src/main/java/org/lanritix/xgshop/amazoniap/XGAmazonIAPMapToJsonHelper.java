/*
 * Turns Amazon Item data into JSON strings for native code. getProductJson puts an item's sku,
 * price, description and title into a map, and mapToJson writes the map out as a JSONObject
 * string. Only String, Integer, Long, Double and Boolean values are copied. Values of any other
 * type, and null values, are dropped without notice.
 */
package org.lanritix.xgshop.amazoniap;

import com.amazon.inapp.purchasing.Item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanritix.xglogger.Log;

public class XGAmazonIAPMapToJsonHelper {

	public static final String TAG = "XGAmazonIAPMapToJsonHelper";
	/**
	 * convert Map to Json
	 */
	public static String mapToJson(Map<String, Object> map) {
		// A null map gives null, while a JSONException gives "", so callers can tell the two cases
		// apart.
		if (map == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		Set<String> keySet = map.keySet();
		try {
			for (String key : keySet) {
				Object value = map.get(key);
				// A null value fails every instanceof test, so an item without a description
				// yields JSON with no "description" key.
				if (value instanceof String) {
					json.put(key, value);
				} else if (value instanceof Integer || value instanceof Long
						|| value instanceof Double) {
					json.put(key, value);
				} else if (value instanceof Boolean) {
					json.put(key, value);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			return "";
		}
		return json.toString();
	}

	public static String getProductJson(Item item) {
		Log.i(TAG, "getProductJson, start");
		// A null item gives "" rather than null, so the parallel arrays built by the observer
		// never hold null for it.
		if (item == null) {
			return "";
		} else {
			String productId = item.getSku();
			String price = item.getPrice();
			String description = item.getDescription();
			String title = item.getTitle();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sku", productId);
			map.put("price", price);
			map.put("description", description);
			map.put("title", title);
			String json = mapToJson(map);
			Log.i(TAG, json);
			return json;
		}
	}
}
