/*
 * Builds MANY_TO_ONE picker choices and checks that the default sort field name follows the first
 * choices down to a leaf. It also checks that an empty list gives null, and that a list of plain
 * numbers is refused with a conversion error as the cause.
 */
package com.torneno.recordtypedesigner.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.common.xml.JaxbConversionException;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.PickerRecordTypes;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DefaultSortFieldNameTest {

  @Test
  void theDefaultSortFieldIsTheLeafAlongTheFirstPickerChoices() throws Exception {
    // The choices are built for the types.order uuid of this fixture. The expected leaf reached
    // through them is customer.id.
    PickerRecordTypes types = new PickerRecordTypes();
    Value<?> choices = HostContext.eval("getRecordFieldPickerChoices(recordTypeUuid: \"" + types.order
        + "\", requiredRelationshipType: \"MANY_TO_ONE\", topRecordType: null)");
    // The choices are bound as ri!choices, so the Value returned by the first evaluation is passed
    // in as it is.
    assertEquals("customer.id", RecordTypeDtos.eval("getDefaultSortFieldName(ri!choices)", Map.of("choices", choices)).toString());
    assertEquals(true, HostContext.eval("getDefaultSortFieldName({})").isNull());
  }

  @Test
  void choicesThatAreNotNestedChoicesAreRefused() {
    // Starting the context here keeps any startup exception out of the assertThrows lambda, so the
    // lambda only sees the evaluation's failure.
    HostContext.get();
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> HostContext.eval("getDefaultSortFieldName({1, 2})"));
    // Integers cannot convert to the nested choices type, and the refusal surfaces as an
    // IllegalArgumentException wrapping a JaxbConversionException.
    assertInstanceOf(JaxbConversionException.class, e.getCause());
  }
}
