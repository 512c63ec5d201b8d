// Stand-in for the app store behind both billing stand-ins (Google Play's in-app billing and Amazon's
// in-app purchasing v1): the catalogue read from /catalogue.json on the class path, the purchases
// owned (kept in memory), and whether purchases are paid, which only a test's own setPaid call changes.
package stubstore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
	public static final class Product {
		public final String sku, title, description, price;

		Product(JSONObject o) throws JSONException {
			sku = o.getString("sku");
			title = o.getString("title");
			description = o.getString("description");
			price = o.getString("price");
		}
	}

	public static final class Owned {
		public final String sku, token, data, signature;

		Owned(String sku, String token, String data, String signature) {
			this.sku = sku;
			this.token = token;
			this.data = data;
			this.signature = signature;
		}
	}

	private static Map<String, Product> catalogue;
	/**
	 * Kept only in memory and keyed by purchase token, so ownership ends with the process, unlike
	 * a store's record kept per account.
	 */
	private static final Map<String, Owned> owned = new LinkedHashMap<String, Owned>();
	private static volatile boolean paid = false;
	private static final String userId = "user-" + UUID.randomUUID();

	private Store() {
	}

	/** Test-only: from now on purchases are paid (true) or answered unpaid (false, the default). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static boolean isPaid() {
		return paid;
	}

	public static String userId() {
		return userId;
	}

	public static String newToken() {
		return UUID.randomUUID().toString();
	}

	/** The catalogue's product for this sku, or null when the catalogue has none. */
	public static synchronized Product product(String sku) {
		if (catalogue == null) {
			catalogue = new LinkedHashMap<String, Product>();
			try (InputStream in = Store.class.getResourceAsStream("/catalogue.json")) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, n);
				}
				JSONArray list = new JSONArray(bytes.toString("UTF-8"));
				for (int i = 0; i < list.length(); i++) {
					Product p = new Product(list.getJSONObject(i));
					catalogue.put(p.sku, p);
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read /catalogue.json", e);
			}
		}
		return catalogue.get(sku);
	}

	public static synchronized void own(String sku, String token, String data, String signature) {
		owned.put(token, new Owned(sku, token, data, signature));
	}

	public static synchronized boolean owns(String sku) {
		for (Owned o : owned.values()) {
			if (o.sku.equals(sku)) {
				return true;
			}
		}
		return false;
	}

	public static synchronized List<Owned> owned() {
		return new ArrayList<Owned>(owned.values());
	}

	/** Removes the purchase with this token; null when none is owned. */
	public static synchronized Owned consume(String token) {
		return token == null ? null : owned.remove(token);
	}
}
