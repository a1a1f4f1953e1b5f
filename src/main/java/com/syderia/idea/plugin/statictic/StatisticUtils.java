/*
 * Finds project files, groups them by lower-case extension and computes per-extension size and
 * line-count statistics. getVirtualFiles(Project) collects the base directory's children and every
 * module directory, and the array overload walks them recursively into an extension-to-files map.
 * processVirtualFiles reads each file of that map, classifies its lines as blank, comment or
 * source through getLOCBean, and aggregates sum, minimum, maximum and average into one
 * StatisticRowBeanOverview per extension.
 */
package com.syderia.idea.plugin.statictic;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.syderia.idea.plugin.statictic.swing.overview.StatisticBeanValues;
import com.syderia.idea.plugin.statictic.swing.overview.StatisticRowBeanOverview;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to provide statistic information
 *
 */
public final class StatisticUtils {
    /**
     * The single-line and block-start markers are only recognised at the start of a trimmed line,
     * while the block end is found anywhere in a line.
     */
    private static final String COMMENT_SINGLE_LINE = "//";
    private static final String COMMENT_MULTI_LINE_START = "/*";
    private static final String COMMENT_MULTI_LINE_END = "*/";

    private StatisticUtils() {
    }

    /**
     * Byte sizes come from VirtualFile.getLength and line counts from the total in each LOCBean.
     * The minimum and maximum start at the extreme values so that the first file sets both of
     * them.
     */
    public static Set<StatisticRowBeanOverview> processVirtualFiles(Map<String, Set<VirtualFile>> type2VirtualFile) {
        Set<StatisticRowBeanOverview> overviews = new HashSet<>();
        for (Map.Entry<String, Set<VirtualFile>> entry : type2VirtualFile.entrySet()) {
            String type = entry.getKey();
            Set<VirtualFile> virtualFiles = entry.getValue();
            Map<VirtualFile, LOCBean> type2Values = new HashMap<>();

            long minLOB = Long.MAX_VALUE;
            int minLOC = Integer.MAX_VALUE;
            long sumLOB = 0;
            int sumLOC = 0;
            long maxLOB = Long.MIN_VALUE;
            int maxLOC = Integer.MIN_VALUE;

            for (VirtualFile virtualFile : virtualFiles) {
                // Get LOC
                LOCBean locBean = getLOCBean(virtualFile);
                // The total includes blank and comment lines, not only source lines.
                int lineCount = locBean.getTotal();

                // Calculation
                minLOB = Math.min(minLOB, virtualFile.getLength());
                minLOC = Math.min(minLOC, lineCount);
                sumLOB += virtualFile.getLength();
                maxLOB = Math.max(maxLOB, virtualFile.getLength());
                maxLOC = Math.max(maxLOC, lineCount);

                // Save values
                type2Values.put(virtualFile, locBean);

                sumLOC += lineCount;
            }

            // Create row bean
            StatisticBeanValues<Long> sizes = new StatisticBeanValues<>(sumLOB, minLOB, maxLOB, sumLOB / virtualFiles.size());
            StatisticBeanValues<Integer> loc = new StatisticBeanValues<>(sumLOC, minLOC, maxLOC, sumLOC / virtualFiles.size());
            overviews.add(new StatisticRowBeanOverview(type2Values, type, virtualFiles.size(), sizes, loc));
        }
        return overviews;
    }

    /**
     * Read VirtualFiles and group them by extension
     *
     * @param project project you want to read
     * @return Map with all files grouped by extension
     */
    public static Map<String, Set<VirtualFile>> getVirtualFiles(Project project) {
        Map<String, Set<VirtualFile>> type2VirtualFile = new HashMap<>();

        // Get directories in project root path
        VirtualFile dir = project.getBaseDir();
        // A project without a base directory yields an empty map.
        if (dir != null) {
            VirtualFile[] projectRootFiles = dir.getChildren();
            Set<VirtualFile> rootFiles = new HashSet<>(Arrays.asList(projectRootFiles));

            // Read virtual files of modules
            Set<VirtualFile> moduleDirectories = new HashSet<>();
            // Each module contributes the directory containing its module file, and the HashSet
            // merge drops any that are already among the root children.
            Module[] modules = ModuleManager.getInstance(project).getModules();
            for (Module module : modules) {
                VirtualFile moduleFile = module.getModuleFile();
                if (moduleFile != null) {
                    moduleDirectories.add(moduleFile.getParent());
                }
            }

            // Marge files
            Set<VirtualFile> allFiles = new HashSet<>();
            allFiles.addAll(rootFiles);
            allFiles.addAll(moduleDirectories);

            // Read files
            type2VirtualFile.putAll(getVirtualFiles(allFiles.toArray(new VirtualFile[allFiles.size()])));
        }
        return type2VirtualFile;
    }

