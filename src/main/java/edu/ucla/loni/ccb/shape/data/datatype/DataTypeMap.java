/*
 * Converts voxel data types among the Analyze, MINC, NIfTI and ShapeTools enum families, with
 * ShapeTools serving as the hub every conversion passes through. The toShapeToolsDataType variants
 * check the runtime enum class and hand off to a per-family private mapper. The toMinc, toAnalyze
 * and toNifti methods return the wrapped value unchanged when it already belongs to the target
 * family. Otherwise they first convert it to ShapeTools and then map that result to the target. A
 * type with no counterpart at either step raises UnsupportedDataException, and the only instance
 * state is the enum given to the constructor.
 */
package edu.ucla.loni.ccb.shape.data.datatype;

import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;

public class DataTypeMap {
    /**
     * Source type set by the constructor; every instance conversion reads it as its starting
     * point.
     */
    protected DataTypeEnum _dataTypeEnum;

    public DataTypeMap(DataTypeEnum dataTypeEnum) {
        _dataTypeEnum = dataTypeEnum;
    }

    /**
     * Static form of the instance method below, for callers holding a bare enum. A null argument
     * fails every instanceof test and reaches the else branch, where calling getDataTypeName on it
     * raises NullPointerException rather than UnsupportedDataException.
     */
    public static ShapeToolsDataTypeEnum toShapeToolsDataType(DataTypeEnum dataTypeEnum)
            throws UnsupportedDataException {
        ShapeToolsDataTypeEnum shapeToolsDataTypeEnum = null;

        // A ShapeTools value is returned as is, including UNDEFINED_DATA_TYPE and other constants
        // that the outbound mappers reject.
        if (dataTypeEnum instanceof ShapeToolsDataTypeEnum) {
            shapeToolsDataTypeEnum = (ShapeToolsDataTypeEnum) dataTypeEnum;
        } else if (dataTypeEnum instanceof AnalyzeDataTypeEnum) {
            shapeToolsDataTypeEnum = _analyzeToShapeToolsDataType((AnalyzeDataTypeEnum) dataTypeEnum);
        } else if (dataTypeEnum instanceof MincDataTypeEnum) {
            shapeToolsDataTypeEnum = _mincToShapeToolsDataType((MincDataTypeEnum) dataTypeEnum);
        } else if (dataTypeEnum instanceof NiftiDataTypeEnum) {
            shapeToolsDataTypeEnum = _niftiToShapeToolsDataType((NiftiDataTypeEnum) dataTypeEnum);
        } else {
            // Reached by any DataTypeEnum implementation outside the four families handled above.
            throw new UnsupportedDataException("Unsupported data type "
                    + dataTypeEnum.getDataTypeName());
        }


        return shapeToolsDataTypeEnum;
    }

    /**
     * Same dispatch as the static form, but applied to the wrapped field. It is the first leg of
     * each toMinc, toAnalyze and toNifti call. Each branch either assigns a non-null constant or
     * throws, so callers never receive null.
     */
    public ShapeToolsDataTypeEnum toShapeToolsDataType() throws UnsupportedDataException {
        ShapeToolsDataTypeEnum shapeToolsDataTypeEnum = null;
        if (_dataTypeEnum instanceof ShapeToolsDataTypeEnum) {
            shapeToolsDataTypeEnum = (ShapeToolsDataTypeEnum) _dataTypeEnum;
        } else if (_dataTypeEnum instanceof AnalyzeDataTypeEnum) {
            shapeToolsDataTypeEnum = _analyzeToShapeToolsDataType((AnalyzeDataTypeEnum)
                                                                          _dataTypeEnum);
        } else if (_dataTypeEnum instanceof MincDataTypeEnum) {
            shapeToolsDataTypeEnum = _mincToShapeToolsDataType((MincDataTypeEnum)
                                                                       _dataTypeEnum);
        } else if (_dataTypeEnum instanceof NiftiDataTypeEnum) {
            shapeToolsDataTypeEnum = _niftiToShapeToolsDataType((NiftiDataTypeEnum)
                                                                        _dataTypeEnum);
        } else {
            throw new UnsupportedDataException("Unsupported data type "
                    + _dataTypeEnum.getDataTypeName());
        }

        return shapeToolsDataTypeEnum;
    }

