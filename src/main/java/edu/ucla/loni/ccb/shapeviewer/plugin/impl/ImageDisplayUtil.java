/*
 * Finds and registers ImageIO readers for MINC, NIfTI and Analyze volumes. A static list holds one
 * provider of each kind. registerImageVolumeSPIS fills that list on first use and registers its
 * entries with the default IIORegistry, and getFormats and getSuffixes call it first if the list
 * is empty. getImageReader relies on that registration when it asks ImageIO for a reader, and
 * debug sends messages to a plugin callback or to standard error.
 */
package edu.ucla.loni.ccb.shapeviewer.plugin.impl;

import edu.ucla.loni.analyze.plugin.AnalyzeImageReaderSpi;
import edu.ucla.loni.ccb.shapeviewer.plugin.IPluginCallback;
import edu.ucla.loni.minc.plugin.MincImageReaderSpi;
import edu.ucla.loni.nifti.plugin.NiftiImageReaderSpi;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.FileImageInputStream;

public class ImageDisplayUtil
{
    /**
     * Shared by every method here; empty until registerImageVolumeSPIS runs.
     */
    private static Vector<ImageReaderSpi> spis = new Vector<ImageReaderSpi>();
    
    /**
     * Tries three lookups in order: by the opened stream, by the File itself, then by the last
     * dot-separated part of the name. The first reader found gets the stream or the File as input;
     * null means nothing matched, and the stream is then closed.
     */
    public static ImageReader getImageReader(File file, 
        IPluginCallback pluginManager) throws IOException
    {
        FileImageInputStream fiis = new FileImageInputStream(file);
        Object input = fiis;
        
        Iterator<ImageReader> iter = ImageIO.getImageReaders(input);
        
        if (!iter.hasNext())
        {
            String msg = "No ImageIO Reader for file: " + file;
            debug(pluginManager, msg);
            input = file;
            iter = ImageIO.getImageReaders(input);
            if (!iter.hasNext())
            {
                input = fiis;
                // For "brain.nii.gz" the parts are brain, nii and gz, so the suffix tried is gz; a
                // name with no dot gives one part, no suffix lookup is made, and the empty
                // iterator leads to null.
                String strings[] = file.getName().split("\\.");
                msg = "Checking ImageReader by file suffix . Suffix = " + Arrays.toString(strings);
                debug(pluginManager, msg);
                if (strings.length > 1)
                {
                    iter = ImageIO.getImageReadersBySuffix(strings[strings.length - 1]);
                }
                if (!iter.hasNext())
                {
                    fiis.close();
                    return null;
                }
            }
        }
        // The stream is closed when the reader takes the File instead.
        if (input != fiis)
        {
            fiis.close();
        }
        ImageReader imageReader = iter.next();
        // When the stream is the input it is left open for the reader's user to close.
        imageReader.setInput(input);
        return imageReader;
    }
    
    public static String[] getFormats()
    {
        if (spis.size() == 0)
        {
            registerImageVolumeSPIS();
        }
        Vector<String> formatVector = new Vector<String>();
        for (ImageReaderSpi spi : spis)
        {
            String formatNames[] = spi.getFormatNames();
            for (String format : formatNames)
            {
                formatVector.add(format);
            }
        }
        String[] formats = new String[formatVector.size()];
        // Names are sorted, and duplicates across providers are kept.
        Collections.sort(formatVector);
        formats = formatVector.toArray(formats);
        return formats;
    }
    
    public static String[] getSuffixes()
    {
        if (spis.size() == 0)
        {
            registerImageVolumeSPIS();
        }
        Vector<String> suffixVector = new Vector<String>();
        for (ImageReaderSpi spi : spis)
        {
            String formatSuffixs[] = spi.getFileSuffixes();
            for (String suffix : formatSuffixs)
            {
                suffixVector.add(suffix);
            }
        }
        String[] suffixes = new String[suffixVector.size()];
        Collections.sort(suffixVector);
        suffixes = suffixVector.toArray(suffixes);
        return suffixes;
    }
    
    public static void registerImageVolumeSPIS()
    {
        // The providers are created once, but every call registers them with the registry again.
        if (spis.size() == 0)
        {
            spis.add(new MincImageReaderSpi());
            spis.add(new NiftiImageReaderSpi());
            spis.add(new AnalyzeImageReaderSpi());
        }
        IIORegistry reg = IIORegistry.getDefaultInstance();
        for (ImageReaderSpi spi : spis)
        {
            reg.registerServiceProvider(spi);
        }
    }
    
    public static void debug(IPluginCallback callback, String msg)
    {
        if (callback != null)
        {
            callback.debug(msg);
        }
        else
        {
            System.err.println(msg);
        }
    }
}
