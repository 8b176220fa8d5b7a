/*
 * Builds the display information the record type designer shows for a record source: a source
 * name, an icon URI, an icon caption and an object name. eval checks that its single argument is
 * the designer source configuration CDT and wraps it in a RecordSourceCfg. It then takes the
 * object name from the display-name supplier for that source type. The other three fields come
 * from a KnownRecordType when the source UUID ends with that type's expression UUID. Otherwise
 * they come from an icon provider chosen by source type and UUID, and control panel sources are
 * named from their context expression. Any exception in that second stage is logged, and fields
 * not yet set are left null in the returned dictionary.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.ControlPanelReference;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.KnownRecordType;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.SourceDisplayNameSupplier;
import com.torneno.record.sources.SourceDisplayNameSupplierFactory;
import com.torneno.record.sources.icons.ControlPanelSourceIcon;
import com.torneno.record.sources.icons.RecordSourceIconProvider;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.icons.SourceIcon;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.storedprocedure.util.ImmutableDictionaryBuilder;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordSourceCfg;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.apache.log4j.Logger;

public class GetSourceDisplayInfo extends Function {

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "getSourceDisplayInfo");

  private static final Logger LOG  = Logger.getLogger(GetSourceDisplayInfo.class);

  /**
   * The services are transient, so Java serialization of the function skips them.
   */
  private final transient TypeService typeService;
  private final transient SourceDisplayNameSupplierFactory sourceDisplayNameSupplierFactory;
  private final transient RecordSourceIconProviderProvider recordSourceIconProviderProvider;
  private final transient RecordSourceNameProvider recordSourceNameProvider;
  private final transient ServiceContextProvider serviceContextProvider;
  private final transient SettingsProvider settingsProvider;

  public GetSourceDisplayInfo(TypeService typeService,
      SourceDisplayNameSupplierFactory sourceDisplayNameSupplierFactory,
      RecordSourceIconProviderProvider recordSourceIconProviderProvider,
      RecordSourceNameProvider recordSourceNameProvider, ServiceContextProvider serviceContextProvider,
      SettingsProvider settingsProvider) {
    this.typeService = typeService;
    this.sourceDisplayNameSupplierFactory = sourceDisplayNameSupplierFactory;
    this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
    this.recordSourceNameProvider = recordSourceNameProvider;
    this.serviceContextProvider = serviceContextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public Value<?> eval(EvalPath evalPath, Value<?>[] args, AppianScriptContext context) throws ScriptException {
    // Exactly one argument is accepted.
    check(args, 1, 1);

    Value param = args[0].getRuntimeValue();
    // The runtime value's type must equal the designer record source configuration CDT. Any other
    // type fails with a generic runtime error before any service is called.
    if (!Type.getType(DesignerDtoRecordSourceCfgConstants.QNAME).equals(param.getType())) {
      throw new AppianRuntimeException(ErrorCode.GENERIC_RUNTIME_ERROR);
    }

    DesignerDtoRecordSourceCfg dto = new DesignerDtoRecordSourceCfg(ServerAPI.valueToTypedValue(param), typeService);
    RecordSourceCfg sourceCfg = new RecordSourceCfg(dto);
    // The supplier is chosen by source type and is used only to seed sourceObjectName below.
    SourceDisplayNameSupplier friendlyNameSupplier = sourceDisplayNameSupplierFactory.get(sourceCfg.getSourceType());

    // These three start null and are set only inside the try block, so an exception there leaves
    // the unset ones null in the result.
    Value<String> sourceName = null;
    Value<String> sourceIconUri = null;
    Value<String> sourceIconCaption = null;
    // Computed outside the try block, so a failure here reaches the caller instead of being
    // logged; the control panel branch later replaces this value.
    Value<String> sourceObjectName = Type.STRING.valueOf(friendlyNameSupplier.getDisplayName(sourceCfg.getSourceUuid()));

    try {
      String sourceUuid = sourceCfg.getSourceUuid();
      String baseUri = settingsProvider.getSuiteBaseUri();
      Locale locale = serviceContextProvider.get().getLocale();

      // If the source is a known record type, use the known source values.
      Optional<KnownRecordType> knownRecordTypeOptional = Arrays.stream(KnownRecordType.values()).filter(
          knownRecordType -> sourceUuid.endsWith(knownRecordType.getSourceExprUuid())).findFirst();
      // When several known types' suffixes match, the first in KnownRecordType.values() order
      // wins. Its icon supplies the name and caption in the service context locale, and a URI
      // prefixed with the suite base URI.
      if(knownRecordTypeOptional.isPresent()) {
        sourceName = Type.STRING.valueOf(knownRecordTypeOptional.get().getIcon().getDisplayName(locale));
        sourceIconUri = Type.STRING.valueOf(baseUri + knownRecordTypeOptional.get().getIcon().getUri(false));
        sourceIconCaption = Type.STRING.valueOf(knownRecordTypeOptional.get().getIcon().getCaption(locale));
      // Otherwise we have to build it.
      } else {
        // Get Source Icon through provider by type and uuid.
        RecordSourceType sourceType = sourceCfg.getSourceType();
        // The icon obtained from this provider decides the branch below and supplies the URI and
        // caption in both of its cases.
        RecordSourceIconProvider recordSourceIconProvider = recordSourceIconProviderProvider.getRecordSourceIconProvider(null, sourceType, sourceUuid);
        SourceIcon sourceIcon = recordSourceIconProvider.get(sourceUuid, true);

        // A control panel source is named after the control panel its context expression
        // references. sourceName and sourceObjectName both receive the same localized name, which
        // replaces the supplier's value, and this localization uses the expression context locale
        // rather than the service context locale.
        if (sourceIcon instanceof ControlPanelSourceIcon) {
          String controlPanelName = getControlPanelName(evalPath, context, sourceCfg);
          sourceName = Type.STRING.valueOf(ControlPanelSourceIcon.getLocalizedControlPanelRecordSourceName(controlPanelName, context.getLocale()));
          sourceObjectName = Type.STRING.valueOf(ControlPanelSourceIcon.getLocalizedControlPanelRecordSourceName(controlPanelName, context.getLocale()));
        } else {
          sourceName = Type.STRING.valueOf(recordSourceNameProvider.getSourceNameForRtd(sourceType, sourceUuid, sourceIcon));
        }
        // The suite base URI and the icon path are joined by plain concatenation, with no
        // separator inserted between them.
        sourceIconUri = Type.STRING.valueOf(baseUri + sourceIcon.getUri(false));
        sourceIconCaption = Type.STRING.valueOf(sourceIcon.getCaption(locale));
      }
    } catch (Exception e) {
      // Every exception is caught here, including a ScriptException from evaluating the control
      // panel expression, so the function still returns a dictionary.
      LOG.error("Failed to get source display info: ", e);
    }

    // All four keys are written on every return that reaches this point, whether or not their
    // values were set.
    return Type.MAP.valueOf(ImmutableDictionaryBuilder
        .builder()
        .put("sourceName", sourceName)
        .put("sourceIconUri", sourceIconUri)
        .put("sourceIconCaption", sourceIconCaption)
        .put("sourceObjectName", sourceObjectName)
        .build());
  }

  private static String getControlPanelName(EvalPath evalPath, AppianScriptContext context, RecordSourceCfg sourceCfg)
      throws ScriptException {
    String controlPanelName;
    // The source context expression is parsed and evaluated in the caller's eval path and context.
    // A null result, or one not holding a ControlPanelReference, yields the literal name
    // "UNKNOWN", which the caller then localizes.
    Value<?> lorValue = ParseFactory.create(sourceCfg.getSourceContextExpr()).eval(evalPath, context);
    if(!Value.isNull(lorValue) && lorValue.getValue() instanceof ControlPanelReference) {
      controlPanelName = ((ControlPanelReference) lorValue.getValue()).getName();
    }
    else {
      controlPanelName = "UNKNOWN";
    }
    return controlPanelName;
  }
}
