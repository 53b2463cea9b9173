package edu.ucla.loni.ccb.shape.data.datatype;

import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;

/**
 * Maps ANALYZE data type codes to bits per voxel. A value of 0 bits means the size is unknown or
 * not fixed in this table (UNKNOWN, RGB, ALL).
 */
public enum AnalyzeDataTypeEnum implements DataTypeEnum {
	
	// UNKNOWN
	// 0       /* Unknown data type */        
	DT_UNKNOWN(0, 0, "Define DT_UNKNOWN 0 Unknown data type."),

	// BINARY
	// 1       /* Binary (1 bit per voxel) */ 
	DT_BINARY(1, 1, "Define DT_BINARY 1 Binary (1 bit per voxel)."),

	// UNSIGNED_CHAR
	// 2       /* Unsigned character (8 bits per voxel) */
	DT_UNSIGNED_CHAR(2, 8, "define DT_UNSIGNED_CHAR 2 Unsigned character (8 bits per voxel)."),

	// SIGNED_SHORT
	// 4       /* Signed short (16 bits per voxel) */ 
	DT_SIGNED_SHORT(4, 16, "Define DT_SIGNED_SHORT 4 Signed short (16 bits per voxel)."),

	// SIGNED_INT
	// 8       /* Signed integer (32 bits per voxel) */
	DT_SIGNED_INT(8, 32, "Define DT_SIGNED_INT 8 Signed integer (32 bits per voxel)."),

	// FLOAT
	// 16      /* Floating point (32 bits per voxel) */
	DT_FLOAT(16, 32, "Define DT_FLOAT 16 Floating point (32 bits per voxel)."),

	// COMPLEX
	// 32      /* Complex (64 bits per voxel) */
	DT_COMPLEX(32, 64, "Define DT_COMPLEX 32 Complex (64 bits per voxel)."),

	// DOUBLE
	// 64     /* Double precision (64 bits per voxel) */
	DT_DOUBLE(64, 64, "Define DT_DOUBLE 64 Double precision (64 bits per voxel)."),

	// RGB
	// 128
	DT_RGB(128, 0, "Define DT_RGB 128."),

	// ALL
	// 255
	DT_ALL(255, 0, "Define DT_ALL 255."),


	;
	
	/**
	 * The codes are searched in declaration order and the first match is returned. This never
	 * returns null: an unmatched code, such as 3, throws UnsupportedDataException.
	 */
	public static AnalyzeDataTypeEnum getDataType(int dataTypeValue) throws UnsupportedDataException{
		AnalyzeDataTypeEnum dataTypeEnum = null;
		for (AnalyzeDataTypeEnum dataType : AnalyzeDataTypeEnum.values()) {
			if(dataTypeValue == dataType.getDataTypeValue()){
				dataTypeEnum = dataType;
				break;
			}
		}
		if(dataTypeEnum == null){
			throw new UnsupportedDataException("Unsupported ANALYZE image type: " + dataTypeValue);
		}
		return dataTypeEnum;
	}
	
	private int _dataTypeValue;
	
	private String _description;
	
	private int _bitsPerVoxel;
	
	/**
	 * The parameter order is code, bits, description, which differs from the order of the field
	 * declarations above.
	 */
	AnalyzeDataTypeEnum(int dataTypeValue, int bitsPerVoxel, String description) {
		this._dataTypeValue = dataTypeValue;
		this._description = description;
		this._bitsPerVoxel = bitsPerVoxel;
	}
	
	@Override
	public String getDataTypeName() {
		// No constant overrides toString, so this is the constant name, for example "DT_FLOAT".
		return this.toString();
	}
	
	public int getDataTypeValue() {
		return _dataTypeValue;
	}
	
	public int getBitsPerVoxel(){
		return _bitsPerVoxel;
	}

	public String getDescription() {
		return _description;
	}

}