    /**
     * Two-step path when the source is not MINC: Analyze DT_SIGNED_SHORT becomes
     * SIGNED_SHORT_DATA_TYPE, then MINC SIGNED_SHORT. NIfTI DT_BINARY becomes BINARY_DATA_TYPE,
     * which the MINC mapper has no branch for, so the call throws.
     */
    public MincDataTypeEnum toMincDataType() throws UnsupportedDataException {
        MincDataTypeEnum mincDataType = null;

        if (_dataTypeEnum instanceof MincDataTypeEnum) {
            mincDataType = (MincDataTypeEnum) _dataTypeEnum;
        } else {
            // An exception from the first leg, for an unsupported source, propagates before the
            // MINC mapping is tried.
            ShapeToolsDataTypeEnum shapeToolsDataType = toShapeToolsDataType();
            mincDataType = _shapeToolsToMincDataType(shapeToolsDataType);
        }

        return mincDataType;
    }

    /**
     * Only six ShapeTools values reach an Analyze type. For example, MINC SIGNED_BYTE becomes
     * SIGNED_BYTE_DATA_TYPE and then throws, and NIfTI DT_UINT16 becomes UNSIGNED_SHORT_DATA_TYPE
     * and also throws.
     */
    public AnalyzeDataTypeEnum toAnalyzeDataType() throws UnsupportedDataException {
        AnalyzeDataTypeEnum analyzeDataType = null;
        if (_dataTypeEnum instanceof AnalyzeDataTypeEnum) {
            analyzeDataType = (AnalyzeDataTypeEnum) _dataTypeEnum;
        } else {
            ShapeToolsDataTypeEnum shapeToolsDataType = toShapeToolsDataType();
            analyzeDataType = _shapeToolsToAnalyzeDataType(shapeToolsDataType);
        }
        return analyzeDataType;
    }


    /**
     * Example: MINC UNSIGNED_INT goes to UNSIGNED_INT_DATA_TYPE and then to DT_UNIT32. MINC
     * SIGNED_BYTE becomes SIGNED_BYTE_DATA_TYPE, which has no NIfTI branch, so it throws even
     * though SIGNED_CHAR_DATA_TYPE would map to DT_INT8.
     */
    public NiftiDataTypeEnum toNiftiDataType() throws UnsupportedDataException {
        NiftiDataTypeEnum niftiDataType = null;
        if (_dataTypeEnum instanceof NiftiDataTypeEnum) {
            niftiDataType = (NiftiDataTypeEnum) _dataTypeEnum;
        } else {
            ShapeToolsDataTypeEnum shapeToolsDataType = toShapeToolsDataType();
            niftiDataType = _shapeToolsToNiftiDataType(shapeToolsDataType);
        }

        return niftiDataType;

    }

    /**
     * Handles nine ShapeTools values. UNDEFINED, UNSIGNED_BYTE, SIGNED_BYTE, UNSIGNED_CHAR,
     * UNSIGNED_LONG and SIGNED_LONG fall to the else branch and throw.
     */
    private NiftiDataTypeEnum _shapeToolsToNiftiDataType(ShapeToolsDataTypeEnum dataType)
            throws UnsupportedDataException {
        NiftiDataTypeEnum niftiDataType = null;
        if (dataType == ShapeToolsDataTypeEnum.BINARY_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_BINARY;
        } else if (dataType == ShapeToolsDataTypeEnum.SIGNED_CHAR_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_INT8;
        } else if (dataType == ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_SIGNED_SHORT;
        } else if (dataType == ShapeToolsDataTypeEnum.UNSIGNED_SHORT_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_UINT16;
        } else if (dataType == ShapeToolsDataTypeEnum.SIGNED_INT_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_SIGNED_INT;
        } else if (dataType == ShapeToolsDataTypeEnum.UNSIGNED_INT_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_UNIT32;
        } else if (dataType == ShapeToolsDataTypeEnum.FLOAT_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_FLOAT;
        } else if (dataType == ShapeToolsDataTypeEnum.DOUBLE_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_DOUBLE;
        } else if (dataType == ShapeToolsDataTypeEnum.UNKNOWN_DATA_TYPE) {
            niftiDataType = NiftiDataTypeEnum.DT_UNKNOWN;
        } else {
            throw new UnsupportedDataException("Cannot convert ShapeToolsDataType, "
                                                       + dataType.getDataTypeName()
                                                       + " to NiftiDataType.");
        }

        return niftiDataType;
    }

