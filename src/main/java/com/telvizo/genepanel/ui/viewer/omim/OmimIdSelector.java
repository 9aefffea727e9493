/*
 * Spring factory bean whose product is a String. Building it runs a GeneInfoAnnotationReader over
 * a null argument and then returns the constant "1001" whatever was read.
 */
package com.telvizo.genepanel.ui.viewer.omim;

import com.telvizo.genepanel.dal.annotationreading.GeneInfoAnnotationReader;

import org.springframework.beans.factory.FactoryBean;

public class OmimIdSelector implements FactoryBean<String> {

	@Override
	public String getObject() throws Exception {
		GeneInfoAnnotationReader reader = new GeneInfoAnnotationReader();
		reader.readFile(null);
		return "1001";
	}

	@Override
	public Class<?> getObjectType() {
		return String.class;
	}

	@Override
	public boolean isSingleton() {
		// Marked as a singleton, so Spring creates the product once and reuses it.
		return true;
	}

}
