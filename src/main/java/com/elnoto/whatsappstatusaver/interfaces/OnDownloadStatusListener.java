package com.elnoto.whatsappstatusaver.interfaces;

/**
 * DownloadStatusHelper keys each event by url. progress is its computed percentage. A download
 * ends with OnDownloadFinished when the file is saved, else with OnDownloadFailed.
 */
public interface OnDownloadStatusListener {
    void OnDownloadStart(String url);
    void OnDownloadProgress(String url, int progress);
    void OnDownloadFinished(String url, String path, String filename, String tag);
    void OnDownloadFailed(String url);
}
