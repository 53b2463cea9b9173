package edu.ucla.loni.ccb.shape.attribute;

/**
 * The attributes of a shape's points, each under its id.
 */
public abstract class AttributeSet
{
    public abstract boolean hasAttribute(String id);
    
    public abstract IAttribute getAttribute(String id);
    
    /**
     * Adds the attribute; replace tells whether it takes the place of one with the same id.
     */
    public abstract void addAttribute(IAttribute attribute, boolean replace);
}
