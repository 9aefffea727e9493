/*
 * Locates a row in a list of table entries. searchExactRow scans CytoSeqCNVEntry rows in order for
 * the first whose comma-separated gene list holds a given name. Any other entry kind is handed to
 * searchNearestRow, a binary search by chromosome number and start that assumes the list is sorted
 * by both. The entry kind is judged from the first element only, and both searches print progress
 * to standard output.
 */
package com.telvizo.genepanel.ui.model.entry;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.IntStream;

public interface ISearchNearestRow {
	
	/**
	 * Finds the first row whose gene list contains the given gene.<br>
	 * For entries other than CytoSeqCNVEntry the nearest row to the region is searched instead.
	 * 
	 * @param region region as chr:start-end
	 * @param chromosome gene name to look for
	 * @param entries the table rows
	 * @return 0 if no gene is given, the matching row index, or -1 if none matches
	 */	
	default int searchExactRow(String region, String chromosome, List<ITableEntry> entries) {	
		System.out.println("In searchExactRow");
		// No gene given means the first row.
		if(chromosome== null) return 0;
		if(entries != null && entries.size() > 0) {			
			 // An empty list skips this check and the scan below returns -1.
			 if(!(entries.get(0) instanceof CytoSeqCNVEntry)) {
				return searchNearestRow(region, true, false, entries);
			}
		}
		
		int index = -1;
		// Fixed to false, so the index-based branch runs and yields the lowest matching index.
		boolean useStreamApi = false;
		long timeSt = System.currentTimeMillis();
		
		if(useStreamApi) {
			Predicate<ITableEntry> predicate = e -> genePredicate(e, chromosome);
			Optional<ITableEntry> entry = entries.stream().filter(predicate).findAny();
			index = entries.indexOf(entry.orElse(null));
			
		}
		else {
			IntPredicate preicate = i -> genePredicate(entries.get(i), chromosome);
			
			OptionalInt indexOpt = IntStream.range(0, entries.size()).filter(preicate).findFirst();
			System.out.println("searchExactRow indexOpt.isPresent() "+indexOpt.isPresent());
			System.out.println("searchExactRow indexOpt "+indexOpt);
			if(indexOpt.isPresent()){
				index = indexOpt.getAsInt();
				System.out.println("searchExactRow index "+index);
			}
		}
	
		System.out.println("Time required to searchExactRow is "+(System.currentTimeMillis()-timeSt)+" millisec");
		
		return index;

	}
	
	 /**
	  * Splits the gene text on commas. An item matches when it equals the name, ignoring case and
	  * surrounding spaces, or when its part before a colon does; e.g. "TP53:x, BRCA1" matches both
	  * "tp53" and "BRCA1". Other entry kinds never match, and exceptions are printed and count as
	  * no match.
	  */
	 default boolean genePredicate(ITableEntry entry, String gene) {
		 if(entry instanceof CytoSeqCNVEntry) {
				CytoSeqCNVEntry cytoSeqCNVEntry = (CytoSeqCNVEntry)entry;					
				try {
					String genes[] = cytoSeqCNVEntry.getGene().split(",");;
					for(int i = 0; i<genes.length; i++) {
						String s = genes[i];
						if(s.contains(":") && s.split(":")[0].trim().equalsIgnoreCase(gene.trim())) {
							
							return true;
						}
						if(s.trim().equalsIgnoreCase(gene.trim())) {
							
							return true;
						}
					}
					return false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		 return false;

	}

	 /**
	  * Parses a region such as "chr7:100-200" into chromosome 7, start 100 and end 200. It strips
	  * a "chr" prefix and maps X, Y and M to 23, 24 and 25. Any exception returns 0.
	  */
	 default int searchNearestRow(String region, boolean isTileSearch, boolean isDefaultIndexHigherValue, List<ITableEntry> entries) {
			// binary search over entries ordered by chromosome and start position
			try {
				int low = 0;
				int high = entries.size()-1;
				String chrPos[] = region.split(":");
				String sPos[] = chrPos[1].split("-".trim());
				String chr = chrPos[0];
				if(chr.startsWith("chr") || chr.toLowerCase().startsWith("chr")) {
					chr = chr.substring(3);
				}
				if(chr.contains("X")) {
					chr = "23";
				}
				else if(chr.contains("Y")) {
					chr = "24";
				}
				else if(chr.equals("M")) {
					chr = "25";
				}
				int chromosomeNum = Integer.parseInt(chr);
				int start = Integer.parseInt(sPos[0]);
				int end = Integer.parseInt(sPos[1]);
				int defaultInidex = Integer.MAX_VALUE;
				
				int  key=  0;
				
				while (low <= high) {
					int mid = (low + high) >>> 1;
					ITableEntry tile = entries.get(mid);
					int cmp = -1;
					int midChromosomeNum = tile.getChromosomeNum();
					if (chromosomeNum > midChromosomeNum) {
						cmp = -1;
					} else if (chromosomeNum < midChromosomeNum) {
						cmp = 1;
					} else {
						//equal:
						int midVal = tile.getStart();
						int midVal2 = tile.getEnd();
					
						// Any overlap counts as a hit, e.g. a row spanning 150-300 matches the
						// region 100-200.
						if (start <= midVal2 && end >= midVal) {
							 cmp = 0;
						} else if (start < midVal) {
							cmp = 1;
						} else if (start > midVal) {
							cmp = -1;
						}
					}
					
					if (cmp < 0)
						low = mid + 1;
					else if (cmp > 0)
						high = mid - 1;
					else{
						key = mid;  // key found
						defaultInidex=key;
						break;
					}
				}
				// On a miss, the insertion point low is negated to mark it as not found.
				int returnPos = defaultInidex;  
				if (defaultInidex == Integer.MAX_VALUE) {
					returnPos = -low;
				}
	
				// Reached on a hit, and also on a miss with low 0. A tile search steps back one
				// row unless already at 0; otherwise isDefaultIndexHigherValue moves one row
				// forward.
				if (returnPos >= 0) {
					if(isTileSearch) {
						if(returnPos!=0) returnPos-- ;
						return returnPos;
					}
					if(isDefaultIndexHigherValue) {
						returnPos++;
					}
					return returnPos;
				} else {
					// An insertion point past the end returns entries.size(). A tile search steps
					// back when the region starts before that row, and the result is then clamped
					// to the range 0 to size-1.
					returnPos = -returnPos;
					if(returnPos>=entries.size()) {
						return entries.size();
					}
					int midVal = entries.get(returnPos).getStart();
					
					if(isTileSearch) {
						if(start < midVal) {
							returnPos--;
						}
					}
					else if(isDefaultIndexHigherValue && start > midVal) {
						returnPos++;
					}
					
					
					if(returnPos <0) {
						return 0;
					}
					if(returnPos>=entries.size()) {
						returnPos=entries.size()-1;
					}
					return returnPos;
					
				}
			}
			catch (Exception e) {
				return 0;
			}
		}
}
