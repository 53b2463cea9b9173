package edu.ucla.loni.ccb.shapeio.reader.exception;

/**
 * Checked exception for data, such as a data type or a metadata format, that ShapeTools does not
 * support.
 */
public class UnsupportedDataException extends Exception 
{

    private static final long serialVersionUID = 1L;
    
    public UnsupportedDataException(String message)
    {
        super(message);
    }

}
