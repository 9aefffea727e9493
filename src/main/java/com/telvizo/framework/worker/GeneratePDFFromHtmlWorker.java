/*
 * doJob collects the page paths from the context, and addBody parses each page with jsoup, points
 * relative image paths at real files and copies the body into one DOM tree under "report". FOP is
 * configured from /config/PDFConfig.xml, and the stylesheet's output goes straight into FOP's SAX
 * handler, which writes the PDF into memory. generationSuccessFul is set, and the progress dialog
 * updated and hidden, only after the file has been written. Any exception while building the PDF
 * sets the error message and returns false, without the success flag.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.utils.ClasspathUriResolver;
import com.telvizo.utils.ReportUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTML;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;
import org.apache.fop.apps.FOURIResolver;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Turns the HTML pages a report step wrote into one PDF. The pages are HTML_OUTPUT_FILES, in
 * order (or HTML_FILE alone when there is no list); Header and Footer, when IS_HEADER_ADDED and
 * IS_FOOTER_ADDED are set, are repeated on every page. The pages' bodies are gathered into one
 * document (report: header, footer, page...), which /config/xsl/HtmlToPdf.xsl turns into XSL-FO
 * for FOP. The PDF is written to PDF_FILE; with OPEN_CONFIRMATION the user is offered to open it,
 * unless the job is being signed off (the sign-off offers it itself).
 */
public class GeneratePDFFromHtmlWorker extends Work {

	/**
	 * Read from the classpath, not from the file system.
	 */
	private static final String XSL_FILE = "/config/xsl/HtmlToPdf.xsl";

	@SuppressWarnings("unchecked")
	@Override
	public boolean doJob(Context context) {
		// The progress text is stored under the HTML.Attribute.COMMENT object, not under a string
		// key.
		Object progressMessage = context.get(HTML.Attribute.COMMENT);
		if (progressMessage != null) {
			setProgressBarMsg(progressMessage.toString());
		}
		List<String> htmlFiles = (List<String>) context.get("HTML_OUTPUT_FILES");
		// Without a list, the single HTML_FILE becomes the only page. If that key is also missing,
		// the list holds null, parsing it throws inside the try, and doJob returns false.
		if (htmlFiles == null) {
			htmlFiles = new ArrayList<String>();
			htmlFiles.add((String) context.get("HTML_FILE"));
		}
		// PDF_FILE must be set. A null here throws before the try and is not caught by it.
		File pdfFile = new File((String) context.get("PDF_FILE"));
		try (InputStream xsl = GeneratePDFFromHtmlWorker.class.getResourceAsStream(XSL_FILE);
				InputStream config = GeneratePDFFromHtmlWorker.class.getResourceAsStream("/config/PDFConfig.xml")) {
			Document report = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			report.appendChild(report.createElement("report"));
			// Boolean.TRUE.equals treats a missing or non-Boolean flag as false.
			if (Boolean.TRUE.equals(context.get("IS_HEADER_ADDED"))) {
				addBody(report, "header", (String) context.get("Header"));
			}
			if (Boolean.TRUE.equals(context.get("IS_FOOTER_ADDED"))) {
				addBody(report, "footer", (String) context.get("Footer"));
			}
			// The page elements follow the order of the list, which is the page order the
			// stylesheet receives.
			for (String htmlFile : htmlFiles) {
				addBody(report, "page", htmlFile);
			}

			FopFactory fopFactory = FopFactory.newInstance();
			fopFactory.setUserConfig(new DefaultConfigurationBuilder().build(config));
			((FOURIResolver) fopFactory.getURIResolver()).setCustomURIResolver(new ClasspathUriResolver());
			// The PDF is built in memory, so a failed transform leaves the target file as it was.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Fop fop = fopFactory.newFop("application/pdf", fopFactory.newFOUserAgent(), out);
			Transformer transformer = ReportUtil.getTransformer(new StreamSource(xsl));
			// The transform produces XSL-FO events that FOP consumes directly, with no
			// intermediate FO file.
			transformer.transform(new DOMSource(report), new SAXResult(fop.getDefaultHandler()));
			// The file is replaced only with a complete PDF.
			FileUtils.writeByteArrayToFile(pdfFile, out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			setErrorMsg(Messages.getMessage(150404));
			return false;
		}
		// Later steps of the chain read this flag.
		context.put("generationSuccessFul", true);
		stopProgressAnimation();
		setProgressBarMsg(Messages.getMessage(150403));
		hideProgressDialog();

		boolean signingOff = Boolean.TRUE.equals(context.get("isSignedOffCalled"));
		if (Boolean.TRUE.equals(context.get("OPEN_CONFIRMATION")) && !signingOff) {
			int open = JOptionPane.showConfirmDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
					Messages.getMessage(150403) + " " + Messages.getMessage(150494), Messages.getMessage(150493),
					JOptionPane.YES_NO_OPTION);
			if (open == JOptionPane.YES_OPTION) {
				try {
					// A failure to open the file is only printed. The PDF exists, so doJob still
					// returns true.
					BrowserLauncher.openURL(pdfFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Parses the HTML file and appends the children of its body to a new element of the report.
	 * Images that name a file get its file URI, so FOP finds them.
	 */
	private static void addBody(Document report, String elementName, String htmlFile) throws IOException {
		// Always decoded as UTF-8, whatever charset the page declares.
		org.jsoup.nodes.Document html = Jsoup.parse(new File(htmlFile), "UTF-8");
		for (Element image : html.select("img[src]")) {
			// The src is tried as a file path. For example, "img/a.png" in /r/p.html resolves to
			// /r/img/a.png and becomes its file: URI. A web address is not an existing file, so it
			// stays unchanged.
			File imageFile = new File(image.attr("src"));
			if (!imageFile.isAbsolute()) {
				imageFile = new File(new File(htmlFile).getAbsoluteFile().getParentFile(), image.attr("src"));
			}
			if (imageFile.isFile()) {
				image.attr("src", imageFile.toURI().toString());
			}
		}
		// Only the body is converted, so the pages' head sections never reach the report.
		Document body = new W3CDom().namespaceAware(false).fromJsoup(html.body());
		org.w3c.dom.Element part = report.createElement(elementName);
		// The body's children are copied, not the body element itself, so each page's content sits
		// directly under its header, footer or page element.
		Node child = body.getDocumentElement().getFirstChild();
		while (child != null) {
			// importNode makes a deep copy that belongs to the report document, because nodes
			// cannot move between documents. The source node stays where it is, so getNextSibling
			// still walks the parsed page.
			part.appendChild(report.importNode(child, true));
			child = child.getNextSibling();
		}
		report.getDocumentElement().appendChild(part);
	}
}
