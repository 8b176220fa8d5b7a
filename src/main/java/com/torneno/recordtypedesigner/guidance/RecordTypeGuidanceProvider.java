package com.torneno.recordtypedesigner.guidance;

import com.torneno.record.domain.AbstractRecordType;

/**
 * Provides invalid record field locations for individual aspects of a record type.
 */
public interface RecordTypeGuidanceProvider {
    /**
     * Returns one location string, or null when nothing is invalid; may throw.
     */
    String getInvalidRecordFieldLocations(AbstractRecordType recordType);
}
