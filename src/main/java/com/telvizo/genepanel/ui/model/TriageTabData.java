/*
 * Per-tab state for one triage view: its names, analysis type, input file, sample id, job folder,
 * selected track and flags. It also owns one IGVData and one TableData, created with the tab.
 * Equality and hashing use only sampleId, so two tabs for the same sample count as equal whatever
 * their other fields hold. getCurrentVcfFilePath resolves the file to read, preferring a newer
 * checked-out copy over the original input.
 */
package com.telvizo.genepanel.ui.model;

import com.telvizo.genepanel.job.AnalysisType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class TriageTabData {

    private String tabDisplayName;
    private String tabKey;
    private AnalysisType analysisType;
    private String inputFile;
    private String sampleId;
    private String jobFolderPath;
    private ArrayList<Integer> specialIndices;
    private String selectedTrack;
    /**
     * Backs isKnwonVariantSiteSelected and setIsKnownVariantSiteSelected; the field name differs
     * from the accessor names.
     */
    private boolean isSiteSelectedForAnalysis = false;
    private boolean isCytoSeqTab = false;
    private String appliedGlobalFilter;
    private boolean showMovePopUp;

    public boolean isCytoSeqTab() {
        return isCytoSeqTab;
    }

    public void setCytoSeqTab(boolean isCytoSeqTab) {
        this.isCytoSeqTab = isCytoSeqTab;
    }

    /**
     * Public and created in the constructor, so callers can use it directly without a null check
     * unless it is reassigned.
     */
    public IGVData igvData;
    public TableData tableData;

    public TriageTabData() {
        igvData = new IGVData();
        tableData = new TableData();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only sampleId feeds the hash, matching equals; a null sampleId hashes as 31.
        result = prime * result + ((sampleId == null) ? 0 : sampleId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TriageTabData other = (TriageTabData) obj;
        if (sampleId == null) {
            if (other.sampleId != null)
                return false;
        } else if (!sampleId.equals(other.sampleId))
            return false;
        return true;
    }

    public String getTabDisplayName() {
        return tabDisplayName;
    }

    public void setTabDisplayName(String tabDisplayName) {
        this.tabDisplayName = tabDisplayName;
    }

    public String getTabKey() {
        return tabKey;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

    public String getSampleId() {
        return sampleId;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public String getJobFolderPath() {
        return jobFolderPath;
    }

    public void setJobFolderPath(String jobFolderPath) {
        this.jobFolderPath = jobFolderPath;
    }
    
	/**
	 * Returns null when no input file is set. Otherwise it looks in the input file's directory for
	 * a checked-out copy and falls back to the input path.
	 */
	public String getCurrentVcfFilePath() {
		if (getInputFile() == null) {
			return null;
		}
		final File temp = new File(getInputFile());
		final long lastModified = temp.lastModified();
		File[] files = temp.getParentFile().listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				// A candidate must start with the input's file name, end with "_CheckedOut.vcf"
				// and be modified later than the input. For example, with input s1.vcf, a newer
				// s1.vcf_CheckedOut.vcf qualifies and an older one does not.
				if (name.startsWith(temp.getName()) && name.endsWith("_CheckedOut.vcf")) {
						if (lastModified < (new File(dir, name).lastModified())){
							return true;
						}
					}	
				return false;
			}
		});
		// If several copies qualify, the first one in listFiles order is used; that order is not
		// defined by the File API. A null result from an unreadable directory falls through to the
		// input path.
		if (files != null && files.length > 0) {
			return files[0].getAbsolutePath();
		}
		return getInputFile();
	}

    public ArrayList<Integer> getSpecialIndices() {
        return specialIndices;
    }

    public void setSpecialIndices(ArrayList<Integer> specialIndices) {
        this.specialIndices = specialIndices;
    }

    public boolean isKnwonVariantSiteSelected() {
        return isSiteSelectedForAnalysis;
    }

    public void setIsKnownVariantSiteSelected(boolean isSelected) {
        this.isSiteSelectedForAnalysis = isSelected;
    }

    public String getSelectedTrack() {
        return selectedTrack;
    }

    public void setSelectedTrack(String selectedTrack) {
        this.selectedTrack = selectedTrack;
    }

    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(AnalysisType analysisType) {
        this.analysisType = analysisType;
    }

    public String getInputFile() {
        return inputFile;
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

	public String getAppliedGlobalFilter() {
		return appliedGlobalFilter;
	}

	public void setAppliedGlobalFilter(String appliedGlobalFilter) {
		this.appliedGlobalFilter = appliedGlobalFilter;
	}

	public boolean isShowMovePopUp() {
		return showMovePopUp;
	}

	public void setShowMovePopUp(boolean showMovePopUp) {
		this.showMovePopUp = showMovePopUp;
	}
}
