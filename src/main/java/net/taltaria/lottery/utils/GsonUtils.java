package net.taltaria.lottery.utils;

import com.google.gson.Gson;

/** Gson conversions; fromJson throws JsonSyntaxException on malformed input. */
public class GsonUtils {

	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return GSON.fromJson(json, classOfT);
	}

	public static String objectToJson(Object object) {
		return GSON.toJson(object);
	}
}
