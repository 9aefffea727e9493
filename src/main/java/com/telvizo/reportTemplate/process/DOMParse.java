/*
 * Fills a parsed HTML report template by CSS selector and returns or saves the result. Inner HTML
 * and attributes are set directly on the document, while the variant tables and description blocks
 * are built as HTML strings by fillTable and fillDescription. These are then either put into the
 * matching placeholder or, when a writer is given, written out so the document stays untouched.
 * Every method needs the document, so none may be called after flush.
 */
package com.telvizo.reportTemplate.process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * One HTML report template, parsed with jsoup. The report workers fill its elements by selector:
 * inner HTML from a map, attributes, and the tables the templates mark with a value attribute
 * (table[value=VariantTable], table[value=GeneVariantTable], p[value=VARIANT_DESCRIPTION_TABLE],
 * p[value=VARIANT_DESCRIPTION_NOT_FOUND_TABLE]). A table method given a writer writes the filled
 * table to it instead of placing it in the document.
 */
public class DOMParse {

	/** The map key that stands for the content of the template's style element. */
	private static final String STYLE = "style";

	/**
	 * Cell font size in pixels for the table methods that take no size.
	 */
	private static final int DEFAULT_FONT_SIZE = 20;

	private static final String HEADER_STYLE = "padding:5px;height:70px;text-align:left;color:#FFF;font-weight:normal;background-color:#9FD172;";

	/**
	 * Used for rows 0, 2, 4 and so on, that is the first, third and fifth rows.
	 */
	private static final String ODD_ROW_STYLE = "height: 30px;background-color:#E0EBCC;width:auto;word-break: break-word;padding: 5px;";

	private static final String EVEN_ROW_STYLE = "height: 30px;background-color:#ebf4ff;width:auto;word-break: break-word;padding: 5px;";

	private Document document;

