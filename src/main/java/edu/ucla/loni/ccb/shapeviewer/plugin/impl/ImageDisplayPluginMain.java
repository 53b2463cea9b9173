/*
 * Command-line check of the volume image readers. It registers the providers and prints every
 * reader format name ImageIO knows. When a file path is given, it opens the file with the first
 * matching reader and prints the image count and the size and type of the middle image.
 */
package edu.ucla.loni.ccb.shapeviewer.plugin.impl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class ImageDisplayPluginMain
{
    public static void main(String args[])
    {
        System.out.println("Plugin: ImageDisplay_Plugin_v1.0 Version: 1.0");
        System.out.println();
        
        ImageDisplayUtil.registerImageVolumeSPIS();
        
        StringBuffer msg = new StringBuffer("Supported ImageIO format names: ");
        String formatNames[] = ImageIO.getReaderFormatNames();
        for (String name : formatNames)
        {
            msg.append(" " + name);
        }
        
        System.out.println(msg.toString());
        if (args.length > 0)
        {
            File file = new File(args[0]);
            ImageReader imageReader;
            try
            {
                imageReader = ImageDisplayUtil.getImageReader(file, null);
                if (imageReader == null)
                {
                    throw new IOException("No ImageIO Reader for file: " + file);
                }
                // Passing true lets the reader scan the stream if needed to count the images.
                int numImages = imageReader.getNumImages(true);
                System.out.println();
                System.out.println("File \"" + file + "\" contains " + numImages + " image(s).");
                // Integer division picks the middle: 5 images give index 2, and 4 images give
                // index 2 as well.
                int imageToReadIndex = numImages/2; //center image or middle slice
                BufferedImage i = imageReader.read(imageToReadIndex);
                System.out.println("Image #: " + imageToReadIndex + " wt=" + i.getWidth() + " ht=" + i.getHeight()
                        + " type=" + i.getType());
            }
            catch (IOException ioe)
            {
                // Read failures are reported with their cause, and the process exits with status 1.
                ImageDisplayUtil.debug(null, "Can't read file:" + file + ": " + ioe.getLocalizedMessage());
                System.exit(1);
            }
        }
        // Reached after a successful read or when no file argument is given; both exit with status
        // 0.
        System.exit(0);
    }
    
    /**
     * Prints the java.class.path system property; main does not call it.
     */
    public static void printClassPath()
    {
        String propertyName = "java.class.path";

        Properties prop = System.getProperties();

        System.out.println("Property:" + propertyName + " value=" + prop.getProperty("java.class.path", null));
    }
}
