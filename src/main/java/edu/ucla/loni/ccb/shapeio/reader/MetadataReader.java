package edu.ucla.loni.ccb.shapeio.reader;

import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;
import edu.ucla.loni.ccb.shapeio.reader.exception.MetadataStructureException;
import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;

import javax.imageio.metadata.IIOMetadata;

/**
 * Interface for all metadata reader, such as analyze, minc, etc.
 *
 */
public interface MetadataReader {
	/**
	 * Get One <code>VoxelVolumeMetadata</code> from the image metadata.
	 *
	 * @return the VoxelVolumeMetadata object.
	 * @throws UnsupportedDataException Thrown when ShapeTools does not 
	 * support the data type encoded in the image.
	 * @throws MetadataStructureException Thrown when it encounters structure
	 * it doesn't expect.
	 */
	VoxelVolumeMetadata getVoxelVolumeMetadata() 
		throws UnsupportedDataException, MetadataStructureException;
	
	/**
	 * Get the <code>IIOMetadata</code> that was used to build this object.
	 *
	 * @return the IIOMetadata object used to build this MetadataReader 
	 * interface.
	 */
	IIOMetadata getIIOMetadata();
}
