package edu.ucla.loni.ccb.shapeio.reader;

import edu.ucla.loni.ccb.shape.data.datatype.AnalyzeDataTypeEnum;
import edu.ucla.loni.ccb.shape.data.datatype.DataTypeMap;
import edu.ucla.loni.ccb.shape.data.datatype.ShapeToolsDataTypeEnum;
import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;
import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reader of metadata from analyze image files.
 * 
 */
public class AnalyzeMetadataReader implements MetadataReader {
	private IIOMetadata _metadata;
	private String _formatName;
	private VoxelVolumeMetadata _voxelVolumeMetadata;
	
	/**
	 * Constructor to create a AnalyzeMetadataReader. 
	 * 
	 * @param metadata An IIOMetadata instance for analyze image. The <code>
	 * metadata</code> must be correctly  initialized with setFromTree(metadata).
	 * @throws IllegalArgumentException Thrown if the native metadata 
	 * format associated with <code>metadata</code> is not equal to the standard 
	 * format "edu_ucla_loni_analyze_1.0".
	 */
	public AnalyzeMetadataReader(IIOMetadata metadata) throws
		IllegalArgumentException {
		// A null metadata throws NullPointerException here, before the format is checked.
		this._metadata = metadata;
		this._formatName = this._metadata.getNativeMetadataFormatName();
		this._validateMetada(this._formatName);
	}
	
	/**
	 * Get One <code>VoxelVolumeMetadata</code> from the analyze image metadata.
	 *
	 * @return the VoxelVolumeMetadata object for analyze image.
	 * @throws UnsupportedDataException Thrown when it encounters a tree
	 * structure it doesn't expect.
	 */
	public VoxelVolumeMetadata getVoxelVolumeMetadata()
		throws UnsupportedDataException{
		// The whole tree is walked again on every call. If no IMAGE_DIMENSION node is found, the
		// result of an earlier call is returned, or null on the first call.
		Node root = this._metadata.getAsTree(this._formatName);
		this._updateMetadata(root);
		return this._voxelVolumeMetadata;
	}
	
	/**
	 * Gets the IIOMetadata object carrying the metadata.
	 *
	 * @return IIOMetadata object carrying the metadata.
	 */
	public IIOMetadata getIIOMetadata(){
		return this._metadata;
	}

	/**
	 * Check to verify <code> IIOMetadata</code> is for Analyze Image.
	 * @param formatName  Name of the native metadata format for 
	 * <code>IIOMetadata</code>.
	 * @throws IllegalArgumentException Thrown if 
	 * <code>formatName</code> is not "edu_ucla_loni_analyze_1.0".
	 */
	private void _validateMetada(String formatName) 
		throws IllegalArgumentException{
		String analyzeFormat = "edu_ucla_loni_analyze_1.0";
		// The format name is matched ignoring case.
		if(!formatName.equalsIgnoreCase(analyzeFormat)) {
			throw new IllegalArgumentException("Name of the native metadata" +
					" format is not " + analyzeFormat);
		}
	}
	
	/** 
	 * updates the metadata for the given node.
	 *
	 * @param node Node for current visiting.
	 * @throws UnsupportedDataException Thrown when it encounters a tree
	 * structure it doesn't expect.
	 */
	private void _updateMetadata(Node node)
		throws UnsupportedDataException {
		NamedNodeMap atts = node.getAttributes();
		String name = node.getNodeName();
			
		String rootName = "IMAGE_DIMENSION";
		// These undefined values are placeholders only; each is overwritten inside the branch
		// below before it is used.
		int[] dim = VoxelVolumeMetadata.UNDEFINED_DIMENSION;
		float[] stride = VoxelVolumeMetadata.UNDEFINED_STRIDE;
		int bitsPerPixels = VoxelVolumeMetadata.UNDEFINED_BIT_PER_VOXEL;
		ShapeToolsDataTypeEnum dataType = ShapeToolsDataTypeEnum.
			UNDEFINED_DATA_TYPE;
		float[] start = VoxelVolumeMetadata.UNDEFINED_START;
		
		// Every node named IMAGE_DIMENSION anywhere in the tree is handled, so when there are
		// several, the last one in document order wins.
		if(name.equals(rootName)) {
			String id = null;
			
			dim = new int[3]; 
			id = "dim_1";
			// Each attribute must be present, or NullPointerException is thrown. It must also fit
			// a Java short, -32768 to 32767, or NumberFormatException is thrown. The value is then
			// widened to int.
			dim[0] = Short.parseShort(
					atts.getNamedItem(id).getNodeValue());
			id = "dim_2";
			dim[1] = Short.parseShort(
					atts.getNamedItem(id).getNodeValue());
			id = "dim_3";
			dim[2] = Short.parseShort(
					atts.getNamedItem(id).getNodeValue());	
			
			id = "bitpix";
			bitsPerPixels = Short.parseShort(
					atts.getNamedItem(id).getNodeValue());
			
			id = "dataType";
			int analyzeImageDataType = Short.parseShort(
					atts.getNamedItem(id).getNodeValue());
			AnalyzeDataTypeEnum analyzeDataType = AnalyzeDataTypeEnum.
				getDataType(analyzeImageDataType);
			DataTypeMap dataTypeMap = new DataTypeMap(analyzeDataType);
			// An Analyze type with no ShapeTools counterpart leaves dataType as
			// UNDEFINED_DATA_TYPE, and reading continues.
			try {
				dataType = dataTypeMap.toShapeToolsDataType();
			} catch(UnsupportedDataException ude) {
				// unsupported data types are left undefined
			}
			
			stride = new float[3]; 
			id = "pixdim_1";
			stride[0] = Float.parseFloat(
					atts.getNamedItem(id).getNodeValue());
			id = "pixdim_2";
			stride[1] = Float.parseFloat(
					atts.getNamedItem(id).getNodeValue());
			id = "pixdim_3";
			stride[2] = Float.parseFloat(
					atts.getNamedItem(id).getNodeValue());
			
			// Start is always the origin {0, 0, 0}; no start attribute is read.
			float xStart = 0, yStart = 0, zStart = 0;
			start = new float[3]; 
			start[0] = xStart;
			start[1] = yStart;
			start[2] = zStart;
			
			Node parentNode = node.getParentNode();
			try {
				// The parent subtree is merged back into the metadata before the result is built.
				// An invalid tree is rethrown as UnsupportedDataException, and the earlier result
				// is kept.
				this._metadata.mergeTree(
						parentNode.getNodeName(), parentNode);
			} catch (IIOInvalidTreeException e) {
				throw new UnsupportedDataException("Invalid tree struture. " +
						e.getMessage());
			}
						
			this._voxelVolumeMetadata = 
				new VoxelVolumeMetadata(start[0], start[1], start[2], 
						stride[0], stride[1], stride[2], dim[0], dim[1], 
						dim[2], bitsPerPixels, dataType);
		}
		
		// recurse into the children
		Node child = node.getFirstChild();
		// Depth-first over all children, so nested IMAGE_DIMENSION nodes are found too.
		if (child != null) {
			for(; child != null; child = child.getNextSibling()) {
				this._updateMetadata(child);
			}
		}
	}

}
