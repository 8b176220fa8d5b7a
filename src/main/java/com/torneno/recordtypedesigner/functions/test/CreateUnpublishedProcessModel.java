/*
 * Implements an expression function, registered under a test_ id, that builds a process model with
 * the given name in the given folder id. It saves the model through
 * ProcessDesignService.createProcessModel, makes no publish call, and returns the saved model's
 * UUID as text. The keywords are set once in the constructor rather than through a getKeywords
 * override.
 */
package com.torneno.recordtypedesigner.functions.test;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.process.builder.ProcessModelBuilder;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessModel;

import java.util.Locale;

/**
 * test_createUnpublishedProcessModel(Text processName, Integer processFolderId)
 */

public class CreateUnpublishedProcessModel extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "test_createUnpublishedProcessModel");
    private static final String[] KEYWORDS = { "processName", "processFolderId" };
    private final transient ProcessDesignService processDesignService;

    public CreateUnpublishedProcessModel(ProcessDesignService utProcessDesignService) {
        this.processDesignService = utProcessDesignService;
        setKeywords(KEYWORDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        check(args, 2, 2);

        String pmName = (String) args[0].getValue();
        // A null folder id throws NullPointerException where it is unboxed below, and a non-Integer
        // argument fails the cast.
        Integer pmFolderId = (Integer) args[1].getValue();

        // The builder always uses Locale.US, whatever locale the expression context carries.
        ProcessModelBuilder processModelBuilder = new ProcessModelBuilder(processDesignService, Locale.US);
        // The one name argument becomes both the model name and the process name.
        ProcessModel processModel = processModelBuilder
                .withName(pmName)
                .withProcessName(pmName)
                .inFolder(pmFolderId)
                .build();

        // Only the service call is wrapped, so errors from the builder propagate unwrapped.
        try {
            ProcessModel validUnpublishedProcessModel = processDesignService.createProcessModel(processModel);
            return Type.STRING.valueOf(validUnpublishedProcessModel.getUuid());
        } catch (Exception e) {
            // Any failure is rethrown as an unchecked RuntimeException that keeps the original
            // cause, not as a ScriptException.
            throw new RuntimeException("Failed to create the unpublished process model", e);
        }
    }

}
