/*
 * Reads one structural-variant VCF record into cached fields when it is built, taking depth,
 * allele counts, mate data, gene, type, distance, ID, quality, suppression and level mostly from
 * the INFO map. getValueAt serves table cells by matching the column's VCF name against a fixed
 * set of keys and returning the cached field, not by re-reading the entry. setValueAt handles only
 * the suppress column, changing both the cached flag and the entry's INFO. Chromosome numbers come
 * from parsing the cached chromosome name.
 */
package com.telvizo.genepanel.ui.model.entry;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TranslocationEntry extends VCFTableEntry implements ITableEntry{

	private String chr;
    private int position;
    private int depth;
    private String alleleCount;
    private String totalAlleleCount;
    private String matchPos;
    private String distance;
    private String gene;
    private String svType;
    private String matchId;
    private double quality;
    private boolean supress;
    private ArrayList<String> machingIDs;
    /**
     * Stays 0 when the entry has no level INFO value or when that value is not an integer.
     */
    private int level =0;
    
    
	public TranslocationEntry(VcfEntry vcfEntry) {
		super(vcfEntry);
		setChr(vcfEntry.getChromosomeNameOri());
        // Stored one greater than the entry's start, and getStart returns this shifted value; a
        // start of 999 is shown as 1000.
        setPosition(vcfEntry.getStart()+1);
        // DP must be present and an integer, or Integer.parseInt throws and the entry is never
        // built.
        setDepth(Integer.parseInt(vcfEntry.getInfo().get("DP")));
        // AC3 holds two comma-separated parts: "3,10" gives allele count "3" and total "10".
        // Without a comma, both fields stay null.
        if(vcfEntry.getInfo().get("AC3")!=null && vcfEntry.getInfo().get("AC3").contains(",")){
        	setAlleleCount(vcfEntry.getInfo().get("AC3").split(",")[0]);
        }
        
        if(vcfEntry.getInfo().get("AC3")!=null && vcfEntry.getInfo().get("AC3").contains(",")){
        	setTotalAlleleCount(vcfEntry.getInfo().get("AC3").split(",")[1]);
        }
        
        if(vcfEntry.getInfo().get("MATEID")!=null){
          	// The list stays null when there is no MATEID.
          	setMachingIDs(new ArrayList<String>(Arrays.asList(vcfEntry.getInfo().get("MATEID").split(","))));
         }
        setMatchPos(vcfEntry.getInfo().get("MATEPOS"));
        setGene( vcfEntry.getInfo().get("GENE"));
        setDistance(vcfEntry.getInfo().get("DISTANCE"),vcfEntry);
        setSvType(vcfEntry.getInfo().get("SVTYPE"));
        setMatchId(vcfEntry.getId());
        setQuality(vcfEntry.getQuality());
        setSupress(vcfEntry.isSupressed());
        
        // A parse failure is printed and the level set to 0.
        if(vcfEntry.getInfo("level")!= null){
        	int valueLevel = 0;
        	try {
				valueLevel = Integer.valueOf(vcfEntry.getInfo("level"));
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			}
        	setLevel(valueLevel);
        }
			
	}
	
	 public ArrayList<String> getMachingIDs() {
	        return machingIDs;
	    }

	    public void setMachingIDs(ArrayList<String> machingIDs) {
	        this.machingIDs = machingIDs;
	    }
	    
		@Override
		public Object getValueAt(TriageColumn col, HashMap<Object,Object> dataMap) {
			// Matching ignores case. TAC3 returns the second part of AC3, and any name not listed
			// here yields null.
			if(col.getVcfColName().equalsIgnoreCase("SUPPRESS")){
				return isSupress();
			}else if(col.getVcfColName().equalsIgnoreCase("DP")){
				return getDepth();
			}else if(col.getVcfColName().equalsIgnoreCase("AC3")){
				return getAlleleCount();
			}else if(col.getVcfColName().equalsIgnoreCase("TAC3")){
				return getTotalAlleleCount();
			}else if(col.getVcfColName().equalsIgnoreCase("MATEPOS")){
				return getMatchPos();
			}else if(col.getVcfColName().equalsIgnoreCase("CHROM")){
				return getChr();
			}else if(col.getVcfColName().equalsIgnoreCase("POS")){
				return getPosition();
			}else if(col.getVcfColName().equalsIgnoreCase("GENE")){
				return getGene();
			}else if(col.getVcfColName().equalsIgnoreCase("DISTANCE")){
				return getDistance();
			}else if(col.getVcfColName().equalsIgnoreCase("SVTYPE")){
				return getSvType();
			}else if(col.getVcfColName().equalsIgnoreCase("Match_id")){
				return getMatchId();
			}else if(col.getVcfColName().equalsIgnoreCase("Quality")){
				return getQuality();
			}else if(col.getVcfColName().equalsIgnoreCase("level")){
				return getLevel();
			}
			
			return null;
		}

		@Override
		public void setValueAt(Object aValue, TriageColumn col, HashMap<Object,Object> dataMap) {
			// Only the suppress column can be edited; values for every other column are dropped.
			if(col.getVcfColName().equalsIgnoreCase("SUPPRESS")){
				setSupress(Boolean.valueOf(String.valueOf(aValue)));
				if(Boolean.valueOf(String.valueOf(aValue))){
					// Tests the entry's whole text so that a second Suppress=true tag is not
					// added; a false value removes the tag instead.
					if(!getVcfEntry().toString().contains("Suppress=true")){
							getVcfEntry().addInfo("Suppress",String.valueOf(aValue));
						}
				}
				else{
	    		getVcfEntry().removeInfo("Suppress");
		    	}
			}
			
		}

		@Override
		public int getChromosomeNum() {
			if(getChr()!=null){
			return getChrNum(getChr());
			}
			if(chr!=null){
				return getChrNum(chr);
			}
			// 0 stands for an entry with no chromosome name.
			return 0;
		}
		
		/**
		 * Expects a three-character prefix before the number, so "chr7" gives 7, and X, Y and M
		 * map to 23, 24 and 25. A name such as "7" or "chrUn" throws.
		 */
		private int getChrNum(String chr) {
			if  (chr.equalsIgnoreCase("chrx")) return 23;
			if (chr.equalsIgnoreCase("chry")) return 24;
			if (chr.equalsIgnoreCase("chrm")) return 25;
			return Integer.parseInt(chr.substring(3,chr.length()));
		}
		@Override
		public int getStart() {
			return getPosition();
		}
		@Override
		public int getEnd() {
			// Unlike getStart, the end is read from the entry without the one-position shift.
			return getVcfEntry().getEnd();
		}

		@Override
		public String getChr() {
			return chr;
		}

		@Override
		public int getType() {
			return 0;
		}
		
		 public int getPosition() {
		        return position;
		    }
		
		 public void setPosition(int position) {
		        this.position = position;
		    }

		 public int getDepth() {
		        return depth;
		    }

		    public void setDepth(int depth) {
		        this.depth = depth;
		    }

		    public String getAlleleCount() {
		        return alleleCount;
		    }

		    public void setAlleleCount(String alleleCount) {
		        this.alleleCount = alleleCount;
		    }

		    public String getMatchPos() {
		        return matchPos;
		    }

		    public void setMatchPos(String matchPos) {
		        this.matchPos = matchPos;
		    }

		    public void setChr(String chr) {
		        this.chr = chr;
		    }

		    public String getDistance() {
		        return distance;
		    }

		    /**
		     * With no MATEID text in the INFO string the distance is "NA". Otherwise each comma
		     * part of DISTANCE is divided by 1,000,000, and a part that fails to parse becomes
		     * "Inter-chromosome". For example, "2500000,x" gives "2.5,Inter-chromosome". A blank
		     * or missing DISTANCE gives "Inter-chromosome".
		     */
		    public void setDistance(String matchDistance, VcfEntry vcfEntry) {
		        String distance = "";
		        if(!vcfEntry.getInfoStr().contains("MATEID")){
		            distance = "NA";
		        }else if (matchDistance != null && !matchDistance.trim().equals("")) {
		            String[] spldist = matchDistance.split(",");
		            for (int i = 0; i < spldist.length; i++) {
		                try {
		                    double dist = Double.parseDouble(spldist[i].trim()) / 1000000;
		                    distance += dist + ",";
		                } catch (Exception e) {
		                    distance += "Inter-chromosome,";
		                    System.out.println(e);
		                }
		            }
		            // Drops the comma appended after the last part.
		            distance = distance.substring(0, distance.length() - 1);
		        } else {
		            distance = "Inter-chromosome";
		        }
		        this.distance = distance;
		    }

		    public String getGene() {
		        return gene;
		    }

		    public boolean isSupress() {
		        return supress;
		    }

		    public void setSupress(boolean supress) {
		        this.supress = supress;
		    }

		    public void setGene(String gene) {
		        this.gene = gene;
		    }

		    public String getSvType() {
		        return svType;
		    }

		    public void setSvType(String svType) {
		        this.svType = svType;
		    }

		    public String getTotalAlleleCount() {
		        return totalAlleleCount;
		    }

		    public void setTotalAlleleCount(String totalAlleleCount) {
		        this.totalAlleleCount = totalAlleleCount;
		    }

		    public String getMatchId() {
		        return matchId;
		    }

		    public void setMatchId(String matchId) {
		        this.matchId = matchId;
		    }

		    public double getQuality() {
		        return quality;
		    }

		    public void setQuality(double quality) {
		        this.quality = quality;
		    }

		    public int getLevel() {
		        return level;
		    }

		    public void setLevel(int level) {
		        this.level = level;
		    }

	   
}
