/*
 * Checked exception built from a message, a cause, or both, through the standard Exception
 * constructors; it adds no fields or behaviour of its own.
 */
package edu.ucla.loni.ccb.shapeio.reader.exception;

public class MetadataStructureException extends Exception 
{

    private static final long serialVersionUID = 1L;
    
    public MetadataStructureException(String message)
    {
        super(message);
    }
    
    public MetadataStructureException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public MetadataStructureException(Throwable cause)
    {
        super(cause);
    }

}
