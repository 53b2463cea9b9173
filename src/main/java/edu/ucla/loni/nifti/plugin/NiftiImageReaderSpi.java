package edu.ucla.loni.nifti.plugin;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

// -----------------------------------------------------------------------------
//    NiftiImageReaderSpi.java
// -----------------------------------------------------------------------------

/*
 ** The service provider of the NIfTI-1 reader, for single-file volumes
 ** (.nii) read from an ImageInputStream.
 */
public class NiftiImageReaderSpi extends ImageReaderSpi {

    private static final String[] NAMES = {"nifti"};

    private static final String[] SUFFIXES = {"nii"};

    /*
     * The magic of a single-file volume, at byte 344.
     */
    private static final byte[] MAGIC = {'n', '+', '1', 0};

    public NiftiImageReaderSpi() {

        super("edu.ucla.loni", "1.0", NAMES, SUFFIXES, null,
              NiftiImageReader.class.getName(),
              new Class[] {ImageInputStream.class}, null,
              false, NiftiMetadataConversions.ROOT_NAME, null, null, null,
              false, null, null, null, null);

    } // end NiftiImageReaderSpi()

    /*
     ** Return true for a stream with the magic "n+1\0" at byte 344. The
     ** stream is left where it was.
     */
    public boolean canDecodeInput(Object source) throws IOException {

        if( !(source instanceof ImageInputStream) )
            return false;

        ImageInputStream stream = (ImageInputStream) source;
        byte[] magic = new byte[MAGIC.length];
        stream.mark();
        try {
            stream.skipBytes(344);
            return stream.read(magic) == magic.length &&
                   Arrays.equals(magic, MAGIC);
        }
        finally {
            stream.reset();
        }

    } // end canDecodeInput()

    public String getDescription(Locale locale) {
        return "NIfTI-1 image reader";
    }

    public ImageReader createReaderInstance(Object extension) {
        return new NiftiImageReader(this);
    }

} // end NiftiImageReaderSpi
