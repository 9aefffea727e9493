package com.telvizo.genepanel.triage.columnannotator;

import com.telvizo.genepanel.ui.tables.ColumnAnnotatorType;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton holding the column annotators by type
 */
public class ColumnAnnotationFactory {

    private static Logger objLogger = Logger.getLogger(ColumnAnnotationFactory.class.getName());
    
	/**
	 * class Instance
	 */
	private static volatile ColumnAnnotationFactory factory = null ;

	/**
	 * Map for ColumnAnnotator and its Type
	 * @see IColumnAnnotator
	 * @see ColumnAnnotatorType
	 */
	private Map<String,IColumnAnnotator> colannotatorMap;

	private ColumnAnnotationFactory(){}

	/**
	 * @return class Instance
	 */
	public static ColumnAnnotationFactory getInstance(){

		// Double-checked locking. The volatile field lets the second check see an instance built
		// by another thread, so only one instance is ever created.
		if ( factory == null ){

			synchronized (ColumnAnnotationFactory.class) {

				if ( factory == null )
					factory = new ColumnAnnotationFactory();

			}

		}

		return factory;
	}

	/**
	 * @return colannotatorMap: map of ColumnAnnotator,and its Type
	 * @see IColumnAnnotator
	 * @see ColumnAnnotatorType
	 */
	public Map<String, IColumnAnnotator> getColannotatorMap() {
		return colannotatorMap;
	}
	
	/**
	 * @param colannotatorMap -map of ColumnAnnotator,and its Type
	 * @see IColumnAnnotator
	 * @see ColumnAnnotatorType
	 */
	public void setColannotatorMap(Map<String, IColumnAnnotator> colannotatorMap) {
		// The map is kept as given. Until it is set, getColAnnotator returns null.
		this.colannotatorMap = colannotatorMap;
	}

	/**
	 * @param colType:Type of the ColumnAnnotator
	 * @return AbstractColumnAnnotator:  ColumnAnnotator Type specific
	 * @see IColumnAnnotator
	 * @see ColumnAnnotatorType
	 */
	public AbstractColumnAnnotator getColAnnotator(ColumnAnnotatorType colType){
		AbstractColumnAnnotator colannotator = null;
		if (getColannotatorMap() != null && !getColannotatorMap().isEmpty()) {
			// Looked up by the type's annotator string. The cast requires every registered
			// annotator to extend AbstractColumnAnnotator. Returns null when the map is null,
			// empty or lacks the key.
			colannotator = (AbstractColumnAnnotator)getColannotatorMap().get(colType.getColannotatorType());
		}
		return colannotator;
	}
}
