package com.ralrorix.util;

import java.util.regex.Pattern;

public class KeyedEncoder {

	private static final Pattern PERCENT_PATTERN = Pattern.compile("%(\\d*)");
	
	// Adds the key bytes to each input byte and writes every sum as "%<number>"
	public static String encode(String raw) {
		byte[] sources = raw.getBytes();
		byte[] keys = "www.adpush.example".getBytes();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < sources.length; i++) {
			int ch = sources[i];
			ch += keys[i % keys.length];
			builder.append("%" + ch);
		}
		return builder.toString();
	}
	
}
