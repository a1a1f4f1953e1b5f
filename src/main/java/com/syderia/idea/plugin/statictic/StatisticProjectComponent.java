/*
 * Project-level statistics component that keeps the plugin's settings in public fields, persists
 * them through DefaultJDOMExternalizer and also serves as their settings page. initComponent
 * builds a StatisticPanel from the current settings, and projectOpened then wraps that panel in a
 * bottom tool window. Each setter stores its value and forwards it to the panel, so every setter,
 * projectOpened and disposeComponent expect initComponent to have already created the panel. The
 * settings page edits a StatisticConfiguration form, and apply and reset copy values between that
 * form and this component before re-activating the panel.
 */
package com.syderia.idea.plugin.statictic;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.DefaultJDOMExternalizer;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizable;
import com.intellij.openapi.util.JDOMExternalizableStringList;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.peer.PeerFactory;
import com.intellij.ui.content.Content;
import com.syderia.idea.plugin.statictic.swing.StatisticPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Statistic Project Component implementation
 *
 */
public class StatisticProjectComponent implements ProjectComponent, Configurable, JDOMExternalizable {
    /**
     * Separator for the extension list in fileTypes, used by getExcluded.
     */
    private static final String DELIMITER = ";";
    /**
     * Tool window id; registration in projectOpened and removal in projectClosed must use the same
     * value.
     */
    private static final String STATISTIC_ID = "Statistic";
    private static final Logger LOGGER = Logger.getInstance(StatisticProjectComponent.class.getName());
    /**
     * Both icons are loaded from the classpath once, when the class is loaded.
     */
    private static final ImageIcon IMAGE_ICON = new ImageIcon(StatisticProjectComponent.class.getResource("/icons/presentation_b_128.png"));
    private static final ImageIcon ICON_STATISTIC = new ImageIcon(StatisticProjectComponent.class.getResource("/icons/statistic_13.png"));
    private final Project project;
    /**
     * Created lazily by createComponent and cleared by disposeUIResources; while it is null,
     * isModified, apply and reset do nothing.
     */
    private StatisticConfiguration form;
    private StatisticPanel panel;
    /**
     * These settings are public non-final fields so that DefaultJDOMExternalizer can read and
     * write them in readExternal and writeExternal.
     */
    public boolean excludeCompilerOutput = true;
    public boolean excludeIdea9ArtifactDirectory = true;
    public boolean excludeGitArtifactDirectory = true;
    public boolean excludeSubversionArtifactDirectory = true;
    public boolean excludeDotArtifactDirectory = false;
    public boolean excludeTargetDirectories = true;
    public boolean activateWhenOpenProject = false;
    /**
     * The same list instance is passed to the panel; setExcludedDirectories refills it in place
     * rather than replacing it.
     */
    public JDOMExternalizableStringList excludedDirectories = new JDOMExternalizableStringList();
    /**
     * Extensions separated by semicolons; String.split drops the trailing empty entry, so
     * "gif;png;" yields just gif and png.
     */
    public String fileTypes = "class;svn-base;svn-work;Extra;gif;png;jpg;jpeg;bmp;tga;tiff;ear;war;zip;jar;iml;iws;ipr;bz2;gz;";

    public StatisticProjectComponent(Project project) {
        this.project = project;
    }

    /**
     * The panel receives a snapshot of every setting. If construction throws, the error is shown
     * in a dialog and panel stays null.
     */
    public void initComponent() {
        LOGGER.info("Plugin '" + getComponentName() + "' has been activated for project=" + project.getName());
        try {
            panel = new StatisticPanel(getExcluded(), excludeCompilerOutput, excludeIdea9ArtifactDirectory, excludeGitArtifactDirectory, excludeSubversionArtifactDirectory, excludeDotArtifactDirectory, excludeTargetDirectories, excludedDirectories);
        } catch (Exception e) {
            e.printStackTrace();
            openExceptionDialog(e);
        }
    }

