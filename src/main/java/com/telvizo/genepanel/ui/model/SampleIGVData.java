/*
 * IGV data for one sample, whose BAM path comes from the attached job arguments when present.
 * Otherwise it falls back to the path stored in the parent bean.
 */
package com.telvizo.genepanel.ui.model;

import com.telvizo.genepanel.utility.AbstractSingleSureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;

/**
 * This class contains the data for any IGV track.
 *
 */
class SampleIGVData extends IGVData {

  private SureCallJobArguements sureCallJobArguments;
  
  @Override
  public String getBamFilePath() {
    if(null != sureCallJobArguments) {
      // Uses the first entry of the job's data file list, which must exist and be an
      // AbstractSingleSureCallDataFile.
      AbstractSingleSureCallDataFile singleSureCallDataFiles = (AbstractSingleSureCallDataFile) sureCallJobArguments.getJobArguements().getSureCallDataFile().getDataList().get(0);
      return singleSureCallDataFiles.getFilePaths();
    }
    return super.getBamFilePath();
  }
  

  public SureCallJobArguements getSureCallJobArguments() {
    return sureCallJobArguments;
  }

  public void setSureCallJobArguments(
      SureCallJobArguements sureCallJobArguments) {
    this.sureCallJobArguments = sureCallJobArguments;
  }
}
