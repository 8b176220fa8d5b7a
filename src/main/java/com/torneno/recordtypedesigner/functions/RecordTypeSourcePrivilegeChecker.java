/*
 * Throws unless the caller is a viewer of the given system, but only for connected-system sources.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.record.sources.RecordSourceType;

public class RecordTypeSourcePrivilegeChecker {

    private final transient ConnectedSystemService connectedSystemService;

    public RecordTypeSourcePrivilegeChecker(final ConnectedSystemService connectedSystemService) {
        this.connectedSystemService = connectedSystemService;
    }

    public void check(final RecordSourceType recordSourceType, final String sourceSystemKey) {
        boolean isUserViewer = false;
        // Sources of any other type return without a check.
        if(RecordSourceType.CONNECTED_SYSTEM.equals(recordSourceType) ) {
            isUserViewer = connectedSystemService.isUserViewer(sourceSystemKey);
            if(!isUserViewer) {
                throw new RuntimeException("User is not privileged to run this function");
            }
        }
    }
}
