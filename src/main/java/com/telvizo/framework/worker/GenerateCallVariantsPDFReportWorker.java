/*
 * Renders a PDF report by running the XML file named in the context through an XSL stylesheet and
 * into Apache FOP, with the PDF collected in memory and written to the destination file only after
 * rendering ends. doJob refuses to run when the destination is locked. Otherwise it configures the
 * FOP factory from a classpath configuration resource, compiles the stylesheet through
 * getTransformer, and streams the transformation's SAX output straight into the renderer. Errors
 * are printed and shown in the progress message, most of them also in a dialog. On success the
 * progress UI is closed and the user is asked whether to open the file.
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

/**
 * This is the worker class which generates the CallVariants PDF Report.
 */

public class GenerateCallVariantsPDFReportWorker extends Work {

	@SuppressWarnings("deprecation")
	public boolean doJob(Context context) {
		// Both context entries must hold File objects.
		File destinationPdfFile = (File) context.get("saveFilePath");
		File xmlFilePath = (File) context.get("xmlFilePath");

		// A locked destination is the only case that returns false. The file is left untouched and
		// nothing is rendered.
		if (SCFileLock.isFileLocked(destinationPdfFile)) {
			JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
					Messages.getMessage(150459));
			return false;
		}

		// The stylesheet's resource name comes from the application properties and is resolved
		// relative to this class. Replacing "%20" turns the URL path back into a file path when
		// the location contains spaces.
		String xslName = PropertyFileReaderWriter.getApplicationProperty("CALL_VARIANT_REPORT_XSL_FILE");
		String xslFileName = GenerateCallVariantsPDFReportWorker.class.getResource(xslName).getPath().replaceAll("%20", " ");
		File xslFile = new File(xslFileName);		
		StreamSource    source = new StreamSource(xmlFilePath);
		StreamSource    styleSource = new StreamSource(xslFile);
		
		// create the factory singleton to be used for building a user agent and
		// building the renderer
		FopFactory fopFactory = FopFactory.newInstance();
		FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
		// The PDF bytes build up here during rendering, so the destination file is not opened
		// until the transformation has completed.
		OutputStream pdf_Out = new ByteArrayOutputStream();

		InputStream cfgis = null;
		try {
			// load resources
			DefaultConfigurationBuilder cfgBuilder = new DefaultConfigurationBuilder();
			// The configuration stream is closed in the finally block on every path through this
			// try.
			cfgis = GenerateCallVariantsPDFReportWorker.class.getResourceAsStream("/config/PDFConfig.xml");
			
			// The user configuration is applied to the factory before newFop is called, so the
			// renderer created below is built with these settings.
			fopFactory.setUserConfig(cfgBuilder.build(cfgis));
			// Set the custom ClasspathUriResolver to the FOURIResolver
	        ((FOURIResolver)fopFactory.getURIResolver()).setCustomURIResolver(new ClasspathUriResolver());
			// step for creating xslt transforerFactory
			Transformer transformer = getTransformer(styleSource);
			// A null transformer means the stylesheet failed to compile. The user gets an error,
			// but the method still returns true.
			if (transformer == null) {
				JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
						Messages.getMessage(150404));
				setProgressBarMsg(Messages.getMessage(150404));
				return true;
			}

			Fop fop;

			try {
				// The renderer writes into pdf_Out, and its default handler receives the
				// transformer's SAX events, so XSLT and PDF rendering run as one pass.
				fop = fopFactory.newFop("application/pdf", foUserAgent,
						pdf_Out);
				SAXResult res = new SAXResult(fop.getDefaultHandler());

				try {
					// Start XSLT transformation and FOP processing
					transformer.transform(source, res);
					// Creating Pdf Based on the bytearray Stream generated.
					File pdffile = new File(destinationPdfFile
							.getAbsolutePath());
					FileOutputStream fos_pdf = new FileOutputStream(pdffile);
					OutputStream out = new BufferedOutputStream(fos_pdf);

					FileOutputStream content = new FileOutputStream(pdffile);
					// The whole in-memory PDF is written to the destination path in a single call.
					content.write(((ByteArrayOutputStream) pdf_Out)
							.toByteArray());
					content.close();
					out.close();

					// The animation is stopped, the success message is set and the progress dialog
					// is hidden before the user is asked about opening the file. A YES answer
					// passes the absolute path to BrowserLauncher.
					stopProgressAnimation();
					setProgressBarMsg(Messages.getMessage(150403));
					hideProgressDialog();
					int dialogResult = JOptionPane.showConfirmDialog(
							SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages.getMessage(150403) + " " +Messages.getMessage(150494),
							Messages.getMessage(150493),
							JOptionPane.YES_NO_OPTION);
					if (dialogResult == JOptionPane.YES_OPTION) {
						BrowserLauncher.openURL(destinationPdfFile.getAbsolutePath());
					}
				} catch (TransformerException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
							Messages.getMessage(150404));
					setProgressBarMsg(Messages.getMessage(150404));
				} catch (FileNotFoundException fe) {
					JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
							Messages.getMessage(150404));
					fe.printStackTrace();
					setProgressBarMsg(Messages.getMessage(150404));
				} catch (IOException io) {
					JOptionPane.showMessageDialog(null,
							Messages.getMessage(150404));
					io.printStackTrace();
					setProgressBarMsg(Messages.getMessage(150404));
				}
			} catch (FOPException e1) {
				JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
						Messages.getMessage(150404));
				e1.printStackTrace();
				setProgressBarMsg(Messages.getMessage(150404));
			}
		} catch (TransformerFactoryConfigurationError e1) {
			JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
					Messages.getMessage(150404));
			e1.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} catch (ConfigurationException e) {
			// These three failures are only printed and shown in the progress message, with no
			// dialog.
			e.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} catch (SAXException e) {
			e.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} catch (IOException e) {
			e.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} finally {
			// A failure while closing the configuration stream is only printed and does not change
			// the result.
			try {
				if (cfgis != null) {
					cfgis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Transformer factory to perform xsl transformation on styleSource.
	 * 
	 * @param styleSource
	 * @return Transformer, or null if it could not be created
	 */
	private static Transformer getTransformer(StreamSource styleSource) {
		// Xalan's factory is created directly instead of through TransformerFactory.newInstance,
		// so the stylesheet is always compiled by Xalan whatever the system properties say.
		TransformerFactoryImpl xsltFactory = new TransformerFactoryImpl();
		Transformer transformer = null;
		try {
			// A compile error is printed and leaves the result null, which the caller checks for.
			transformer = xsltFactory.newTransformer(styleSource);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		return transformer;
	}

	/**
	 * Does nothing.
	 */
	public static void main(String[] args) {

	}
}
