package com.galtefen.vdoc.sdk.interfaces;

/** a form of a process definition */
public interface IForm {

	String getName();
}
