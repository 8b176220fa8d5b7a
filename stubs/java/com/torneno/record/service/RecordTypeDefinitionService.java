// Stand-in for the platform: in-memory store of record type definitions and their versions.
package com.torneno.record.service;

import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.recordlevelsecurity.RecordLevelSecurityCfg;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class RecordTypeDefinitionService {
  private final Map<String, List<RecordTypeDefinition>> versionsByUuid = new LinkedHashMap<>();
  private long nextId = 1;

  // A new id on the first save of a uuid, then the same id for each new version.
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
    return readable(latest(versions));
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

  private static boolean canRead(RecordTypeDefinition definition) {
    return isCurrentUserInRole(definition, "viewers");
  }

  // A role with no set of users in the role map is open to everyone.
  public static boolean isCurrentUserInRole(RecordTypeDefinition definition, String role) {
    Set<String> users = definition.getRoleMap().get(role);
    String user = SpringSecurityContextHelper.getCurrentUser();
    return users == null || user != null && users.contains(user);
  }

  private static RecordTypeDefinition readable(RecordTypeDefinition definition) throws InsufficientPrivilegesException {
    if (!canRead(definition)) {
      throw new InsufficientPrivilegesException(ErrorCode.RECORD_NOT_FOUND_INSUFFICIENT_PRIVILEGES, definition.getUuid());
    }
    return new RecordTypeDefinition(definition);
  }

  public synchronized Integer getCurrentVersionNumber(String uuid) {
    List<RecordTypeDefinition> versions = versionsByUuid.get(uuid);
    if (versions == null) {
      throw new AppianRuntimeException(notFound(uuid));
    }
    return versions.size();
  }

  public void transformExpressionsToStoredForm(RecordTypeDefinition definition) {
    definition.setListViewTemplateExpr(toStoredForm(definition.getListViewTemplateExpr()));
    definition.setRecordLevelSecurityCfgs(definition.getRecordLevelSecurityCfgsReadOnly().stream()
        .map(cfg -> new RecordLevelSecurityCfg(cfg.getUuid(), toStoredForm(cfg.getExpression()), cfg.getIsActive())).toList());
  }

  // Text that does not parse is kept as written.
  private static String toStoredForm(String expression) {
    try {
      return expression == null || expression.isBlank() ? expression
          : ParseFactory.create(expression).getParseTree().toString(false, false);
    } catch (ScriptException e) {
      return expression;
    }
  }

  public synchronized List<RecordTypeDefinition> getAll() {
    return versionsByUuid.values().stream().map(versions -> new RecordTypeDefinition(latest(versions))).collect(Collectors.toList());
  }

  synchronized List<Integer> getVersionCounts() {
    return versionsByUuid.values().stream().map(List::size).toList();
  }

  private RecordTypeDefinition findLatestById(Long id) {
    for (List<RecordTypeDefinition> versions : versionsByUuid.values()) {
      if (Objects.equals(versions.get(0).getId(), id)) {
        return latest(versions);
      }
    }
    return null;
  }

  private static RecordTypeDefinition latest(List<RecordTypeDefinition> versions) {
    return versions.get(versions.size() - 1);
  }

  private static ObjectNotFoundException notFound(Object recordTypeKey) {
    return new ObjectNotFoundException(recordTypeKey, ErrorCode.RECORD_NOT_FOUND_INSUFFICIENT_PRIVILEGES, recordTypeKey);
  }
}
