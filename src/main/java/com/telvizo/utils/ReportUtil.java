/*
 * Holds helpers for the report workers. The static block runs once, when the class is loaded, so
 * it only affects transformer factory lookups made after ReportUtil is first used.
 */
package com.telvizo.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;

/**
 * Helpers shared by the report workers.
 */
public class ReportUtil {

	/*
	 * FOP looks up the JAXP transformer factory for its own use (event models, PDF metadata). The
	 * served Xalan jar registers itself as that factory but lacks its serializer package, so the
	 * JDK's own factory is named before any report is rendered.
	 */
	static {
		// Set only when unset, so a value already given, for example on the command line, is left
		// in place.
		if (System.getProperty("javax.xml.transform.TransformerFactory") == null) {
			System.setProperty("javax.xml.transform.TransformerFactory",
					"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		}
	}

	/**
	 * Returns the file's bytes as Base64 text, for data URIs such as
	 * "data:image/png;base64,&lt;text&gt;".
	 */
	public static String convertFileToBase64String(String filePath) {
		try {
			// Reads the whole file into memory; read failures are rethrown unchecked.
			return Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(new File(filePath)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Compiles the XSLT stylesheet with the JDK's own XSLT processor (the served Xalan jar lacks
	 * its serializer package). Returns null when the stylesheet is invalid.
	 */
	public static Transformer getTransformer(StreamSource xsltSource) {
		try {
			// newDefaultInstance returns the platform's built-in factory, ignoring the system
			// property and service lookup, so a registered Xalan jar is not used here.
			return TransformerFactory.newDefaultInstance().newTransformer(xsltSource);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		}
	}
}
