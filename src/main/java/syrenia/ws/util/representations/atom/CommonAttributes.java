package syrenia.ws.util.representations.atom;

/**
 * Base class of the Atom elements in this package.
 */
public class CommonAttributes
{
}
