package com.calrotec.util;

import java.awt.Component;
import java.awt.Container;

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
		int x = initialX;
		for (int c = 0; c < cols; c++) {
			int width = 0;
			for (int r = 0; r < rows; r++) {
				width = Math.max(width, parent.getComponent(r * cols + c).getPreferredSize().width);
			}
			for (int r = 0; r < rows; r++) {
				Component cell = parent.getComponent(r * cols + c);
				layout.getConstraints(cell).setX(Spring.constant(x));
				layout.getConstraints(cell).setWidth(Spring.constant(width));
			}
			x += width + xPad;
		}
		int y = initialY;
		for (int r = 0; r < rows; r++) {
			int height = 0;
			for (int c = 0; c < cols; c++) {
				height = Math.max(height, parent.getComponent(r * cols + c).getPreferredSize().height);
			}
			for (int c = 0; c < cols; c++) {
				Component cell = parent.getComponent(r * cols + c);
				layout.getConstraints(cell).setY(Spring.constant(y));
				layout.getConstraints(cell).setHeight(Spring.constant(height));
			}
			y += height + yPad;
		}
		// The panel itself ends after the last column and row.
		SpringLayout.Constraints panel = layout.getConstraints(parent);
		panel.setConstraint(SpringLayout.EAST, Spring.constant(x));
		panel.setConstraint(SpringLayout.SOUTH, Spring.constant(y));
	}
}
