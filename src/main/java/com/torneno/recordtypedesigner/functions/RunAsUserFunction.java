/*
 * Evaluates an expression under another security identity: as an administrator when the first
 * argument is true, otherwise as the named user. It is allowed only in DESIGN client mode. The
 * client-mode lookup and both runners are injected as functions. The factory wires in the static
 * defaults, and withChildren, withCastType and defer0 each carry the same three functions into
 * their copies. As a special function, eval0 receives unevaluated trees, so the expression is only
 * evaluated inside the runner's callable. The Value-based eval always throws.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.common.clientstate.ClientMode;
import com.torneno.common.clientstate.ClientStateFactory;
import com.torneno.core.data.ContextReference;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.assertions.Preconditions;
import com.torneno.core.expr.tree.Args;
import com.torneno.core.expr.tree.SpecialFactory;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.concurrent.Callable;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.log4j.Logger;

public class RunAsUserFunction extends SpecialFunction {

  public static final String FN_NAME = "runAsUser";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * The order sets positional meaning: index 0 is runAsAdmin, 1 is username, 2 is expression.
   * eval0 reads reorderKeywords output by these indices, so reordering this array changes which
   * argument is which.
   */
  private static final String[] KEYWORDS = {"runAsAdmin", "username", "expression"};
  private static final String INVALID_FUNCTION_ERROR = "Invalid function %s (not available)";
  /**
   * Reads the client mode from the client state built for the context's service context and the
   * context itself.
   */
  private static final Function<AppianScriptContext, ClientMode> GET_CLIENT_MODE_FN =
      context -> ClientStateFactory.getClientState(context.getServiceContext(), context).getClientMode();
  private static final Function<Callable<Value>, Value> ADMIN_RUNNER_FN = SpringSecurityContextHelper::runAsAdmin;
  private static final BiFunction<String, Callable<Value>, Value> USER_RUNNER_FN = SpringSecurityContextHelper::runAs;
  private static final Logger LOG = Logger.getLogger(RunAsUserFunction.class);

  private final Function<AppianScriptContext, ClientMode> getClientMode;
  private final Function<Callable<Value>, Value> adminRunner;
  private final BiFunction<String, Callable<Value>, Value> userRunner;

  /**
   * Both factory paths use the static defaults. The parsed-form instance starts with null lexical
   * path and context until defer0 supplies them.
   */
  public static SpecialFactory getSpecialFactory() {
    return new SpecialFactory() {
      public SpecialFunction newInstance() {
        return new RunAsUserFunction(GET_CLIENT_MODE_FN, ADMIN_RUNNER_FN, USER_RUNNER_FN);
      }

      public SpecialFunction newInstance(TokenText source, Id id, Args args) {
        return new RunAsUserFunction(
            GET_CLIENT_MODE_FN,
            ADMIN_RUNNER_FN,
            USER_RUNNER_FN,
            null, null,
            source,
            id,
            args);
      }
    };
  }

  public RunAsUserFunction(
      Function<AppianScriptContext, ClientMode> getClientMode,
      Function<Callable<Value>, Value> adminRunner,
      BiFunction<String, Callable<Value>, Value> userRunner) {
    // The default instance builds its source text and arguments from the function name alone.
    this(getClientMode, adminRunner, userRunner, null, null, new TokenText(FN_ID.getName()), FN_ID,
        Args.newInstance(FN_ID.getName()));
  }

  public RunAsUserFunction(
      Function<AppianScriptContext, ClientMode> getClientMode,
      Function<Callable<Value>, Value> adminRunner,
      BiFunction<String, Callable<Value>, Value> userRunner,
      EvalPath lexicalEvalPath,
      AppianScriptContext lexicalContext,
      TokenText source,
      Id id,
      Args args) {

    super(lexicalEvalPath, lexicalContext, source, id, args);
    this.getClientMode = getClientMode;
    this.adminRunner = adminRunner;
    this.userRunner = userRunner;
  }

  protected RunAsUserFunction(
      Function<AppianScriptContext, ClientMode> getClientMode,
      Function<Callable<Value>, Value> adminRunner,
      BiFunction<String, Callable<Value>, Value> userRunner,
      SpecialFunction copy,
      Type castType) {

    super(copy, castType);
    this.getClientMode = getClientMode;
    this.adminRunner = adminRunner;
    this.userRunner = userRunner;
  }

  /**
   * Used by withChildren. It copies all three injected functions so the rebuilt tree keeps the
   * same mode check and runners.
   */
  private RunAsUserFunction(RunAsUserFunction copy, Tree[] body) {
    super(copy, body);
    this.getClientMode = copy.getClientMode;
    this.adminRunner = copy.adminRunner;
    this.userRunner = copy.userRunner;
  }

  @Override
  public RunAsUserFunction withChildren(Tree[] body) {
    return new RunAsUserFunction(this, body);
  }

  @Override
  public boolean supportsKeywords() {
    return true;
  }

  @Override
  public String[] getKeywords() {
    // Returns a copy so callers cannot change the shared static array. getExpectedKeywords below
    // hands out the array itself.
    return KEYWORDS.clone();
  }

  @Override
  public Tree withCastType(Type castType) {
    // Returns this instance unchanged when the cast type already matches, and otherwise copies it
    // with the same injected functions.
    if (sameCastType(castType)) {
      return this;
    }
    return new RunAsUserFunction(this.getClientMode, this.adminRunner, this.userRunner, this, castType);
  }

  @Override
  public Value eval0(EvalPath evalPath, AppianScriptContext context, Tree[] body) throws ScriptException {
    // Exactly three arguments are required. Any other count raises ParameterCountException before
    // the mode check.
    ParameterCountException.check(body, 3, 3);

    // Any mode other than DESIGN, including a null mode, is rejected as a parse error that names
    // the function id.
    if (!ClientMode.DESIGN.equals(this.getClientMode.apply(context))) {
      throw new ParseTreeException(String.format(INVALID_FUNCTION_ERROR, id));
    }

    Tree[] reorderedBody = reorderKeywords(body);

    // First arg is `runAsAdmin`
    Value runAsAdmin = resolveValue(reorderedBody[0], evalPath, context);
    // When runAsAdmin is true, the username argument is never evaluated.
    if (runAsAdmin.booleanValue()) {
      // The expression is wrapped in a callable so it runs only inside the runner, under the admin
      // identity. Evaluating it first would run it as the caller.
      return this.adminRunner.apply(() -> reorderedBody[2].eval(evalPath, context));
    }

    // Second arg is `username` string
    Preconditions.checkNotNull(reorderedBody[1], "Username must not be null");
    String username = Type.STRING.castStorage(resolveValue(reorderedBody[1], evalPath, context), context);
    try {
      return this.userRunner.apply(username, () -> reorderedBody[2].eval(evalPath, context));
    } catch (Exception e) {
      LOG.debug(String.format("Error occurred while trying to evaluate expression with user %s", username), e);
      throw e;
    }
  }

  private Value resolveValue(Tree param, EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    // If the evaluated value wraps a ContextReference, it is dereferenced once, so callers get the
    // referenced value rather than the reference.
    Value value = param.eval(evalPath, context).getRuntimeValue();
    if (value.getValue() instanceof ContextReference) {
      value = ((ContextReference<Object>) value.getValue()).dereference();
    }
    return value;
  }

  @Override
  protected String[] getExpectedKeywords() {
    return KEYWORDS;
  }

  @Override
  protected Value eval(EvalPath evalPath, AppianScriptContext context, Value[] body) throws ScriptException {
    // Direct evaluation with already-evaluated arguments is rejected. Evaluation must go through
    // eval0 so the expression stays lazy.
    throw new FunctionException("TestAsUserFunction cannot be invoked directly");
  }

  @Override
  protected Tree defer0(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext) {
    // Deferral captures the lexical path and context into a new instance while keeping the
    // injected functions, source, id and arguments.
    return new RunAsUserFunction(
        this.getClientMode,
        this.adminRunner,
        this.userRunner,
        lexicalEvalPath,
        lexicalContext,
        this.source,
        this.id,
        this.args);
  }
}
