/*
 * Runs StatisticUtils on real files in a temporary folder. getVirtualFiles collects the files
 * under a local root, and processVirtualFiles groups them into overview rows, each holding a
 * LOCBean per file with total, blank, comment and source counts. One test pins down how lines are
 * classified, and the other checks that a scan releases the files it opens.
 */
package com.syderia.idea.plugin.statictic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.vfs.VirtualFile;
import com.sun.management.UnixOperatingSystemMXBean;
import com.syderia.idea.plugin.statictic.swing.overview.StatisticRowBeanOverview;

import ideahost.LocalVirtualFile;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How StatisticUtils sorts a file's lines into blank, comment and source.
 */
public class StatisticUtilsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void linesAreBlankCommentOrSource() throws Exception {
    File file = folder.newFile("A.java");
    Files.write(file.toPath(), ("   \n"       // blank
        + "// line\n"                          // comment
        + "/* one */\n"                        // comment
        + "/*\n"                               // comment
        + "  inside\n"                         // comment
        + "*/ int a;\n"                        // comment: the end line counts as comment
        + "int b; // trailing\n"               // source
        + "int c; /* trailing */\n").getBytes("UTF-8"));  // source
    // The folder holds one file, so the first row's only entry is that file.
    StatisticRowBeanOverview row = StatisticUtils.processVirtualFiles(StatisticUtils.getVirtualFiles(new VirtualFile[]{new LocalVirtualFile(folder.getRoot())})).iterator().next();
    LOCBean loc = row.getFiles().values().iterator().next();
    // The counts are joined into one string so a failure shows all four at once: 8 lines, 1 blank,
    // 5 comment (the two single-line comments plus the three lines of the block) and 2 source.
    assertEquals("8 1 5 2", loc.getTotal() + " " + loc.getBlank() + " " + loc.getComment() + " " + loc.getCode());
  }

  @Test
  public void scanningLeavesNoFileOpen() throws Exception {
    for (int i = 0; i < 20; i++) {
      Files.write(folder.newFile("F" + i + ".java").toPath(), "int a;\n".getBytes("UTF-8"));
    }
    VirtualFile[] root = {new LocalVirtualFile(folder.getRoot())};
    // A first scan runs before measuring, so descriptors opened once by class loading or caching
    // are already in the baseline.
    StatisticUtils.processVirtualFiles(StatisticUtils.getVirtualFiles(root));
    // The cast holds only on a JVM whose operating system bean is the Unix one.
    UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    long open = system.getOpenFileDescriptorCount();
    StatisticUtils.processVirtualFiles(StatisticUtils.getVirtualFiles(root));
    // Scanning the twenty files again must not leave the descriptor count higher than the
    // baseline.
    assertTrue(system.getOpenFileDescriptorCount() <= open);
  }
}
