package edu.ucla.loni.imageio;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

// -----------------------------------------------------------------------------
//    VolumeImageReader.java
// -----------------------------------------------------------------------------

/*
 ** What the volume readers (ANALYZE, NIfTI, MINC) share: one image per 2-D
 ** slice in the file's order, the volume's metadata as the stream metadata,
 ** and grey slices built alike from their samples.
 */
public abstract class VolumeImageReader extends ImageReader {

    /*
     * The stream metadata of the current input, read on first use.
     */
    private IIOMetadata _streamMetadata;

    protected VolumeImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    /*
     ** Read the volume's metadata from the input.
     */
    protected abstract IIOMetadata _readStreamMetadata() throws IOException;

    /*
     ** Return the slice width, the slice height and the number of slices that
     ** the stream metadata gives.
     */
    protected abstract int[] _getDimensions(IIOMetadata streamMetadata);

    /*
     ** Set the input and forget the metadata of the previous one.
     */
    public void setInput(Object input, boolean seekForwardOnly,
                         boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        _streamMetadata = null;
    }

    public IIOMetadata getStreamMetadata() throws IOException {

        if( getInput() == null )
            throw new IllegalStateException("No input has been set.");

        if( _streamMetadata == null )
            _streamMetadata = _readStreamMetadata();
        return _streamMetadata;

    } // end getStreamMetadata()

    public int getNumImages(boolean allowSearch) throws IOException {
        return _getDimensions(getStreamMetadata())[2];
    }

    public int getWidth(int imageIndex) throws IOException {
        return _getDimensions(getStreamMetadata())[0];
    }

    public int getHeight(int imageIndex) throws IOException {
        return _getDimensions(getStreamMetadata())[1];
    }

    /*
     ** Return the one type in which the slice is read.
     */
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex)
        throws IOException {

        BufferedImage slice = read(imageIndex);
        return Collections.singletonList(
                   ImageTypeSpecifier.createFromRenderedImage(slice)).iterator();

    } // end getImageTypes()

    /*
     ** Return null: a slice has no metadata of its own.
     */
    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }

    // -------------------------------------------------------------------------
    //  _readGraySlice
    // -------------------------------------------------------------------------

    /*
     ** Read slice sliceIndex of the grey voxels that start at voxOffset, in
     ** the stream's byte order. The data type is an ANALYZE 7.5 or NIfTI-1
     ** code: 2 (unsigned 8-bit), 4 (signed 16-bit), 8 (signed 32-bit), 16
     ** (float), 64 (double), 256 (signed 8-bit), 512 (unsigned 16-bit) or
     ** 768 (unsigned 32-bit); any other is an IIOException.
     */
    protected static BufferedImage _readGraySlice(ImageInputStream stream,
                                                  long voxOffset,
                                                  int sliceIndex, int width,
                                                  int height, int dataType)
        throws IOException {

        int count = width * height;
        int bytesPerSample;

        if( dataType == 2 || dataType == 256 )
            bytesPerSample = 1;
        else if( dataType == 4 || dataType == 512 )
            bytesPerSample = 2;
        else if( dataType == 8 || dataType == 768 || dataType == 16 )
            bytesPerSample = 4;
        else if( dataType == 64 )
            bytesPerSample = 8;
        else
            throw new IIOException("Unsupported data type: " + dataType);

        stream.seek(voxOffset + (long) sliceIndex * count * bytesPerSample);
        double[] samples = new double[count];

        if( bytesPerSample == 1 ) {
            byte[] values = new byte[count];
            stream.readFully(values);
            for( int i = 0; i < count; i++ )
                samples[i] = (dataType == 2) ? values[i] & 0xFF : values[i];
            return _getGrayImage(width, height, samples,
                                 (dataType == 2) ? 8 : 0);
        }

        if( bytesPerSample == 2 ) {
            short[] values = new short[count];
            stream.readFully(values, 0, count);
            for( int i = 0; i < count; i++ )
                samples[i] = (dataType == 512) ? values[i] & 0xFFFF : values[i];
            return _getGrayImage(width, height, samples,
                                 (dataType == 512) ? 16 : 0);
        }

        if( dataType == 16 ) {
            float[] values = new float[count];
            stream.readFully(values, 0, count);
            for( int i = 0; i < count; i++ )
                samples[i] = values[i];
        }
        else if( dataType == 64 )
            stream.readFully(samples, 0, count);
        else {
            int[] values = new int[count];
            stream.readFully(values, 0, count);
            for( int i = 0; i < count; i++ )
                samples[i] = (dataType == 768) ?
                             values[i] & 0xFFFFFFFFL : values[i];
        }
        return _getGrayImage(width, height, samples, 0);

    } // end _readGraySlice()

    // -------------------------------------------------------------------------
    //  _getGrayImage
    // -------------------------------------------------------------------------

    /*
     ** Return a grey slice of width x height samples, row after row. Unsigned
     ** samples of 8 or 16 bits (unsignedBits) keep their stored values in a
     ** TYPE_BYTE_GRAY or TYPE_USHORT_GRAY image. Any other sample type
     ** (unsignedBits 0: signed, 32-bit, float or double) goes into a
     ** TYPE_USHORT_GRAY image, mapped linearly from the slice's lowest value
     ** (0) to its highest (65535).
     */
    protected static BufferedImage _getGrayImage(int width, int height,
                                                 double[] samples,
                                                 int unsignedBits) {

        int type = (unsignedBits == 8) ? BufferedImage.TYPE_BYTE_GRAY :
                                         BufferedImage.TYPE_USHORT_GRAY;
        BufferedImage image = new BufferedImage(width, height, type);

        double lowest = 0;
        double scale = 1;
        if( unsignedBits != 8 && unsignedBits != 16 ) {
            lowest = Double.POSITIVE_INFINITY;
            double highest = Double.NEGATIVE_INFINITY;
            for( double sample : samples ) {
                lowest = Math.min(lowest, sample);
                highest = Math.max(highest, sample);
            }
            // A slice of one value maps to 0.
            scale = (highest > lowest) ? 65535 / (highest - lowest) : 0;
        }

        WritableRaster raster = image.getRaster();
        for( int y = 0; y < height; y++ ) {
            for( int x = 0; x < width; x++ ) {
                double sample = (samples[y * width + x] - lowest) * scale;
                raster.setSample(x, y, 0, (int) Math.round(sample));
            }
        }
        return image;

    } // end _getGrayImage()

} // end VolumeImageReader
