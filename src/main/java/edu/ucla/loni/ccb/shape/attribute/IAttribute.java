package edu.ucla.loni.ccb.shape.attribute;

/**
 * An attribute of a shape, held in an AttributeSet under its id.
 */
public interface IAttribute
{
}
