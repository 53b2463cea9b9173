package edu.ucla.loni.imageio;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Writes the small volumes that the tests read: WIDTH x HEIGHT x DEPTH voxels, the voxel at
 * (x, y, z) holding value(x, y, z), with the voxel sizes PIXDIM.
 */
public class TestVolumes
{
    public static final int WIDTH = 5;
    
    public static final int HEIGHT = 4;
    
    public static final int DEPTH = 3;
    
    public static final float[] PIXDIM = {1.5f, 2f, 2.5f};
    
    /** Start of xspace, yspace and zspace in the MINC volumes. */
    public static final float[] MINC_START = {-3f, 0f, 10f};
    
    public static int value(int x, int y, int z)
    {
        return x + 10 * y + 100 * z;
    }
    
    /**
     * Writes NAME.hdr and NAME.img and returns the .hdr. The data type is an ANALYZE code: 2 and
     * 16 are written as bytes and floats, 128 as a red, a green and a blue plane per slice (the
     * value, half of it, 255 less it), any other as shorts.
     */
    public static File writeAnalyze(File dir, String name, ByteOrder order, int dataType)
        throws IOException
    {
        File headerFile = new File(dir, name + ".hdr");
        Files.write(headerFile.toPath(), _header(order, dataType, 0).array());
        Files.write(new File(dir, name + ".img").toPath(), _voxels(order, dataType));
        return headerFile;
    }
    
    /** Writes NAME.nii, its voxels as writeAnalyze writes them, and returns it. */
    public static File writeNifti(File dir, String name, ByteOrder order, int dataType)
        throws IOException
    {
        ByteBuffer header = _header(order, dataType, 352);
        header.put(344, new byte[] {'n', '+', '1', 0});
        byte[] voxels = _voxels(order, dataType);
        byte[] bytes = new byte[352 + voxels.length];
        System.arraycopy(header.array(), 0, bytes, 0, 348);
        System.arraycopy(voxels, 0, bytes, 352, voxels.length);
        File file = new File(dir, name + ".nii");
        Files.write(file.toPath(), bytes);
        return file;
    }
    
    /** Writes NAME.mnc with NetCDF-Java: an image variable of the given type and signtype. */
    public static File writeMinc(File dir, String name, DataType type, String signtype)
        throws IOException, InvalidRangeException
    {
        File file = new File(dir, name + ".mnc");
        NetcdfFileWriteable netcdf = NetcdfFileWriteable.createNew(file.getPath(), false);
        String[] axes = {"xspace", "yspace", "zspace"};
        Dimension[] dimensions = {netcdf.addDimension("zspace", DEPTH),
            netcdf.addDimension("yspace", HEIGHT), netcdf.addDimension("xspace", WIDTH)};
        for (int i = 0; i < 3; i++)
        {
            netcdf.addVariable(axes[i], DataType.DOUBLE, new Dimension[0]);
            netcdf.addVariableAttribute(axes[i], "start", (double) MINC_START[i]);
            netcdf.addVariableAttribute(axes[i], "step", (double) PIXDIM[i]);
        }
        netcdf.addVariable("image", type, dimensions);
        netcdf.addVariableAttribute("image", "signtype", signtype);
        netcdf.create();
        Array image = Array.factory(type, new int[] {DEPTH, HEIGHT, WIDTH});
        for (int i = 0; i < image.getSize(); i++)
        {
            image.setDouble(i, value(i % WIDTH, i / WIDTH % HEIGHT, i / (WIDTH * HEIGHT)));
        }
        netcdf.write("image", image);
        netcdf.close();
        return file;
    }
    
    /**
     * Asserts that a slice of signed or float voxels was mapped linearly onto 0 to 65535, from its
     * lowest value at (0, 0) to its highest at (4, 3): value(2, 1) lies 12 of the 34 above it.
     */
    public static void assertScaledSlice(BufferedImage slice)
    {
        assertEquals(BufferedImage.TYPE_USHORT_GRAY, slice.getType());
        assertEquals(WIDTH, slice.getWidth());
        assertEquals(HEIGHT, slice.getHeight());
        assertEquals(0, slice.getRaster().getSample(0, 0, 0));
        assertEquals(65535, slice.getRaster().getSample(4, 3, 0));
        assertEquals(Math.round(12 * 65535 / 34.0), slice.getRaster().getSample(2, 1, 0));
    }
    
    /** The header fields that ANALYZE 7.5 and NIfTI-1 keep at the same place. */
    private static ByteBuffer _header(ByteOrder order, int dataType, int voxOffset)
    {
        ByteBuffer header = ByteBuffer.allocate(348).order(order);
        header.putInt(0, 348);
        short[] dim = {3, WIDTH, HEIGHT, DEPTH, 1};
        for (int i = 0; i < dim.length; i++)
        {
            header.putShort(40 + 2 * i, dim[i]);
        }
        header.putShort(70, (short) dataType);
        int bitpix = (dataType == 2) ? 8 : (dataType == 128) ? 24 : (dataType == 16) ? 32 : 16;
        header.putShort(72, (short) bitpix);
        for (int i = 0; i < 3; i++)
        {
            header.putFloat(80 + 4 * i, PIXDIM[i]);
        }
        header.putFloat(108, voxOffset);
        return header;
    }
    
    private static byte[] _voxels(ByteOrder order, int dataType)
    {
        int count = WIDTH * HEIGHT;
        int bytesPerVoxel = (dataType == 2) ? 1 : (dataType == 128) ? 3 : (dataType == 16) ? 4 : 2;
        ByteBuffer voxels = ByteBuffer.allocate(count * DEPTH * bytesPerVoxel).order(order);
        for (int i = 0; i < count * DEPTH; i++)
        {
            int value = value(i % WIDTH, i / WIDTH % HEIGHT, i / count);
            if (dataType == 2)
            {
                voxels.put((byte) value);
            }
            else if (dataType == 16)
            {
                voxels.putFloat(value);
            }
            else if (dataType == 128)
            {
                int plane = i / count * 3 * count + i % count;
                voxels.put(plane, (byte) value);
                voxels.put(plane + count, (byte) (value / 2));
                voxels.put(plane + 2 * count, (byte) (255 - value));
            }
            else
            {
                voxels.putShort((short) value);
            }
        }
        return voxels.array();
    }
}
