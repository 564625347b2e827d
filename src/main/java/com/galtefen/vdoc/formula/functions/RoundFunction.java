package com.galtefen.vdoc.formula.functions;

import com.galtefen.vdp.workflow.classes.IFormulaContext;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @Round(value; [decimals]): the value rounded half up to the number of decimals (0 by default).
 */
public class RoundFunction {

	public void initialize(IFormulaContext context) {
		// rounding reads nothing from its context
	}

	public BigDecimal execute(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP);
	}
}
