package edu.ucla.loni.nifti.plugin;

import edu.ucla.loni.imageio.ReadOnlyIIOMetadata;
import edu.ucla.loni.nifti.NiftiHeader;

import javax.imageio.metadata.IIOMetadataNode;

// -----------------------------------------------------------------------------
//    NiftiMetadata.java
// -----------------------------------------------------------------------------

/*
 ** The stream metadata of a NIfTI-1 volume: its header, read only, in the
 ** native format edu_ucla_loni_nifti_1.0.
 */
public class NiftiMetadata extends ReadOnlyIIOMetadata {

    private NiftiHeader _niftiHeader;

    public NiftiMetadata(NiftiHeader niftiHeader) {

        super(NiftiMetadataConversions.ROOT_NAME);
        _niftiHeader = niftiHeader;

    } // end NiftiMetadata()

    /*
     ** Return the native tree of the header.
     */
    protected IIOMetadataNode _getNativeTree() {
        return NiftiMetadataConversions.toTree(_niftiHeader);
    }

    public int getImageWidth() {
        return _getNumber("dim_1");
    }

    public int getImageHeight() {
        return _getNumber("dim_2");
    }

    /*
     ** Return the number of 2-D slices: the product of dim_3 up to
     ** dim_(dim_0), or 1 for a 2-D image.
     */
    public int getNumberOfImages() {

        int numberOfImages = 1;
        for( int i = 3; i <= Math.min(_getNumber("dim_0"), 7); i++ )
            numberOfImages *= _getNumber("dim_" + i);
        return numberOfImages;

    } // end getNumberOfImages()

    public int getBitsPerPixel() {
        return _getNumber("bitpix");
    }

    /*
     ** Return the NIfTI-1 datatype code.
     */
    public int getDataType() {
        return _getNumber("datatype");
    }

    private int _getNumber(String name) {
        return ((Number) _niftiHeader.getFieldValue(name)).intValue();
    }

} // end NiftiMetadata
