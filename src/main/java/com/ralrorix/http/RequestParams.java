/*
 * Holds the URL, the method flag, and the parameter and header maps for an HttpTask. Both maps are
 * LinkedHashMaps, so the encoded output keeps insertion order. encodeParams builds the
 * form-encoded string that ApacheHttpTask sends as the POST body, and toString appends it to the
 * URL for a GET.
 */
package com.ralrorix.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.ralrorix.util.KeyedEncoder;

/**
 * This class is used together with <code>HttpTask</code>, for building the url
 * query and holding the headers.
 */
public class RequestParams {

	private Map params;
	private Map headers;
	private String url;
	private int method;
	private boolean encrypt;

	/**
	 * Starts as method 0, which ApacheHttpTask sends as a GET, with empty maps.
	 */
	public RequestParams(String url) {
		this.url = url;
		this.method = 0;
		this.params = new LinkedHashMap();
		this.headers = new LinkedHashMap();
	}

	public Map getHeaders() {
		return headers;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Entries with null values are skipped: {a=1, b=null, c="x y"} gives "a=1&c=x+y" in UTF-8.
	 */
	public String encodeParams() {
		if (params.isEmpty())
			return "";
		List formparams = new ArrayList();
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object value = params.get(key);
			if (value != null) {
				formparams.add(new BasicNameValuePair(key, value.toString()));
			}
		}
		String body = URLEncodedUtils.format(formparams, "utf-8");
		// With encrypt set, the whole encoded string becomes a run of "%<number>" items instead of
		// name=value pairs.
		if (encrypt)
			body = KeyedEncoder.encode(body);
		return body;
	}

	@Override
	public String toString() {
		String query = encodeParams();
		// With no parameters the URL is returned alone, without a trailing "?".
		if (query.equals(""))
			return url;
		return url + "?" + query;
	}

}