    /**
     * Message dialogs have to run on the Swing event dispatch thread, so calls from other threads
     * are queued with invokeLater; the parameter is final so the anonymous Runnable can capture
     * it.
     */
    private void openExceptionDialog(final Exception e) {
        if (SwingUtilities.isEventDispatchThread()) {
            Messages.showMessageDialog("Exception=" + e, "Exception", Messages.getErrorIcon());
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Messages.showMessageDialog("Exception=" + e, "Exception", Messages.getErrorIcon());
                }
            });
        }
    }

    /**
     * A null fileTypes gives an empty list. Interior empty entries survive the split, so "a;;b"
     * gives a, an empty string, and b.
     */
    private List<String> getExcluded() {
        return fileTypes != null ? Arrays.asList(fileTypes.split(DELIMITER)) : new ArrayList<String>();
    }

    public void disposeComponent() {
        LOGGER.info("Plugin '" + getComponentName() + "' has been deactivated for project=" + project.getName());
        panel.disposeComponent();
    }

    @NotNull
    public String getComponentName() {
        return "StatisticProjectComponent";
    }

    /**
     * The panel is always shown as tool window content, but it only starts computing on open when
     * activateWhenOpenProject is set.
     */
    public void projectOpened() {
        ToolWindow window = ToolWindowManager.getInstance(project).registerToolWindow(STATISTIC_ID, false,
                ToolWindowAnchor.BOTTOM);
        window.setIcon(StatisticProjectComponent.ICON_STATISTIC);
        Content content = PeerFactory.getInstance().getContentFactory().createContent(panel, null, false);
        window.getContentManager().addContent(content);
        if (activateWhenOpenProject) {
            panel.activate(project);
        }
    }

    public void projectClosed() {
        ToolWindowManager.getInstance(project).unregisterToolWindow(STATISTIC_ID);
    }

    public String getFileTypes() {
        return fileTypes;
    }

    /**
     * Like the other setters below, this updates the field first and then pushes the parsed list
     * to the panel so it reflects the change.
     */
    public void setFileTypes(String fileTypes) {
        this.fileTypes = fileTypes;
        panel.setFileTypes(getExcluded());
    }

    public boolean isExcludeCompilerOutput() {
        return excludeCompilerOutput;
    }

    public void setExcludeCompilerOutput(boolean excludeCompilerOutput) {
        this.excludeCompilerOutput = excludeCompilerOutput;
        panel.setExcludeCompilerOutputDirectories(excludeCompilerOutput);
    }

    public boolean isExcludeIdea9ArtifactDirectory() {
        return excludeIdea9ArtifactDirectory;
    }

    public void setExcludeIdea9ArtifactDirectory(boolean excludeIdea9ArtifactDirectory) {
        this.excludeIdea9ArtifactDirectory = excludeIdea9ArtifactDirectory;
        panel.setExcludeIdea9ArtifactDirectory(excludeIdea9ArtifactDirectory);
    }

    public boolean isExcludeGitArtifactDirectory() {
        return excludeGitArtifactDirectory;
    }

    public void setExcludeGitArtifactDirectory(boolean excludeGitArtifactDirectory) {
        this.excludeGitArtifactDirectory = excludeGitArtifactDirectory;
        panel.setExcludeGitArtifactDirectory(excludeGitArtifactDirectory);
    }

    public boolean isExcludeSubversionArtifactDirectory() {
        return excludeSubversionArtifactDirectory;
    }

    public void setExcludeSubversionArtifactDirectory(boolean excludeSubversionArtifactDirectory) {
        this.excludeSubversionArtifactDirectory = excludeSubversionArtifactDirectory;
        panel.setExcludeSubversionArtifactDirectory(excludeSubversionArtifactDirectory);
    }

    public boolean isExcludeDotArtifactDirectory() {
        return excludeDotArtifactDirectory;
    }

    public void setExcludeDotArtifactDirectory(boolean excludeDotArtifactDirectory) {
        this.excludeDotArtifactDirectory = excludeDotArtifactDirectory;
        panel.setExcludeDotArtifactDirectory(excludeDotArtifactDirectory);
    }

    public boolean isExcludeTargetDirectories() {
        return excludeTargetDirectories;
    }

    public void setExcludeTargetDirectories(boolean excludeTargetDirectories) {
        this.excludeTargetDirectories = excludeTargetDirectories;
        panel.setExcludeTargetOutputDirectories(excludeTargetDirectories);
    }

    public boolean isActivateWhenOpenProject() {
        return activateWhenOpenProject;
    }

    public void setActivateWhenOpenProject(boolean activateWhenOpenProject) {
        this.activateWhenOpenProject = activateWhenOpenProject;
        panel.setActivateWhenOpenProject(activateWhenOpenProject);
    }

    public List<String> getExcludedDirectories() {
        return excludedDirectories;
    }

    /**
     * The list is cleared and refilled in place so the panel, which holds this same instance, sees
     * the new entries; every element must be a String because of the cast.
     */
    public void setExcludedDirectories(Object[] directories) {
        excludedDirectories.clear();
        for (Object directory : directories) {
            excludedDirectories.add((String) directory);
        }
        panel.setExcludedDirectories(excludedDirectories);
    }

    @Nls
    public String getDisplayName() {
        return "Statistic";
    }

    public Icon getIcon() {
        return StatisticProjectComponent.IMAGE_ICON;
    }

    public String getHelpTopic() {
        return null;
    }

    /**
     * A single form is reused until disposeUIResources releases it.
     */
    public JComponent createComponent() {
        if (form == null) {
            form = new StatisticConfiguration(project);
        }
        return form.getRootComponent();
    }

    /**
     * Reports no changes when the settings page has not been opened.
     */
    public boolean isModified() {
        return form != null && form.isModified(this);
    }

    /**
     * Copies the form's values into this component, then re-activates the panel so the statistics
     * are recomputed with the new settings.
     */
    public void apply() throws ConfigurationException {
        if (form != null) {
            form.getData(this);
            panel.activate(project);
        }
    }

    /**
     * Copies this component's values back into the form, discarding any edits, and re-activates
     * the panel.
     */
    public void reset() {
        if (form != null) {
            form.setData(this);
            panel.activate(project);
        }
    }

    public void disposeUIResources() {
        form = null;
    }

    /**
     * Fills the public setting fields from the stored XML element.
     */
    public void readExternal(Element element) throws InvalidDataException {
        DefaultJDOMExternalizer.readExternal(this, element);
    }

    public void writeExternal(Element element) throws WriteExternalException {
        DefaultJDOMExternalizer.writeExternal(this, element);
    }
}
