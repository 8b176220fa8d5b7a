/*
 * Exposes an expression function that produces a record type URL stub. It draws candidates from an
 * injected supplier and returns the first one that the RecordTypeValidator accepts, ignoring any
 * arguments. If no candidate passes, evaluation fails with a runtime exception carrying the unique
 * URL stub error code.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.domain.RecordTypeValidator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.common.base.Supplier;

/**
 * Generates a valid, unique Record Type Url Stub
 *
 * Returns: a String - a valid, unique Url Stub
 *
 */
public class GetUniqueUrlStub extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "getRecordTypeUniqueUrl");
  private static final long serialVersionUID = 1L;

  /**
   * Upper bound on the number of candidates drawn.
   */
  public final static int NUM_OF_TIMES_TO_RETRY = 10000;

  private final transient Supplier<String> recordTypeUniqueUrlSupplier;
  private final transient RecordTypeValidator recordTypeValidator;

  public GetUniqueUrlStub(RecordTypeValidator recordTypeValidator, Supplier<String> recordTypeUniqueUrlSupplier) {
    this.recordTypeValidator = recordTypeValidator;
    this.recordTypeUniqueUrlSupplier = recordTypeUniqueUrlSupplier;
  }

  /**
   * eval reads the bound through this method, so a subclass that overrides it changes the number
   * of attempts.
   */
  public int getNumOfTimesToRetry() {
    return NUM_OF_TIMES_TO_RETRY;
  }

  /**
   * The loop runs from 0 up to and including the bound, so the default of 10000 allows 10001
   * attempts, and a bound of 0 still tries once.
   */
  public Value<?> eval(EvalPath evalPath, Value<?>[] args, AppianScriptContext context) throws ScriptException {
    // Generate stubs until one passes validation or the retries run out.
    for (int i = 0; i <= getNumOfTimesToRetry(); i++) {
      String urlStub = recordTypeUniqueUrlSupplier.get();
      if (recordTypeValidator.isUrlStubValid(urlStub)) {
        return Type.STRING.valueOf(urlStub);
      }
    }

    // Reached only after every drawn candidate has failed validation.
    throw new AppianRuntimeException(new AppianException(ErrorCode.FAILED_TO_GENERATE_UNIQUE_RECORD_TYPE_URL_STUB));
  }


}
