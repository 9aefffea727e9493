/*
 * Finds the stored recategorizations for the current sample and picks out the table's VCF entries
 * they match. The constructor resolves the recategorization file path and the attribute list from
 * pipeline properties. doJob fetches the DAO from the injected factory, reads the table model and
 * job arguments from the context, and chooses the sample ID. It then calls
 * loadDataFromElasticSearchDB, which queries the DAO and rebuilds the shared vcfEntryList field.
 * Both results are put back into the context, so setGprFactory must be called before doJob.
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.constants.Keys;
import com.telvizo.genepanel.entities.ReCategorization;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.chain.Context;

/**
 * The Class CalculateReCategorizationWorker.
 */
public class CalculateReCategorizationWorker extends Work {

    /** The dao. This is a place holder to interact with ElasticSearch DB */
    private IGPREntityDao recategorizationDao;

    /** The gpr factory. */
    private IGPRFactory gprFactory;

    /**
     * VCF entries from the table model whose recategorization appears in the latest search result;
     * replaced on every load and published to the context as VCF_ENTRY_LIST.
     */
    private ArrayList<VcfEntry> vcfEntryList;

    /** The TableModel . */
    private SureCallTableModel tableModel;

    /** The attributes used to build a recategorization from a VCF entry. */
    private String[] property;

    /** The ID of the sample */
    private String sampleID;

    /**
     * Recategorization file, resolved once at construction; CheckOutWorker below recreates a file
     * at the same property-built location as an empty file.
     */
    private File file;

    /**
     * Instantiates a new re categorization worker.
     */
    public CalculateReCategorizationWorker() {
        // Directory is COMMON_STORAGE_DIR joined with RECATEGORIZATION_DIR_NAME using the platform
        // separator.
        final String fileLocation =
            PipelineUtil.getProperty("COMMON_STORAGE_DIR") + File.separator
                + PipelineUtil.getProperty("RECATEGORIZATION_DIR_NAME");
        file = new File(fileLocation, PipelineUtil.getProperty("RECATEGORIZATION_FILE_NAME"));
        // Entries are not trimmed, so a property value "gene, pos" yields "gene" and " pos" with a
        // leading space; these names drive how each VCF entry is turned into a ReCategorization.
        property = PipelineUtil.getProperty("RECATEGORIZATION_ATTRIBUTES").split(",");
    }

    /**
     * Expects TABLE_MODEL to hold a SureCallTableModel and JOB_ARGUMENT a JobArguments, otherwise
     * the casts throw; always returns true once it gets past them.
     */
    @Override
    public boolean doJob(final Context context) {

        // gprFactory is set after construction, so the DAO is fetched here.
        recategorizationDao = gprFactory.getGPREntityDao("reCategorizationDao");

        tableModel = (SureCallTableModel) context.get("TABLE_MODEL");

        final JobArguments jobArguements = (JobArguments) context.get("JOB_ARGUMENT");

        // The enum constant's name is compared as a string; pair analyses are keyed by job ID, all
        // others by the first sample's ID, so the sample list must not be empty.
        if (jobArguements.getAnalysisType().name().equals("PAIR")) {
            sampleID = jobArguements.getJobID();
        } else {
            sampleID = jobArguements.getSampleInfoList().get(0).getSampleID();
        }

        // The load must run before VCF_ENTRY_LIST is stored, because it replaces vcfEntryList with
        // the entries matched in this run.
        context.put("RESULT", loadDataFromElasticSearchDB(tableModel));
        context.put("VCF_ENTRY_LIST", vcfEntryList);

        return true;
    }

    private List<ReCategorization> loadDataFromReCategorizationList() {
        List<ReCategorization> result = new ArrayList<ReCategorization>();

        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                result =
                    br.lines().parallel().map(l -> new ReCategorization(l.split("\t"))).collect(Collectors.toList());
                br.close();
            } catch (final IOException ioException) {
                ioException.printStackTrace();
            }
        }

        return result;
    }

    private List<ReCategorization> findDataInVcfEntry(final SureCallTableModel tableModel,
        final List<ReCategorization> recategorizationList) {

        List<ReCategorization> result = new ArrayList<ReCategorization>();
        vcfEntryList = new ArrayList<VcfEntry>();

        final long a = System.nanoTime();
        tableModel.getAllEntries().parallelStream().forEach(entry -> {

            final VcfEntry vcfEntry = ((VCFTableEntry) entry).getVcfEntry();
            final ReCategorization rC = TriageUtil.getReCategorizationFromVcfEntry(tableModel, vcfEntry, property);
            final String category = rC.getCategory();

            recategorizationList.parallelStream()
                .filter(l -> !l.getCategory().equals(category) && l.equals(rC))
                .forEach(l -> {
                    final ReCategorization r = new ReCategorization(l);
                    r.setSystemCategory(category);
                    result.add(r);
                    vcfEntryList.add(vcfEntry);
                });

        });

        System.out.println("Dk: " + (System.nanoTime() - a));
        return result;
    };

    /**
     * Searches the DAO by sample ID with the table's category names and the categorization in use
     * as filters, then marks each table entry whose rebuilt recategorization equals one of the
     * found ones.
     */
    private List<ReCategorization> loadDataFromElasticSearchDB(final SureCallTableModel tableModel) {

        List<ReCategorization> result = new ArrayList<ReCategorization>();
        vcfEntryList = new ArrayList<VcfEntry>();

        final long a = System.nanoTime();
        final Map<String, Object> filters = new HashMap<String, Object>();
        filters.put(Keys.CATEGORY_NAMES, tableModel.getCategoryNames());
        filters.put("ORIGIN", tableModel.getCategorizationUsed());
        result = (List<ReCategorization>) recategorizationDao.getEntityData(sampleID,
            "SEARCH_RECATEGORIZATIONS",
            filters);
        // The table entries whose recategorization is among the found ones.
        for (final ITableEntry entry : tableModel.getAllEntries()) {
            final VcfEntry vcfEntry = ((VCFTableEntry) entry).getVcfEntry();
            // Matching relies on ReCategorization.equals and on every entry being a VCFTableEntry;
            // each entry scans the whole result, so the cost grows with entries times results.
            if (result.contains(TriageUtil.getReCategorizationFromVcfEntry(tableModel, vcfEntry, property))) {
                vcfEntryList.add(vcfEntry);
            }
        }

        System.out.println("Dk: " + (System.nanoTime() - a));
        return result;
    }

    /**
     * @return the gprFactory
     */
    public IGPRFactory getGprFactory() {
        return gprFactory;
    }

    /**
     * @param gprFactory
     *            the gprFactory to set
     */
    public void setGprFactory(final IGPRFactory gprFactory) {
        // Must be set before doJob, which reads the DAO from this factory.
        this.gprFactory = gprFactory;
    }

}
