package edu.ucla.loni.analyze.plugin;

import edu.ucla.loni.analyze.AnalyzeHeader;
import edu.ucla.loni.imageio.HeaderFields;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

// -----------------------------------------------------------------------------
//    AnalyzeMetadataConversions.java
// -----------------------------------------------------------------------------

/*
 ** Converts between an AnalyzeHeader and the native metadata tree that
 ** AnalyzeMetadataFormat describes: a root named edu_ucla_loni_analyze_1.0
 ** with the children HEADER_KEY, IMAGE_DIMENSION and DATA_HISTORY, in that
 ** order, each field of a part an attribute in plain text.
 */
public class AnalyzeMetadataConversions {

    /*
     * The name of the native format and of its root node.
     */
    static final String ROOT_NAME = "edu_ucla_loni_analyze_1.0";

    /*
     * The names of the root's children, in their order.
     */
    static final String[] PART_NAMES = {"HEADER_KEY", "IMAGE_DIMENSION",
                                        "DATA_HISTORY"};

    // -------------------------------------------------------------------------
    //  toTree
    // -------------------------------------------------------------------------

    /*
     ** Return the native tree of the header.
     */
    public static IIOMetadataNode toTree(AnalyzeHeader analyzeHeader) {

        IIOMetadataNode root = new IIOMetadataNode(ROOT_NAME);
        HeaderFields[] parts = _getParts(analyzeHeader);

        for( int i = 0; i < parts.length; i++ )
            root.appendChild(parts[i].toNode(PART_NAMES[i]));

        return root;

    } // end toTree()

    // -------------------------------------------------------------------------
    //  toAnalyzeHeader
    // -------------------------------------------------------------------------

    /*
     ** Return the header that a native tree holds. A tree with another root,
     ** without one of the three parts, or without a field or with a value
     ** that does not fit it, is an IIOInvalidTreeException.
     */
    public static AnalyzeHeader toAnalyzeHeader(Node root)
        throws IIOInvalidTreeException {

        if( !ROOT_NAME.equals(root.getNodeName()) ) {
            String msg = "Root node must be named \"" + ROOT_NAME + "\".";
            throw new IIOInvalidTreeException(msg, root);
        }

        AnalyzeHeader analyzeHeader = new AnalyzeHeader();
        HeaderFields[] parts = _getParts(analyzeHeader);

        for( int i = 0; i < parts.length; i++ ) {

            Node partNode = root.getFirstChild();
            while( partNode != null &&
                   !PART_NAMES[i].equals(partNode.getNodeName()) )
                partNode = partNode.getNextSibling();

            if( partNode == null ) {
                String msg = "No \"" + PART_NAMES[i] + "\" node.";
                throw new IIOInvalidTreeException(msg, root);
            }
            parts[i].setFromNode(partNode);

        } // end for

        return analyzeHeader;

    } // end toAnalyzeHeader()

    /*
     ** Return the three parts of the header in the tree's order.
     */
    static HeaderFields[] _getParts(AnalyzeHeader analyzeHeader) {
        return new HeaderFields[] {analyzeHeader.getHeaderKey(),
                                   analyzeHeader.getImageDimension(),
                                   analyzeHeader.getDataHistory()};
    }

} // end AnalyzeMetadataConversions
