package edu.ucla.loni.imageio;

import javax.imageio.metadata.IIOMetadata;

// -----------------------------------------------------------------------------
//    AppletFriendlyIIOMetadata.java
// -----------------------------------------------------------------------------

/*
 ** Base class of the plugins' metadata. Its metadata format classes are found
 ** by name through the loader of the metadata class itself, so each format
 ** class only needs a public static getInstance().
 */
public abstract class AppletFriendlyIIOMetadata extends IIOMetadata {

    // -------------------------------------------------------------------------
    //  AppletFriendlyIIOMetadata
    // -------------------------------------------------------------------------

    /*
     ** Construct the metadata with its native and extra format names and the
     ** names of their format classes, as IIOMetadata does.
     */
    protected AppletFriendlyIIOMetadata(boolean standardMetadataFormatSupported,
                                        String nativeMetadataFormatName,
                                        String nativeMetadataFormatClassName,
                                        String[] extraMetadataFormatNames,
                                        String[] extraMetadataFormatClassNames) {

        super(standardMetadataFormatSupported, nativeMetadataFormatName,
              nativeMetadataFormatClassName, extraMetadataFormatNames,
              extraMetadataFormatClassNames);

    } // end AppletFriendlyIIOMetadata()

} // end AppletFriendlyIIOMetadata
