package com.galtefen.vdoc.sdk.interfaces;

/**
 * The report of a treatment: its messages and whether it failed.
 */
public interface IReport {
}
