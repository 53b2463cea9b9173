package edu.ucla.loni.ccb.shape.geometry.volume;

import edu.ucla.loni.ccb.shape.data.datatype.ShapeToolsDataTypeEnum;

/**
 * Common class to store volume metadata for export and import.
 *
 */
public class VoxelVolumeMetadata {
	/** Undefined start coordinates of the volume. */
	public static final float [] UNDEFINED_START = null;
	/** Undefined stride between voxels. */
	public static final float [] UNDEFINED_STRIDE = null;
	/** Undefined dimension of the volume. */
	public static final int [] UNDEFINED_DIMENSION = null;
	/** Undefined bits per pixel. */
	public static final int UNDEFINED_BIT_PER_VOXEL = -1;
	/** Default start coordinate. */
	public static final float [] DEFAULT_START = {0, 0, 0};
	/** Default stride between voxels. */
	public static final float [] DEFAULT_STRIDE = {1, 1, 1};
	/** Default dimension of the volume. */
	public static final int [] DEFAULT_DIMENSION = {256, 256, 256};
	/** Default value for bit per pixel. */
	public static final int DEFAULT_BIT_PER_PIXEL = 8;
	/** Default data type for voxel volume. */
	public static final int DEFAULT_DATA_TYPE = 2;
	
	/**
	 * Each array holds one entry per axis, x, y and z in that order. These zero-filled arrays last
	 * only until a constructor fills or replaces them.
	 */
	private float[] _start = new float[3];
	private float[] _stride = new float[3];
	private int[] _dimension = new int[3];
	private int _bitsPerPixel = UNDEFINED_BIT_PER_VOXEL;
	private ShapeToolsDataTypeEnum _dataType = 
		ShapeToolsDataTypeEnum.UNDEFINED_DATA_TYPE;
	/**
	 * The mirror constructor copies into this array element by element. The other two constructors
	 * leave all three planes false.
	 */
	private boolean[] _mirror = {false, false, false};
	
	/**
	 * Constructor with given data.
	 * 
	 * @param start_x the value of <i>x</i> coordinate of the starting point.
	 * @param start_y the value of <i>y</i> coordinate of the starting point.
	 * @param start_z the value of <i>z</i> coordinate of the starting point.
	 * @param stride_x the stride of <i>x</i> axis.
	 * @param stride_y the stride of <i>y</i> axis.
	 * @param stride_z the stride of <i>z</i> axis.
	 * @param dim_x the dimension of <i>x</i> axis.
	 * @param dim_y the dimension of <i>y</i> axis.
	 * @param dim_z the dimension of <i>z</i> axis.
	 * @param bitsPerPixel the number of bits per voxel.
	 * @param dataType the data type of voxel.
	 * @throws IllegalArgumentException thrown if the data type is unknown to
	 * ShapeTools.
	 */
	public VoxelVolumeMetadata(float start_x, float start_y, float start_z,
			float stride_x, float stride_y, float stride_z,
			int dim_x, int dim_y, int dim_z, int bitsPerPixel, 
			ShapeToolsDataTypeEnum dataType) throws IllegalArgumentException {
		_start[0] = start_x;
		_start[1] = start_y;
		_start[2] = start_z;
		
		_stride[0] = stride_x;
		_stride[1] = stride_y;
		_stride[2] = stride_z;
		
		_dimension[0] = dim_x;
		_dimension[1] = dim_y;
		_dimension[2] = dim_z;
		
		_bitsPerPixel = bitsPerPixel;
			
		if(_verifyDataType(dataType)) {
			_dataType = dataType;
		} else {
			throw new IllegalArgumentException("Unknown data type " + dataType);
		}
	}
	
	/**
	 * Constructor taking the given arrays directly and referencing them.
	 * 
	 * @param start the array of start coordinates.
	 * @param stride the array of stride in each dimension.
	 * @param dim the array of image dimensions.
	 * @param bitsPerPixel the number of bits per voxel.
	 * @param dataType the data type of voxel.
	 * @param mirror the array of boolean for mirrored direction.
	 * @throws IllegalArgumentException thrown if <code>mirror</code> is null
	 * or the data type is unknown to ShapeTools.
	 */
	public VoxelVolumeMetadata(float[] start, float[] stride, int[] dim, 
			int bitsPerPixel, ShapeToolsDataTypeEnum dataType, boolean[] mirror) 
				throws IllegalArgumentException {
		// TODO: What about NULL input? 
		_start = start;
		// start, stride and dim are stored by reference without checks, so later writes by the
		// caller into those arrays change this metadata.
		_stride = stride;
		_dimension = dim;
		_bitsPerPixel = bitsPerPixel;
		if (mirror == null) {
			throw new IllegalArgumentException("Array of boolean should be " +
					"provided for mirror.");
		}
		// The mirror flags are copied, not referenced, so the caller's array can change afterwards
		// without effect here. It needs at least three entries, or ArrayIndexOutOfBoundsException
		// is thrown.
		_mirror[0] = mirror[0];
		_mirror[1] = mirror[1];
		_mirror[2] = mirror[2];
		
		if(_verifyDataType(dataType)) {
			_dataType = dataType;
		} else {
			throw new IllegalArgumentException("Unknown data type " + dataType);
		}
	}
	
