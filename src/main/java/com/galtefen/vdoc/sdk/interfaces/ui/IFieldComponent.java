/*
 * A field component that validates itself, optionally checking mandatory values.
 */
package com.galtefen.vdoc.sdk.interfaces.ui;

public interface IFieldComponent {

	boolean validate(boolean checkMandatory);
}
