package com.calrotec.util;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid placement for panels that use a SpringLayout.
 */
public class SpringUtilities {

	/**
	 * Lays the first rows x cols components of parent out as a grid, filled row by row. Each
	 * column is as wide as the widest preferred width in it and each row as tall as the tallest.
	 * The grid starts at (initialX, initialY), with xPad between columns and yPad between rows.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
			int initialX, int initialY, int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		int[] widths = new int[cols];
		int[] heights = new int[rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				Dimension size = parent.getComponent(r * cols + c).getPreferredSize();
				widths[c] = Math.max(widths[c], size.width);
				heights[r] = Math.max(heights[r], size.height);
			}
		}
		int x = initialX;
		int y = initialY;
		for (int r = 0; r < rows; r++) {
			x = initialX;
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
				cell.setX(Spring.constant(x));
				cell.setY(Spring.constant(y));
				cell.setWidth(Spring.constant(widths[c]));
				cell.setHeight(Spring.constant(heights[r]));
				x += widths[c] + xPad;
			}
			y += heights[r] + yPad;
		}
		// The panel itself ends after the last column and row.
		SpringLayout.Constraints panel = layout.getConstraints(parent);
		panel.setConstraint(SpringLayout.EAST, Spring.constant(x));
		panel.setConstraint(SpringLayout.SOUTH, Spring.constant(y));
	}
}
