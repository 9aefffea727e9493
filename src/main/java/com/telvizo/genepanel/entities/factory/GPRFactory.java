/*
 * Looks up DAOs by name in a map that setEntityDaos replaces wholesale; an unknown name gives
 * null.
 */
package com.telvizo.genepanel.entities.factory;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import java.util.HashMap;
import java.util.Map;

/**
 * The factory of the DAOs: a map of the DAOs by name, given through {@link #setEntityDaos(Map)}.
 */
public class GPRFactory implements IGPRFactory {

	private Map<String, IGPREntityDao> entityDaos = new HashMap<String, IGPREntityDao>();

	@Override
	public IGPREntityDao getGPREntityDao(String daoName) {
		return entityDaos.get(daoName);
	}

	public Map<String, IGPREntityDao> getEntityDaos() {
		return entityDaos;
	}

	/**
	 * @param entityDaos
	 *            the DAOs by name
	 */
	public void setEntityDaos(Map<String, IGPREntityDao> entityDaos) {
		// The given map is kept as it is, so later changes to it show in lookups.
		this.entityDaos = entityDaos;
	}
}
