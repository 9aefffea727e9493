/*
 * Renders an XML file into a PDF by running it through an XSL stylesheet whose output feeds Apache
 * FOP, then saves the PDF at a path taken from the command context. doJob reads both files from
 * the context and stops early if the destination is locked. It resolves the stylesheet from an
 * application property on the classpath and configures FOP from a classpath config file. The Xalan
 * transformer from getTransformer streams its output straight into FOP, and the PDF is buffered in
 * memory before being written to disk. Each failure is reported through the progress message, and
 * most also show a dialog.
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

import org.apache.avalon.framework.configuration.Configuration;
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
 * This class generates the Known Variant details PDF report.
 */

public class GenerateKnownVariantsPDFReportWorker extends Work
{

    /*
     * Work to be done in this Worker class
     * @see com.telvizo.framework.command.Work#doJob()
     */
    @Override
    public boolean doJob(Context ctx)
    {
        File xmlFilePath = null;
        File saveFilePath = null;

        // The context must hold File objects under "saveFilePath" and "xmlFilePath"; any other
        // value type makes the cast throw ClassCastException.
        saveFilePath = (File) ctx.get("saveFilePath");
        xmlFilePath = (File) ctx.get("xmlFilePath");

        // A locked destination is the only case that returns false, and it returns before any
        // rendering starts; each other path that finishes, including handled failures, returns
        // true.
        if (SCFileLock.isFileLocked(saveFilePath)) {
        JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages
                .getMessage(150459));
		return false;
        }
        // Creating xsl file object
        String Xsl_File_Path = PropertyFileReaderWriter.getApplicationProperty("KNOWN_VARIANT_REPORT_XSL_FILE");

        // getResource yields a URL whose path escapes spaces, so only "%20" is turned back into a
        // space before building the File; for example "/My%20Apps/report.xsl" becomes "/My
        // Apps/report.xsl". The property must name an existing classpath resource.
        String xslFilePath = GenerateKnownVariantsPDFReportWorker.class.getResource(Xsl_File_Path).getPath()
                .replaceAll("%20", " ");
        final File xslFile = new File(xslFilePath);
        StreamSource xmlStreamSrc = null;
        StreamSource xslStreamSrc = null;

        xmlStreamSrc = new StreamSource(xmlFilePath);
        xslStreamSrc = new StreamSource(xslFile);
        final FopFactory fopFactory = FopFactory.newInstance();
        FOUserAgent newFOUserAgent = fopFactory.newFOUserAgent();
        Fop newFop;
        // The whole PDF is held in this buffer, and the destination file is not opened until the
        // transform has finished.
        ByteArrayOutputStream newByteArrayOutputStream = new ByteArrayOutputStream();
        SAXResult saxResult = null;

        // Configuration setting
        InputStream cfgFileIn = null;
        try
        {
            final DefaultConfigurationBuilder newDefaultConfigurationBuilder = new DefaultConfigurationBuilder();

            // The config stream is opened inside the try block so the finally block can close it
            // on every exit, including the early return when no transformer is built.
            cfgFileIn = GenerateKnownVariantsPDFReportWorker.class.getResourceAsStream("/config/PDFConfig.xml");

            final Configuration cfg = newDefaultConfigurationBuilder.build(cfgFileIn);

            fopFactory.setUserConfig(cfg);

            // The cast assumes the factory's URI resolver is an FOURIResolver, and the custom
            // resolver is added to it.
            final ClasspathUriResolver customURIResolver = new ClasspathUriResolver();
            ((FOURIResolver) fopFactory.getURIResolver()).setCustomURIResolver(customURIResolver);
            final Transformer transformer = getTransformer(xslStreamSrc);
            // A null transformer means the stylesheet could not be compiled, so the user is told
            // and nothing is written.
            if (transformer == null)
            {
                JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                        Messages.getMessage(150404));
                this.setProgressBarMsg(Messages.getMessage(150404));
                return true;
            }

