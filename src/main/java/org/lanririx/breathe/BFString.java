package org.lanririx.breathe;

/**
 * BFString is a wrapper for a string,
 * adding a case-insensitive-style replace method for terms.
 * 
 */
public final class BFString {
    /** the underlying string. */
    private final String underlyingString;
    
    /** Instantiates a new bF string. */
    public BFString(String s) {
        this.underlyingString = s;
    }

    /**
     * replace replaces all occurrences of the string termToReplace with upper case, lower case and
     * as found in this original string, with the replacement.
     * 
     * @param termToReplace the term to replace
     * @param replacement the replacement for the term
     * @return the resulting string
     */
    public String replace(String termToReplace, String replacement) {
       // Three passes: upper case, lower case, then the term as given. For "cat" in "CAT cat Cat
       // cAt", only "cAt" survives. A replacement containing the term can be hit again by a later
       // pass.
       return this.underlyingString.replace(termToReplace.toUpperCase(), replacement).
    		   replace(termToReplace.toLowerCase(), replacement).replace(termToReplace, replacement);
    	    
    }
    
    /**
     * toString exposes access to the underlying string.
     * 
     * @return the string
     */
    @Override
    public String toString() {
        return this.underlyingString;
    }

}
