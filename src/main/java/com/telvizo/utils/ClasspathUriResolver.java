/*
 * Looks up an href as a class loader resource after dropping a "classpath:" prefix and every
 * leading slash, so "classpath:/config/x.png" becomes "config/x.png". The base argument is never
 * used. The returned source carries the resource URL as its system ID, so relative references
 * inside it resolve against that URL.
 */
package com.telvizo.utils;

import java.io.IOException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves the resources a stylesheet or FO document names (images, fonts, included files) from
 * the class path: "classpath:config/x.png", "/config/x.png" and "config/x.png" all name the class
 * path resource config/x.png. Returns null for anything not on the class path, so FOP falls back to
 * its own resolution (files, URLs).
 */
public class ClasspathUriResolver implements URIResolver {

	private static final String CLASSPATH_SCHEME = "classpath:";

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		String path = href.startsWith(CLASSPATH_SCHEME) ? href.substring(CLASSPATH_SCHEME.length()) : href;
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		URL resource = ClasspathUriResolver.class.getClassLoader().getResource(path);
		if (resource == null) {
			return null;
		}
		try {
			// The stream is opened here and handed over inside the source; a failure to open it is
			// reported as a TransformerException rather than as a null result.
			return new StreamSource(resource.openStream(), resource.toExternalForm());
		} catch (IOException e) {
			throw new TransformerException(e);
		}
	}
}
