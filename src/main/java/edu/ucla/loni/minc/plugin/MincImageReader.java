package edu.ucla.loni.minc.plugin;

import edu.ucla.loni.imageio.VolumeImageReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

// -----------------------------------------------------------------------------
//    MincImageReader.java
// -----------------------------------------------------------------------------

/*
 ** Reads the slices of a MINC 1 volume (a netCDF classic file) from an
 ** ImageInputStream. The variable "image" holds the voxels: its first
 ** dimension counts the slices, its last gives the width and the one between
 ** the height. The stored type is byte, short, int, float or double, signed
 ** when the image's signtype is "signed__".
 */
public class MincImageReader extends VolumeImageReader {

    /*
     * The file of the current input, read with the stream metadata.
     */
    private NetcdfFile _netcdfFile;

    public MincImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    // -------------------------------------------------------------------------
    //  _readStreamMetadata
    // -------------------------------------------------------------------------

    /*
     ** Open the stream's bytes as a netCDF file.
     */
    protected IIOMetadata _readStreamMetadata() throws IOException {

        ImageInputStream stream = (ImageInputStream) getInput();
        stream.seek(0);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for( int n = stream.read(buffer); n > 0; n = stream.read(buffer) )
            bytes.write(buffer, 0, n);

        _netcdfFile = NetcdfFile.openInMemory("minc", bytes.toByteArray());
        return new MincMetadata(_netcdfFile);

    } // end _readStreamMetadata()

    protected int[] _getDimensions(IIOMetadata streamMetadata) {

        int[] shape = _getImageVariable().getShape();
        return new int[] {shape[shape.length - 1], shape[shape.length - 2],
                          shape[0]};

    } // end _getDimensions()

    // -------------------------------------------------------------------------
    //  read
    // -------------------------------------------------------------------------

    public BufferedImage read(int imageIndex, ImageReadParam param)
        throws IOException {

        getStreamMetadata();
        Variable image = _getImageVariable();
        DataType type = image.getDataType();
        boolean integral = (type == DataType.BYTE || type == DataType.SHORT ||
                            type == DataType.INT);

        if( !integral && type != DataType.FLOAT && type != DataType.DOUBLE )
            throw new IIOException("Unsupported MINC image type: " + type);

        Attribute signtype = image.findAttribute("signtype");
        boolean unsigned = integral && (signtype == null ||
                           !"signed__".equals(signtype.getStringValue()));
        int bits = type.getSize() * 8;

        int[] dimensions = _getDimensions(null);
        int[] origin = new int[image.getRank()];
        int[] shape = image.getShape();
        origin[0] = imageIndex;
        shape[0] = 1;

        Array slice;
        try {
            slice = image.read(origin, shape);
        }
        catch( InvalidRangeException e ) {
            throw new IIOException("No slice " + imageIndex + ": " +
                                   e.getMessage());
        }

        double[] samples = new double[(int) slice.getSize()];
        for( int i = 0; i < samples.length; i++ ) {
            samples[i] = slice.getDouble(i);
            if( unsigned && samples[i] < 0 )
                samples[i] += Math.pow(2, bits);
        }

        return _getGrayImage(dimensions[0], dimensions[1], samples,
                             (unsigned && bits <= 16) ? bits : 0);

    } // end read()

    private Variable _getImageVariable() {
        return _netcdfFile.findVariable("image");
    }

} // end MincImageReader
