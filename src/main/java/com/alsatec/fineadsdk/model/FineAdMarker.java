/*
 * Empty marker interface with no methods; implementing it only adds a type.
 */
package com.alsatec.fineadsdk.model;

public interface FineAdMarker {
}
