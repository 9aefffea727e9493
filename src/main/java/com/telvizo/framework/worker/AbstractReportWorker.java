/*
 * Base for workers that write a report as XML text through a PrintWriter and then turn that XML
 * file into a PDF. writeHeaderPart prints the XML declaration and opens the report element, and
 * writeFooterPart closes it, so a subclass's writeBody output has to be printed between the two.
 * generatePDF then runs an XSL stylesheet over the finished XML file with Xalan and feeds the
 * resulting XSL-FO into Apache FOP, which is configured from a classpath file. It buffers the PDF
 * in memory, writes it to the output file and may offer to open it. Progress and errors are
 * reported through the inherited progress bar and Swing dialogs.
 */
package com.telvizo.framework.worker;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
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
import java.io.PrintWriter;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOURIResolver;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.xalan.processor.TransformerFactoryImpl;
import org.xml.sax.SAXException;

public  abstract class AbstractReportWorker extends Work {
	/**
	 * Classpath resource read in generatePDF as the FOP user configuration.
	 */
	private static final String CONFIG_PDF_CONFIG_XML 									= "/config/PDFConfig.xml";
	protected static final String DD_MMM_YYYY 											= "dd MMM yyyy";
	protected static final String CONFIG_REPORT_IMAGES_TABLE_HEADER_PNG 				= "/Config/reportImages/TableHeader.png";
	protected static final String CONFIG_REPORT_IMAGES_SECTION_HEADER_SVG 				= "/Config/reportImages/Section_Header.svg";
	protected static final String CONFIG_REPORT_IMAGES_AGILENT_LOGO_PNG 				= "/Config/reportImages/Agilent_logo.png";
	protected static final String CONFIG_REPORT_IMAGES_SURECALL_MUTATIONREPORT_PNG 		= "/Config/reportImages/surecall-mutationreport.png";

	/**
	 * Fetched once per instance; writeFooterPart reads the user name and domain from it.
	 */
	private final UserInfo userInfo 	= MostUsedBeans.getUserInfo();

	/*
	 * XML tags
	 */
	protected static String XML_ENCODING 		= PipelineUtil.getProperty("XML_ENCODING","UTF-16");
	protected static String XML_VERSION 		= PipelineUtil.getProperty("XML_VERSION","1.0");
	/**
	 * Built once at class initialisation from the two properties above, so with the defaults it
	 * reads <?xml version="1.0" encoding="UTF-16"?>.
	 */
	protected static String XML_VER 			= "<?xml version=\"" + XML_VERSION + "\" encoding=\"" + XML_ENCODING + "\"?>";
	/**
	 * Paired start and stop tags that the header and footer print around each value; they are
	 * protected so subclasses can emit the same elements in their body.
	 */
	protected static String REPORT_START 		= "<report>";
	protected static String REPORT_END 			= "</report>";
	protected static String BANNER_START 		= "<banner>";
	protected static String BANNER_STOP			= "</banner>";
	protected static String PREP_BY_START 			= "<prepared_by>";
	protected static String PREP_BY_END 		= "</prepared_by>";
	protected static String ATTRIBUTES_START 	= "<attributes>";
	protected static String ATTRIBUTE_START 	= "<attribute>";
	protected static String ATTRIBUTES_END 		= "</attributes>";
	protected static String ATTRIBUTE_END 		= "</attribute>";
	protected static String INDEX_START 		= "<index>";
	protected static String INDEX_STOP 			= "</index>";
	protected static String NAME_START 			= "<name>";
	protected static String NAME_STOP 			= "</name>";
	protected static String VALUE_START 		= "<value>";
	protected static String VALUE_STOP 			= "</value>";
	protected static String SUMMARY_START 		= "<summary>";
	protected static String SUMMARY_STOP 		= "</summary>";
	protected static String LINE_START 			= "<line>";
	protected static String LINE_STOP 			= "</line>";
	protected static String TEXT_START 			= "<text>";
	protected static String TEXT_STOP 			= "</text>";
	protected static String BG_START 			= "<bg>";
	protected static String BG_STOP 			= "</bg>";
	protected static String TABLE_TEXT_START 	= "<table_text>";
	protected static String TABLE_TEXT_STOP 	= "</table_text>";
	protected static String TABLE_START 		= "<table>";
	protected static String TABLE_STOP 			= "</table>";
	protected static String COLUMNS_START 		= "<columns>";
	protected static String COLUMNS_STOP 		= "</columns>";
	protected static String COLUMN_START 		= "<column>";
	protected static String COLUMN_STOP 		= "</column>";
	protected static String ROWS_START 			= "<rows>";
	protected static String ROWS_STOP 			= "</rows>";
	protected static String ROW_START 			= "<row>";
	protected static String ROW_STOP 			= "</row>";
	protected static String ROW_INDEX_START 	= "<rowIndex>";
	protected static String ROW_INDEX_STOP 		= "</rowIndex>";
	protected static String CELLS_START 		= "<cells>";
	protected static String CELLS_STOP 			= "</cells>";
	protected static String CELL_START 			= "<cell>";
	protected static String CELL_STOP 			= "</cell>";
	protected static String REPORT_GEN_BY_START 		= "<report_generated_by>";
	protected static String REPORT_GEN_BY_STOP 			= "</report_generated_by>";
	protected static String REPORT_GEN_BY_TEXT_START 	= "<report_generated_by_text>";
	protected static String REPORT_GEN_BY_TEXT_STOP		= "</report_generated_by_text>";
	protected static String PREPARE_BY_TEXT_START			= "<prepare_by_text>";
	protected static String PREPARE_BY_TEXT_STOP			= "</prepare_by_text>";

