/*
 * Lists NIfTI datatype codes, each carrying its numeric code, its bits per voxel and a text
 * description. getDataType turns a numeric code into a constant by searching the constants, and
 * throws UnsupportedDataException when no constant carries that code.
 */
package edu.ucla.loni.ccb.shape.data.datatype;

import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;

public enum NiftiDataTypeEnum implements DataTypeEnum {
    DT_NONE(0, 0, ""),
    DT_UNKNOWN(0, 0, "Define DT_UNKNOWN 0 Unknown data type."),
    DT_BINARY(1, 1, "Define DT_BINARY 1 Binary (1 bit per voxel)."),
    DT_UNSIGNED_CHAR(2, 8, "define DT_UNSIGNED_CHAR 2 Unsigned character (8 bits per voxel)."),
    DT_SIGNED_SHORT(4, 16, "Define DT_SIGNED_SHORT 4 Signed short (16 bits per voxel)."),
    DT_SIGNED_INT(8, 32, "Define DT_SIGNED_INT 8 Signed integer (32 bits per voxel)."),
    DT_FLOAT(16, 32, "Define DT_FLOAT 16 Floating point (32 bits per voxel)."),
    DT_COMPLEX(32, 64, "Define DT_COMPLEX 32 Complex (64 bits per voxel)."),
    DT_DOUBLE(64, 64, "Define DT_DOUBLE 64 Double precision (64 bits per voxel)."),
    DT_RGB(128, 3 * 8, "Define DT_RGB 128. RGB triple."),
    DT_ALL(255, 0, "Define DT_ALL 255."),
    DT_INT8(256, 8, "Define signed char."),
    DT_UINT16(512, 16, "define unsigned short."),
    DT_UNIT32(768, 32, "Define unsigned int."),
    DT_INT64(1024, 64, "Define long long."),
    DT_UINT64(1280, 64, "Define unsinged long."),
    DT_FLOAT128(1536, 128, "Define long double."),
    DT_COMPLEX128(1792, 128, "Define long pair."),
    DT_COMPLEX256(2048, 256, "Define long double pair."),
    DT_RGBA32(2304, 32, "Define 4 byte RGBA.");

    /**
     * Numeric code compared by getDataType; DT_NONE and DT_UNKNOWN both carry 0.
     */
    private int _dataTypeValue;
    private String _description;
    /**
     * Storage width of one voxel, for example 24 for DT_RGB (3 × 8). It is 0 for DT_NONE,
     * DT_UNKNOWN and DT_ALL.
     */
    private int _bitsPerVoxel;

    /**
     * values() returns constants in declaration order and the loop stops at the first match. A
     * code of 512 yields DT_UINT16, while 0 yields DT_NONE rather than DT_UNKNOWN because DT_NONE
     * is declared first. A code such as 3 matches nothing and throws.
     */
    public static NiftiDataTypeEnum getDataType(int dataTypeValue) throws UnsupportedDataException {
        NiftiDataTypeEnum dataTypeEnum = null;
        for (NiftiDataTypeEnum dataType : NiftiDataTypeEnum.values()) {
            if (dataTypeValue == dataType.getDataTypeValue()) {
                dataTypeEnum = dataType;
                break;
            }
        }

        if (dataTypeEnum == null) {
            throw new UnsupportedDataException("Unsupported Nifti image type: " + dataTypeValue);
        }

        return dataTypeEnum;
    }


    NiftiDataTypeEnum(int dataTypeValue, int bitsPerVoxel, String description) {
        _dataTypeValue = dataTypeValue;
        _description = description;
        _bitsPerVoxel = bitsPerVoxel;

    }


    public String getDataTypeName() {
        return toString();
    }

    public int getDataTypeValue() {
        return _dataTypeValue;
    }

    public int getBitsPerVoxel() {
        return _bitsPerVoxel;
    }

    public String getDescription() {
        return _description;
    }
}
