/*
 * Immutable position in JSON input made of a source reference, byte and char offsets, a line and a
 * column, where -1 marks an unknown value. NA is the shared all-unknown instance. Equality
 * compares all five fields, while toString shows only the source, line and column.
 */
package org.mellabex.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class JsonLocation implements Serializable
{
    /**
     * Source "N/A" with every number -1, assigned in the static block.
     */
    public static final JsonLocation NA;
    final Object sourceRef;
    final long byteOffset;
    final long charOffset;
    final int lineNr;
    final int columnNr;
    
    /**
     * For callers without a byte count; delegates with byte offset -1.
     */
    public JsonLocation(final Object src, final long charOffset, final int lineNr, final int columnNr) {
        this(src, -1L, charOffset, lineNr, columnNr);
    }
    
    /**
     * JsonCreator lets Jackson deserialization call this constructor, mapping each named property
     * to its parameter.
     */
    @JsonCreator
    public JsonLocation(@JsonProperty(value = "sourceRef") final Object src, @JsonProperty(value = "byteOffset") final long totalBytes, @JsonProperty(value = "charOffset") final long totalChars, @JsonProperty(value = "lineNr") final int lineNr, @JsonProperty(value = "columnNr") final int columnNr) {
        this.sourceRef = src;
        this.byteOffset = totalBytes;
        this.charOffset = totalChars;
        this.lineNr = lineNr;
        this.columnNr = columnNr;
    }
    
    public long getByteOffset() {
        return this.byteOffset;
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || !(other instanceof JsonLocation)) {
            return false;
        }
        final JsonLocation otherLoc = (JsonLocation)other;
        // Two null sources count as equal; a null and a non-null source do not.
        if (this.sourceRef == null) {
            if (otherLoc.sourceRef != null) {
                return false;
            }
        }
        else if (!this.sourceRef.equals(otherLoc.sourceRef)) {
            return false;
        }
        return this.lineNr == otherLoc.lineNr && this.columnNr == otherLoc.columnNr && this.charOffset == otherLoc.charOffset && this.getByteOffset() == otherLoc.getByteOffset();
    }
    
    @Override
    public int hashCode() {
        int hash = (this.sourceRef == null) ? 1 : this.sourceRef.hashCode();
        hash ^= this.lineNr;
        hash += this.columnNr;
        hash ^= (int)this.charOffset;
        hash += (int)this.byteOffset;
        return hash;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(80);
        sb.append("[Source: ");
        if (this.sourceRef == null) {
            sb.append("UNKNOWN");
        }
        else {
            sb.append(this.sourceRef.toString());
        }
        sb.append("; line: ");
        sb.append(this.lineNr);
        sb.append(", column: ");
        sb.append(this.columnNr);
        sb.append(']');
        return sb.toString();
    }
    
    static {
        NA = new JsonLocation("N/A", -1L, -1L, -1, -1);
    }
}
