package com.fenvevel.serviceDownload;

import com.fenvevel.download.Data;
import com.fenvevel.serviceDownload.IRemoteBackgroundServiceDownloadCallback;

interface IRemoteBackgroundServiceDownload {
	Data getData();
	void downloadCircuit(int id, String lang);
	void cancelCircuitDownload(int id, int type);
	void registerCallback(IRemoteBackgroundServiceDownloadCallback cb);
	void unregisterCallback(IRemoteBackgroundServiceDownloadCallback cb);
}
