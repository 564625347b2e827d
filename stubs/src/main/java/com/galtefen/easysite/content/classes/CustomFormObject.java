// Stand-in for the site designer's parsed form: its root block, its computed fields and their formulas
package com.galtefen.easysite.content.classes;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.commons.formulas.FormulaTree;
import com.galtefen.easysite.content.definitions.BlockDefinition;
import com.galtefen.vdoc.sdk.interfaces.IForm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomFormObject {

	private final BlockDefinition rootBlock;

	private final Map<String, Formula> listFieldFormula = new LinkedHashMap<String, Formula>();

	private final FormulaTree formulaTree = new FormulaTree(listFieldFormula);

	public CustomFormObject(BlockDefinition rootBlock) {
		this.rootBlock = rootBlock;
	}

	public BlockDefinition getRootBlock() {
		return rootBlock;
	}

	public Map<String, Formula> getListFieldFormula() {
		return listFieldFormula;
	}

	public FormulaTree getFormulaTree() {
		return listFieldFormula.isEmpty() ? null : formulaTree;
	}

	public List<IForm> getSubForms() {
		return new ArrayList<IForm>();
	}
}
