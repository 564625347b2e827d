package com.galtefen.vdp.utils;

import com.galtefen.vdoc.sdk.interfaces.IReport;

public class ReportCollector implements IReport {
}
