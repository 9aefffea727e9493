package com.telvizo.genepanel.entities.factory;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;

/**
 * Hands out the DAOs by name (JobDao, TriageDao, VcfVariantDao, SampleDao, ...).
 */
public interface IGPRFactory {

	/**
	 * @param daoName
	 *            the name of the DAO
	 * @return the DAO, or null when there is none of that name
	 */
	IGPREntityDao getGPREntityDao(String daoName);
}
