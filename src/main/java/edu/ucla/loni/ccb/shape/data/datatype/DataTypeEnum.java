/*
 * Lets data type enums report a name; AnalyzeDataTypeEnum returns its constant's name.
 */
package edu.ucla.loni.ccb.shape.data.datatype;

public interface DataTypeEnum {
	

	public String getDataTypeName();
}
