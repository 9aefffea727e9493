/*
 * Imports each VCF file named in the context into the database and saves a Sample record for it.
 * Each sample gets an id built from its name and a timestamp. The VCF entries are saved under that
 * id first, and the Sample with its ReadGroupInfo afterwards. Samples that fail are listed in
 * ERROR_MSG, and the method returns true either way.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.converter.IVcfConverter;
import com.telvizo.genepanel.entities.Sample;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.ReadGroupInfo;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.utilities.converter.vcfconverter.CustomVCFEntriesConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

public class WImportVCFInDB extends Work {
	private static Logger objLogger = Logger.getLogger(WImportVCFInDB.class
			.getName());
	/**
	 * Supplies the VCF and sample DAOs by name; it must be set through setGprFactory before doJob
	 * runs.
	 */
	private IGPRFactory gprFactory;
	private IVcfConverter vcfConverter;

	public boolean doJob(Context context) {
		List<String> errorLst = new ArrayList<String>();
		// Maps each sample name to the path of its VCF file.
		Map<String, String> newSamplesMap = (Map<String, String>) context
				.get("NEW_VCF_MAP");
		String genomeBuild = (String) context.get("GENOME_BUILD");
		IGPREntityDao vcfDao = gprFactory
				.getGPREntityDao("VcfVariantDao");
		IGPREntityDao sampleDao = gprFactory
				.getGPREntityDao("SampleDao");
		Set<Map.Entry<String, String>> entrySet = newSamplesMap.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String sampleName = entry.getKey();
			String filePath = entry.getValue();
			// Appending the current time, formatted with the given pattern, keeps ids distinct
			// when the same sample name is imported again.
			String sampleId = sampleName + "_"
					+ GenePanelDateUtil.getDateFormat("ddMMMyyyy_HH_mm_ss_SS").format(new Date());
			// With no VCF DAO nothing is imported and no error is recorded. A failed connection
			// sets ERROR_MSG, but a later failure list replaces it.
			if (vcfDao != null) {
				if (vcfDao.checkConnection()) {
					try {
						objLogger.debug("Saving the vcf entries in database - Start");
						// A new converter is created for each sample and writes the file's entries
						// under sampleId; the Sample is saved only if this step completes.
						CustomVCFEntriesConverter vcfConverter = new CustomVCFEntriesConverter();
						vcfConverter.setDao(vcfDao);
						vcfConverter.convertAndSaveCustomVcfEntries(sampleId,
								filePath);
						objLogger.debug("Saving the vcf entries in database - End");
						
						// VCF imports carry no BAM file; the read group reuses sampleId as its id
						// and leaves library and platform details null.
						Sample sample = new Sample();
						sample.setSampleID(sampleId);
						sample.setSampleName(sampleName);
						sample.setBamFileName(null);
						
						ReadGroupInfo readgroupInfo = new ReadGroupInfo();
						readgroupInfo.setReadGroupId(sampleId);
						readgroupInfo.setLibInfo(null);
						readgroupInfo.setPlatform(null);
						readgroupInfo.setPlatformUnit(null);
						readgroupInfo.setSampleName(sampleName);
						sample.setReadgroupInfo(readgroupInfo);
						sample.setGenomeBuild(genomeBuild);
						objLogger.debug("Saving the sample information for the sample with id "+sampleId);
						sampleDao.saveEntity(sample);
					} catch (IOException e) {
						errorLst.add(sampleName);
						e.printStackTrace();
						objLogger.error("Error reading the vcf file for the sample with id "+sampleId);
					}catch(Exception e){
						errorLst.add(sampleName);
						e.printStackTrace();
						objLogger.error("Error saving the sample information for the sample with id "+sampleId);
					}
				} else {
					context.put("ERROR_MSG",
							Messages.getMessage(151468));
				}
			}
		}
		// The failure message is the localized heading followed by one sample name per line;
		// callers must inspect ERROR_MSG because the return value is always true.
		if(!errorLst.isEmpty()){
			String errMsg = Messages.getMessage(151417);
			errMsg = errMsg+"\n";
			for(String name: errorLst){
				errMsg = errMsg+name+"\n";
			}
			context.put("ERROR_MSG",errMsg);
		}
		return true;
	}

	/**
	 * @return the vcfConverter
	 */
	public IVcfConverter getVcfConverter() {
		return vcfConverter;
	}

	/**
	 * @param vcfConverter
	 *            the vcfConverter to set
	 */
	public void setVcfConverter(IVcfConverter vcfConverter) {
		this.vcfConverter = vcfConverter;
	}

	public IGPRFactory getGprFactory() {
		return gprFactory;
	}

	/**
	 * The injected factory is read once at the start of each doJob call.
	 */
	public void setGprFactory(IGPRFactory gprFactory) {
		this.gprFactory = gprFactory;
	}
}
