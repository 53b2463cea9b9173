package edu.ucla.loni.nifti.plugin;

import edu.ucla.loni.nifti.NiftiHeader;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

// -----------------------------------------------------------------------------
//    NiftiMetadataConversions.java
// -----------------------------------------------------------------------------

/*
 ** Converts between a NiftiHeader and its native metadata tree: a root named
 ** edu_ucla_loni_nifti_1.0 carrying each field of the header as an attribute
 ** in plain text.
 */
public class NiftiMetadataConversions {

    /*
     * The name of the native format and of its root node.
     */
    static final String ROOT_NAME = "edu_ucla_loni_nifti_1.0";

    /*
     ** Return the native tree of the header.
     */
    public static IIOMetadataNode toTree(NiftiHeader niftiHeader) {
        return niftiHeader.toNode(ROOT_NAME);
    }

    // -------------------------------------------------------------------------
    //  toNiftiHeader
    // -------------------------------------------------------------------------

    /*
     ** Return the header that a native tree holds. A tree with another root,
     ** without a field or with a value that does not fit it, is an
     ** IIOInvalidTreeException.
     */
    public static NiftiHeader toNiftiHeader(Node root)
        throws IIOInvalidTreeException {

        if( !ROOT_NAME.equals(root.getNodeName()) ) {
            String msg = "Root node must be named \"" + ROOT_NAME + "\".";
            throw new IIOInvalidTreeException(msg, root);
        }

        NiftiHeader niftiHeader = new NiftiHeader();
        niftiHeader.setFromNode(root);
        return niftiHeader;

    } // end toNiftiHeader()

} // end NiftiMetadataConversions
