package edu.ucla.loni.imageio;

import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

// -----------------------------------------------------------------------------
//    ReadOnlyIIOMetadata.java
// -----------------------------------------------------------------------------

/*
 ** Base class of the metadata that offers only its native format, read only.
 */
public abstract class ReadOnlyIIOMetadata extends AppletFriendlyIIOMetadata {

    protected ReadOnlyIIOMetadata(String nativeMetadataFormatName) {
        super(false, nativeMetadataFormatName, null, null, null);
    }

    /*
     ** Return the native tree.
     */
    protected abstract IIOMetadataNode _getNativeTree();

    public boolean isReadOnly() {
        return true;
    }

    /*
     ** Return the native tree; any other format name is an
     ** IllegalArgumentException.
     */
    public Node getAsTree(String formatName) {

        if( !nativeMetadataFormatName.equals(formatName) ) {
            String msg = "The format name \"" + formatName + "\" is not a " +
                         "supported metadata format name.";
            throw new IllegalArgumentException(msg);
        }
        return _getNativeTree();

    } // end getAsTree()

    public void mergeTree(String formatName, Node root) {
        throw new IllegalStateException("The metadata is read only.");
    }

    public void reset() {
        // Nothing to reset: the metadata is read only.
    }

} // end ReadOnlyIIOMetadata
