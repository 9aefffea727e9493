/*
 * Keeps static caches of triage table column settings that are looked up from the application's
 * Spring context. It also holds user setting values and, for each tab, the visible track columns.
 * getTriageColumnsFor turns a tab and sub-tab pair into a bean name through getKeyForTab, fetches
 * that bean once and serves it from columnMap afterwards. getImportantColumns likewise loads one
 * TriageImportantColumn bean lazily, and the nested TriageColumnNames enum reads its columns when
 * the enum is first used, so the Spring context must be ready by then. All state is static and the
 * private constructor blocks instantiation.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class TriageColumnsManager {

    private static final Logger objLogger = Logger.getLogger(TriageColumnsManager.class.getName());//for logger
    /**
     * Obtained once, when this class loads; saveTriageUserSetting and getTriageUserSetting then
     * read and write this same map object.
     */
    private static HashMap<String, Object> triageUserSetting = MainApp.getTriageUserSetting();
    /**
     * Cache of TriageColumns beans keyed by full bean name, filled on first request by
     * getTriageColumnsFor.
     */
    private static Map<String, TriageColumns> columnMap = new HashMap<String, TriageColumns>();
    private static TriageImportantColumn importantColumnsInTraige;
    private static HashMap<String, HashMap<String, ArrayList<String>>> visibleTrackColumnsForTab = new HashMap<String, HashMap<String, ArrayList<String>>>();

    private TriageColumnsManager() {
    }

    /**
     * Appends "TriageColumns" to the key from getKeyForTab, so tab "Variants" with subTab " SNP "
     * looks up "SNPVariantsTriageColumns". A null tab throws NullPointerException at the first
     * equals call in getKeyForTab.
     */
    public static TriageColumns getTriageColumnsFor(String tab, String subTab) {
        String key = getKeyForTab(tab, subTab) + "TriageColumns";

        // Tab "Result" with no sub-tab would otherwise give "ResultTriageColumns"; this case is
        // sent to a fixed bean name instead.
        if (subTab == null && tab.equals("Result")) {
            key = "TriageColumnsForSingleSample";
        }

        // The context is queried only on a cache miss; later calls with the same key return the
        // stored instance.
        if (columnMap.get(key) == null) {
            TriageColumns bean = (TriageColumns) MainApp.getSpringAppContext().getBean(key, TriageColumns.class);
            columnMap.put(key, bean);
        }
        return columnMap.get(key);
    }

    /**
     * The first matching rule wins. Examples: ("Search", any) gives "Search";
     * ("SearchSpawnedCNVTab1", any) gives "CNVCYTO_CNV"; ("SearchSpawnedTab1", "CNV") gives
     * "CNVCYTO_SNP"; ("SearchSpawnedTab1", " SNP") gives "SNPResult"; ("Variants", null) gives
     * "Variants".
     */
    public static String getKeyForTab(String tab, String subTab) {
        String trimmedSubTab = subTab == null ? "" : subTab.trim();

        String key;
        if (tab.equals("Search")) {
            key = "Search";
        } else if (tab.startsWith("SearchSpawnedCNVTab")) {
            key = "CNVCYTO_CNV";
        } else if (tab.startsWith("SearchSpawnedTab") && "CNV".equals(subTab)) {
            key = "CNVCYTO_SNP";
        } else if (tab.startsWith("SearchSpawnedTab")) {
            key = trimmedSubTab + "Result";
        } else {
            key = trimmedSubTab + tab;
        }
        return key;
    }

    /**
     * Loads bean "importantColumnsInTriage" on the first call and returns that same instance on
     * every later call.
     */
    public static TriageImportantColumn getImportantColumns() {

        if (importantColumnsInTraige == null) {
            importantColumnsInTraige = (TriageImportantColumn) MainApp.getSpringAppContext()
                    .getBean("importantColumnsInTriage", TriageImportantColumn.class);
        }
        return importantColumnsInTraige;

    }

    public static void saveTriageUserSetting(String key, Object value) {
        // Logs both key and value at info level on every save.
        objLogger.info("Saving triage user setting value " + key + ":" + value);
        triageUserSetting.put(key, value);
    }

    public static Object getTriageUserSetting(String key) {
        Object value = triageUserSetting.get(key);

        objLogger.info("Getting user setting value for " + key + ":" + value);
        return value;
    }

    /**
     * Returns null when nothing was stored for the tab name; otherwise the stored map itself, so
     * caller edits to it show up in later calls.
     */
    public static HashMap<String, ArrayList<String>> getVisibleTrackColumnsForTab(String tabName) {
        HashMap<String, ArrayList<String>> value = null;
        if (visibleTrackColumnsForTab != null) {
            value = visibleTrackColumnsForTab.get(tabName);
        }
        return value;

    }

    /**
     * Replaces any earlier map for the same tab name and stores the argument as given, without
     * copying.
     */
    public static void setVisibleTrackColumnsForTab(String tabName, HashMap<String, ArrayList<String>> trackColumnMap) {
        if (visibleTrackColumnsForTab == null) {
            visibleTrackColumnsForTab = new HashMap<String, HashMap<String, ArrayList<String>>>();
        }
        if (visibleTrackColumnsForTab != null) {
            visibleTrackColumnsForTab.put(tabName, trackColumnMap);
        }

    }

    /**
     * Each constant takes its TriageColumn from getImportantColumns when the enum class
     * initializes, so touching any constant triggers the bean lookup. If a getter returns null,
     * the constructor's getTriageColName call throws and the enum fails to initialize. Later
     * setter calls on the bean do not change the constants.
     */
    public enum TriageColumnNames {
        SUPPRESS(getImportantColumns().getSuppressColumn()), NOTES(getImportantColumns().getNotesColumn()), CHROM(getImportantColumns().getChromColumn()), POS(getImportantColumns().getPosColumn()), REF(getImportantColumns().getRefColumn()), HGVS_P(getImportantColumns().getHgvsPColumn()), CATEGORY(getImportantColumns().getCategoryColumn()), ALLELE_ORIGIN(getImportantColumns().getAlleleOriginColumn()), INTERPRETATION(getImportantColumns().getInterpretationColumn()),
        START(getImportantColumns().getStartColumn()), END(getImportantColumns().getEndColumn()), CLONE(getImportantColumns().getCloneColumn()), HGVS_CODING(getImportantColumns().getHgvsCodingColumn()), CNV_READ_DEPTH(getImportantColumns().getCnvReadDepthColumn()),
        KV_CHROM(getImportantColumns().getChrColumn()), KV_START(getImportantColumns().getStartposColumn()),
        KV_STOP(getImportantColumns().getEndposColumn()), IS_KNOWN_VARIANT(getImportantColumns().getIsKnownVarColumn()),
        KV_ALLELE(getImportantColumns().getAlleleColumn()), KV_COMMENTS(getImportantColumns().getCommentsColumn()),
        KV_TYPE(getImportantColumns().getTypeColumn()), CLINICAL_SIGNIFICANCE(getImportantColumns().getClinicalSignificanceColumn()),
        CNV_SCORE(getImportantColumns().getCnvScoreColumn()), CNV_LOG_RATIO(getImportantColumns().getCnvLogRatioColumn()),
        OBSERVED_DETAILS(getImportantColumns().getObservedDetailsColumn()), GENES_COLUMN(getImportantColumns().getGenesColumn()),
        IMPACTED_GENE_COLUMN(getImportantColumns().getImpactedGeneColumn()), STATE_COLUMN(getImportantColumns().getStateColumn()), COPY_NUMBER_COLUMN(getImportantColumns().getCopyNumberColumn()), LOG_RATIO_COLUMN(getImportantColumns().getLogRatioColumn()), NUMBER_OF_POINTS_COLUMN(getImportantColumns().getNumberOfPointsColumn()), TYPE_COLUMN(getImportantColumns().getCnvTypeColumn()), SIZE_COLUMN(getImportantColumns().getAbrSizeColumn()), OMIM_ID_COLUMN(getImportantColumns().getOmimIdColumn()), HOM_HET_COLUMN(getImportantColumns().getHomHetColumn()),
        TRANS_MATCHPOS_COLUMN(getImportantColumns().getTransMatchPostColumn()), TRANS_GENE_COLUMN(getImportantColumns().getTransGeneColumn()), TRANS_DISTANCE_COLUMN(getImportantColumns().getTransDistanceColumn()), TRANS_SVTYPE_COLUMN(getImportantColumns().getTransSVTypeColumn()), TRANS_TOTAL_ALLEL_COUNT(getImportantColumns().getTransTotalAllelCountColumn()),
        TRANS_MATCH_ID(getImportantColumns().getTransMatchIdColumn()), TRANS_QUALITY_COLUMN(getImportantColumns().getTransQualityColumn()), CHROMOSOMAL_ARM_FOR_INDELS(getImportantColumns().getChromosomalArmForIndels()),
        STATUS(getImportantColumns().getProBandStatus()), OBSERVATION_AIO(getImportantColumns().getObservationAio()), AIO_CONFIDENCE(getImportantColumns().getAioConfidence()), AIO_MEAN_LOG_RATIO(getImportantColumns().getMeanLogRatioAio()), AIO_CLONE(getImportantColumns().getClone());
        

        private String displayName;
        private TriageColumn columnInstance;

        TriageColumnNames(TriageColumn columnInst) {
            this.columnInstance = columnInst;
            // The name is read once here and kept; it is not re-read from the column later.
            this.displayName = columnInst.getTriageColName();

        }

        public String getDisplayName() {
            return displayName;
        }

        public TriageColumn getColumnInstance() {
            return columnInstance;
        }
    }
}
