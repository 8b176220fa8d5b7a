// Stand-in for the platform: builds {displayLabel, typeId} maps for a field reached through a relationship uuid path.
package com.torneno.record.userFilters;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.expr.lor.records.RecordSearchResultOption;
import com.torneno.record.domain.RecordRelationshipInfo;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.sources.RecordSourceField;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public class GetFieldLabelFromRelationshipPathHelper {
  private static final String DELIMITER = ".";
  private static final String DISPLAY_LABEL = "displayLabel";
  private static final String TYPE_ID = "typeId";
  private static final String ALL_SEARCH_FIELDS = "allSearchFields";

  private final RelationshipServiceFactory relationshipServiceFactory;

  public GetFieldLabelFromRelationshipPathHelper(RelationshipServiceFactory relationshipServiceFactory) {
    this.relationshipServiceFactory = relationshipServiceFactory;
  }

  // "Rel1.Rel2.field" with the field's type.
  public ImmutableDictionary getFieldLabelMap(RecordTypeDefinition recordType, String[] relationshipPath, String fieldUuid) {
    return fieldLabelMap(recordType, relationshipPath, fieldUuid, UnaryOperator.identity());
  }

  // Each segment split into capitalized words: "firstName" gives "First Name".
  public ImmutableDictionary getTitleCasedFieldLabelMap(RecordTypeDefinition recordType, String[] relationshipPath, String fieldUuid) {
    return fieldLabelMap(recordType, relationshipPath, fieldUuid, GetFieldLabelFromRelationshipPathHelper::titleCase);
  }

  // "Rel1.field.option" with the option's type; the field may be "allSearchFields".
  public ImmutableDictionary getFieldLabelMap_searchResult(RecordTypeDefinition recordType, String[] relationshipPath,
      String fieldUuid, RecordSearchResultOption searchResultOption) {
    List<RecordRelationshipInfo> infos = resolve(recordType, relationshipPath);
    String fieldName = ALL_SEARCH_FIELDS.equals(fieldUuid) ? fieldUuid : findField(infos, recordType, fieldUuid).getFieldName();
    List<String> segments = relationshipNames(infos);
    segments.add(fieldName);
    segments.add(searchResultOption.getName());
    return ImmutableDictionary.of(DISPLAY_LABEL, Type.STRING.valueOf(String.join(DELIMITER, segments)),
        TYPE_ID, Type.TYPE.valueOf(searchResultOption.getType()));
  }

  public ImmutableDictionary getFieldLabelMap_analystCustomField(AnalystCustomFieldDto analystCustomField) {
    return ImmutableDictionary.of(DISPLAY_LABEL, Type.STRING.valueOf(analystCustomField.getName()),
        TYPE_ID, Type.TYPE.valueOf(Type.getType(analystCustomField.getType())));
  }

  // The resolved relationship names, then "[Relationship Not Visible]" or "[Field Not Visible]".
  public String buildPartialRelationshipPath(String[] relationshipPath, Map<String, String> relationshipUuidsToNames) {
    String relationshipOrField = relationshipUuidsToNames.size() < relationshipPath.length ? "Relationship" : "Field";
    String path = Arrays.stream(relationshipPath).map(relationshipUuidsToNames::get).filter(Objects::nonNull)
        .collect(Collectors.joining(DELIMITER));
    return String.format("%s%s[%s Not Visible]", path, path.isEmpty() ? "" : DELIMITER, relationshipOrField);
  }

  private ImmutableDictionary fieldLabelMap(RecordTypeDefinition recordType, String[] relationshipPath, String fieldUuid,
      UnaryOperator<String> segmentFormat) {
    List<RecordRelationshipInfo> infos = resolve(recordType, relationshipPath);
    RecordSourceField field = findField(infos, recordType, fieldUuid);
    List<String> segments = relationshipNames(infos);
    segments.add(field.getFieldName());
    return ImmutableDictionary.of(DISPLAY_LABEL,
        Type.STRING.valueOf(segments.stream().map(segmentFormat).collect(Collectors.joining(DELIMITER))),
        TYPE_ID, Type.TYPE.valueOf(Type.getType(field.getType())));
  }

  private List<RecordRelationshipInfo> resolve(RecordTypeDefinition recordType, String[] relationshipPath) {
    return relationshipServiceFactory.get().getRelationshipInfoPath(Arrays.asList(relationshipPath), recordType);
  }

  private static List<String> relationshipNames(List<RecordRelationshipInfo> infos) {
    return infos.stream().map(info -> info.getRecordRelationship().getRelationshipName()).collect(Collectors.toCollection(ArrayList::new));
  }

  private static RecordSourceField findField(List<RecordRelationshipInfo> infos, RecordTypeDefinition recordType, String fieldUuid) {
    List<RecordSourceField> fields = infos.isEmpty() ? recordType.getRecordFields()
        : infos.get(infos.size() - 1).getTargetRecordType().getRecordFields();
    return fields.stream().filter(f -> f.getUuid().equals(fieldUuid)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No record field with uuid [" + fieldUuid + "]"));
  }

  private static String titleCase(String segment) {
    String spaced = segment.replace('_', ' ').replaceAll("([a-z0-9])([A-Z])", "$1 $2").trim();
    return Arrays.stream(spaced.split("\\s+")).filter(word -> !word.isEmpty())
        .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" "));
  }
}