    /**
     * Any entry with children is descended into, and its results are merged per extension, with a
     * child's set reused when the key is new. Entries without children are kept only when they are
     * files with a non-blank extension, so empty directories and extension-less files are dropped.
     */
    public static Map<String, Set<VirtualFile>> getVirtualFiles(VirtualFile[] virtualFiles) {
        Map<String, Set<VirtualFile>> type2VirtualFile = new HashMap<>();
        for (VirtualFile virtualFile : virtualFiles) {
            if (virtualFile.getChildren() != null && virtualFile.getChildren().length != 0) {
                Map<String, Set<VirtualFile>> children = getVirtualFiles(virtualFile.getChildren());
                for (Map.Entry<String, Set<VirtualFile>> entry : children.entrySet()) {
                    if (type2VirtualFile.containsKey(entry.getKey())) {
                        type2VirtualFile.get(entry.getKey()).addAll(entry.getValue());
                    } else {
                        type2VirtualFile.put(entry.getKey(), entry.getValue());
                    }
                }
            } else {
                if (!virtualFile.isDirectory()) {
                    String extension = virtualFile.getExtension();
                    if (extension != null && extension.trim().length() > 0) {
                        // Lower-casing makes "JAVA" and "java" land in the same group.
                        extension = extension.toLowerCase();
                        if (!type2VirtualFile.containsKey(extension)) {
                            type2VirtualFile.put(extension, new HashSet<VirtualFile>());
                        }
                        type2VirtualFile.get(extension).add(virtualFile);
                    }
                }
            }
        }
        return type2VirtualFile;
    }

    private static int getLineCount(VirtualFile virtualFile) {
        int lineCount = 0;
        try (InputStream inputStream = virtualFile.getInputStream()) {
            lineCount = getLineCount(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lineCount;
    }

    /**
     * The stream is closed by try-with-resources, and a file that cannot be opened or read counts
     * as zero lines of every kind.
     */
    private static LOCBean getLOCBean(VirtualFile virtualFile) {
        LOCBean locBean = new LOCBean(0, 0, 0, 0);
        try (InputStream inputStream = virtualFile.getInputStream()) {
            locBean = getLOCBean(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return locBean;
    }

    private static int getLineCount(InputStream inputStream) {
        int lineCount = 0;
        try {
            InputStream f = new BufferedInputStream(inputStream);
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(f));
            while (lnr.readLine() != null) {
                lineCount++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lineCount;
    }

    private static LOCBean getLOCBean(InputStream inputStream) {
        Integer lineCount = 0;
        Integer lineCountBlank = 0;
        Integer lineCountComment = 0;
        Integer lineCountSource = 0;

        try {
            InputStream f = new BufferedInputStream(inputStream);
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(f));

            boolean isMultiLineComment = false;
            String line;
            while ((line = lnr.readLine()) != null) {
                if (line != null) {
                    lineCount++;

                    // Cleanup line
                    line = line.trim();

                    // Check if we ar empty line
                    if (line.length() == 0) {
                        lineCountBlank++;
                        continue;
                    }
                    if (line.startsWith(COMMENT_SINGLE_LINE)) {
                        lineCountComment++;
                        continue;
                    }

                    // Check if we are in multi line comment
                    if (isMultiLineComment) {
                        lineCountComment++;
                        if (line.contains(COMMENT_MULTI_LINE_END)) {
                            isMultiLineComment = false;
                        }
                        continue;
                    }
                    if (line.startsWith(COMMENT_MULTI_LINE_START)) {
                        lineCountComment++;
                        if (!line.contains(COMMENT_MULTI_LINE_END)) {
                            isMultiLineComment = true;
                        }
                        continue;
                    }
                    lineCountSource++;
                }
            }
        } catch (IOException e) {
            // On a read error, the counts gathered so far are still returned.
            e.printStackTrace();
        }

        return new LOCBean(lineCount, lineCountBlank, lineCountComment, lineCountSource);
    }
}
