package edu.ucla.loni.ccb.shapeio.reader;

import edu.ucla.loni.ccb.shape.data.datatype.ShapeToolsDataTypeEnum;
import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;
import edu.ucla.loni.ccb.shapeio.reader.exception.MetadataStructureException;
import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;
import edu.ucla.loni.minc.plugin.MincMetadata;

import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ucar.nc2.NetcdfFile;

/**
 * Reader of metadata from minc image files.
 * 
 */
public class MincMetadataReader implements MetadataReader{
	/** Type string for children with int type */
	private static final String INT_TYPE = "int";
	/** Attribute string for type of node */
	private static final String TYPE = "type";
	/** Attribute value string used a lot */
	private static final String VALUE_LOWERCASE = "value";
	/** Node string used a lot */
	private static final String VALUE = "VALUE";
	/** Node string used a lot */
	private static final String ATTRIBUTES = "ATTRIBUTES";
	/** String to check the tag to see if type is signed */
	private static final String SIGN = "sign";
	/** String to check the tag to see if type is a float */
	private static final String FLOAT = "float";
	/** String to check the tag to see if type is a double */
	private static final String DOUBLE = "doubl";
	/** String to check the tag to the signed type */
	private static final String SIGNTYPE = "signtype";
	/** String to check the tag to see if type is a short */
	private static final String SHORT = "short";
	/** String to check the tag to see if type is a byte */
	private static final String BYTE = "byt";
	/** String to check the tag to see if tag is an image */
	private static final String IMAGE = "image";
	/** Node string used a lot */
	private static final String START = "start";
	/** Node string used a lot */
	private static final String STEP = "step";
	/** String to check the tag to see if tag is zspace */
	private static final String ZSPACE = "zspace";
	/** String to check the tag to see if tag is yspace */
	private static final String YSPACE = "yspace";
	/** String to check the tag to see if tag is xspace */
	private static final String XSPACE = "xspace";
	
	private IIOMetadata _metadata;
	private String _formatName;
	private NetcdfFile _netcdf;
	private VoxelVolumeMetadata _voxelVolumeMetadata;
	
	/**
	 * Constructor to MincMetadataReader from NetcdfFile
	 *
	 * @param netcdf the NetcdfFile to the MincMetadataReader.
	 */
	public MincMetadataReader(NetcdfFile netcdf) {
		// The metadata is the file's native tree, as the MINC ImageIO reader gives it.
		this(new MincMetadata(netcdf));
		this._netcdf = netcdf;
	}
	
	/**
	 * Constructor to create a MincMetadataReader. 
	 * 
	 * @param metadata An IIOMetadata instance for minc image. The <code>
	 * metadata</code> must be correctly  initialized with setFromTree(metadata).
	 * @throws IllegalArgumentException Thrown if the native metadata 
	 * format associated with <code>metadata</code> is not equal to the standard 
	 * format "edu_ucla_loni_minc_1.0".
	 */
	public MincMetadataReader(IIOMetadata metadata) 
			throws IllegalArgumentException {
		this._metadata = metadata;
		this._formatName = this._metadata.getNativeMetadataFormatName();
		// The format name is matched ignoring case.
		this._validateMetada(this._formatName);
	}
		
	/**
	 * Gets the IIOMetadata object carrying the metadata.
	 *
	 * @return IIOMetadata object carrying the metadata.
	 */
	public IIOMetadata getIIOMetadata() {
		return this._metadata;
	}
	
	
	/** 
	 * Find the named child under a given node.
	 *
	 * @param node Node that the named child is found under.
	 * @param name name of the chid under the node to find.
	 * @return the last child with the given name, or null if there is none.
	 */
	public IIOMetadataNode getNamedChild(IIOMetadataNode node, 
			String name) {
		IIOMetadataNode namedChild = null;
		NodeList children = node.getChildNodes();
		
		// Scanning continues after a match, so with duplicate names the last one is returned.
		// Every child must be an IIOMetadataNode, or the cast throws ClassCastException.
		for(int i = 0; i < children.getLength(); i++) {
			IIOMetadataNode thisChild = (IIOMetadataNode) children.item(i);
			String childName = thisChild.getNodeName();
			if(childName.equals(name)) {
				namedChild = thisChild;
			}
		}
		
		return namedChild;
	}
	
