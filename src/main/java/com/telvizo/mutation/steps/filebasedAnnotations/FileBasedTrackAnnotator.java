package com.telvizo.mutation.steps.filebasedAnnotations;

/**
 * The settings of an annotation from a track saved as files: the track's name, the folder its
 * files are saved in, and whether a call must intersect a track region.
 */
public class FileBasedTrackAnnotator {

	private String trackName;
	private boolean isIntersect;
	private String selectedTrackFolderPath;

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public void setIsIntersect(boolean isIntersect) {
		this.isIntersect = isIntersect;
	}

	public void setSelectedTrackFolderPath(String selectedTrackFolderPath) {
		this.selectedTrackFolderPath = selectedTrackFolderPath;
	}
}
