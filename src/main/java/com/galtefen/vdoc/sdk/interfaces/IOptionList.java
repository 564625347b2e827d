package com.galtefen.vdoc.sdk.interfaces;

/**
 * The options a list field offers.
 */
public interface IOptionList {

	public interface IOption {

		/**
		 * The key stored when the option is chosen; getLabel is what the list shows.
		 */
		public Object getKey();

		public String getLabel();
	}
}
