// Stand-in for the platform: the host's start, which loads the module and evaluates one expression.
package com.torneno.host;

import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.SpecialFunctionSupplier;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.expr.reaction.ReactionRegistry;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.recordtypedesigner.RecordTypeDesignerSourcesSpringConfig;
import com.torneno.recordtypedesigner.RecordTypeDesignerSpringConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class HostExample {
  public static AnnotationConfigApplicationContext start() {
    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
        RecordTypeDesignerSpringConfig.class, RecordTypeDesignerSourcesSpringConfig.class);
    ExpressionEvaluator.register(context.getBeansOfType(FunctionSupplier.class).values(),
        context.getBeansOfType(SpecialFunctionSupplier.class).values());
    ExpressionEvaluator.setRecordTypes(context.getBean(RecordTypeDefinitionService.class));
    ReactionRegistry.register(context.getBeansOfType(ReactionFunction.class).values());
    return context;
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: HostExample <expression>");
      System.exit(2);
    }
    try (AnnotationConfigApplicationContext context = start()) {
      System.out.println(ExpressionEvaluator.eval(args[0]));
    }
  }
}
