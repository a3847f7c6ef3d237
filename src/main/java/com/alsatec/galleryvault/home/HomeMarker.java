/*
 * Declares an empty interface with no methods or constants.
 */
package com.alsatec.galleryvault.home;

public interface HomeMarker {
}
