package com.galtefen.vdoc.sdk.functions;

import com.galtefen.vdp.workflow.classes.IFormulaContext;

/**
 * A function of the tests' declaration, with varargs.
 */
public class MaxFunction {

	public void initialize(IFormulaContext context) {
	}

	/**
	 * The count times 1000 plus the largest value shows how many arguments were packed, so (1;
	 * 7.5; 2) gives 3007.5.
	 */
	public double execute(double... values) {
		// Starting at 0 makes an empty call give 0 and negative values count as 0.
		double max = 0;
		for (double value : values) {
			max = Math.max(max, value);
		}
		return values.length * 1000 + max;
	}
}