            try
            {
                // FOP writes PDF bytes into the buffer as SAX events arrive, and its default
                // handler is wrapped as the transform result, so no intermediate FO file exists.
                newFop = fopFactory.newFop(org.apache.fop.apps.MimeConstants.MIME_PDF, newFOUserAgent,
                        newByteArrayOutputStream);
                saxResult = new SAXResult(newFop.getDefaultHandler());
                try
                {
                    // This call drives both the XSLT and the FOP rendering; when it returns, the
                    // buffer holds the complete PDF.
                    transformer.transform(xmlStreamSrc, saxResult);
                    final File destionationFile = new File(saveFilePath.getAbsolutePath());
                    final FileOutputStream newFileOutputStream = new FileOutputStream(destionationFile);
                final OutputStream out = new BufferedOutputStream(newFileOutputStream);
                final FileOutputStream fileOutputStream = new FileOutputStream(destionationFile);
                // The buffered PDF is written in one call. FileOutputStream opens without append,
                // so any existing file at that path is replaced.
                fileOutputStream.write(newByteArrayOutputStream.toByteArray());
                fileOutputStream.close();
                out.close();
                // The success message is set and the progress dialog hidden before the confirm
                // dialog is shown.
                stopProgressAnimation();
                this.setProgressBarMsg(Messages.getMessage(150403));
                hideProgressDialog();

                // The prompt joins the success text with a question. Only a YES answer opens the
                // saved file, through BrowserLauncher with its absolute path.
                int result = JOptionPane.showConfirmDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                        (Messages.getMessage(150403)+" "+Messages.getMessage(150494)),
                        Messages.getMessage(150493)
                        , JOptionPane.YES_NO_OPTION);

                if (result == JOptionPane.YES_OPTION)
                {
                    // open the pdf in default pdf reader
                    BrowserLauncher.openURL(saveFilePath.getAbsolutePath());
                }
                }
                catch (final TransformerException e)
                {
                    e.printStackTrace();
                    // TransformerException covers errors raised during the transform, from the
                    // stylesheet or from FOP's handler.
                    JOptionPane
                    .showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages
                            .getMessage(150404));

                    this.setProgressBarMsg(Messages.getMessage(150404));

                }
                catch (final FileNotFoundException e)
                {
                    // This handler must come before the IOException handler because
                    // FileNotFoundException is a subclass; it fires when the destination cannot be
                    // opened for writing.
                    JOptionPane
                    .showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages
                            .getMessage(150404));
                    e.printStackTrace();
                    this.setProgressBarMsg(Messages.getMessage(150404));
                }
                catch (final IOException e)
                {
                    JOptionPane.showMessageDialog(null, Messages.getMessage(150404));
                    e.printStackTrace();
                    this.setProgressBarMsg(Messages.getMessage(150404));
                }

            }
            catch (final FOPException e)
            {
                // FOPException here comes from newFop, before any transform has run.
                JOptionPane
                .showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages
                        .getMessage(150404));
                e.printStackTrace();
                this.setProgressBarMsg(Messages.getMessage(150404));
            }

        }
        catch (final TransformerFactoryConfigurationError e)
        {
            // TransformerFactoryConfigurationError is an Error, not an Exception, so it needs its
            // own handler.
            JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages
                    .getMessage(150404));
            e.printStackTrace();
            this.setProgressBarMsg(Messages.getMessage(150404));

        }
        catch (final ConfigurationException e)
        {
            // Errors from building or applying the FOP configuration only set the progress message
            // and show no dialog.
            e.printStackTrace();
            this.setProgressBarMsg(Messages.getMessage(150404));

        }
        catch (final SAXException e)
        {
            e.printStackTrace();
            this.setProgressBarMsg(Messages.getMessage(150404));

        }
        catch (final IOException e)
        {
            e.printStackTrace();
            this.setProgressBarMsg(Messages.getMessage(150404));

        }finally{
            try {
                // The stream may still be null if an earlier step threw, hence the null check
                // before closing it.
                if (cfgFileIn != null) {
                cfgFileIn.close();
                        }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return true;

    }

    /**
     * Builds a transformer for the given XSL source, or returns null if it cannot be configured.
     */
    private static Transformer getTransformer(StreamSource xslStreamSrc)
    {
        Transformer newTransformer = null;
        final TransformerFactoryImpl newTransformerFactoryImpl = new TransformerFactoryImpl();
        try
        {
            // The stylesheet is compiled with Xalan's TransformerFactoryImpl directly rather than
            // through the JAXP factory lookup; a compile failure is printed and leaves null, which
            // doJob checks.
            newTransformer = newTransformerFactoryImpl.newTransformer(xslStreamSrc);
        }
        catch (final TransformerConfigurationException e)
        {
            e.printStackTrace();
        }
        return newTransformer;
    }

    public static void main(String[] args)
    {
    }

}
