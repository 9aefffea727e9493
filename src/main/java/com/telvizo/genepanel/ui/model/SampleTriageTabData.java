package com.telvizo.genepanel.ui.model;

import com.telvizo.mutation.application.SureCallJobArguements;

/**
 * Each Sample triage tab will have one instance of this class which contains
 * the data to be displayed within the tab.
 *
 */
public class SampleTriageTabData extends TriageTabData {

  private SureCallJobArguements sureCallJobArguments;
  public SampleTriageTabData() {
      // Must be a SampleIGVData because setSureCallJobArguments casts igvData to it.
      igvData=new SampleIGVData();
  }
  public SureCallJobArguements getSureCallJobArguments() {
    return sureCallJobArguments;
  }

  public void setSureCallJobArguments(
      SureCallJobArguements sureCallJobArguments) {
    // The arguments are also passed to igvData so its BAM path follows the current job.
    this.sureCallJobArguments = sureCallJobArguments;
    ((SampleIGVData) igvData).setSureCallJobArguments(sureCallJobArguments);
  }


}
