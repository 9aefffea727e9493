package com.telvizo.genepanel.ui.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Static lookup tables loaded once from the hg38 resources when the class initialises.
 */
public class SurecallExternalLinkGenomeBuildUtil {



	private static Properties urlProperies = new Properties();
	private static Properties chrRefSeqProperties = new Properties();
	
	// initialise hg38 properties
	static{
		// An IOException is only printed. The tables stay empty and every lookup then returns
		// null.
		try
		{
			InputStream resourceAsStream = SurecallExternalLinkGenomeBuildUtil.class	.getResourceAsStream("/config/GeneExternalLinks_hg38.properties"); //path to the properties file which has all gene with their external link.
			urlProperies.load(resourceAsStream);
			
			InputStream resourceAsStream2 = SurecallExternalLinkGenomeBuildUtil.class.getResourceAsStream("/config/chrAndRefSeqId_hg38.properties"); //path to the properties files which have the refseq number with corresponding chr
			chrRefSeqProperties.load(resourceAsStream2);
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	
	// method which retrieve the gene external link from hg38 properties file
	public static String getExternalLink(String gene){
		String str = null;
		// Keys carry a prefix: gene "ABC" is looked up as "externalLink.ABC".
		Object property = urlProperies.get("externalLink."+gene);
        if (property != null) {
            str= property.toString();
        }
        return str;
	}
	
	public static String getChrRefSeqNumber(String chr){	
		String str = null;
		// Keyed by the chromosome value exactly as passed, with no prefix.
		Object property = chrRefSeqProperties.get(chr);
        if (property != null) {
            str= property.toString();
        }
        return str;
	}
	
	
	
}
