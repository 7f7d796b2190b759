package net.taltaria.ks.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Helpers for the KS server's replies. */
public final class KSCommonUtil {

	private KSCommonUtil() {
	}

	/**
	 * The JSON array text of a reply's list, which the server wraps as {"status":..,"data":[..]};
	 * null when the reply has no such array.
	 */
	public static String getCHJSONArrayDataByJson(String json) {
		try {
			JsonElement root = JsonParser.parseString(json);
			if (!root.isJsonObject()) {
				return null;
			}
			JsonObject object = root.getAsJsonObject();
			JsonElement data = object.get("data");
			if (data == null || !data.isJsonArray()) {
				return null;
			}
			return data.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The data tab to open first for a lottery. Every 快三 lottery offers the same data types, so
	 * this is the first tab (号码数据) for any lotid.
	 */
	public static int getIndexByLotid(String lotid) {
		return 0;
	}
}