	/**
	 * These image elements wrap classpath paths of report images, not image data; writeHeaderPart
	 * prints the paths between the tags.
	 */
	protected static String sureCall_Img_START			=	"<surecall_image>";
	protected static String sureCall_Img_STOP			=	"</surecall_image>";
	protected static String logo_Img_START				=	"<logo_image>";
	protected static String logo_Img_STOP				=	"</logo_image>";
	protected static String tableHeader_Img_START		=	"<tableHeader_image>";
	protected static String tableHeader_Img_STOP		=	"</tableHeader_image>";
	protected static String section_Header_Svg_STOP 	= 	"</sectionHeader_svg>";
	protected static String section_Header_Svg_START 	= 	"<sectionHeader_svg>";

	protected static String for_reasearch_only_Start	=	"<research_only>";
	protected static String for_reasearch_only_STOP		=	"</research_only>";
	protected static String no_mutation_available_START		=	"<no_mutation_available>";
	protected static String no_mutation_available_STOP		=	"</no_mutation_available>";
	protected static String IS_NOT_RELEASED_VERSION_START=	"<IS_NOT_RELEASED_VERSION>";
	protected static String IS_NOT_RELEASED_VERSION_STOP=	"</IS_NOT_RELEASED_VERSION>";
	protected static String catergorization_START			= 	"<categorization>";
	protected static String catergorization_STOP			= 	"</categorization>";
	protected static String analysisMethod_START			= 	"<analysisMethod>";
	protected static String analysisMethod_STOP			= 	"</analysisMethod>";
	/**
	 * Label text rather than a tag: the header prints it directly before categorizationUsed, while
	 * the ": " after the analysis label is added at write time.
	 */
	protected static String catergorization_used		= 	"Categorization Used: ";
	protected static String analysisMethod_used			= 	"Analysis Method Used";
	protected static String TABLE_DESCRIPTION_START		=	"<table_description>";
	protected static String TABLE_DESCRIPTION_STOP		=	"</table_description>";

	protected static final String			SAMPLE_ATTR_START					= "<sample_attr_text>";
	protected static final String			SAMPLE_ATTR_STOP					= "</sample_attr_text>";
	
