/*
 * Resolves a key to a link string from a Properties set supplied through the setter; getLink
 * returns null while no set has been supplied or the key has no entry.
 */
package com.telvizo.genepanel.ui.util;

import java.util.Properties;

public class SureCallExternalLinkUtil {

	
	private Properties  linkProperties;
	
	
	public String getLink(String url){
		
		if(linkProperties != null){
			Object property = linkProperties.get(url);
            if (property != null) {
                return property.toString();
            }
			
		}
		
		return null;
	}
	

	// Getter and Setter



	public Properties getLinkProperties() {
		return linkProperties;
	}

	public void setLinkProperties(Properties urlProperties) {
		this.linkProperties = urlProperties;
	}
	
}
