/*
 * A table type that adds no members beyond those of ITableType.
 */
package com.telvizo.genepanel.ui.tables;

public class TranslocationsTableType  implements ITableType{

}
