/*
 * Menu action that fetches the application-level StatisticApplicationComponent and passes the
 * triggering event to its showStatistic method.
 */
package com.syderia.idea.plugin.statictic;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;

/**
 * Action implementation, show statistics
 *
 */
public class StatisticVersionAction extends AnAction {
    public void actionPerformed(AnActionEvent anActionEvent) {
        StatisticApplicationComponent component = ApplicationManager.getApplication().getComponent(StatisticApplicationComponent.class);
        component.showStatistic(anActionEvent);
    }
}
