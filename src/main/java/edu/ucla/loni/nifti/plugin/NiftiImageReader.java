package edu.ucla.loni.nifti.plugin;

import edu.ucla.loni.imageio.VolumeImageReader;
import edu.ucla.loni.nifti.NiftiHeader;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageReadParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

// -----------------------------------------------------------------------------
//    NiftiImageReader.java
// -----------------------------------------------------------------------------

/*
 ** Reads the slices of a single-file NIfTI-1 volume (.nii) from an
 ** ImageInputStream. Slice i holds dim_1 x dim_2 voxels from vox_offset on,
 ** in the header's byte order, of datatype 2, 4, 8, 16, 64, 256, 512 or 768.
 */
public class NiftiImageReader extends VolumeImageReader {

    /*
     * The header of the current input, read with the stream metadata.
     */
    private NiftiHeader _niftiHeader;

    public NiftiImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    protected IIOMetadata _readStreamMetadata() throws IOException {

        ImageInputStream stream = (ImageInputStream) getInput();
        stream.seek(0);
        _niftiHeader = new NiftiHeader(stream);
        return new NiftiMetadata(_niftiHeader);

    } // end _readStreamMetadata()

    protected int[] _getDimensions(IIOMetadata streamMetadata) {

        NiftiMetadata metadata = (NiftiMetadata) streamMetadata;
        return new int[] {metadata.getImageWidth(), metadata.getImageHeight(),
                          metadata.getNumberOfImages()};

    } // end _getDimensions()

    public BufferedImage read(int imageIndex, ImageReadParam param)
        throws IOException {

        NiftiMetadata metadata = (NiftiMetadata) getStreamMetadata();
        ImageInputStream stream = (ImageInputStream) getInput();
        stream.setByteOrder(_niftiHeader.getByteOrder());
        long voxOffset =
            ((Number) _niftiHeader.getFieldValue("vox_offset")).longValue();

        return _readGraySlice(stream, voxOffset, imageIndex,
                              metadata.getImageWidth(),
                              metadata.getImageHeight(),
                              metadata.getDataType());

    } // end read()

} // end NiftiImageReader