	protected TableModel tableModel;
	protected JTable table;
	/**
	 * Printed into the header by string concatenation, so a value left null appears in the XML as
	 * the text "null".
	 */
	protected String categorizationUsed;
	protected String analysisMethodUsed;
	protected String sampleName;
	/**
	 * this method will generate the pdf format of the report.
	 * @param outputFile the pdf file to be generated
	 * @param xmlFile the xml file which provides the input
	 * @param stylesheetPath the classpath location of the xsl
	 * @param showPrompt whether to ask the user to open the generated pdf
	 */
	protected boolean generatePDF(File outputFile,File xmlFile,String stylesheetPath,boolean... showPrompt) {
		// Checked before any stylesheet or FOP work, so a locked output file ends the call at once
		// with a message and false.
		if(SCFileLock.isFileLocked(outputFile)){
			JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame")
					, Messages.getMessage(150459));
			return false;
		}
		// Only "%20" is turned back into a space, so a classpath directory containing spaces maps
		// to a real file path. If the stylesheet resource is missing, getResource returns null and
		// the chained call throws NullPointerException, which none of the catches below handle.
		String stylesheetLocation = WCnvLohReporter.class.getResource(stylesheetPath).getPath().replaceAll("%20", " ");
		
		File stylesheet = new File(stylesheetLocation);
		
		// the XML file which provides the input
		StreamSource source = new StreamSource(xmlFile);
		
		// creation of transform source
		StreamSource transformSource = new StreamSource(stylesheet);
		
		// create an instance of fop factory
		FopFactory fopFactory = FopFactory.newInstance();
		
		// a user agent is needed for transformation
		FOUserAgent userAgent = fopFactory.newFOUserAgent();
		
		// to store output
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Kept outside the try so the finally block can close it on every path, including the
		// early return when no transformer is built.
		InputStream configStream = null;
		// Becomes true only after the buffer has been written to disk; it is the method's return
		// value.
		boolean created = false;
		
		try {
			// load the config xml file
			DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
			configStream = WCnvLohReporter.class.getResourceAsStream(CONFIG_PDF_CONFIG_XML);
			// The builder parses the classpath configuration, and FOP applies it to every renderer
			// made from this factory.
			fopFactory.setUserConfig(builder.build(configStream));
			((FOURIResolver)fopFactory.getURIResolver()).setCustomURIResolver(new ClasspathUriResolver());
					
			// A null transformer means the stylesheet failed to compile; getTransformer has
			// already printed the stack trace.
			Transformer xslfoTransformer = getTransformer(transformSource);
			if (xslfoTransformer == null) {
				JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
						Messages.getMessage(150404));
				setProgressBarMsg(Messages.getMessage(150404));
				return false;
			}
			
