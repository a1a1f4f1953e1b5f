/*
 * Application-level IntelliJ component that logs when the platform initializes and disposes it,
 * and can show a fixed information dialog.
 */
package com.syderia.idea.plugin.statictic;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.Messages;

import org.jetbrains.annotations.NotNull;

public class StatisticApplicationComponent implements ApplicationComponent {
  private final static Logger LOGGER = Logger.getInstance(StatisticApplicationComponent.class.getName());

  /**
   * Both lifecycle log lines take their name from getComponentName, so changing that string
   * changes the logged text.
   */
  public void initComponent() {
    LOGGER.info("Plugin '" + getComponentName() + "' has been activated.");
  }

  public void disposeComponent() {
    LOGGER.info("Plugin '" + getComponentName() + "' has been deactivated.");
  }

  @NotNull
  public String getComponentName() {
    return "StatisticApplicationComponent";
  }

  /**
   * Opens a modal information dialog whose message and title are constants.
   */
  public void showStatistic(AnActionEvent event) {
    String message = "V2.5";
    String title = "Statistic plugin info.";
    Messages.showMessageDialog(message, title, Messages.getInformationIcon());
  }
}
