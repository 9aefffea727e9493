package com.telvizo.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.xalan.processor.TransformerFactoryImpl;

/**
 * Helpers shared by the report workers.
 */
public class ReportUtil {

	/**
	 * Returns the file's bytes as Base64 text, for data URIs such as
	 * "data:image/png;base64,&lt;text&gt;".
	 */
	public static String convertFileToBase64String(String filePath) {
		try {
			return Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(new File(filePath)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Compiles the XSLT stylesheet with Xalan. Returns null when the stylesheet is invalid.
	 */
	public static Transformer getTransformer(StreamSource xsltSource) {
		try {
			return new TransformerFactoryImpl().newTransformer(xsltSource);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		}
	}
}