	/**
	 * Check to verify <code> IIOMetadata</code> is for Minc Image.
	 * @param formatName  Name of the native metadata format for 
	 * <code>IIOMetadata</code>.
	 * @throws IllegalArgumentException Thrown if 
	 * <code>formatName</code> is not "edu_ucla_loni_minc_1.0".
	 */
	private void _validateMetada(String formatName) 
		throws IllegalArgumentException{
		String mincFormatName = "edu_ucla_loni_minc_1.0";
		if(!formatName.equalsIgnoreCase(mincFormatName)) {
			throw new IllegalArgumentException("Name of the native metadata " +
					"format is not " + mincFormatName);
		}
	}
	
	/**
	 * Get One <code>VoxelVolumeMetadata</code> from the minc image metadata.
	 *
	 * @return the VoxelVolumeMetadata object for minc image.
	 */
	public VoxelVolumeMetadata getVoxelVolumeMetadata()
		throws MetadataStructureException, UnsupportedDataException {
		
		Node root = this._metadata.getAsTree(this._formatName);
		String name = root.getNodeName();
		
		int numDimensions = 3;
		// Zero-filled per axis: an axis whose DIMENSIONS attribute or space variable is absent
		// keeps 0 in the result. Fresh arrays are made on each call and handed to the referencing
		// constructor.
		int[] dim = new int[numDimensions];
		float[] stride = new float[numDimensions];
		float[] start = new float[numDimensions];
		int bitsPerPixels = VoxelVolumeMetadata.UNDEFINED_BIT_PER_VOXEL;
		ShapeToolsDataTypeEnum dataType = ShapeToolsDataTypeEnum.
				UNDEFINED_DATA_TYPE;
		// Unsigned unless signtype begins with "sign"; "signed" matches, "unsigned" does not.
		boolean isUnsigned = true;
		
		// The root name is compared exactly here. On any other name the result has zero arrays, -1
		// bits and an undefined type.
		if(name.equals("edu_ucla_loni_minc_1.0")) {
			
			// The root has children DIMENSIONS, GLOBAL_ATTRIBUTES and
			// VARIABLES.
			// 	DIMENSIONS has xspace, yspace, zspace as attributes.
			//	GLOBAL_ATTRIBUTES is ignored.
			//	VARIABLES has the image, xspace, yspace, zspace variables.
			NodeList children = root.getChildNodes();
			int numChildren = children.getLength();

			for(int i = 0; i < numChildren; i++) {
				Node child = children.item(i);
				String childName = child.getNodeName();
				
				if(childName.equals("DIMENSIONS")) {
					dim = this._parseDimensionsNode(child);
				} else if (childName.equals("GLOBAL_ATTRIBUTES")) {
					//Do nothing
				} else if (childName.equals("VARIABLES")) {
					NodeList variablesList = child.getChildNodes();
					
					for(int variableIndex = 0; variableIndex < 
						variablesList.getLength(); variableIndex++) {
						
						IIOMetadataNode variable = (IIOMetadataNode) 
							variablesList.item(variableIndex);
						String variableName = variable.getNodeName();
						
						if(variableName.equals(IMAGE)) {
							// The signtype entry and the DATA type must both be present; a null
							// from either lookup makes startsWith throw NullPointerException.
							String signtype = this._getAttributeNamedNodeValue(
									SIGNTYPE, variable);
							if(signtype.startsWith(SIGN)) {
								isUnsigned = false;
							}
							
							String elementType = this._getVariableDataElementType(
									TYPE,variable);

							// Type names are matched by prefix, e.g. "byt" matches "byte" and
							// "doubl" matches "double". Float and double ignore the sign. An
							// unmatched type leaves -1 bits and UNDEFINED_DATA_TYPE.
							if(elementType.startsWith(BYTE) && isUnsigned) {
								bitsPerPixels = 8;
								dataType = ShapeToolsDataTypeEnum.
									UNSIGNED_BYTE_DATA_TYPE;
							} else if (elementType.startsWith(BYTE) && !isUnsigned) {
								bitsPerPixels = 8;
								dataType = ShapeToolsDataTypeEnum.
								SIGNED_BYTE_DATA_TYPE;
							} else if (elementType.startsWith(SHORT) && isUnsigned) {
								bitsPerPixels = 16;
								dataType = ShapeToolsDataTypeEnum.
									UNSIGNED_SHORT_DATA_TYPE;
							} else if (elementType.startsWith(SHORT) && !isUnsigned) {
								bitsPerPixels = 16;
								dataType = ShapeToolsDataTypeEnum.
								SIGNED_SHORT_DATA_TYPE;
							} else if (elementType.startsWith(INT_TYPE) && isUnsigned) {
								bitsPerPixels = 32;
								dataType = ShapeToolsDataTypeEnum.
									UNSIGNED_INT_DATA_TYPE;
							} else if (elementType.startsWith(INT_TYPE) && !isUnsigned) {
								bitsPerPixels = 32;
								dataType = ShapeToolsDataTypeEnum.
								SIGNED_INT_DATA_TYPE;
							} else if (elementType.startsWith(FLOAT)) {
								bitsPerPixels = 32;
								dataType = ShapeToolsDataTypeEnum.
									FLOAT_DATA_TYPE;
							} else if (elementType.startsWith(DOUBLE)) {
								bitsPerPixels = 64;
								dataType = ShapeToolsDataTypeEnum.
									DOUBLE_DATA_TYPE;
							}
						} else if (variableName.equals(XSPACE)) {
							// xspace, yspace and zspace fill index 0, 1 and 2; a repeated variable
							// overwrites the earlier values.
							float [] startAndStride = this._parseStartAndStride(variable);
							start[0] = startAndStride[0];
							stride[0] = startAndStride[1];
						} else if (variableName.equals(YSPACE)) {
							float [] startAndStride = this._parseStartAndStride(variable);
							start[1] = startAndStride[0];
							stride[1] = startAndStride[1];
						} else if (variableName.equals(ZSPACE)) {
							float [] startAndStride = this._parseStartAndStride(variable);
							start[2] = startAndStride[0];
							stride[2] = startAndStride[1];
						}
					} 		
				} else if (childName.equals("VARIABLES")) {
					//Do nothing
				}
			}
		}
		this._voxelVolumeMetadata = new VoxelVolumeMetadata(start, stride, dim, 
				bitsPerPixels, dataType);
		
		return this._voxelVolumeMetadata;
	}
	
