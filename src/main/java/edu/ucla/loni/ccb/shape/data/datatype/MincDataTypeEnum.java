/*
 * Lists the MINC voxel storage types, each using its constant name as its data type name.
 */
package edu.ucla.loni.ccb.shape.data.datatype;

public enum MincDataTypeEnum implements DataTypeEnum {
    SIGNED_BYTE, UNSIGNED_BYTE, SIGNED_SHORT, UNSIGNED_SHORT, SIGNED_INT, UNSIGNED_INT, FLOAT, DOUBLE;

    public String getDataTypeName() {
        return toString();
    }

}
