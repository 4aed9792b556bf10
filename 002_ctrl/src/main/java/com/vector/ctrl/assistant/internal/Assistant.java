/*
 * Shows an assistant wizard in a dialog and returns the value it applies, if any. The wizard gets
 * the specification creator plus a callback that stores each applied result in a shared list,
 * which is read once the dialog closes.
 */
package com.vector.ctrl.assistant.internal;

import com.vector.ctrl.assistant.AssistantWizard;
import com.vector.ctrl.assistant.IAssistant;
import com.vector.ctrl.assistant.IAssistantSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizard;

/**
 * See {@link IAssistant}.
 * 
 */
public class Assistant implements IAssistant
{
    @Override
    public <T> Optional<T> show(Consumer<IAssistantSpecification<T>> parSpecificationCreator)
    {
        // A final list lets the anonymous callback record the result.
        final List<T> result = new ArrayList<>(1);

        IWizard assistantWizard = new AssistantWizard<>(parSpecificationCreator, new Consumer<T>()
        {
            @Override
            public void accept(T parApplyResult)
            {
                result.add(parApplyResult);
            }
        });

        // The creator's class name keys the dialog-settings section.
        Dialog assistantDialog = new AssistantDialog(assistantWizard, parSpecificationCreator.getClass().getName());
        assistantDialog.open();
        // If the callback never ran, or stored null, the result is empty.
        T res = (!result.isEmpty()) ? result.get(0) : null;
        return Optional.ofNullable(res);
    }
}
