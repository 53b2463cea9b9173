/*
 * Builds a VoxelVolumeMetadata for a NIfTI volume from ImageIO metadata. The constructor keeps the
 * IIOMetadata and rejects it unless its native format name matches the NIfTI plugin's name.
 * getVoxelVolumeMetadata reads image size, bit depth and data type from the NiftiMetadata view. It
 * then converts the metadata tree to a NiftiHeader to fetch the three pixdim fields, and packs all
 * of these into the result with a zero origin.
 */
package edu.ucla.loni.ccb.shapeio.reader;

import edu.ucla.loni.ccb.shape.data.datatype.DataTypeMap;
import edu.ucla.loni.ccb.shape.data.datatype.NiftiDataTypeEnum;
import edu.ucla.loni.ccb.shape.data.datatype.ShapeToolsDataTypeEnum;
import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;
import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;
import edu.ucla.loni.nifti.NiftiHeader;
import edu.ucla.loni.nifti.plugin.NiftiMetadata;
import edu.ucla.loni.nifti.plugin.NiftiMetadataConversions;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Node;

public class NiftiMetadataReader implements MetadataReader 
{
    /**
     * Source metadata; getVoxelVolumeMetadata casts it to NiftiMetadata, so it has to be of that
     * class.
     */
    private IIOMetadata _metadata;
    
    private String _formatName;
    
    /**
     * Holds the last result of getVoxelVolumeMetadata; each call replaces it.
     */
    private VoxelVolumeMetadata _voxelVolumeMetadata;
    
    public NiftiMetadataReader(IIOMetadata metadata) throws IllegalArgumentException
    {
        _metadata = metadata;
        
        _formatName = _metadata.getNativeMetadataFormatName();
        
        _validateMetada(_formatName);
    }
    
    public VoxelVolumeMetadata getVoxelVolumeMetadata() throws UnsupportedDataException
    {
        int height = ((NiftiMetadata)_metadata).getImageHeight();
        int width = ((NiftiMetadata)_metadata).getImageWidth();
        // The number of images in the stream is taken as the volume depth, one image per slice.
        int depth = ((NiftiMetadata)_metadata).getNumberOfImages();
        int bitsPerVoxels = ((NiftiMetadata)_metadata).getBitsPerPixel();
        int niftiImageDataType = ((NiftiMetadata)_metadata).getDataType();
        
        NiftiDataTypeEnum niftiDataType = NiftiDataTypeEnum.getDataType(niftiImageDataType);
        // The numeric NIfTI type code is resolved to an enum, then mapped to the ShapeTools data
        // type carried by the result.
        DataTypeMap dataTypeMap = new DataTypeMap(niftiDataType);
        ShapeToolsDataTypeEnum dataType = dataTypeMap.toShapeToolsDataType();
        
        Node root = _metadata.getAsTree(_formatName);
        NiftiHeader niftiHeader = null;
        try
        {
            niftiHeader = NiftiMetadataConversions.toNiftiHeader(root);
        }
        catch (IIOInvalidTreeException e)
        {
            // A tree that the header converter rejects is reported as UnsupportedDataException,
            // keeping the original message.
            throw new UnsupportedDataException("Fail to obtain Nifti header. " 
                + e.getMessage());
        }
        
        String id = "pixdim_1";
        // The casts need each pixdim field value to be a Float; any other type fails here at run
        // time.
        float pixDim1 = ((Float)niftiHeader.getFieldValue(id)).floatValue();
        
        id = "pixdim_2";
        float pixDim2 = ((Float)niftiHeader.getFieldValue(id)).floatValue();
        
        id = "pixdim_3";
        float pixDim3 = ((Float)niftiHeader.getFieldValue(id)).floatValue();
        
        // The origin is fixed at zero on every axis; no offset from the header is used.
        float start1 = 0;
        float start2 = 0;
        float start3 = 0;
        
        _voxelVolumeMetadata = new VoxelVolumeMetadata(start1, start2, start3, 
            pixDim1, pixDim2, pixDim3, width, height, depth, bitsPerVoxels, 
            dataType);
        
        return _voxelVolumeMetadata;
    }
    
    public IIOMetadata getIIOMetadata()
    {
        return _metadata;
    }
    
    private void _validateMetada(String formatName) throws IllegalArgumentException
    {
        // Compared without regard to case, so any capitalisation of this name passes.
        String niftiFormat = "edu_ucla_loni_nifti_1.0";
        if(!formatName.equalsIgnoreCase(niftiFormat))
        {
            throw new IllegalArgumentException("Name of the native metadata " +
                "format is not " + niftiFormat);
        }
    }
    
}
