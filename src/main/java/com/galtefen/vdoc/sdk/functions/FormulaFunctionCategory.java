package com.galtefen.vdoc.sdk.functions;

/**
 * The group a formula function is listed under.
 */
public class FormulaFunctionCategory {
}
