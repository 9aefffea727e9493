/*
 * Builds the OMIM link for a table row. For non-CNV tables it looks up the row's gene in a
 * gene-to-OMIM map read by the AnnotationReader. When the gene has several entries, it picks the
 * one whose range holds the row's start. It then appends a single id to the URL prefix or passes
 * several ids to the SelectorDialog and returns a marker. For CNV tables it appends the link
 * already stored in the row. The reader and dialog setters must run before the first lookup.
 */
package com.telvizo.genepanel.ui.viewer.omim;

import com.telvizo.genepanel.dal.annotationreading.AnnotationReader;
import com.telvizo.genepanel.ui.external.links.SureCallExternalLink;
import com.telvizo.genepanel.utility.Messages;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OmimExternalLink extends SureCallExternalLink {

	private SelectorDialog selectorDialog;
	private AnnotationReader annotationReader;
	private boolean isCnvTable;
	/**
	 * A soft reference lets the garbage collector drop the whole parsed map under memory pressure;
	 * getOmimMap reads it again when that happens.
	 */
	private SoftReference<Map<String, List<OmimInfoForGene>>> geneInfoMap;
	final int MAX_ENTRIES = 25;
	// access-ordered LRU cache of per-gene lookups
	private Map<String, List<OmimInfoForGene>> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, List<OmimInfoForGene>>(MAX_ENTRIES + 1, .75F, true) {

				@Override
				public boolean removeEldestEntry(Map.Entry eldest) {
					// Called after each put, so with a limit of 25 the 26th distinct gene evicts
					// the least recently accessed one.
					return size() > MAX_ENTRIES;
				}
			});

	/**
	 * Keyed by gene name only; a gene missing from the map caches null, and since get then returns
	 * null again, later calls read the map again for it.
	 */
	public List<OmimInfoForGene> getOmimGenesFor(String geneName, String annotationVersion) {
		List<OmimInfoForGene> res = cache.get(geneName);
		if (res == null) {
			Map<String, List<OmimInfoForGene>> omimMap = getOmimMap(annotationVersion);
			res = omimMap.get(geneName);
			cache.put(geneName, res);
		}
		return res;
	}

	private Map<String, List<OmimInfoForGene>> getOmimMap(String annotationVersion) {
		// The file is read only when nothing was read yet or the soft referent was cleared, so the
		// annotationVersion argument affects only those reads.
		if (geneInfoMap == null || geneInfoMap.get() == null) {
			Map<String, List<OmimInfoForGene>> geneList = annotationReader.readFile(getAnnotationVersion(),
					annotationVersion);
			geneInfoMap = new SoftReference<Map<String, List<OmimInfoForGene>>>(geneList);
		}
		return geneInfoMap.get();

	}

	@Override
	public String getLinkString(HashMap<String, Object> linkmap, String annotationVersion) {
		StringBuffer sb = new StringBuffer();
		// The prefix is added only when non-blank, so a blank prefix yields just the id or the
		// stored link.
		if (preUrlPart != null && !preUrlPart.trim().isEmpty()) {
			sb.append(preUrlPart);
		}

		if (!isCnvTable) {

			String gene = (String) linkmap.get(Messages.getMessage(152477));
			List<OmimInfoForGene> geneList = getOmimGenesFor(gene, annotationVersion);
			List<OmimEntity> omidList = null;

			if (geneList == null || geneList.isEmpty()) {
				return null;
			}

			else if (geneList.size() == 1) {
				omidList = geneList.get(0).getOmims();
			}

			else {
				// With several entries for one gene, the row's start must lie strictly inside an
				// entry's range: start 150 matches 100–200 but not 150–300. If more than one
				// matches, the last one in list order wins; if none matches, the result is null.
				int start = (Integer) linkmap.get(Messages.getMessage(150869));
				for (OmimInfoForGene geneInfo : geneList) {
					if (geneInfo.getStart() < start && start < geneInfo.getStop()) {
						omidList = geneInfo.getOmims();
					}
				}

			}

			if (omidList == null || omidList.isEmpty()) {
				return null;
			}

			else if (omidList.size() == 1) {
				String omimId = omidList.get(0).getOmimId();
				sb.append(omimId);
			}

			else {
				// Several ids: the dialog receives the list and prefix before init builds and
				// shows it, and the caller gets the marker instead of a URL.
				selectorDialog.setOmimIdList(omidList);
				selectorDialog.setPreUrlPart(preUrlPart);
				selectorDialog.init();
				return "FromDialog";

			}
		} else {
			// CNV rows carry a ready-made link under this message key; null or blank gives null.
			String omimLink = (String) linkmap.get(Messages.getMessage(150868));
			String nullString = null;

			if (omimLink == null) {
				return nullString;
			}

			if (omimLink == null || omimLink.trim().isEmpty()) {
				return nullString;
			}

			sb.append(omimLink);
		}
		return sb.toString();
	}

	public void setSelectorDialog(SelectorDialog selectorDialog) {
		this.selectorDialog = selectorDialog;
	}

	public void setAnnotationReader(AnnotationReader annotationReader) {
		this.annotationReader = annotationReader;
	}

	public boolean isCnvTable() {
		return isCnvTable;
	}

	public void setCnvTable(boolean isCnvTable) {
		this.isCnvTable = isCnvTable;
	}

}
