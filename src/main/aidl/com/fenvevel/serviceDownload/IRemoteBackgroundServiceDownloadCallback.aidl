package com.fenvevel.serviceDownload;

import com.fenvevel.download.Data;

interface IRemoteBackgroundServiceDownloadCallback {
	void dataChanged(in Data data);
}
