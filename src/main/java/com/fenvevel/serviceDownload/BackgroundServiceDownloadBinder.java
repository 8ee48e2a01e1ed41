/*
 * Exposes the download service to bound clients: each call forwards to the service given at
 * construction, and registered callbacks receive progress and end-of-download Data from that
 * service.
 */
package com.fenvevel.serviceDownload;

import android.os.RemoteException;
import android.util.Log;

import com.fenvevel.download.Data;

public class BackgroundServiceDownloadBinder extends IRemoteBackgroundServiceDownload.Stub{
	private BackgroundServiceDownload service=null;
	
	public BackgroundServiceDownloadBinder(BackgroundServiceDownload service){
		Log.d("MyLogs","BackgroundServiceDownloadBinder::constructeur");
		this.service=service;
	}

	public Data getData() throws RemoteException{
		Log.d("MyLogs","BackgroundServiceDownloadBinder::getData");
		// Null until the service first broadcasts progress or an end state; afterwards the last
		// Data sent.
		return service.getData();
	}

	@Override
	public void downloadCircuit(int id,String lang) throws RemoteException {
		// Returns once the circuit's items are queued and its notification is posted; the files
		// are fetched later on the service's loader thread.
		service.downloadCircuit(id,lang);
		Log.d("MyLogs","BackgroundServiceDownloadBinder::downloadCircuit");
	}
	
	public void cancelCircuitDownload(int id,int type) throws RemoteException{
		service.cancelCircuitDownload(id,type);
		Log.d("MyLogs","BackgroundServiceDownloadBinder::cancelCircuitDownload");
	}
	
	@Override
	public void registerCallback(IRemoteBackgroundServiceDownloadCallback cb) throws RemoteException {
		Log.d("MyLogs","BackgroundServiceDownloadBinder::registerCallback");
		if (cb != null) {service.getCallbacks().register(cb);} 
	}

	@Override
	public void unregisterCallback(IRemoteBackgroundServiceDownloadCallback cb) throws RemoteException {
		Log.d("MyLogs","BackgroundServiceDownloadBinder::unregisterCallback");
		if (cb != null) {service.getCallbacks().unregister(cb);} 
	}
}
