package edu.ucla.loni.imageio;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadataFormat;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

// -----------------------------------------------------------------------------
//    HeaderFields.java
// -----------------------------------------------------------------------------

/*
 ** The fields of a fixed binary header, such as the 348-byte ANALYZE 7.5 and
 ** NIfTI-1 headers, kept boxed under their names in the header's order.
 ** Each entry of a layout is a type letter, an optional count and a name:
 ** "i" int, "s" short, "f" float and "b" byte are Numbers, "c" is a text of
 ** count bytes. A Number with a count is an array whose elements are named
 ** name_0 ... name_(count-1).
 */
public class HeaderFields {

    /*
     * The size of the ANALYZE 7.5 and NIfTI-1 headers, stored in their
     * first field, sizeof_hdr.
     */
    public static final int HEADER_SIZE = 348;

    /*
     * Field names in the header's order.
     */
    private List<String> _names = new ArrayList<String>();

    /*
     * Type letter of each field.
     */
    private HashMap<String, Character> _types = new HashMap<String, Character>();

    /*
     * Byte count of each text field.
     */
    private HashMap<String, Integer> _lengths = new HashMap<String, Integer>();

    /*
     * Boxed value of each field.
     */
    private HashMap<String, Object> _values = new HashMap<String, Object>();

    /*
     * The byte order in which the fields were read.
     */
    private ByteOrder _byteOrder = ByteOrder.BIG_ENDIAN;

    // -------------------------------------------------------------------------
    //  HeaderFields
    // -------------------------------------------------------------------------

    /*
     ** Construct the fields of a layout, each zero or empty.
     */
    public HeaderFields(String[] layout) {

        for( String entry : layout ) {

            String[] parts = entry.split(" ");
            char type = parts[0].charAt(0);
            int count = (parts[0].length() > 1) ?
                        Integer.parseInt(parts[0].substring(1)) : 0;

            if( type == 'c' ) {
                _addField(parts[1], type, "");
                _lengths.put(parts[1], count);
            }
            else if( count == 0 )
                _addField(parts[1], type, _parse(type, "0"));
            else {
                for( int i = 0; i < count; i++ )
                    _addField(parts[1] + "_" + i, type, _parse(type, "0"));
            }

        } // end for

    } // end HeaderFields()

    // -------------------------------------------------------------------------
    //  readHeader
    // -------------------------------------------------------------------------

    /*
     ** Read the 348 header bytes at the input's position into a buffer in
     ** the byte order in which sizeof_hdr reads 348. An IIOException is
     ** thrown when it reads 348 in neither order.
     */
    public static ByteBuffer readHeader(DataInput input) throws IOException {

        byte[] bytes = new byte[HEADER_SIZE];
        input.readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        if( buffer.getInt(0) != HEADER_SIZE ) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            if( buffer.getInt(0) != HEADER_SIZE ) {
                String msg = "Not a 348-byte header: sizeof_hdr reads " +
                             buffer.getInt(0) + ".";
                throw new IIOException(msg);
            }
        }
        return buffer;

    } // end readHeader()

    // -------------------------------------------------------------------------
    //  read
    // -------------------------------------------------------------------------

    /*
     ** Read the fields, in order, from the buffer's position on.
     */
    public void read(ByteBuffer buffer) {

        _byteOrder = buffer.order();

        for( String name : _names ) {

            char type = _types.get(name);

            if( type == 'i' )
                _values.put(name, buffer.getInt());
            else if( type == 's' )
                _values.put(name, buffer.getShort());
            else if( type == 'f' )
                _values.put(name, buffer.getFloat());
            else if( type == 'b' )
                _values.put(name, buffer.get());
            else {
                // A text ends at its first NUL byte.
                byte[] text = new byte[_lengths.get(name)];
                buffer.get(text);
                int end = 0;
                while( end < text.length && text[end] != 0 )
                    end++;
                _values.put(name, new String(text, 0, end,
                                             StandardCharsets.ISO_8859_1));
            }

        } // end for

    } // end read()

    // -------------------------------------------------------------------------
    //  getValue
    // -------------------------------------------------------------------------

    /*
     ** Return the boxed value of the named field, or null for an unknown name.
     */
    public Object getValue(String name) {
        return _values.get(name);
    }

    /*
     ** Return the field names in the header's order.
     */
    public List<String> getNames() {
        return _names;
    }

    /*
     ** Return the byte order in which the fields were read.
     */
    public ByteOrder getByteOrder() {
        return _byteOrder;
    }

    /*
     ** Return the IIOMetadataFormat data type of the named field.
     */
    public int getDataType(String name) {

        char type = _types.get(name);

        if( type == 'f' )
            return IIOMetadataFormat.DATATYPE_FLOAT;

        if( type == 'c' )
            return IIOMetadataFormat.DATATYPE_STRING;

        return IIOMetadataFormat.DATATYPE_INTEGER;

    } // end getDataType()

    // -------------------------------------------------------------------------
    //  toNode
    // -------------------------------------------------------------------------

    /*
     ** Return a node of the given name carrying each field as an attribute in
     ** plain text (a short as "64", a float as "1.5").
     */
    public IIOMetadataNode toNode(String nodeName) {

        IIOMetadataNode node = new IIOMetadataNode(nodeName);

        for( String name : _names )
            node.setAttribute(name, _values.get(name).toString());

        return node;

    } // end toNode()

    // -------------------------------------------------------------------------
    //  setFromNode
    // -------------------------------------------------------------------------

    /*
     ** Set every field from the attribute of the same name. A missing
     ** attribute or a value that does not fit its field is an
     ** IIOInvalidTreeException.
     */
    public void setFromNode(Node node) throws IIOInvalidTreeException {

        for( String name : _names ) {

            Node attribute = node.getAttributes().getNamedItem(name);

            if( attribute == null ) {
                String msg = "No attribute \"" + name + "\" in node \"" +
                             node.getNodeName() + "\".";
                throw new IIOInvalidTreeException(msg, node);
            }

            try {
                _values.put(name, _parse(_types.get(name),
                                         attribute.getNodeValue()));
            }
            catch( NumberFormatException e ) {
                String msg = "Attribute \"" + name + "\" has an invalid " +
                             "value: " + attribute.getNodeValue();
                throw new IIOInvalidTreeException(msg, node);
            }

        } // end for

    } // end setFromNode()

    // -------------------------------------------------------------------------
    //  _addField
    // -------------------------------------------------------------------------

    private void _addField(String name, char type, Object value) {
        _names.add(name);
        _types.put(name, type);
        _values.put(name, value);
    }

    /*
     ** Return the text as the boxed value of a field of the given type.
     */
    private static Object _parse(char type, String text) {

        if( type == 'i' )
            return Integer.valueOf(text);

        if( type == 's' )
            return Short.valueOf(text);

        if( type == 'f' )
            return Float.valueOf(text);

        if( type == 'b' )
            return Byte.valueOf(text);

        return text;

    } // end _parse()

} // end HeaderFields