	/**
	 * Parses the template file as UTF-8.
	 *
	 * @param templatePath path of the HTML template file
	 */
	public DOMParse(String templatePath) {
		try {
			// Read errors are rethrown unchecked, so the constructor never yields an object
			// without a document.
			document = Jsoup.parse(new File(templatePath), "UTF-8");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Elements select(String cssQuery) {
		return document.select(cssQuery);
	}

	/**
	 * Sets the inner HTML of every element each key selects to the key's value. The key "style"
	 * sets the text of the first style element; style tags inside that value are dropped, so a
	 * serialized style element can be passed in to keep its rules. A null value empties the
	 * elements.
	 */
	public void changeInnerHtmlFromMap(Map<String, String> replacements) {
		for (Map.Entry<String, String> replacement : replacements.entrySet()) {
			// A null value becomes an empty string, so the matched elements are emptied rather
			// than skipped.
			String value = replacement.getValue() == null ? "" : replacement.getValue();
			if (STYLE.equals(replacement.getKey())) {
				// Only the first style element is touched; a template without one ignores the
				// "style" key.
				Element style = document.select(STYLE).first();
				if (style != null) {
					style.empty();
					// The value goes in as a data node so the CSS is not HTML-escaped; the
					// case-insensitive pattern strips opening and closing style tags, so "<style
					// type='text/css'>p{}</style>" becomes "p{}".
					style.appendChild(new DataNode(value.replaceAll("(?i)</?style[^>]*>", "")));
				}
			} else {
				// Every element the selector matches gets the value; a selector that matches
				// nothing changes nothing.
				document.select(replacement.getKey()).html(value);
			}
		}
	}

	public void changeTagAttribute(String cssQuery, String attributeName, String value) {
		document.select(cssQuery).attr(attributeName, value);
	}

	/**
	 * Returns the whole document as HTML, in one piece.
	 */
	public ArrayList<String> getHtml() {
		ArrayList<String> html = new ArrayList<String>();
		// The whole document is always one element of the list, which is why callers take element
		// 0.
		html.add(document.outerHtml());
		return html;
	}

	/**
	 * Writes the whole document as UTF-8 to the given file, replacing it.
	 */
	public void writeToFile(String filePath) {
		try {
			FileUtils.writeStringToFile(new File(filePath), document.outerHtml(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Releases the parsed document; the object is not used afterwards.
	 */
	public void flush() {
		// Any later call on this object throws NullPointerException because the document is gone.
		document = null;
	}

	public void replaceVariantTable(List<Map<String, String>> rows, List<String> columns, BufferedWriter writer) {
		fillTable("VariantTable", rows, columns, writer, true, DEFAULT_FONT_SIZE);
	}

	public void replaceVariantTable(List<Map<String, String>> rows, List<String> columns, BufferedWriter writer, int fontSize) {
		fillTable("VariantTable", rows, columns, writer, true, fontSize);
	}

	/**
	 * As the other forms; the header row is written only when showHeader is set.
	 */
	public void replaceVariantTable(List<Map<String, String>> rows, List<String> columns, BufferedWriter writer,
			boolean showHeader, int fontSize) {
		fillTable("VariantTable", rows, columns, writer, showHeader, fontSize);
	}

	/**
	 * Fills the gene summary table, which is the template's VariantTable.
	 */
	public void replaceSummaryTable(List<Map<String, String>> rows, List<String> columns, BufferedWriter writer) {
		// Uses the same placeholder as replaceVariantTable, so a template has a single
		// VariantTable for either use.
		fillTable("VariantTable", rows, columns, writer, true, DEFAULT_FONT_SIZE);
	}

	/**
	 * Fills the table of variants in genes (GeneVariantTable).
	 */
	public void replaceVariantTableinGene(List<Map<String, String>> rows, List<String> columns, BufferedWriter writer,
			int fontSize) {
		fillTable("GeneVariantTable", rows, columns, writer, true, fontSize);
	}

	/**
	 * Fills the description of the found variants. Each key is "title|colour" (the colour may be
	 * empty) and its value the description HTML.
	 */
	public void replaceVariantDescriptionTable(Map<String, String> descriptions, BufferedWriter writer) {
		fillDescription("VARIANT_DESCRIPTION_TABLE", descriptions, writer);
	}

	/**
	 * As replaceVariantDescriptionTable, for the variants that were not found.
	 */
	public void replaceNotFoundVariantDescriptionTable(Map<String, String> descriptions, BufferedWriter writer) {
		fillDescription("VARIANT_DESCRIPTION_NOT_FOUND_TABLE", descriptions, writer);
	}

	/**
	 * Builds the rows (an optional header row of class VARIANT_TABLE_HEADER_CLASS, then one row per
	 * map, cells in column order, a missing value as an empty cell) and puts them into
	 * table[value=tableValue], or writes that table to the writer.
	 */
	private void fillTable(String tableValue, List<Map<String, String>> rows, List<String> columns, BufferedWriter writer,
			boolean showHeader, int fontSize) {
		String fontStyle = "font-size:" + fontSize + "px;";
		StringBuilder html = new StringBuilder();
		if (showHeader) {
			html.append("<tr class='VARIANT_TABLE_HEADER_CLASS'>");
			for (int column = 0; column < columns.size(); column++) {
				// The first header cell rounds its left corners and the last its right; with a
				// single column only the left corners are rounded because of the else-if.
				String corners = "";
				if (column == 0) {
					corners = "border-top-left-radius:15px;border-bottom-left-radius:15px;";
				} else if (column == columns.size() - 1) {
					corners = "border-top-right-radius:15px;border-bottom-right-radius:15px;";
				}
				html.append("<th style='").append(corners).append(HEADER_STYLE).append(fontStyle).append("'>")
						.append(columns.get(column)).append("</th>");
			}
			html.append("</tr>");
		}
		for (int row = 0; row < rows.size(); row++) {
			// Row index 0 takes ODD_ROW_STYLE, so the colours alternate starting from the first
			// data row.
			String cellStyle = (row % 2 == 0 ? ODD_ROW_STYLE : EVEN_ROW_STYLE) + fontStyle;
			html.append("<tr>");
			for (String column : columns) {
				String value = rows.get(row).get(column);
				// Values and column names are appended as raw HTML without escaping, so markup in
				// them is rendered.
				html.append("<td style='").append(cellStyle).append("'>").append(value == null ? "" : value).append("</td>");
			}
			html.append("</tr>");
		}
		// With a writer the document is not changed, and the written table keeps the same value
		// attribute so it can be told apart like the placeholder.
		if (writer != null) {
			write(writer, "<table value='" + tableValue + "' border=0 width=100% style='width:99%;table-layout:auto;'>"
					+ html + "</table>\n");
		} else {
			// Replaces the content of every matching table, header rows included; a template
			// without the table is left unchanged.
			document.select("table[value=" + tableValue + "]").html(html.toString());
		}
	}

	/**
	 * One block per entry: its title in bold (on its category colour, when given), then the description.
	 * An empty map leaves the template's placeholder as it is and writes nothing.
	 */
	private void fillDescription(String placeholderValue, Map<String, String> descriptions, BufferedWriter writer) {
		// Returns before building anything, so neither the document nor the writer changes.
		if (descriptions.isEmpty()) {
			return;
		}
		StringBuilder html = new StringBuilder();
		for (Map.Entry<String, String> description : descriptions.entrySet()) {
			String key = description.getKey();
			// The last '|' separates the colour, so a title may itself contain '|': "BRCA1
			// c.68|#FF0000" gives title "BRCA1 c.68" and colour "#FF0000", and a key without '|'
			// gets no colour.
			int separator = key.lastIndexOf('|');
			String title = separator == -1 ? key : key.substring(0, separator);
			String colour = separator == -1 ? "" : key.substring(separator + 1).trim();
			html.append("<span class='VARIANT_DESCRIPTION' style='display:block;padding:5px;'>");
			// The colour goes into the style attribute as given and the title as raw HTML.
			html.append("<b").append(colour.isEmpty() ? "" : " style='background-color:" + colour + ";'").append(">").append(title)
					.append("</b><br>");
			html.append(description.getValue() == null ? "" : description.getValue());
			html.append("</span>");
		}
		if (writer != null) {
			write(writer, "<p value='" + placeholderValue + "'>" + html + "</p>\n");
		} else {
			document.select("p[value=" + placeholderValue + "]").html(html.toString());
		}
	}

	private static void write(BufferedWriter writer, String html) {
		try {
			writer.write(html);
		} catch (IOException e) {
			// Write errors are rethrown unchecked so the table methods need not declare
			// IOException.
			throw new UncheckedIOException(e);
		}
	}
}
