/*
 * Turns a QC XML file into a PDF. doJob picks one of four classpath XSL stylesheets from the
 * report option and the CNV flag. It runs the XML through that stylesheet and pipes the resulting
 * FO events into Apache FOP, configured from a classpath PDF config. It then writes the buffered
 * PDF bytes to the output file. On success it sets "generationSuccessFul" in the context and
 * closes the progress dialog; an input not ending in "qc.xml" or any exception returns false.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.utils.ClasspathUriResolver;
import com.telvizo.utils.ReportUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.chain.Context;
import org.apache.fop.apps.FOURIResolver;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 * This class is use to transform the report for QC results.
 *
 */
public class SaveQCReport extends Work {
	
	/** The xsltfile. */
	InputStream xsltfile;
	
	/** The pdffile. */
	private File pdffile;
	
	
	
	@Override
	public boolean doJob(Context keyMap) {
		
		
		
		String inputFile = (String) keyMap.get("oldFilePath");
		File outputFile = (File) keyMap.get("newFilePath");
		// The casts unbox, so missing "option" or "isCNVCytoSeq" keys throw NullPointerException.
		int reportNumber = (int) keyMap.get("option");
		boolean CNVCytoSeq = (boolean) keyMap.get("isCNVCytoSeq");

		
					// Option 0 with CNV selects QC_CNV_EXON.xsl and option 0 otherwise
					// QC_EXON.xsl; any other option selects QC_CNV.xsl with CNV and QC.xsl
					// without.
					if(reportNumber==0){
						if(CNVCytoSeq){
							 xsltfile = SaveQCReport.class.getResourceAsStream("/config/QC_CNV_EXON.xsl");
							 System.out.println("Using CNV QC_CNV.xsl xsl file");
							
						}else{
							xsltfile = SaveQCReport.class.getResourceAsStream("/config/QC_EXON.xsl");	
						}
						
					}else{
						if(CNVCytoSeq){
							 xsltfile = SaveQCReport.class.getResourceAsStream("/config/QC_CNV.xsl");
							 System.out.println("Using CNV QC_CNV.xsl xsl file");
							
						}else{
							xsltfile = SaveQCReport.class.getResourceAsStream("/config/QC.xsl");
							
						}
					}

			// The stylesheet stream is opened above even when this check fails and the method
			// returns false.
			if (inputFile.endsWith("qc.xml")) {
				StreamSource xsltSource = new StreamSource(xsltfile);
				// create an instance of fop factory
				FopFactory fopFactory = FopFactory.newInstance();
								
				// a user agent is needed for transformation
				FOUserAgent userAgent = fopFactory.newFOUserAgent();
				try {
	
					Configuration cfg = new DefaultConfigurationBuilder().build(SaveQCReport.class.getResourceAsStream("/config/PDFConfig.xml"));
					fopFactory.setUserConfig(cfg);
					// The cast relies on FOP's default URI resolver being a FOURIResolver, onto
					// which ClasspathUriResolver is installed as the custom resolver.
					FOURIResolver curi = (FOURIResolver) fopFactory.getURIResolver();
					curi.setCustomURIResolver(new ClasspathUriResolver());
	
					Transformer transformer = ReportUtil.getTransformer(xsltSource);
					
					// The PDF is built in memory first, so the output file is only opened after
					// the transform succeeds, and a failed transform leaves it untouched.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					Fop fop = fopFactory.newFop("application/pdf", userAgent, out);
					// Resulting SAX events (the generated FO) must be piped through
					// to FOP
					Result res = new SAXResult(fop.getDefaultHandler());
	
					// Setup input for XSLT transformation
					Source src = new StreamSource(inputFile);
	
					// Start XSLT transformation and FOP processing
					transformer.transform(src, res);
					
					pdffile = outputFile;	
	
					FileOutputStream fout = new FileOutputStream(pdffile);
	
					// Setup output
					OutputStream fos = new BufferedOutputStream(fout);
					FileOutputStream fos2 = new FileOutputStream(pdffile);
					fos2.write(out.toByteArray());
					fos2.close();
					fos.close();
					// The success flag is only ever set here; on failure the key is never written.
					keyMap.put("generationSuccessFul",true);
					setProgressBarMsg(Messages.getMessage(150733));
					stopProgressAnimation();
					setProgressBarMsg(Messages.getMessage(150403));
					hideProgressDialog();	
					
					return true;
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		
		return false;
	}
}
