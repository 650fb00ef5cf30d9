/*
 * Part of the backend server stand-in (see StubServer): the in-memory data, seeded from
 * seed.json (a classpath resource beside this class). The seed is one JSON object whose keys are
 * tables (arrays of records) or single records. Strings beginning with "/" are this server's own
 * paths (images "/img/..", list calls "/product_list?..") and are made absolute on load. Keys
 * beginning with "_" are private (passwords, tokens, favourites, ...) and never leave the server.
 * Calls run one at a time (StubServer locks on Db.class), so handlers change records in place.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Db {

	private static Map<String, Object> mData = new LinkedHashMap<String, Object>();

	static void load(String serverUrl) throws IOException {
		Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
		try (InputStream in = Db.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IOException("stubserver/seed.json is not on the class path");
			}
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			Map<String, Object> data = gson.fromJson(reader, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
			mData = (Map<String, Object>) resolve(data, serverUrl.substring(0, serverUrl.length() - 1));
		}
	}

	private static Object resolve(Object value, String base) {
		if (value instanceof String && ((String) value).startsWith("/")) {
			return base + value;
		}
		if (value instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) value;
			for (Map.Entry<String, Object> e : map.entrySet()) {
				e.setValue(resolve(e.getValue(), base));
			}
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, resolve(list.get(i), base));
			}
		} else if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
			return ((Long) value).intValue();
		}
		return value;
	}

	/** A table (created empty if the seed has none); records are changed and added in place. */
	public static List<Map<String, Object>> list(String table) {
		Object value = mData.get(table);
		if (!(value instanceof List)) {
			value = new ArrayList<Object>();
			mData.put(table, value);
		}
		return (List<Map<String, Object>>) value;
	}

	/** A single record of the seed (e.g. "app_version"); created empty if missing. */
	public static Map<String, Object> obj(String name) {
		Object value = mData.get(name);
		if (!(value instanceof Map)) {
			value = new LinkedHashMap<String, Object>();
			mData.put(name, value);
		}
		return (Map<String, Object>) value;
	}

	/** The first record of table whose key equals value (compared as text), or null. */
	public static Map<String, Object> find(String table, String key, String value) {
		for (Map<String, Object> record : list(table)) {
			if (str(record, key).equals(value)) {
				return record;
			}
		}
		return null;
	}

	/** Every record of table whose key equals value (compared as text). */
	public static List<Map<String, Object>> where(String table, String key, String value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : list(table)) {
			if (str(record, key).equals(value)) {
				found.add(record);
			}
		}
		return found;
	}

	/** A new id for table: one more than the largest numeric `key` in it, as text. */
	public static String nextId(String table, String key) {
		long max = 0;
		for (Map<String, Object> record : list(table)) {
			try {
				max = Math.max(max, Long.parseLong(str(record, key)));
			} catch (NumberFormatException e) {
				// not numeric
			}
		}
		return String.valueOf(max + 1);
	}

	/** The value as text: "" when missing, integers without ".0". */
	public static String str(Map<String, Object> record, String key) {
		Object value = record == null ? null : record.get(key);
		if (value == null) {
			return "";
		}
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return value.toString();
	}

	/** The value as a double (0 when missing or not a number). */
	public static double num(Map<String, Object> record, String key) {
		try {
			return Double.parseDouble(str(record, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The value as an int (0 when missing or not a number). */
	public static int integer(Map<String, Object> record, String key) {
		return (int) num(record, key);
	}

	/** A list value of the record (created empty if missing), e.g. a user's "_fav_product". */
	public static List<Object> strings(Map<String, Object> record, String key) {
		Object value = record.get(key);
		if (!(value instanceof List)) {
			value = new ArrayList<Object>();
			record.put(key, value);
		}
		return (List<Object>) value;
	}

	/** Money as the app reads it: "12.50". */
	public static String money(double amount) {
		return String.format(java.util.Locale.ROOT, "%.2f", amount);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Today as "yyyy-MM-dd". */
	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A deep copy for an answer: private "_" keys and nulls left out, so later changes don't leak in. */
	public static Object clean(Object value) {
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!e.getKey().startsWith("_") && e.getValue() != null) {
					copy.put(e.getKey(), clean(e.getValue()));
				}
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				copy.add(clean(item));
			}
			return copy;
		}
		return value;
	}

	/** A shallow copy of a record, private keys included, to extend for an answer. */
	public static Map<String, Object> copy(Map<String, Object> record) {
		return new LinkedHashMap<String, Object>(record);
	}
}
