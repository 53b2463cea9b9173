/*
 * Checks that DataTypeMap converts among the NIfTI, MINC and ANALYZE type enums by way of a
 * ShapeTools type, and that each enum looks up its numeric codes. A type with no ShapeTools
 * counterpart, a ShapeTools type the target format lacks, and an unknown code each raise
 * UnsupportedDataException.
 */
package edu.ucla.loni.ccb.shape.data.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;

import org.junit.Test;

public class DataTypeMapTest
{
    @Test
    public void convertsRoundTheFormatsThroughShapeTools() throws UnsupportedDataException
    {
        // NIfTI unsigned 16-bit goes to ShapeTools and MINC unsigned short, and from MINC back to
        // the same NIfTI type.
        DataTypeMap fromNifti = new DataTypeMap(NiftiDataTypeEnum.DT_UINT16);
        assertEquals(ShapeToolsDataTypeEnum.UNSIGNED_SHORT_DATA_TYPE, fromNifti.toShapeToolsDataType());
        MincDataTypeEnum minc = fromNifti.toMincDataType();
        assertEquals(MincDataTypeEnum.UNSIGNED_SHORT, minc);
        assertEquals(NiftiDataTypeEnum.DT_UINT16, new DataTypeMap(minc).toNiftiDataType());
        
        // MINC float becomes ANALYZE DT_FLOAT, and the static overloads convert a format's enum
        // straight to its ShapeTools type.
        AnalyzeDataTypeEnum analyze = new DataTypeMap(MincDataTypeEnum.FLOAT).toAnalyzeDataType();
        assertEquals(AnalyzeDataTypeEnum.DT_FLOAT, analyze);
        assertEquals(ShapeToolsDataTypeEnum.FLOAT_DATA_TYPE, DataTypeMap.toShapeToolsDataType(analyze));
        assertEquals(ShapeToolsDataTypeEnum.DOUBLE_DATA_TYPE,
            ShapeToolsDataTypeEnum.getDataType(NiftiDataTypeEnum.DT_DOUBLE));
    }
    
    @Test
    public void refusesATypeOnEitherStep()
    {
        // No ShapeTools type for ANALYZE unsigned char, NIfTI RGB or NIfTI's code 0 (DT_NONE).
        assertThrows(UnsupportedDataException.class,
            () -> new DataTypeMap(AnalyzeDataTypeEnum.DT_UNSIGNED_CHAR).toMincDataType());
        assertThrows(UnsupportedDataException.class,
            () -> DataTypeMap.toShapeToolsDataType(NiftiDataTypeEnum.DT_RGB));
        assertThrows(UnsupportedDataException.class,
            () -> new DataTypeMap(NiftiDataTypeEnum.getDataType(0)).toAnalyzeDataType());
        // ShapeTools types that the target format lacks.
        assertThrows(UnsupportedDataException.class,
            () -> new DataTypeMap(MincDataTypeEnum.SIGNED_BYTE).toNiftiDataType());
        // DT_UINT16 has a ShapeTools type, but ANALYZE has no unsigned 16-bit type to take it.
        assertThrows(UnsupportedDataException.class,
            () -> new DataTypeMap(NiftiDataTypeEnum.DT_UINT16).toAnalyzeDataType());
        assertThrows(UnsupportedDataException.class,
            () -> new DataTypeMap(AnalyzeDataTypeEnum.DT_BINARY).toMincDataType());
    }
    
    @Test
    public void looksCodesUpAndRefusesAnUnknownOne() throws UnsupportedDataException
    {
        // Code 4 is ANALYZE signed short and 512 is NIfTI unsigned 16-bit. Code 0 exists only in
        // NIfTI, and code 3 exists in neither enum.
        assertEquals(AnalyzeDataTypeEnum.DT_SIGNED_SHORT, AnalyzeDataTypeEnum.getDataType(4));
        assertEquals(NiftiDataTypeEnum.DT_UINT16, NiftiDataTypeEnum.getDataType(512));
        assertEquals(NiftiDataTypeEnum.DT_NONE, NiftiDataTypeEnum.getDataType(0));
        assertThrows(UnsupportedDataException.class, () -> AnalyzeDataTypeEnum.getDataType(3));
        assertThrows(UnsupportedDataException.class, () -> NiftiDataTypeEnum.getDataType(3));
    }
}
