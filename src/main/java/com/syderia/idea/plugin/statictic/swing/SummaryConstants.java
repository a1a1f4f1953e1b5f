package com.syderia.idea.plugin.statictic.swing;

import java.awt.Font;

/**
 * Shared look of the summary rows.
 */
public interface SummaryConstants {
  Font FONT = new Font(Font.DIALOG, Font.BOLD, 12);
}
