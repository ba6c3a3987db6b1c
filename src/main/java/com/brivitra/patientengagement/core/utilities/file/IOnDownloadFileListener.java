package com.brivitra.patientengagement.core.utilities.file;

/**
 * Told about a document download; a parameter of IMyChartRefComponentAPI.downloadDocument.
 */
public interface IOnDownloadFileListener {
}
