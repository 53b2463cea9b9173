package edu.ucla.loni.analyze.plugin;

import edu.ucla.loni.analyze.AnalyzeHeader;
import edu.ucla.loni.analyze.ImageDimension;
import edu.ucla.loni.imageio.VolumeImageReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.FileImageInputStream;

// -----------------------------------------------------------------------------
//    AnalyzeImageReader.java
// -----------------------------------------------------------------------------

/*
 ** Reads the slices of an ANALYZE 7.5 volume from the File of its .hdr or
 ** .img. Slice i holds dim_1 x dim_2 voxels from vox_offset on, in the
 ** header's byte order, of data type 2, 4, 8, 16, 64 or 128 (RGB, as three
 ** 8-bit planes per slice).
 */
public class AnalyzeImageReader extends VolumeImageReader {

    /*
     * The header of the current input, read with the stream metadata.
     */
    private AnalyzeHeader _analyzeHeader;

    public AnalyzeImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    // -------------------------------------------------------------------------
    //  _readStreamMetadata
    // -------------------------------------------------------------------------

    protected IIOMetadata _readStreamMetadata() throws IOException {

        File headerFile = _getPairFile("hdr");
        try( FileImageInputStream stream = new FileImageInputStream(headerFile) ) {
            _analyzeHeader = new AnalyzeHeader(stream);
        }
        return new AnalyzeMetadata(_analyzeHeader);

    } // end _readStreamMetadata()

    protected int[] _getDimensions(IIOMetadata streamMetadata) {

        AnalyzeMetadata metadata = (AnalyzeMetadata) streamMetadata;
        return new int[] {metadata.getImageWidth(), metadata.getImageHeight(),
                          metadata.getNumberOfImages()};

    } // end _getDimensions()

    // -------------------------------------------------------------------------
    //  read
    // -------------------------------------------------------------------------

    public BufferedImage read(int imageIndex, ImageReadParam param)
        throws IOException {

        getStreamMetadata();
        ImageDimension imageDim = _analyzeHeader.getImageDimension();
        int width = ((Number) imageDim.getElementValue("dim_1")).intValue();
        int height = ((Number) imageDim.getElementValue("dim_2")).intValue();
        int dataType = ((Number) imageDim.getElementValue("dataType")).intValue();
        long voxOffset =
            ((Number) imageDim.getElementValue("vox_offset")).longValue();

        try( FileImageInputStream stream =
                 new FileImageInputStream(_getPairFile("img")) ) {

            stream.setByteOrder(_analyzeHeader.getByteOrder());
            if( dataType != 128 )
                return _readGraySlice(stream, voxOffset, imageIndex, width,
                                      height, dataType);

            // RGB: the slice's red plane, then its green and its blue one.
            int count = width * height;
            byte[] planes = new byte[3 * count];
            stream.seek(voxOffset + (long) imageIndex * planes.length);
            stream.readFully(planes);

            BufferedImage image = new BufferedImage(width, height,
                                                    BufferedImage.TYPE_INT_RGB);
            for( int i = 0; i < count; i++ ) {
                int rgb = (planes[i] & 0xFF) << 16 |
                          (planes[count + i] & 0xFF) << 8 |
                          (planes[2 * count + i] & 0xFF);
                image.setRGB(i % width, i / width, rgb);
            }
            return image;

        } // end try

    } // end read()

    /*
     ** Return the file of the input's pair with the given suffix. The input
     ** must be the File of a .hdr or a .img.
     */
    private File _getPairFile(String suffix) throws IIOException {

        Object input = getInput();
        File pairFile = (input instanceof File) ?
            AnalyzeImageReaderSpi.getPairFile((File) input, suffix) : null;

        if( pairFile == null )
            throw new IIOException("An ANALYZE 7.5 volume is read from the " +
                                   "File of its .hdr or .img.");
        return pairFile;

    } // end _getPairFile()

} // end AnalyzeImageReader
