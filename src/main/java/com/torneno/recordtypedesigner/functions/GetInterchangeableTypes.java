/*
 * Resolves a field type, a record source type, a source UUID and an optional record-ID flag into a
 * list of type QName strings. The type QName becomes a type ID, and the source UUID is parsed into
 * a SourceTableUrn for its source system key. RecordFieldTypeMapper supplies the mapping for that
 * source and type, the document filter reduces it to type IDs, and those IDs are turned back into
 * QName strings.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.record.fields.RecordFieldTypeMapping;
import com.torneno.record.sources.InterchangeableTypesDocumentFilter;
import com.torneno.record.sources.RecordFieldTypeMapper;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Script function that returns the QNames of the types interchangeable with a record field's type,
 * filtered through the InterchangeableTypesDocumentFilter.
 */
public class GetInterchangeableTypes extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "getInterchangeableTypes");
  private static final long serialVersionUID = 1L;
  private final transient RecordFieldTypeMapper recordFieldTypeMapper;
  private final transient SourceTableUrnParser sourceTableUrnParser;
  private final transient InterchangeableTypesDocumentFilter interchangeableTypesDocumentFilter;

  /**
   * The filter is built here from the feature toggle client rather than injected, so each instance
   * owns its own filter.
   */
  public GetInterchangeableTypes(RecordFieldTypeMapper recordFieldTypeMapper, SourceTableUrnParser sourceTableUrnParser, FeatureToggleClient featureToggleClient) {
    this.recordFieldTypeMapper = recordFieldTypeMapper;
    this.sourceTableUrnParser = sourceTableUrnParser;
    this.interchangeableTypesDocumentFilter = new InterchangeableTypesDocumentFilter(featureToggleClient);
  }

  @Override
  public String[] getKeywords() {
    // Keyword order matches the positions eval reads: 0 type, 1 recordSourceType, 2 sourceUuid, 3
    // isRecordId.
    return new String[] { "type", "recordSourceType", "sourceUuid", "isRecordId"};
  }

  @Override
  public Value<?> eval(EvalPath evalPath, final Value[] values, final AppianScriptContext appianScriptContext)
      throws ScriptException {
    // Three or four arguments are allowed; the fourth, isRecordId, is optional.
    check(values, 3, 4);

    // QName.valueOf accepts either "{namespace}localPart" or a bare local part.
    Long typeId = Type.getType(QName.valueOf(values[0].toString())).getTypeId();
    // Enum valueOf throws IllegalArgumentException when the text is not an exact RecordSourceType
    // constant name.
    RecordSourceType sourceType = RecordSourceType.valueOf(values[1].toString());
    String sourceUuid = values[2].toString();
    // False when the fourth argument is absent or casts to anything other than the boolean true
    // constant.
    boolean isRecordId = values.length > 3 && Constants.BOOLEAN_TRUE.equals(Type.BOOLEAN.castStorage(values[3], appianScriptContext));

    SourceTableUrn urn = sourceTableUrnParser.parse(sourceType, sourceUuid);
    RecordFieldTypeMapping recordFieldTypeMapping = recordFieldTypeMapper.forType(sourceType, urn.getSourceSystemKey(), typeId);
    List<Long> interchangeableTypes = interchangeableTypesDocumentFilter.filterDocumentType(recordFieldTypeMapping, isRecordId);

    // Each type ID left by the filter maps back to its QName string, in the filter's order.
    String[] interchangeableTypeQNameStrings = interchangeableTypes.stream()
        .map(interchangeableTypeId -> Type.getType(interchangeableTypeId).getQNameAsString())
        .toArray(String[]::new);

    return Type.LIST_OF_STRING.valueOf(interchangeableTypeQNameStrings);
  }
}
