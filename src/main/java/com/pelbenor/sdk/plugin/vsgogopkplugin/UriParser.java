package com.pelbenor.sdk.plugin.vsgogopkplugin;

public class UriParser {

	private String string = "";
	private String scheme = "";
	private String host = "";
	private String path = "";
	private String query = "";
	private int port = -1;

	public UriParser(String unparsedUri) {
		try {
			string = unparsedUri;

			// Without a colon, substring throws, so every part keeps its default.
			int colon = unparsedUri.indexOf(':');
			scheme = unparsedUri.substring(0, colon);
			host = unparsedUri.substring(colon + 1);

			// Chop off the two frontslashes
			if (host.startsWith("//"))
				host = host.substring(2);

			// If a question mark exists in this string, everything
			// following it is the query
			int question = host.indexOf('?');
			if (question != -1) {
				query = host.substring(question + 1);
				host = host.substring(0, question);
			}

			// There still might be a path after the host
			int frontslash = host.indexOf('/');
			if (frontslash != -1) {
				// The path keeps its leading frontslash
				path = host.substring(frontslash);
				host = host.substring(0, frontslash);
			}

			// Whatever follows a colon in the host is the port
			int semicolon = host.indexOf(':');
			if (semicolon != -1) {
				String dynamic = host.substring(semicolon + 1);
				host = host.substring(0, semicolon);

				port = Integer.parseInt(dynamic);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	public String getQuery() {
		return query;
	}

	public int getPort() {
		return port;
	}
}
