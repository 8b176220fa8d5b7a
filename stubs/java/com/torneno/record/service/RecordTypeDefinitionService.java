// Stand-in for the platform: in-memory store of record type definitions and their versions.
package com.torneno.record.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RecordTypeDefinitionService {
  private final Map<String, List<RecordTypeDefinition>> versionsByUuid = new LinkedHashMap<>();
  private long nextId = 1;

  public RecordTypeDefinitionService() {
  }

  /** Stores a copy as the newest version of its uuid (a new id on first save, then the same id) and returns a copy. */
  public synchronized RecordTypeDefinition save(RecordTypeDefinition definition) {
    String uuid = definition.getUuid();
    if (uuid == null) {
      throw new IllegalArgumentException("A record type definition needs a uuid to be saved");
    }
    List<RecordTypeDefinition> versions = versionsByUuid.get(uuid);
    Long storedId = versions == null ? null : versions.get(0).getId();
    Long id = definition.getId() == null ? storedId : definition.getId();
    if (storedId != null && !storedId.equals(id)) {
      throw new IllegalArgumentException("Record type [" + uuid + "] already has the id " + storedId);
    }
    if (id == null) {
      id = nextId;
    } else if (storedId == null && findLatestById(id) != null) {
      throw new IllegalArgumentException("The id " + id + " belongs to another record type");
    }
    nextId = Math.max(nextId, id + 1);
    RecordTypeDefinition stored = new RecordTypeDefinition(definition);
    stored.setId(id);
    versionsByUuid.computeIfAbsent(uuid, key -> new ArrayList<>()).add(stored);
    return new RecordTypeDefinition(stored);
  }

  public synchronized RecordTypeDefinition getByUuid(String uuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    List<RecordTypeDefinition> versions = versionsByUuid.get(uuid);
    if (versions == null) {
      throw notFound(uuid);
    }
    return readable(versions.get(versions.size() - 1));
  }

  public ReadOnlyRecordTypeDefinition getByUuid_readOnly(String uuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    return getByUuid(uuid);
  }

  public synchronized RecordTypeDefinition get(Long id) throws InsufficientPrivilegesException, ObjectNotFoundException {
    RecordTypeDefinition latest = findLatestById(id);
    if (latest == null) {
      throw notFound(id);
    }
    return readable(latest);
  }

  /** The stored definitions with these ids; ids that are unknown or that the current user cannot read are left out. */
  public synchronized List<RecordTypeDefinition> get(Set<Long> ids) {
    List<RecordTypeDefinition> definitions = new ArrayList<>();
    for (Long id : ids) {
      RecordTypeDefinition latest = findLatestById(id);
      if (latest != null && canRead(latest)) {
        definitions.add(new RecordTypeDefinition(latest));
      }
    }
    return definitions;
  }

  // A definition whose role map has a "viewers" set can be read only by those users.
  private static boolean canRead(RecordTypeDefinition definition) {
    Set<String> viewers = definition.getRoleMap().get("viewers");
    String user = SpringSecurityContextHelper.getCurrentUser();
    return viewers == null || user != null && viewers.contains(user);
  }

  private static RecordTypeDefinition readable(RecordTypeDefinition definition) throws InsufficientPrivilegesException {
    if (!canRead(definition)) {
      throw new InsufficientPrivilegesException(ErrorCode.RECORD_NOT_FOUND_INSUFFICIENT_PRIVILEGES, definition.getUuid());
    }
    return new RecordTypeDefinition(definition);
  }

  /** The number of versions saved for the record type, so 1 after its first save. */
  public synchronized Integer getCurrentVersionNumber(String uuid) {
    List<RecordTypeDefinition> versions = versionsByUuid.get(uuid);
    if (versions == null) {
      throw new AppianRuntimeException(notFound(uuid));
    }
    return versions.size();
  }

  /** Rewrites the definition's expressions (list view template, record-level security rules) in place with references by uuid. */
  public void transformExpressionsToStoredForm(RecordTypeDefinition definition) {
    definition.setListViewTemplateExpr(toStoredForm(definition.getListViewTemplateExpr()));
    List<com.torneno.recordlevelsecurity.RecordLevelSecurityCfg> securityCfgs = new ArrayList<>();
    definition.getRecordLevelSecurityCfgsReadOnly().forEach(cfg -> securityCfgs.add(
        new com.torneno.recordlevelsecurity.RecordLevelSecurityCfg(cfg.getUuid(), toStoredForm(cfg.getExpression()), cfg.getIsActive())));
    definition.setRecordLevelSecurityCfgs(securityCfgs);
  }

  /** Text that does not parse is kept as written. */
  private static String toStoredForm(String expression) {
    try {
      return expression == null || expression.isBlank() ? expression
          : com.torneno.core.expr.ParseFactory.create(expression).getParseTree().toString(false, false);
    } catch (com.torneno.core.expr.exceptions.ScriptException e) {
      return expression;
    }
  }

  /** Copies of the newest version of every stored record type, in saving order. */
  public synchronized List<RecordTypeDefinition> getAll() {
    List<RecordTypeDefinition> definitions = new ArrayList<>();
    for (List<RecordTypeDefinition> versions : versionsByUuid.values()) {
      definitions.add(new RecordTypeDefinition(versions.get(versions.size() - 1)));
    }
    return definitions;
  }

  synchronized List<Integer> getVersionCounts() {
    List<Integer> counts = new ArrayList<>();
    for (List<RecordTypeDefinition> versions : versionsByUuid.values()) {
      counts.add(versions.size());
    }
    return counts;
  }

  private RecordTypeDefinition findLatestById(Long id) {
    for (List<RecordTypeDefinition> versions : versionsByUuid.values()) {
      if (Objects.equals(versions.get(0).getId(), id)) {
        return versions.get(versions.size() - 1);
      }
    }
    return null;
  }

  private static ObjectNotFoundException notFound(Object recordTypeKey) {
    return new ObjectNotFoundException(recordTypeKey, ErrorCode.RECORD_NOT_FOUND_INSUFFICIENT_PRIVILEGES, recordTypeKey);
  }
}
