/*
 * Samples a voxel volume at arbitrary 3D points. _translate turns each point into voxel indices,
 * using the start, stride and dimension from VoxelVolumeMetadata. Indices inside the volume are
 * read from the ImageReader, whose image index is the z slice; points outside get the fill value
 * _off in every band. Slices read during one call are kept in a local table, so repeated points on
 * the same slice read it only once.
 */
package edu.ucla.loni.ccb.shapeio.reader;

import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageReader;
import javax.vecmath.Point3d;

public class VoxelDataReader
{
    
    protected ImageReader _imageReader;
    
    protected VoxelVolumeMetadata _voxelVolumeMetadata;
    
    /**
     * Fill value for points outside the volume; it stays 0 with the two-argument constructor until
     * setValueToFillVertexCannotBeMapped changes it.
     */
    protected float _off;
    
    public VoxelDataReader(ImageReader imageReader, 
        VoxelVolumeMetadata voxelVolumeMetadata)
    {
        _imageReader = imageReader;
        _voxelVolumeMetadata = voxelVolumeMetadata;
    }
    
    public VoxelDataReader(ImageReader imageReader,
        VoxelVolumeMetadata voxelVolumeMetadata, float off)
    {
        _imageReader = imageReader;
        _voxelVolumeMetadata = voxelVolumeMetadata;
        _off = off;
    }
    
    /**
     * coordinates holds rows x, y, z, each with n entries. voxelData needs n * bands entries,
     * grouped per vertex: with 3 bands, vertex 2 fills indices 6 to 8.
     */
    public void getVoxelDataOfGivenCoordinate(float[][] coordinates, 
        double[] voxelData) throws IOException
    {
        int vertexSize = coordinates[0].length;
        int width = _voxelVolumeMetadata.getDimension()[0];
        int height = _voxelVolumeMetadata.getDimension()[1];
        int depth = _voxelVolumeMetadata.getDimension()[2];
        
        // The band count (samples per pixel) is taken from image 0 and assumed to be the same for
        // every slice.
        int numOfBands = _imageReader.read(0).getRaster().getNumBands();
        
        // Cache keyed by slice index that lives only for this call, so a later call reads its
        // slices again.
        Hashtable<Integer, BufferedImage> images = 
            new Hashtable<Integer, BufferedImage>();
        
        for(int index = 0; index < vertexSize; index++)
        {
            Point3d point = new Point3d(coordinates[0][index], 
                coordinates[1][index], coordinates[2][index]);
            
            int[] voxelIndex = _translate(point);
            
            // A point maps only when 0 <= index < size holds on each of x, y and z; otherwise all
            // its bands get _off.
            if(voxelIndex[0] < 0 || voxelIndex[0] >= width || 
                voxelIndex[1] < 0 || voxelIndex[1] >= height || 
                voxelIndex[2] < 0 || voxelIndex[2] >= depth)
            {
                for(int i = 0; i < numOfBands; i++)
                {
                    voxelData[index * numOfBands + i] = _off;
                }
            }
            else
            {
                BufferedImage bufferedImage = null;
                if(images.containsKey(voxelIndex[2]))
                {
                    bufferedImage = images.get(voxelIndex[2]);
                }
                else
                {
                    bufferedImage = _imageReader.read(voxelIndex[2]);
                    images.put(voxelIndex[2], bufferedImage);
                }
                
                double[] dArray = new double[numOfBands];
                // The column is mirrored while the row is used as is: with width 256, x index 0
                // reads column 255 and index 255 reads column 0.
                bufferedImage.getRaster().getPixel(width-voxelIndex[0]-1, 
                    voxelIndex[1], dArray);
                for(int i = 0; i < numOfBands; i++)
                {
                    voxelData[index * numOfBands + i] = dArray[i];
                }
            }
        }
        
    }
    
    public void setValueToFillVertexCannotBeMapped(float off)
    {
        _off = off;
    }
    
    /**
     * Maps a world point to voxel indices by taking its offset from start as a fraction of stride
     * times size, then scaling back by size, which amounts to rounding (p - start) / stride. With
     * start 0, stride 2 and size 10 on x, x = 5 gives 0.25 * 10 = 2.5, rounded to 3; x = 20 gives
     * 10, which the caller treats as outside.
     */
    protected int[] _translate(Point3d point)
    {
        float[] start = _voxelVolumeMetadata.getStart();
        float[] stride = _voxelVolumeMetadata.getStride();
        int[] dimension = _voxelVolumeMetadata.getDimension();
        
        int ix = 0;
        int iy = 0;
        int iz = 0;
        
        float rangeX = stride[0] * dimension[0];
        float rangeY = stride[1] * dimension[1];
        float rangeZ = stride[2] * dimension[2];
        
        Point3d range = new Point3d(rangeX, rangeY, rangeZ);
        
        double percentageX = (point.x - start[0]) / range.x;
        double percentageY = (point.y - start[1]) / range.y;
        double percentageZ = (point.z - start[2]) / range.z;
        
        Point3d percentage = new Point3d(percentageX, percentageY, percentageZ);
        
        ix = (int) Math.round(percentage.x * dimension[0]);
        iy = (int)Math.round(percentage.y * dimension[1]);
        iz = (int)Math.round(percentage.z * dimension[2]);
        
        int[] voxelIndex = {ix, iy, iz};
        
        return voxelIndex;
    }

}
