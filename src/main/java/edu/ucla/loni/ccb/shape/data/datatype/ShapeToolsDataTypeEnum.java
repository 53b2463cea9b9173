package edu.ucla.loni.ccb.shape.data.datatype;

import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;

/**
 * This is a data type specific to ShapeTools. The Map contains mapping to/from other more common
 * data types.
 */
public enum ShapeToolsDataTypeEnum implements DataTypeEnum {
    /**
     * _idNumber is set explicitly, not taken from the ordinal; in this order it equals ordinal() -
     * 1, e.g. UNDEFINED_DATA_TYPE has ordinal 0 and id -1. UNDEFINED, unsigned char and long types
     * map to no other format.
     */
    UNDEFINED_DATA_TYPE(-1), UNKNOWN_DATA_TYPE(0), BINARY_DATA_TYPE(1), UNSIGNED_BYTE_DATA_TYPE(
            2), SIGNED_BYTE_DATA_TYPE(3), UNSIGNED_CHAR_DATA_TYPE(4), SIGNED_CHAR_DATA_TYPE(
            5), UNSIGNED_SHORT_DATA_TYPE(6), SIGNED_SHORT_DATA_TYPE(7), UNSIGNED_INT_DATA_TYPE(
            8), SIGNED_INT_DATA_TYPE(9), UNSIGNED_LONG_DATA_TYPE(10), SIGNED_LONG_DATA_TYPE(
            11), FLOAT_DATA_TYPE(12), DOUBLE_DATA_TYPE(13);

    private int _idNumber;

    /**
     * Returns a ShapeTools value unchanged and converts any other through DataTypeMap, letting its
     * UnsupportedDataException propagate.
     */
    public static DataTypeEnum getDataType(DataTypeEnum dataTypeEnum)
            throws UnsupportedDataException {
        // convert to ShapeToolsDataType or throw an exception, if necessary.
        if (!(dataTypeEnum instanceof ShapeToolsDataTypeEnum)) {
            DataTypeMap dataTypeMap = new DataTypeMap(dataTypeEnum);
            dataTypeEnum = dataTypeMap.toShapeToolsDataType();
        }
        return dataTypeEnum;
    }

    ShapeToolsDataTypeEnum(int id) {
        _idNumber = id;
    }

    public int getIdNumber() {
        return _idNumber;
    }

    public String getDataTypeName() {
        return toString();
    }

}