	/*
	 * Returns the "value" attribute of the VALUE child of the given node.
	 */
	private String _getAttributeValue(IIOMetadataNode node) 
			throws MetadataStructureException {
		// A missing VALUE child is a MetadataStructureException. With several VALUE children, the
		// value attribute of the last one is used.
		IIOMetadataNode e = this.getNamedChild(node, VALUE);
		if (e == null) {
			throw new MetadataStructureException("No \"VALUE\" child " +
					"node of node:" + node.getNodeName());
		}
		return e.getAttribute(VALUE_LOWERCASE);
	}
	
	/*
	 * For Variables, Start and step are parsed.
	 */
	private float[] _parseStartAndStride(IIOMetadataNode node) 
			throws MetadataStructureException {
		
		NodeList variableChildren = node.getChildNodes();
		String start = null;
		String stride = null;
		
		// Only the first ATTRIBUTES child is read; later ones are ignored.
		for(int i = 0; i < variableChildren.getLength(); i++) {
			IIOMetadataNode child = (IIOMetadataNode) variableChildren.item(i);
			String childName = child.getNodeName();
			if (childName.equals(ATTRIBUTES)) {
				start = this._getNamedNodeValue(START, child);
				stride = this._getNamedNodeValue(STEP, child);
				break;
			}
		}
		
		// A missing start or step is reported as IllegalArgumentException, not
		// MetadataStructureException. For example, start "-90" and step "1.5" give {-90.0f, 1.5f}.
		// Non-numeric text throws NumberFormatException.
		if(start == null || stride == null) {
			throw new IllegalArgumentException("Malformed node: does not " +
					"contain start and  " + STEP);
		} else {
			float[] startAndStride = new float[2];
			
			startAndStride[0] = Float.parseFloat(start);
			startAndStride[1] = Float.parseFloat(stride);
			
			return startAndStride;
		}
	}
		
