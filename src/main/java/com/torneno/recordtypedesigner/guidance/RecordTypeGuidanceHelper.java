/*
 * Static helpers for record type guidance. They merge guidance results so that all
 * invalid-field-reference warnings become a single high-severity result, build that result from
 * location strings, and render a localized breadcrumb location. Locations travel as one string
 * joined with the calculator's delimiter; merging splits those strings apart, sorts them for the
 * locale, and joins them again.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.common.I18nUtils;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

final class RecordTypeGuidanceHelper {
    /*
    * Resource bundle holding the design guidance texts
    */
    public static final String DESIGN_GUIDANCE_BUNDLE = "text.java.com.torneno.core.design-guidance.resources";
    /**
     * Separator between breadcrumb parts for left-to-right locales. The one below is used after
     * the parts are reversed for right-to-left locales.
     */
    public static final String BREADCRUMB_SEPARATOR_LTR = " > ";
    public static final String BREADCRUMB_SEPARATOR_RTL = " < ";

    /*
    * Static helpers only; not meant to be instantiated.
    */
    private RecordTypeGuidanceHelper() {}

    /**
     * Keeps found results in their input order and drops those not found. If any invalid-field
     * results existed, one merged result for them is appended at the end.
     */
    public static List<DesignGuidanceResult> mergeDesignGuidance(List<DesignGuidanceResult> guidanceResults,
                                                                 Locale locale) {

        List<DesignGuidanceResult> finalResults = new ArrayList<>();
        List<DesignGuidanceResult> invalidFieldGuidance = new ArrayList<>();

        guidanceResults.stream().forEach(guidanceResult -> {
            if (!guidanceResult.wasFound()) {
                return;
            }
            if (RecordTypeGuidanceCalculator.WARNING_INVALID_FIELD_REFERENCE_KEY.equals(guidanceResult.getKey())) {
                invalidFieldGuidance.add(guidanceResult);
            } else {
                finalResults.add(guidanceResult);
            }
        });

        if (!invalidFieldGuidance.isEmpty()) {
            finalResults.add(mergeInvalidFieldGuidance(invalidFieldGuidance, locale));
        }

        return finalResults;
    }

    /**
     * Joins the locations with the delimiter into a single message parameter. instanceCount is
     * used as given and is not counted from the list.
     */
    public static DesignGuidanceResult createInvalidFieldGuidanceResult(List<String> guidanceLocations, int instanceCount) {
        final String combinedLocations = String.join(RecordTypeGuidanceCalculator.LOCATION_DELIMITER, guidanceLocations);
        return DesignGuidanceResultBuilder.builder()
                .setHasGuidance(true)
                .setKey(RecordTypeGuidanceCalculator.WARNING_INVALID_FIELD_REFERENCE_KEY)
                .setInstanceCount(instanceCount)
                .setMessageParameters(new String[]{combinedLocations})
                .setRecommendationSeverity(RecommendationSeverity.HIGH)
                .build();
    }

    /**
     *
     * @param locale The current locale
     * @param locationKeys The bundle keys of the breadcrumbs, in order.
     * @param replacements Any replacements for the last item in locationKeys, if any.
     * @return The translated breadcrumbs in the current locale, joined with the separator for the text direction
     */
    public static String getInternationalizedGuidanceLocation(final Locale locale,
                                                              final List<String> locationKeys,
                                                              final Object... replacements) {

        // Every key except the last is translated plainly; only the last one receives the
        // replacements. With a single key, that key gets the replacements, and with no keys the
        // result is an empty string.
        final List<String> internationalizedLocationStrings = new ArrayList<>();
        for (int i = 0; i < locationKeys.size() ; i++) {
            if (i < locationKeys.size() - 1) {
                internationalizedLocationStrings.add(ResourceFromBundleAppianInternal.getInternationalizedValue(DESIGN_GUIDANCE_BUNDLE, locationKeys.get(i), locale));
            } else {
                //For the last object, there will be replacements
                internationalizedLocationStrings.add(ResourceFromBundleAppianInternal.getInternationalizedValue(DESIGN_GUIDANCE_BUNDLE, locationKeys.get(i), locale, replacements));
            }
        }

        // Example: keys A, B and C give "C < B < A" in a right-to-left locale and "A > B > C"
        // otherwise.
        if (I18nUtils.isRtl(locale)) {
            Collections.reverse(internationalizedLocationStrings);
            return StringUtils.join(internationalizedLocationStrings, BREADCRUMB_SEPARATOR_RTL);
        } else {
            return StringUtils.join(internationalizedLocationStrings, BREADCRUMB_SEPARATOR_LTR);
        }
    }


    /**
     * Splits every message parameter back into separate locations and sums the instance counts,
     * then builds one result. Duplicate locations are kept.
     */
    private static DesignGuidanceResult mergeInvalidFieldGuidance(List<DesignGuidanceResult> invalidFieldGuidance,
                                                                  Locale locale) {
        List<String> invalidRecordFieldLocations = new ArrayList<>();
        int instanceCount = 0;

        for (DesignGuidanceResult designGuidanceResult : invalidFieldGuidance) {
            Arrays.stream(designGuidanceResult.getMessageParameters())
                    .forEach(messageParam ->
                            invalidRecordFieldLocations.addAll(Arrays.asList(messageParam.split(RecordTypeGuidanceCalculator.LOCATION_DELIMITER))));
            instanceCount += designGuidanceResult.getInstanceCount();
        }

        // Create a collator to do a natural sort, combining upper and lowercase
        final Collator collator = Collator.getInstance(locale);
        // PRIMARY strength ignores case and accent differences, so "name" and "Name" compare as
        // equal. Because List.sort is stable, such entries keep their input order.
        collator.setStrength(Collator.PRIMARY);
        invalidRecordFieldLocations.sort(collator);

        return createInvalidFieldGuidanceResult(invalidRecordFieldLocations, instanceCount);
    }
}