    /**
     * Exact inverse of the ShapeTools-to-NIfTI mapper for the same nine pairs. A NIfTI type in
     * that set therefore survives a round trip through ShapeTools unchanged, for example DT_UINT16
     * to UNSIGNED_SHORT_DATA_TYPE and back.
     */
    private static ShapeToolsDataTypeEnum _niftiToShapeToolsDataType(NiftiDataTypeEnum dataType)
            throws UnsupportedDataException {
        ShapeToolsDataTypeEnum shapeToolsDataType = null;

        if (dataType == NiftiDataTypeEnum.DT_BINARY) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.BINARY_DATA_TYPE;
        } else if (dataType == NiftiDataTypeEnum.DT_INT8) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.SIGNED_CHAR_DATA_TYPE;
        } else if (dataType == NiftiDataTypeEnum.DT_SIGNED_SHORT) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE;
        } else if (dataType == NiftiDataTypeEnum.DT_UINT16) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.UNSIGNED_SHORT_DATA_TYPE;
        } else if (dataType == NiftiDataTypeEnum.DT_SIGNED_INT) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.SIGNED_INT_DATA_TYPE;
        } else if (dataType == NiftiDataTypeEnum.DT_UNIT32) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.UNSIGNED_INT_DATA_TYPE;
        } else if (dataType == NiftiDataTypeEnum.DT_FLOAT) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.FLOAT_DATA_TYPE;
        } else if (dataType == NiftiDataTypeEnum.DT_DOUBLE) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.DOUBLE_DATA_TYPE;
        } else if (dataType == NiftiDataTypeEnum.DT_UNKNOWN) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.UNKNOWN_DATA_TYPE;
        } else {
            // Builds a readable name for the exception message only. Constants with no branch
            // below, such as DT_NONE, keep this default text.
            String type = "DT_UNKNOWN";
            if (dataType == NiftiDataTypeEnum.DT_UNSIGNED_CHAR) {
                type = "DT_UNSIGNED_CHAR:  Unsigned character (8 bits per voxel) data type "
                        + shapeToolsDataType + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_COMPLEX) {
                type = " DT_COMPLEX:  Complex (64 bits per voxel) data type " + shapeToolsDataType
                        + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_RGB) {
                type = "DT_RGB data type " + shapeToolsDataType + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_ALL) {
                type = "DT_ALL data type " + shapeToolsDataType + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_INT64) {
                type = " DT_INT64:  long long (64 bits) data type " + shapeToolsDataType + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_UINT64) {
                type = "DT_UINT64: unsigned long long (64 bits) data type " + shapeToolsDataType
                        + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_FLOAT128) {
                type = "DT_FLOAT_128: long double (128 bits) " + shapeToolsDataType + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_COMPLEX128) {
                type = "DT_COMPLEX128: double pair (128 bits) data type " + shapeToolsDataType
                        + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_COMPLEX256) {
                type = "DT_COMPLEX256: long double pair (256 bits) data type " + shapeToolsDataType
                        + ".";
            } else if (dataType == NiftiDataTypeEnum.DT_RGBA32) {
                type = "DT_RGBA32: 4 byte RGBA (32 bits/voxel) data type " + shapeToolsDataType
                        + ".";
            }

            // Every path into the else branch ends here, so no NIfTI type outside the nine mapped
            // ones ever yields a result.
            throw new UnsupportedDataException("Unsupported Nifti image type: " + type);
        }

        return shapeToolsDataType;
    }

    /**
     * Handles six Analyze types, and no unsigned or 8-bit Analyze type has a ShapeTools
     * counterpart. DT_UNSIGNED_CHAR, for instance, ends in an exception.
     */
    private static ShapeToolsDataTypeEnum _analyzeToShapeToolsDataType(
            AnalyzeDataTypeEnum dataType) throws UnsupportedDataException {
        ShapeToolsDataTypeEnum shapeToolsDataType = null;

        if (dataType == AnalyzeDataTypeEnum.DT_BINARY) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.BINARY_DATA_TYPE;
        } else if (dataType == AnalyzeDataTypeEnum.DT_SIGNED_SHORT) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE;
        } else if (dataType == AnalyzeDataTypeEnum.DT_SIGNED_INT) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.SIGNED_INT_DATA_TYPE;
        } else if (dataType == AnalyzeDataTypeEnum.DT_FLOAT) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.FLOAT_DATA_TYPE;
        } else if (dataType == AnalyzeDataTypeEnum.DT_DOUBLE) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.DOUBLE_DATA_TYPE;
        } else if (dataType == AnalyzeDataTypeEnum.DT_UNKNOWN) {
            shapeToolsDataType = ShapeToolsDataTypeEnum.UNKNOWN_DATA_TYPE;
        } else {
            // As in the NIfTI mapper, this text only labels the exception. Any other unlisted
            // Analyze constant keeps the default name.
            String type = "DT_UNKNOWN";
            if (dataType == AnalyzeDataTypeEnum.DT_UNSIGNED_CHAR) {
                type = "DT_UNSIGNED_CHAR:  Unsigned character (8 bits per voxel) data type "
                        + shapeToolsDataType + ".";
            } else if (dataType == AnalyzeDataTypeEnum.DT_COMPLEX) {
                type = " DT_COMPLEX:  Complex (64 bits per voxel) data type " + shapeToolsDataType
                        + ".";
            } else if (dataType == AnalyzeDataTypeEnum.DT_RGB) {
                type = "DT_RGB data type " + shapeToolsDataType + ".";
            } else if (dataType == AnalyzeDataTypeEnum.DT_ALL) {
                type = "DT_ALL data type " + shapeToolsDataType + ".";
            }
            throw new UnsupportedDataException("Unsupported ANALYZE image type: " + type);
        }

        return shapeToolsDataType;
    }

    /**
     * Mirrors the Analyze-to-ShapeTools mapper pair for pair, so the six supported Analyze types
     * round-trip unchanged. Every other ShapeTools value, such as UNSIGNED_SHORT_DATA_TYPE,
     * throws.
     */
    private AnalyzeDataTypeEnum _shapeToolsToAnalyzeDataType(ShapeToolsDataTypeEnum dataType)
            throws UnsupportedDataException {
        AnalyzeDataTypeEnum analyzeDataType = null;
        if (dataType == ShapeToolsDataTypeEnum.BINARY_DATA_TYPE) {
            analyzeDataType = AnalyzeDataTypeEnum.DT_BINARY;
        } else if (dataType == ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE) {
            analyzeDataType = AnalyzeDataTypeEnum.DT_SIGNED_SHORT;
        } else if (dataType == ShapeToolsDataTypeEnum.SIGNED_INT_DATA_TYPE) {
            analyzeDataType = AnalyzeDataTypeEnum.DT_SIGNED_INT;
        } else if (dataType == ShapeToolsDataTypeEnum.FLOAT_DATA_TYPE) {
            analyzeDataType = AnalyzeDataTypeEnum.DT_FLOAT;
        } else if (dataType == ShapeToolsDataTypeEnum.DOUBLE_DATA_TYPE) {
            analyzeDataType = AnalyzeDataTypeEnum.DT_DOUBLE;
        } else if (dataType == ShapeToolsDataTypeEnum.UNKNOWN_DATA_TYPE) {
            analyzeDataType = AnalyzeDataTypeEnum.DT_UNKNOWN;
        } else {
            throw new UnsupportedDataException("Cannot convert ShapeToolsDataType, "
                                                       + dataType.getDataTypeName()
                                                       + " to AnalyzeDataType.");
        }

        return analyzeDataType;
    }

    /**
     * Has a branch for all eight MincDataTypeEnum constants, so any MINC type converts. MINC bytes
     * map to the BYTE ShapeTools values rather than the CHAR ones, which decides how they fare in
     * later conversions.
     */
    private static ShapeToolsDataTypeEnum _mincToShapeToolsDataType(MincDataTypeEnum dataType)
            throws UnsupportedDataException {
        ShapeToolsDataTypeEnum shapeToolsDataTypeEnum = null;

        if (dataType == MincDataTypeEnum.SIGNED_BYTE) {
            shapeToolsDataTypeEnum = ShapeToolsDataTypeEnum.SIGNED_BYTE_DATA_TYPE;
        } else if (dataType == MincDataTypeEnum.UNSIGNED_BYTE) {
            shapeToolsDataTypeEnum = ShapeToolsDataTypeEnum.UNSIGNED_BYTE_DATA_TYPE;
        } else if (dataType == MincDataTypeEnum.SIGNED_INT) {
            shapeToolsDataTypeEnum = ShapeToolsDataTypeEnum.SIGNED_INT_DATA_TYPE;
        } else if (dataType == MincDataTypeEnum.UNSIGNED_INT) {
            shapeToolsDataTypeEnum = ShapeToolsDataTypeEnum.UNSIGNED_INT_DATA_TYPE;
        } else if (dataType == MincDataTypeEnum.SIGNED_SHORT) {
            shapeToolsDataTypeEnum = ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE;
        } else if (dataType == MincDataTypeEnum.UNSIGNED_SHORT) {
            shapeToolsDataTypeEnum = ShapeToolsDataTypeEnum.UNSIGNED_SHORT_DATA_TYPE;
        } else if (dataType == MincDataTypeEnum.FLOAT) {
            shapeToolsDataTypeEnum = ShapeToolsDataTypeEnum.FLOAT_DATA_TYPE;
        } else if (dataType == MincDataTypeEnum.DOUBLE) {
            shapeToolsDataTypeEnum = ShapeToolsDataTypeEnum.DOUBLE_DATA_TYPE;
        } else {
            throw new UnsupportedDataException("Unsupported Minc image type: "
                                                       + dataType.getDataTypeName());
        }

        return shapeToolsDataTypeEnum;
    }

    /**
     * Accepts the eight ShapeTools values produced by the MINC mapper, so MINC types round-trip
     * unchanged. BINARY_DATA_TYPE and UNKNOWN_DATA_TYPE have no MINC counterpart and throw.
     */
    private MincDataTypeEnum _shapeToolsToMincDataType(ShapeToolsDataTypeEnum dataType)
            throws UnsupportedDataException {
        MincDataTypeEnum mincDataType = null;
        if (dataType == ShapeToolsDataTypeEnum.SIGNED_BYTE_DATA_TYPE) {
            mincDataType = MincDataTypeEnum.SIGNED_BYTE;
        } else if (dataType == ShapeToolsDataTypeEnum.UNSIGNED_BYTE_DATA_TYPE) {
            mincDataType = MincDataTypeEnum.UNSIGNED_BYTE;
        } else if (dataType == ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE) {
            mincDataType = MincDataTypeEnum.SIGNED_SHORT;
        } else if (dataType == ShapeToolsDataTypeEnum.UNSIGNED_SHORT_DATA_TYPE) {
            mincDataType = MincDataTypeEnum.UNSIGNED_SHORT;
        } else if (dataType == ShapeToolsDataTypeEnum.SIGNED_INT_DATA_TYPE) {
            mincDataType = MincDataTypeEnum.SIGNED_INT;
        } else if (dataType == ShapeToolsDataTypeEnum.UNSIGNED_INT_DATA_TYPE) {
            mincDataType = MincDataTypeEnum.UNSIGNED_INT;
        } else if (dataType == ShapeToolsDataTypeEnum.FLOAT_DATA_TYPE) {
            mincDataType = MincDataTypeEnum.FLOAT;
        } else if (dataType == ShapeToolsDataTypeEnum.DOUBLE_DATA_TYPE) {
            mincDataType = MincDataTypeEnum.DOUBLE;
        } else {
            throw new UnsupportedDataException("Cannot convert ShapeToolsDataType, "
                                                       + dataType.getDataTypeName()
                                                       + " to MINCDataType.");
        }

        return mincDataType;
    }
}
