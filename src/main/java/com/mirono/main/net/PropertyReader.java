/*
 * Looks up one key in assets/ipchange.properties on the class path and reopens the file on every
 * call; a missing key yields null, and any exception is printed and also yields null.
 */
package com.mirono.main.net;

import java.io.InputStream;
import java.util.Properties;

public class PropertyReader {
	public static String getProperty(String key) {
		String value = null;
		try (InputStream in = PropertyReader.class.getClassLoader().getResourceAsStream(
					"assets/ipchange.properties")) {
			Properties properties = new Properties();
			properties.load(in);
			value = properties.getProperty(key);
		} catch (Exception e) {
			System.out.println(e.getMessage() + "---");
		}
		return value;
	}
}