	private String _getVariableDataElementType(String name, 
			IIOMetadataNode node) throws MetadataStructureException {
		String value = null;
		NodeList variableChildren = node.getChildNodes();
		
		// Returns the named attribute of the first DATA child, or null when there is no DATA
		// child.
		for(int i = 0; i < variableChildren.getLength(); i++) {
			IIOMetadataNode child = (IIOMetadataNode) variableChildren.item(i);
			String childName = child.getNodeName();
			
			if(childName.equals("DATA")) {
				value = child.getAttribute(name);
				break;
			}
		}
		return value;
	}
	
	private String _getAttributeNamedNodeValue(String name, 
			IIOMetadataNode node) throws MetadataStructureException{
		String value = null;
		NodeList variableChildren = node.getChildNodes();
		boolean attributesChildFound = false;
		
		for(int i = 0; i < variableChildren.getLength(); i++) {
			IIOMetadataNode child = (IIOMetadataNode) variableChildren.item(i);
			String childName = child.getNodeName();
			if(childName.equals(ATTRIBUTES)) {
				value = this._getNamedNodeValue(name, child);
				attributesChildFound = true;
				break;
			}
		}
		
		// A missing ATTRIBUTES child throws, but an ATTRIBUTES child without the named entry
		// returns null.
		if (!attributesChildFound) {
			throw new MetadataStructureException("No child node named " +
					"\"ATTRIBUTES\" was found.");
		}
		return value;
	}
	
	private String _getNamedNodeValue(String name, IIOMetadataNode node)
		throws MetadataStructureException {
		String value = null;
		NodeList attributeChildren = node.getChildNodes();
		
		// The first child with the given name wins, unlike getNamedChild, which keeps the last.
		for(int x = 0; x < attributeChildren.getLength(); x++) {
			IIOMetadataNode n = (IIOMetadataNode) attributeChildren.item(x);
			String childName = n.getNodeName();
			if(childName.equals(name)) {
				value = this._getAttributeValue(n);
				break;
			}
		}
		return value;
	}
	
	private int[] _parseDimensionsNode(Node node) 
		throws IllegalArgumentException{
	
		int[] dim = new int[3];
		
		NamedNodeMap attributes = node.getAttributes();
		Node xDimNode = attributes.getNamedItem(XSPACE);
		Node yDimNode = attributes.getNamedItem(YSPACE); 
		Node zDimNode = attributes.getNamedItem(ZSPACE);
		
		// All three axes are required together. Values go through Integer.parseInt, so non-numeric
		// or out-of-int-range text throws NumberFormatException.
		if(xDimNode == null || yDimNode == null || zDimNode == null) {
			throw new IllegalArgumentException("Malformed Minc Metadata " +
					"Dimension Node");
		}
		String dimValue = xDimNode.getNodeValue();
		dim[0] = Integer.parseInt(dimValue);
		dimValue = yDimNode.getNodeValue();
		dim[1] = Integer.parseInt(dimValue);
		dimValue = zDimNode.getNodeValue();
		dim[2] = Integer.parseInt(dimValue);		
		
		return dim;
	}

}
