package com.galtefen.vdoc.sdk.interfaces;

/** a controller of a module element on a screen */
public interface IController {
}
