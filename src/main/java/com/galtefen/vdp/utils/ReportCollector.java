package com.galtefen.vdp.utils;

import com.galtefen.vdoc.sdk.interfaces.IReport;

/**
 * Collects the messages of a treatment.
 */
public class ReportCollector implements IReport {
}
