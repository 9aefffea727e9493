/*
 * Renders a PDF from an XML file. An XSL stylesheet, named by the application property
 * REPORT_XSL_FILE, is run through Xalan, and the resulting XSL-FO events feed an Apache FOP
 * instance configured from /config/PDFConfig.xml. The PDF is built in memory and written to the
 * save path only after the transform succeeds; then the user may be offered to open it. Failures
 * are shown in a dialog, the progress message, or both, and doJob returns false only when the
 * target file is locked.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.genepanel.utility.SCFileLock;
import com.telvizo.utils.ClasspathUriResolver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.chain.Context;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOURIResolver;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.xalan.processor.TransformerFactoryImpl;
import org.xml.sax.SAXException;

public class GeneratePDFReportWorker extends Work {
	@Override
	public boolean doJob(Context context) {
		
		File saveFile = (File) context.get("saveFilePath");

		File inputXmlFile = (File) context.get("xmlFilePath");
		
		File fileReference = null;
		
		// abort when the target file is locked
		if (SCFileLock.isFileLocked(saveFile))
		{
            // A locked target ends the job before any transformation; this is the only path that
            // returns false.
            JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages.getMessage(150459));
            return false;
		}
		
		String xsltFileName = "";
		
		xsltFileName = PropertyFileReaderWriter.getApplicationProperty("REPORT_XSL_FILE");		

		// The stylesheet name is looked up as a classpath resource, and %20 is replaced so that
		// the path can be opened as a file.
		String xsltPath = GeneratePDFReportWorker.class.getResource(xsltFileName).getPath();
		
		xsltPath = xsltPath.replaceAll("%20", " ");
		
		File xsltFile = new File(xsltPath);


		StreamSource src = new StreamSource(inputXmlFile);
		StreamSource xslt = new StreamSource(xsltFile);

		FopFactory fopFactory = FopFactory.newInstance();
		FOUserAgent foUserAgent = fopFactory.newFOUserAgent();

		// The whole PDF goes into this memory buffer first, so a transform that fails midway
		// leaves the target file untouched.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// Start XSLT transformation and FOP processing
		// That's where the XML is first transformed to XSL-FO and then
		// PDF is created

		InputStream configFileStream=null;
		try {
			DefaultConfigurationBuilder configBuilder = new DefaultConfigurationBuilder();
			org.apache.avalon.framework.configuration.Configuration config;
			
			configFileStream = GeneratePDFReportWorker.class.getResourceAsStream("/config/PDFConfig.xml");
			config = configBuilder.build(configFileStream);
			fopFactory.setUserConfig(config);
			
			// Set up URI resolution so resources are loaded from the classpath
			FOURIResolver uriResolver = (FOURIResolver) fopFactory.getURIResolver();
			uriResolver.setCustomURIResolver(new ClasspathUriResolver());

			// getTransformer returns null when the stylesheet cannot be compiled; the user sees
			// the error message but the job still returns true.
			Transformer transformer = getTransformer(xslt);
			if (transformer == null) {
				JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
						Messages.getMessage(150404));
				setProgressBarMsg(Messages.getMessage(150404));
				return true;
			}
			try {
				
					// Create an instance of the Fop class
					Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);
					// Get transformation handler to run XSLT
					// transformations and the result handler to trigger FOP to
					// generate the intermediate format and the final output
					SAXResult res = new SAXResult(fop.getDefaultHandler());

					try {
						// When this returns normally, out holds the complete PDF; only after that
						// is the save file created.
						transformer.transform(src, res);
						
						fileReference = new File(saveFile.getAbsolutePath());
						FileOutputStream fOut = new FileOutputStream(fileReference);
						
						OutputStream bufferedOutputStream = new BufferedOutputStream(fOut);
						
						fOut = new FileOutputStream(fileReference);
						// All the PDF bytes are written in a single call.
						fOut.write(out.toByteArray());
						fOut.close();
						
						bufferedOutputStream.close();
						
						stopProgressAnimation();
						setProgressBarMsg(Messages.getMessage(150403));
						hideProgressDialog();
						
						
						// Trace: with no isSignedOffCalled entry the prompt is shown; with true
						// and ANALYSIS_TYPE equal to "CNV" it is skipped; with true and any other
						// type it is shown.
						if ((context.get("isSignedOffCalled") == null || !((Boolean) context.get("isSignedOffCalled"))
								|| !context.get("ANALYSIS_TYPE").equals("CNV"))) {
							int n = JOptionPane.showConfirmDialog(
									SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
									Messages.getMessage(150403) + " " + Messages.getMessage(150494),
									Messages.getMessage(150493), JOptionPane.YES_NO_OPTION);
							if (n == JOptionPane.YES_OPTION) {
								BrowserLauncher.openURL(saveFile.getAbsolutePath());
							}
						}
						
					} catch (TransformerException te) {
						// A transform error is reported before the file is opened, so nothing is
						// written to disk.
						te.printStackTrace();
						JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
								Messages.getMessage(150404));
						setProgressBarMsg(Messages.getMessage(150404));
					} catch (FileNotFoundException fileEx) {
						JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
								Messages.getMessage(150404));
						fileEx.printStackTrace();
						setProgressBarMsg(Messages.getMessage(150404));
					} catch (IOException ioe) {
						JOptionPane.showMessageDialog(null, Messages.getMessage(150404));
						ioe.printStackTrace();
						setProgressBarMsg(Messages.getMessage(150404));
					}
			} catch (FOPException e1) {
				JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
						Messages.getMessage(150404));
				e1.printStackTrace();
				setProgressBarMsg(Messages.getMessage(150404));
			}
		} catch (TransformerFactoryConfigurationError e) {
			JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
					Messages.getMessage(150404));
			e.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} catch (ConfigurationException ce) {
			// Configuration errors from PDFConfig.xml update only the progress message; no dialog
			// is shown.
			ce.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} catch (SAXException saxe) {
			saxe.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		}		
		finally	{
			try {

				// Runs on every path, including the early return after a failed stylesheet
				// compile, so the config stream is always closed.
				if (configFileStream != null) {
					configFileStream.close();
				}

			}catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Uses Xalan's factory class directly instead of the JAXP factory lookup; a
	 * TransformerConfigurationException is printed and null is returned.
	 */
	private static Transformer getTransformer(StreamSource xsltSource) {
		TransformerFactoryImpl transFactory = new TransformerFactoryImpl();

		try {
			Transformer transformer = transFactory.newTransformer(xsltSource);
			return transformer;
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
		}

		return null;
	}

	public static void main(String[] args) {

	}

}