	/**
	 * Constructor taking the given arrays directly and referencing them. 
	 * 
	 * @param start the array of start coordinates.
	 * @param stride the array of stride in each dimension.
	 * @param dim the array of image dimensions.
	 * @param bitsPerPixel the number of bits per voxel.
	 * @param dataType the data type of voxel.
	 * @throws IllegalArgumentException thrown if the data type is unknown to
	 * ShapeTools.
	 */
	public VoxelVolumeMetadata(float[] start, float[] stride, int[] dim, 
			int bitsPerPixel, ShapeToolsDataTypeEnum dataType) 
				throws IllegalArgumentException {
		// No mirror array is taken here, so all three mirror planes stay false.
		_start = start;
		_stride = stride;
		_dimension = dim;
		_bitsPerPixel = bitsPerPixel;
	
		if(_verifyDataType(dataType)) {
			_dataType = dataType;
		} else {
			throw new IllegalArgumentException("Unknown data type " + dataType);
		}
	}
	
	/**
	 * Gets the value of bits per pixel.
	 * 
	 * @return the number of bits per pixel.
	 */
	public int getBitsPerPixel() {
		return _bitsPerPixel;
	}
	
	/**
	 * Set the number of bits per voxel.
	 * 
	 * @param bitsPerPixel the number of bits per pixel.
	 */
	public void setBitsPerVoxel(int bitsPerPixel) {
		_bitsPerPixel = bitsPerPixel;
	}
	
	/**
	 * Gets the data type of a image.
	 * 
	 * @return the data type of a image.
	 */
	public ShapeToolsDataTypeEnum getDataType() {
		return _dataType;
	}
	
	/**
	 * Set the data type of a image.
	 * 
	 * @param dataType the data type of a image.
	 */
	public void setDataType(ShapeToolsDataTypeEnum dataType) {
		// Unlike the constructors, this setter does not check against the known types, and null is
		// stored as given.
		_dataType = dataType;
	}
	
	/**
	 * Gets the dimension of the image.
	 * 
	 * @return the array of integers for the image dimension.
	 */
	public int[] getDimension() {
		// Returns the stored array itself, so writing into it changes this metadata; the same
		// holds for the start, stride and mirror getters.
		return _dimension;
	}
	
	/**
	 * Sets the dimension of the image.
	 * 
	 * @param x the number of pixels for first dimension.
	 * @param y the number of pixels for second dimension.
	 * @param z the number of pixels for third dimension.
	 */
	public void setDimension(int x, int y, int z) {
		// A fresh array replaces the old one, so an array obtained earlier from getDimension or
		// passed to a constructor no longer tracks this object.
		_dimension = new int[3];
		_dimension[0] = x;
		_dimension[1] = y;
		_dimension[2] = z;
	}
	
	/**
	 * Gets the start location of the image.
	 * 
	 * @return the array of float values for start location of the image.
	 */
	public float[] getStart() {
		return _start;
	}
	
	/**
	 * Sets the start location of the image.
	 * 
	 * @param x the location of first dimension.
	 * @param y the location of second dimension.
	 * @param z the location of third dimension.
	 */
	public void setStart(float x, float y, float z) {
		_start = new float[3];
		_start[0] = x;
		_start[1] = y;
		_start[2] = z;
	}
	
	/**
	 * Gets the stride of the image.
	 * 
	 * @return the array of float values for stride of the image.
	 */
	public float[] getStride() {
		return _stride;
	}
	
	/**
	 * Sets the stride of the image.
	 * 
	 * @param x the stride of first dimension.
	 * @param y the stride of second dimension.
	 * @param z the stride of third dimension.
	 */
	public void setStride(float x, float y, float z) {
		_stride = new float[3];
		_stride[0] = x;
		_stride[1] = y;
		_stride[2] = z;
	}
	
	/**
	 * Gets the mirror planes.
	 * 
	 * @return the array of boolean values for mirrored planes.
	 */
	public boolean[] getMirrorPlane() {
		return _mirror;
	}
	
	/**
	 * Sets the mirror planes.
	 * 
	 * @param xy the value for xy plane.
	 * @param xz the value for xz plane.
	 * @param yz the value for yz plane.
	 */
	public void setMirrorPlane(boolean xy, boolean xz, boolean yz) {
		// A fresh array replaces the old one, so an earlier getMirrorPlane result keeps the old
		// flags.
		_mirror = new boolean[3];
		_mirror[0] = xy;
		_mirror[1] = xz;
		_mirror[2] = yz;
	}
	
	/**
	 * Produces a string describing the object.
	 * 
	 * @return string describing the object.
	 */
	@Override
	public String toString() {
		// Start, dimension and stride must be non-null with at least three entries each. Mirror
		// flags are not included. With the defaults this reads "Start = {0.0, 0.0, 0.0} Dimension
		// = {256, 256, 256} Stride = {1.0, 1.0, 1.0}  bits per pixel: 8 data type: ...", with two
		// spaces before "bits".
		return "Start = {" + _start[0] + ", " + _start[1] + ", " + _start[2] + "} " +
				"Dimension = {" + _dimension[0] + ", " + _dimension[1] + ", " + _dimension[2] + "} " +
				"Stride = {" + _stride[0] + ", " + _stride[1] + ", " + _stride[2] + "} " +
				" bits per pixel: " + _bitsPerPixel + " data type: " + _dataType;
	}
	
	/**
	 * True only when dataType equals one of the enum's own constants. A null argument throws
	 * NullPointerException from equals rather than returning false.
	 */
	private boolean _verifyDataType(ShapeToolsDataTypeEnum dataType) {
		boolean isValid = false;

		for(ShapeToolsDataTypeEnum knownType : 
			ShapeToolsDataTypeEnum.values()) {
			if (dataType.equals(knownType)) {
				isValid = true;
				break;
			}
		}
		
		return isValid;
	}
}
