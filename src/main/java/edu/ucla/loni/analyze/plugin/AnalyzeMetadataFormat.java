package edu.ucla.loni.analyze.plugin;

import edu.ucla.loni.analyze.AnalyzeHeader;
import edu.ucla.loni.imageio.HeaderFields;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

// -----------------------------------------------------------------------------
//    AnalyzeMetadataFormat.java
// -----------------------------------------------------------------------------

/*
 ** Describes the native ANALYZE 7.5 metadata format (edu_ucla_loni_analyze_1.0)
 ** that AnalyzeMetadataConversions builds: the root holds HEADER_KEY,
 ** IMAGE_DIMENSION and DATA_HISTORY in that order, and each of them holds the
 ** fields of its part of the header as required attributes.
 */
public class AnalyzeMetadataFormat extends IIOMetadataFormatImpl {

    /*
     * The single instance.
     */
    private static AnalyzeMetadataFormat _format = new AnalyzeMetadataFormat();

    // -------------------------------------------------------------------------
    //  AnalyzeMetadataFormat
    // -------------------------------------------------------------------------

    private AnalyzeMetadataFormat() {

        super(AnalyzeMetadataConversions.ROOT_NAME, CHILD_POLICY_SEQUENCE);

        HeaderFields[] parts =
            AnalyzeMetadataConversions._getParts(new AnalyzeHeader());

        for( int i = 0; i < parts.length; i++ ) {

            String elementName = AnalyzeMetadataConversions.PART_NAMES[i];
            addElement(elementName, getRootName(), CHILD_POLICY_EMPTY);

            for( String name : parts[i].getNames() )
                addAttribute(elementName, name, parts[i].getDataType(name),
                             true, null);

        } // end for

    } // end AnalyzeMetadataFormat()

    /*
     ** Return true: every element may appear for every image type.
     */
    public boolean canNodeAppear(String elementName,
                                 ImageTypeSpecifier imageType) {
        return true;
    }

    /*
     ** Return the single instance, as IIOMetadata.getMetadataFormat asks.
     */
    public static AnalyzeMetadataFormat getInstance() {
        return _format;
    }

} // end AnalyzeMetadataFormat
