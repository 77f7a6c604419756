package es.lanmelix.lockscreen.prank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Seeds promo rows on the Parse server of server/ with its master key, and removes them again. */
public class PromoServer {
	/**
	 * The local Parse server of server/.
	 */
	static final String URL = "http://localhost:1337/parse/";
	final List<String> created = new ArrayList<String>();

	static String call(String method, String path, String type, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", "lockscreen-prank");
		c.setRequestProperty("X-Parse-Master-Key", "lockscreen-prank-master");
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body);
		}
		// Any status from 300 up fails the call, so a rejected row never goes unnoticed.
		if (c.getResponseCode() >= 300) {
			throw new IOException(method + " " + path + ": " + c.getResponseCode());
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8.name());
	}

	static String field(String json, String name) {
		// Matches only string values written with no space after the colon; when the field is
		// absent, group throws IllegalStateException.
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]+)\"").matcher(json);
		m.find();
		return m.group(1);
	}

	/**
	 * Adds a row to className; the fields are JSON members. With withImage, the row's image is a
	 * PNG uploaded first.
	 */
	public String add(String className, String fields, boolean withImage) throws IOException {
		if (withImage) {
			String file = call("POST", "files/promo.png", "image/png",
					Files.readAllBytes(Paths.get("src/main/res/drawable/stars.png")));
			// The name the server gives the uploaded file, not promo.png, is what the row must
			// point to.
			fields += ", \"image\": {\"__type\": \"File\", \"name\": \"" + field(file, "name") + "\"}";
		}
		String id = field(call("POST", "classes/" + className, "application/json",
				("{" + fields + "}").getBytes(StandardCharsets.UTF_8)), "objectId");
		// Recorded so that clear deletes it.
		created.add("classes/" + className + "/" + id);
		return id;
	}

	/** A promo row for country that passes every gate but the ones that fields overrides. */
	public String promo(String className, String country, String link, String fields) throws IOException {
		return add(className, "\"country\": \"" + country + "\", \"package\": \"com.example.promo\", \"percent\": 100,"
				+ " \"connection\": \"ALL\", \"operator\": \"ALL\", \"link\": \"" + link + "\"" + fields, true);
	}

	public void clear() throws IOException {
		for (String row : created) {
			call("DELETE", row, null, null);
		}
		// Reached only when every DELETE succeeded; a failing one throws and leaves the list as it
		// was.
		created.clear();
	}
}
