/*
 * Describes a stored track and gives static lookups over all tracks. getTrackList loads every
 * entity from the TrackDao and keeps only Track objects. getTrackByName walks that list on each
 * call and returns the first entry whose trimmed name matches, ignoring case, and whose build
 * matches or is absent. getColumnNames(String) splits a stored column list into trimmed names.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A track stored in the database: a BED-like file of regions for one genome build (for example a
 * suppression list, or the gene track "Genes_&lt;build&gt;"), with the names of its columns. The
 * first three columns of a track are chromosome, start and end.
 */
public class Track {

	private String trackID;
	private String trackName;
	private String genomeBuild;

	/** Folder the track's files are saved in. */
	private String savedFolderPath;

	/** The track file records are appended to. */
	private String savedTrackFilePath;

	/** The BED file of the track. */
	private String bedFile;

	/** Names of the track's columns, separated by commas or tabs. */
	private String columnNames;

	/** Number of records in the track file. */
	private int rowCount;

	public Track() {
	}

	/**
	 * @return all tracks stored in the database, in the order the database returns them; an empty
	 *         list when there are none
	 */
	public static List<Track> getTrackList() {
		List<Track> tracks = new ArrayList<Track>();
		IGPREntityDao trackDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("TrackDao");
		// Read fresh from the DAO on every call; nothing is cached.
		Object allTracks = trackDao.getAllEntities();
		// A null result fails the instanceof test and yields an empty list; elements that are not
		// Track objects are skipped.
		if (allTracks instanceof List) {
			for (Object track : (List<?>) allTracks) {
				if (track instanceof Track) {
					tracks.add((Track) track);
				}
			}
		}
		return tracks;
	}

	/**
	 * @param trackName
	 *            name of the track; case is ignored
	 * @param genomeBuild
	 *            genome build of the track; case is ignored, and a track or a request without a
	 *            build matches any build
	 * @return the first matching track, or null
	 */
	public static Track getTrackByName(String trackName, String genomeBuild) {
		if (trackName == null) {
			return null;
		}
		// The first match in database order wins, so when two tracks share a name and one of them
		// has no build, the result depends on that order.
		for (Track track : getTrackList()) {
			// Both names are trimmed, so " Genes_hg19 " matches "genes_hg19"; a track without a
			// name never matches.
			boolean sameName = trackName.trim().equalsIgnoreCase(track.getTrackName() == null ? null : track.getTrackName().trim());
			// The builds are compared untrimmed. A request for "hg19" matches a track with no
			// build, and a null request matches every build.
			boolean sameBuild = (genomeBuild == null) || (track.getGenomeBuild() == null)
					|| genomeBuild.equalsIgnoreCase(track.getGenomeBuild());
			if (sameName && sameBuild) {
				return track;
			}
		}
		return null;
	}

	/**
	 * Splits a column name list as stored for a track.
	 *
	 * @param columnNameList
	 *            names separated by commas or tabs
	 * @return the trimmed names; an empty list for null
	 */
	public List<String> getColumnNames(String columnNameList) {
		List<String> names = new ArrayList<String>();
		if (columnNameList != null && !columnNameList.trim().isEmpty()) {
			// Splits at each comma or tab, e.g. "chr,start<tab>end" gives [chr, start, end]. Empty
			// pieces inside the text stay as empty names, as in "a,,b", while trailing empty
			// pieces are dropped by split.
			for (String name : Arrays.asList(columnNameList.split("[,\t]"))) {
				names.add(name.trim());
			}
		}
		return names;
	}

	public String getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String columnNames) {
		this.columnNames = columnNames;
	}

	public String getTrackID() {
		return trackID;
	}

	public void setTrackID(String trackID) {
		this.trackID = trackID;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	public String getSavedFolderPath() {
		return savedFolderPath;
	}

	public void setSavedFolderPath(String savedFolderPath) {
		this.savedFolderPath = savedFolderPath;
	}

	public String getSavedTrackFilePath() {
		return savedTrackFilePath;
	}

	public void setSavedTrackFilePath(String savedTrackFilePath) {
		this.savedTrackFilePath = savedTrackFilePath;
	}

	public String getBedFile() {
		return bedFile;
	}

	public void setBedFile(String bedFile) {
		this.bedFile = bedFile;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Lists show a track by its name.
	 */
	@Override
	public String toString() {
		return trackName;
	}
}
