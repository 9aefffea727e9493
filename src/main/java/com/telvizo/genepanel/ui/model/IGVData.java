/*
 * Plain bean holding the track locations handed to an IGV view: BAM file, regions below threshold,
 * exons below threshold and any other tracks, with no checks on what is stored.
 */
package com.telvizo.genepanel.ui.model;

public class IGVData {

  
  private String bamFilePath;
  private String regionsBelowThresholdTrackPath;
  private String exonsBelowThresholdPath;
  private String otherTracks;

  /**
   * Subclasses may override this; SampleIGVData returns a path from its job arguments once they
   * are set.
   */
  public String getBamFilePath() {
    return bamFilePath;
  }

  public void setBamFilePath(String bamFilePath) {
    this.bamFilePath = bamFilePath;
  }

  public String getRegionsBelowThresholdTrackPath() {
    return regionsBelowThresholdTrackPath;
  }

  public void setRegionsBelowThresholdTrackPath(
      String regionsBelowThresholdTrackPath) {
    this.regionsBelowThresholdTrackPath = regionsBelowThresholdTrackPath;
  }

  public String getExonsBelowThresholdPath() {
    return exonsBelowThresholdPath;
  }

  public void setExonsBelowThresholdPath(String exonsBelowThresholdPath) {
    this.exonsBelowThresholdPath = exonsBelowThresholdPath;
  }
  
    
  public String getOtherTracks() {
    return otherTracks;
  }

  public void setOtherTracks(String otherTracks) {
    this.otherTracks = otherTracks;
  }
}
