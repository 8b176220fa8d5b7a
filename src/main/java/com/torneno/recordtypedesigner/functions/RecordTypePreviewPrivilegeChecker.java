/*
 * Decides which record source configuration a preview may use for a record type. If the given
 * configuration has the same uuid as the one persisted on the record type, the persisted one is
 * returned and no connected system is checked. Otherwise the source uuid is parsed as a
 * connected-system table URN, and the given configuration is returned only when the caller is a
 * viewer of that connected system. Every denial or lookup failure surfaces as a RuntimeException.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;

public class RecordTypePreviewPrivilegeChecker {
    private final SourceTableUrnParser sourceTableUrnParser;
    private final RecordTypeDefinitionService recordTypeDefinitionService;
    private final ConnectedSystemService connectedSystemService;

    public RecordTypePreviewPrivilegeChecker(final SourceTableUrnParser sourceTableUrnParser, final RecordTypeDefinitionService recordTypeDefinitionService, final ConnectedSystemService connectedSystemService) {
        this.sourceTableUrnParser = sourceTableUrnParser;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.connectedSystemService = connectedSystemService;
    }

    public ReadOnlyRecordSource checkIfCallerHasPermissions(final ReadOnlyRecordSource currentSourceCfg, final String recordTypeUuid) {
        RecordTypeDefinition recordTypeDefinition;

        try {
            // Missing privileges or a missing record type are rethrown unchecked, with the
            // original exception as the cause.
            recordTypeDefinition = recordTypeDefinitionService.getByUuid(recordTypeUuid);
        } catch (final InsufficientPrivilegesException | ObjectNotFoundException e) {
            throw new RuntimeException(e);
        }

        final RecordSourceCfg persistedSourceCfg = recordTypeDefinition.getSourceConfiguration();

        // The persisted copy is returned rather than the caller's, so a matching uuid cannot carry
        // altered settings. A record type with no persisted source falls through to the viewer
        // check.
        if(persistedSourceCfg != null && persistedSourceCfg.getUuid().equals(currentSourceCfg.getUuid())) {
            return persistedSourceCfg;
        }

        final String recordSourceCfgSourceUuid = currentSourceCfg.getSourceUuid();
        // The source uuid is always parsed as a CONNECTED_SYSTEM URN, whatever the actual source
        // type is.
        final SourceTableUrn sourceTableUrn = sourceTableUrnParser.parse(RecordSourceType.CONNECTED_SYSTEM, recordSourceCfgSourceUuid);
        final String connectedSystemUuid = sourceTableUrn.getSourceSystemKey();

        boolean isUserViewer = connectedSystemService.isUserViewer(connectedSystemUuid);
        if (isUserViewer) {
            return currentSourceCfg;
        } else {
            throw new RuntimeException("User is not privileged to run this function");
        }
    }
}