			try {
				// FOP renders to the in-memory outStream, so nothing touches outputFile while the
				// document is being laid out.
				Fop fop = fopFactory.newFop("application/pdf",
						userAgent, outStream);
						
				// feed the FO Document into the output stream
				SAXResult res = new SAXResult(fop.getDefaultHandler());
				
				try {
					// The transform drives the FO events into FOP's handler. Because the output
					// file is only opened after this call returns, a TransformerException leaves
					// any existing file at that path unchanged.
					xslfoTransformer.transform(source, res);
					File outPDFFile = new File(outputFile.getAbsolutePath());
					
					/*Creating a file output stream*/
					FileOutputStream fos = new FileOutputStream(outPDFFile);
					OutputStream out = new BufferedOutputStream(fos);
					FileOutputStream fileOut = new FileOutputStream(outPDFFile);
					// The whole PDF is written in a single call from the buffer filled during the
					// transform.
					fileOut.write(outStream.toByteArray());
					fileOut.close();
					out.close();
					created = true;
					// if there is no exception raised then PDF conversion is successful.
					stopProgressAnimation();
					setProgressBarMsg(Messages.getMessage(150403));
					hideProgressDialog();
					
					// Because showPrompt is varargs, a call with no flag gets an empty array and
					// prompts, so generatePDF(f, x, s) asks and generatePDF(f, x, s, false) does
					// not. Only the first element is read.
					if(showPrompt == null || showPrompt.length == 0 || showPrompt[0] == true){
						/*
						 * Ask the user whether the generated pdf should be opened.
						 */
						int choice = JOptionPane.showConfirmDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame")
								,Messages.getMessage(150403)+" "+Messages.getMessage(150494), Messages.getMessage(150493)
								, JOptionPane.YES_NO_OPTION);
								
						if (choice == JOptionPane.YES_OPTION) {
							// The absolute path of the new PDF is handed to BrowserLauncher so the
							// platform can open it.
							BrowserLauncher.openURL(outputFile.getAbsolutePath());
						}
					}
				} catch (TransformerException e)  {
					// Each catch below leaves created false, so the caller receives false after
					// the user has seen the failure message.
					e.printStackTrace();
					JOptionPane
							.showMessageDialog(
									SureCallViewUtils
											.getDialogOwnerFrame("TriageFrame")							
									, Messages.getMessage(150404));
									setProgressBarMsg(Messages.getMessage(150404));
				} catch (FileNotFoundException e) {
					JOptionPane
							.showMessageDialog(
									SureCallViewUtils
											.getDialogOwnerFrame("TriageFrame")	
									, Messages.getMessage(150404));
									e.printStackTrace();
									setProgressBarMsg(Messages.getMessage(150404));
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null, Messages.getMessage(150404));
					e.printStackTrace();
					setProgressBarMsg(Messages.getMessage(150404));
				}
			} catch (FOPException e1) {
				JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
						Messages.getMessage(150404));
				e1.printStackTrace();
				setProgressBarMsg(Messages.getMessage(150404));
			}
		} catch (TransformerFactoryConfigurationError e3) {
			JOptionPane
					.showMessageDialog(
							SureCallViewUtils
									.getDialogOwnerFrame("TriageFrame")
							, Messages.getMessage(150404));
							e3.printStackTrace();
							setProgressBarMsg(Messages.getMessage(150404));
		} catch (ConfigurationException e4) {
			// Configuration and parse failures from setUserConfig only update the progress
			// message; no dialog is shown for them.
			e4.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} catch (SAXException e) {
			e.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} catch (IOException e) {
			e.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150404));
		} finally {
			// Closing the configuration stream here releases it whether the run succeeded,
			// returned early or threw a caught exception.
			try {
				if (configStream != null) {
					configStream.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		return created;
	}
	
	/**
	 * Return the transformer
	 * 
	 * @param transformSource
	 *            the transform source
	 * @return Transformer
	 */
	private static Transformer getTransformer(StreamSource transformSource) {
		// Xalan's factory is instantiated directly instead of through
		// TransformerFactory.newInstance, so the processor does not depend on JAXP factory lookup.
		TransformerFactoryImpl transFactory = new TransformerFactoryImpl();
		try {
			return transFactory.newTransformer(transformSource);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		// Reached only when the stylesheet fails to compile, so callers must check for null.
		return null;
	}
	
	/**
	 * Method used to write the footer part of the report
	 * @param writer
	 */
	protected void writeFooterPart(PrintWriter  writer) {
		// Must be the last write, since it prints REPORT_END and closes the report element that
		// writeHeaderPart opened.
		writer.println("\t"+REPORT_GEN_BY_START);
		writer.print("\t\t"+PREP_BY_START);
		String uName = userInfo.getUserName();
		String dom = userInfo.getDomain();
		// With domain "lab", the user name "ab_cd" splits into exactly two parts and prints "LAB \
		// AB CD"; the Java literal "\\" emits a single backslash. A name such as "a_b_c" or "abc"
		// does not give two parts, so it is printed whole in upper case as "LAB \ A_B_C" or "LAB \
		// ABC".
		final String[] userNameArray=uName.toUpperCase().split("_");
		
		if(userNameArray.length==2){
			writer.print(dom.toUpperCase()+" \\ "+userNameArray[0]+" ");
			writer.print(userNameArray[1]);
		}else{
			writer.print(dom.toUpperCase()+" \\ "+uName.toUpperCase());
		}
		writer.println(PREP_BY_END);
		writer.println("\t"+REPORT_GEN_BY_STOP);
		writer.print("\t"+REPORT_GEN_BY_TEXT_START);
		// Localized text for the report-generated-by element, fetched by message number from the
		// Messages bundle.
		writer.print(Messages.getMessage(151056));
		writer.println(REPORT_GEN_BY_TEXT_STOP);
		writer.println(REPORT_END);
	}

	/**
	 * Must be the first write to the PrintWriter, because it prints the XML declaration and opens
	 * the report element that the footer closes.
	 */
	protected void writeHeaderPart(PrintWriter writer) {
		/*
		 * XML Header
		 */
		writer.println(XML_VER);

		
		writer.println(REPORT_START);
		
		// The property is trimmed and compared case-insensitively with "true", so " TRUE " adds
		// the element and a missing or any other value leaves it out. The element is printed with
		// no tab or newline around it.
		final String IS_NOT_RELEASED_VERSION = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
		if(IS_NOT_RELEASED_VERSION != null && IS_NOT_RELEASED_VERSION.trim().equalsIgnoreCase(Boolean.TRUE.toString())){
				writer.print(IS_NOT_RELEASED_VERSION_START);		
				writer.print(true);
				writer.print(IS_NOT_RELEASED_VERSION_STOP);
		}
		
		/*
		 * research_only tags
		 */
		
		writer.print("\t"+for_reasearch_only_Start);
		writer.print(Messages.getMessage(151068));
		writer.println(for_reasearch_only_STOP);
		
		writer.print("\t"+catergorization_START);
		writer.print(catergorization_used + categorizationUsed);
		writer.println(catergorization_STOP);
		
		writer.print("\t"+analysisMethod_START);
		writer.print(analysisMethod_used + ": "+analysisMethodUsed);
		writer.println(analysisMethod_STOP);
		
		
		// Prints an empty line that only spaces out the XML text; the stylesheet does not see it
		// as an element.
		writer.println();
		
		/*
		 * Again adding research_only lines
		 * and no mutation available part
		 */
		
		writer.print("\t"+for_reasearch_only_Start);
		writer.print(Messages.getMessage(151068));
		writer.println(for_reasearch_only_STOP);
		
		writer.print("\t"+no_mutation_available_START);
		// Localized text for the no-mutation element, taken from the Messages bundle like the
		// other header texts.
		writer.print(Messages.getMessage(151612));
		writer.println(no_mutation_available_STOP);
		
		/*
		 * Banner
		 */
		writer.print("\t"+BANNER_START);
		// The banner element is printed empty; the banner and logo image paths follow as separate
		// sibling elements.
		writer.println(BANNER_STOP);
		writer.print("\t"+sureCall_Img_START);
		// Goes through the overridable getBannerImage, so a subclass can put a different banner
		// path into the header.
		writer.print(getBannerImage());
		writer.println(sureCall_Img_STOP);
		
		writer.print("\t"+logo_Img_START);
		writer.print(CONFIG_REPORT_IMAGES_AGILENT_LOGO_PNG);
		writer.println(logo_Img_STOP);
		
		writer.print("\t"+section_Header_Svg_START);
		writer.print(CONFIG_REPORT_IMAGES_SECTION_HEADER_SVG);
		writer.println(section_Header_Svg_STOP);
		
		writer.print("\t"+tableHeader_Img_START);
		writer.print(CONFIG_REPORT_IMAGES_TABLE_HEADER_PNG);
		writer.println(tableHeader_Img_STOP);
		
		/*
		 * Header message 'Prepared By'
		 */
		writer.print("\t"+PREPARE_BY_TEXT_START);
		// Localized label printed inside the prepare-by-text element; the prepared-by name itself
		// is written later by writeFooterPart.
		writer.print(Messages.getMessage(151059));
		writer.println(PREPARE_BY_TEXT_STOP);
		
	}

	/**
	 * Method used to write the body part of the xml
	 * @param writer
	 */
	protected abstract boolean writeBody(PrintWriter  writer) ;

	/**
	 * Default banner path used by writeHeaderPart; it is public and not final, so subclasses may
	 * override it to change the header image.
	 */
	public String getBannerImage() {
		return CONFIG_REPORT_IMAGES_SURECALL_MUTATIONREPORT_PNG;
	}
}
