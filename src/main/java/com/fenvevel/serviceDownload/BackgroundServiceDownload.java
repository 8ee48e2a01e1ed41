package com.fenvevel.serviceDownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenvevel.download.Data;
import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;
import com.fenvevel.tools.zvTools;
import com.ixroza.zvGrandeGuerre.R;
import com.ixroza.zvGrandeGuerre.zvGrandeGuerreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

/**
 * Bound service that downloads a circuit's media into a local folder on one background thread and
 * reports progress to registered clients and through notifications.
 */
public class BackgroundServiceDownload extends Service {
	
	private BackgroundServiceDownloadBinder binder;
	
	private Data data;
	
	/**
	 * Holds the clients' remote callbacks and drops those whose process has died.
	 */
	final RemoteCallbackList<IRemoteBackgroundServiceDownloadCallback> callbacks
	= new RemoteCallbackList<IRemoteBackgroundServiceDownloadCallback>();
	
	private File downloadsDir;
	
	private Service myself=this;
	
	/**
	 * Both fields are set from binder calls and read by the loader thread while it copies, so
	 * they are volatile. m_transfering names the circuit being copied, 0 between copies.
	 */
	volatile boolean m_cancelDownload=false;
	volatile int     m_transfering=0;
	
	public RemoteCallbackList<IRemoteBackgroundServiceDownloadCallback> getCallbacks() {
		Log.d("MyLogs","BackgroundService::RemoteCallbackList");
		return callbacks;
	}
	
	/**
	 * Base notification id; each circuit uses this plus its own id, so its progress, done, cancel
	 * and error notices replace one another.
	 */
	public static int CIRCUIT_DOWNLOAD_NOTIFICATION=10000;
	
	/**
	 * Status codes sent to clients inside Data.
	 */
	public static int CIRCUIT_NO_DOWNLOAD=0;
	public static int CIRCUIT_DOWNLOAD_INPROCESS=1;
	public static int CIRCUIT_DOWNLOAD_COMPLETED=2;
	public static int CIRCUIT_DOWNLOAD_CANCELED=3;
	public static int CIRCUIT_DOWNLOAD_ERROR=4;
	
	/**
	 * Values of the type argument of cancelCircuitDownload.
	 */
	public static int TYPE_CANCEL=0;
	public static int TYPE_ERROR=1;
	
	
	
	@Override
	public void onCreate() {
		Log.d("MyLogs","BackgroundService::onCreate");
		
		binder=new BackgroundServiceDownloadBinder(this);
		
		// The loader runs one step below normal priority so downloads yield to foreground work.
		itemLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		// External storage is used when it is mounted, otherwise the app's private cache folder.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			downloadsDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.repertoire_cache));
		else
			downloadsDir = getCacheDir();

		if (!downloadsDir.exists()) 
			downloadsDir.mkdirs();
		
		
		
	}
	
	@Override
	public void onDestroy() {
		Log.d("MyLogs","BackgroundService::onDestroy");
		super.onDestroy(); 
		binder=null;
		// Unregisters every callback and refuses any later registration.
		callbacks.kill();
	}
	
	public Data getData()
	{
		Log.d("MyLogs","BackgroundService::setData");
		return data;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		Log.d("MyLogs","BackgroundService::onBind");
		return binder;
	}
	
	
	
	void cancelCircuitDownload(int idc,int type)
	{
		try
		{
				// Only the file being copied is tied to m_transfering; items of this circuit still
				// waiting are removed from the queue below.
				if (idc==m_transfering)
					m_cancelDownload=true;
				
				itemsQueue.enleveCircuit(idc);
				
				zvCircuitsBdd circuitsBdd=new zvCircuitsBdd(this);
				circuitsBdd.open();
				zvCircuit cir=circuitsBdd.getCircuit(idc);
				
				cir.etapes=circuitsBdd.getEtapes(cir.id);
				circuitsBdd.close();
				
				cir.itemsTelecharges=0;
				
				for (zvEtape etape:cir.etapes)
				{
					String s;
					// lienplayer must contain a "."; otherwise lastIndexOf gives -1 and substring
					// throws. The name is the md5 one that getFile saved the etape under.
					s=zvTools.md5("zvEtapeMedia_"+getString(R.string.langue)+"_"+etape.id+etape.lienplayer.substring(etape.lienplayer.lastIndexOf(".")));
					
					File file = new File(downloadsDir, s);			
					if (file.exists()) {
						file.delete();
					}	
				}
				
				// The cancel or error notice replaces the circuit's progress notification because
				// it uses the same id.
				envoiNotificationTermineCancelError(cir,type);
				
				
				
				
			}
			catch(IOException exc)
			{
			   exc.printStackTrace();
			}
			
			
		}
	
	
	
	/**
	 * Reads the circuit from the database and queues its files, then returns; the files are
	 * fetched later by the loader thread.
	 */
	void downloadCircuit(int idc,String lg)
	{
		Log.d("MyLogs", "BackgroundService::downloadCircuit:"+idc);
		
		try
		{
			zvCircuitsBdd circuitsBdd=new zvCircuitsBdd(this);
			circuitsBdd.open();
			zvCircuit cir=circuitsBdd.getCircuit(idc);
		
			cir.etapes=circuitsBdd.getEtapes(cir.id);
			circuitsBdd.close();
			
			// One circuit video plus one file per etape; with 4 etapes this gives 5 items.
			cir.itemsATelecharger=cir.etapes.size()+1;
			cir.itemsTelecharges=0;
			
			cir.downloadView = new RemoteViews(getPackageName(),R.layout.download_notification_layout);
			cir.downloadView.setTextViewText(R.id.titre, cir.titre);
			cir.downloadView.setTextViewText(R.id.text,getString(R.string.telechargementEnCours));
			cir.downloadView.setProgressBar(R.id.downloadIndicator,cir.itemsATelecharger, 0, true);
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			int icon = R.drawable.icone57;
			CharSequence tickerText = getString(R.string.tickerTelechargementEnCours);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			
			notification.contentView=cir.downloadView;
			
			Intent notificationIntent = new Intent(this, zvGrandeGuerreActivity.class);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.contentIntent=contentIntent; 
			
			// The progress bar starts indeterminate; copyStream switches it to a 0 to 100 scale.
			mNotificationManager.notify(CIRCUIT_DOWNLOAD_NOTIFICATION+cir.id, notification);
			
			cir.downloadNotification=notification;
			
			String lienVideo="http://www.media-host.example/partenaire/GRANDEGUERRE/DOWNLOAD/VIDEO/"+lg+"/"+cir.id+"/ETAPE_"+cir.id+"_"+lg+".mp4";
			Log.d("MyLogs", "DowloadFrom:"+lienVideo);
			Log.d("MyLogs", "DowloadTo:"+"zvEtapeMedia_"+cir.id+".mp4");
			
			// Items go on a Stack and the loader pops them, so the last item queued is fetched
			// first.
			DownloadItem(lienVideo,"zvEtapeMedia_"+cir.id+".mp4",cir); 
			
			for (zvEtape etape:cir.etapes)
			{
				Log.d("MyLogs", "DowloadFrom:"+etape.lienplayer);
				Log.d("MyLogs", "DowloadTo:"+"zvEtapeMedia_"+etape.id+etape.lienplayer.substring(etape.lienplayer.lastIndexOf(".")));
				DownloadItem(etape.lienplayer,"zvEtapeMedia_"+getString(R.string.langue)+"_"+etape.id+etape.lienplayer.substring(etape.lienplayer.lastIndexOf(".")),cir);
			}
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}
	}
	
	public void DownloadItem(String url,String itemFileName,zvCircuit cir)
	{
		queueItem(url, itemFileName, cir);
	}
	
	class ItemsQueue {

		private Stack<ItemToLoad> itemsToLoad = new Stack<ItemToLoad>();

		public void Clean(String keyUrl	) {

			int j = 0;
			synchronized (itemsToLoad) {
			while (j < itemsToLoad.size()) {
				if (TextUtils.equals(itemsToLoad.get(j).itemFileName, keyUrl)) {
					itemsToLoad.remove(j);
					continue;
				}
				j++;
			}
			}
		}
		
		public void enleveCircuit(int idCircuit	) {

			int j = 0;
			synchronized (itemsToLoad) {
			while (j < itemsToLoad.size()) {
				if (itemsToLoad.get(j).circuitOwner.id==idCircuit) {
					itemsToLoad.remove(j);
					continue;
				}
				j++;
			}
			}
		}
	}
	   class ItemsLoader extends Thread {
			public void run() {

				try {
					try {
						do {
							// Waits until queueItem pushes an item and calls notifyAll.
							if (itemsQueue.itemsToLoad.size() == 0) {
								synchronized (itemsQueue.itemsToLoad) {
									// This will be notified when new items arrive; checked again
									// under the lock so a push made since is not missed.
									if (itemsQueue.itemsToLoad.size() == 0)
										itemsQueue.itemsToLoad.wait();
								}
							} else if (itemsQueue.itemsToLoad.size()!=0) {
								ItemToLoad urlToLoad = null;
								synchronized (itemsQueue.itemsToLoad) {
									// A cancel may have emptied the queue since the check.
									if (itemsQueue.itemsToLoad.size() == 0)
										continue;
									// Get next item to be loaded.
									urlToLoad = itemsQueue.itemsToLoad.pop();
								}
								// getFile raises itemsTelecharges for a cached or fully copied
								// file, or resets it to 0 on cancel.
								getFile(urlToLoad.url, urlToLoad.itemFileName,urlToLoad.circuitOwner);
								// All items are counted, so the circuit is marked as saved ("O")
								// in the database and the completion notice is sent.
								if (urlToLoad.circuitOwner.itemsATelecharger==urlToLoad.circuitOwner.itemsTelecharges)
								{
									
									urlToLoad.circuitOwner.enregistre="O";
									zvCircuitsBdd circuitsBdd=new zvCircuitsBdd(myself);
									circuitsBdd.open();
									circuitsBdd.setCircuitEnregistre(urlToLoad.circuitOwner.id, true);
									circuitsBdd.close();
									
									envoiNotificationTermineOK(urlToLoad.circuitOwner);
								}
							}
						} while (!Thread.interrupted());
					} catch (InterruptedException e) {
						// Loading is cancelled.
					}
				} 
				catch (IOException exc) {
					exc.printStackTrace();
				}
			}
		};
		
	ItemsQueue	itemsQueue	= new ItemsQueue();
	ItemsLoader	itemLoaderThread = new ItemsLoader();
	
	// ItemToLoad local processing class.
		private class ItemToLoad {
			public String url;
			public String itemFileName;
			public zvCircuit circuitOwner;
			
			public ItemToLoad(String url, String itemFileName,zvCircuit circuit) {
				this.url 	= url;
				this.itemFileName = itemFileName;
				circuitOwner=circuit;
			}
		}

	
		
		
		
		private void queueItem(String url, String itemFileName,zvCircuit circuit) {
			

			// This is where we enqueue new items to be loaded.
			itemsQueue.Clean(itemFileName);
			ItemToLoad p = new ItemToLoad(url, itemFileName,circuit);
			synchronized (itemsQueue.itemsToLoad) {
				itemsQueue.itemsToLoad.push(p);
				itemsQueue.itemsToLoad.notifyAll();
			}

			// Start our thread's work if it's not already started.
			if (itemLoaderThread.getState() == Thread.State.NEW)
				itemLoaderThread.start();
		}

		
		private void copyStream(InputStream input, OutputStream output,int lenFichier,zvCircuit circuit)
		        throws IOException
		    {
		    	int    plus = 0;
		        byte[] buffer = new byte[1024];
		        int    len;
		        int lenDownloaded = 0;
		        // Each item gets an equal share of 100 in whole numbers: 5 items give 20, so item
		        // 2 starts at 20. Half of it gives 20 + 20*500/1000 = 30. An unknown length (-1)
		        // keeps the item at its start.
		        int intervale=100/circuit.itemsATelecharger;
		        int position0=intervale*circuit.itemsTelecharges;
		        
		        // Records the circuit being copied so cancelCircuitDownload can tell whether to
		        // stop this transfer.
		        m_transfering=circuit.id;
		        
		        	        
		        // A cancel of this circuit stops the copy at the next read.
		        while (!m_cancelDownload && (len = input.read(buffer)) > 0) {
		            output.write(buffer, 0, len);
		            lenDownloaded+=len;
		            int part = lenFichier > 0 ? (int) ((long) intervale*lenDownloaded/lenFichier) : 0;
		            
		            // Notifies only when the percentage changes, not for every 1024-byte read, and
		            // never after a cancel.
		            if ((plus!=position0+part)&&!m_cancelDownload)
		            {
		            	plus=position0+part;
		            	
		            	circuit.downloadView.setProgressBar(R.id.downloadIndicator,100, plus, false);
		            	
		            	String ns = Context.NOTIFICATION_SERVICE;
		            	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		            	mNotificationManager.notify(CIRCUIT_DOWNLOAD_NOTIFICATION+circuit.id, circuit.downloadNotification);
		            	int N;
						data=new Data(circuit.id,plus,CIRCUIT_DOWNLOAD_INPROCESS);
		            	 // beginBroadcast must always be paired with finishBroadcast; only one
		            	 // broadcast may run at a time.
		            	 N = callbacks.beginBroadcast();
		                 for (int i=0; i<N; i++) {
		                     try {	                    	 
		                    	 
		                         callbacks.getBroadcastItem(i).dataChanged(data);
		                     } catch (RemoteException e) {
		                         // The RemoteCallbackList will take care of removing
		                         // the dead object for us.
		                     }
		                 }
		            	 callbacks.finishBroadcast();
		            }
		        }
		        // A cancelled item resets the circuit count, so the completion test in the loader
		        // cannot pass. The flag and the circuit being copied are then cleared so the next
		        // item runs normally and a later cancel does not reach it.
		        if (m_cancelDownload==false)
		        	circuit.itemsTelecharges++;
		        else
		        	circuit.itemsTelecharges=0;
		        
		        m_cancelDownload=false;
		        m_transfering=0;
		        		        
		        output.flush();
		        output.close();
		        input.close();
		    }

		private File getFile(String url, String itemFileName,zvCircuit circuit) {
			// File object pointed at the download cache.
			File file = new File(downloadsDir, zvTools.md5(itemFileName));
			Log.d("MyLogs", "FILE:"+file.getName());
			
			// If the file is already cached...
			if (file.exists()) {
				Log.d("MyLogs", "FILE1:"+file.getName());
				circuit.itemsTelecharges++;
			} else // Attempt to fetch and save the file from the web.
			{
				try {
					// Fetch the file from the web.
					URL urlServeur = new URL(url);
					HttpURLConnection httpConn = (HttpURLConnection) urlServeur
							.openConnection();
					int lenFichier;

					// Get the size of the file.
					lenFichier = httpConn.getContentLength();
					// The else covers only the log line; the streams are opened and copied in both
					// cases.
					if (lenFichier == -1)
						Log.d("MyLogs", "unknown content length");
					else
						Log.d("MyLogs", "content length: " + lenFichier + " bytes");

						// Prepare an input and output stream; both and the connection are closed
						// on an error too.
						try (InputStream input = httpConn.getInputStream();
								OutputStream output = new FileOutputStream(file)) {
							// And copy the contents of the file to disk.
							copyStream(input, output,lenFichier,circuit);
						} finally {
							httpConn.disconnect();
						}
						// A cancelled copy reset the count: its partial file is not kept as cached.
						if (circuit.itemsTelecharges==0)
							file.delete();
						Log.d("MyLogs", "FILE2:"+file.getName());

				} catch (Exception ex) {
					Log.d("MyLogs","FILE:EXCEPTION");
					ex.printStackTrace();
					cancelCircuitDownload(circuit.id,TYPE_ERROR);
					// This item never reaches the reset in copyStream: the flag must not reach the next one.
					m_cancelDownload=false;
					m_transfering=0;
					file = null;
				}
			}

			return file;
		}

		public void stopThread() {
			// Clean shutdown of the item loader thread.
			itemLoaderThread.interrupt();
		}

		
		 public void clearDownloads() {
		        // Delete everything in the downloads directory.
		        File[] flist = downloadsDir.listFiles();
		        for (File f : flist)
		            f.delete();
		    }
		
		 void envoiNotificationTermineOK(zvCircuit cir)
			{
				int N;
				Log.d("MyLogs","envoiNotificationTermineCancelError");
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
				int icon = R.drawable.icone57;
				
				CharSequence tickerText = getString(R.string.tickerTelechargementOK);
						
				long when = System.currentTimeMillis(); 
				Notification notification=new Notification(icon, tickerText, when);
				
				notification.defaults|=Notification.DEFAULT_SOUND;
				
				RemoteViews notificationView=new RemoteViews(getPackageName(),R.layout.notification_layout);
				notificationView.setTextViewText(R.id.titre, cir.titre);
				notificationView.setTextViewText(R.id.text,getString(R.string.telechargement_termine_ok));
				Intent notificationIntent = new Intent(this,zvGrandeGuerreActivity.class);
				
				notification.contentView=notificationView;
				
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				notification.contentIntent = contentIntent;
				
				mNotificationManager.notify(CIRCUIT_DOWNLOAD_NOTIFICATION+cir.id, notification);
				
				// Clients get 100 with the completed status.
				data=new Data(cir.id, 100,CIRCUIT_DOWNLOAD_COMPLETED);
				N = callbacks.beginBroadcast();
				
				for (int i=0; i<N; i++) {
                	try {
                		callbacks.getBroadcastItem(i).dataChanged(data);
                	} catch (RemoteException e) {
                		// The RemoteCallbackList will take care of removing
                		// the dead object for us.
                	}
                }
				callbacks.finishBroadcast();
			}
	
	 void envoiNotificationTermineCancelError(zvCircuit cir,int type)
		{
		 	int N;
		 	Log.d("MyLogs","envoiNotificationTermineCancelError");
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			int icon = R.drawable.icone57;
			CharSequence tickerText;
			if (type==TYPE_CANCEL)
				tickerText = getString(R.string.tickerTelechargementAnnule);
			else
				tickerText = getString(R.string.tickerTelechargementError);
			
			long when = System.currentTimeMillis(); 
			Notification notification=new Notification(icon, tickerText, when);
			
			notification.defaults|=Notification.DEFAULT_SOUND;
			
			RemoteViews notificationView=new RemoteViews(getPackageName(),R.layout.notification_layout);
			notificationView.setTextViewText(R.id.titre, cir.titre);
			
			if (type==TYPE_CANCEL)
				notificationView.setTextViewText(R.id.text,getString(R.string.telechargement_termine_cancel));
			else
				notificationView.setTextViewText(R.id.text,getString(R.string.telechargement_termine_error));

			Intent notificationIntent = new Intent(this,zvGrandeGuerreActivity.class);
			
			notification.contentView=notificationView;
			
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.contentIntent = contentIntent;
			
			mNotificationManager.notify(CIRCUIT_DOWNLOAD_NOTIFICATION+cir.id, notification);
				
			Log.d("MyLogs","envoiNotificationTermineCancelError");
			// Any other type leaves data as it was and rebroadcasts it.
			if (type==TYPE_CANCEL)
				data=new Data(cir.id, 100,CIRCUIT_DOWNLOAD_CANCELED);
			if (type==TYPE_ERROR)
				data=new Data(cir.id, 100,CIRCUIT_DOWNLOAD_ERROR);
			
			N = callbacks.beginBroadcast();
			
			for (int i=0; i<N; i++) {
            	try {
            		callbacks.getBroadcastItem(i).dataChanged(data);
            	} catch (RemoteException e) {
            		// The RemoteCallbackList will take care of removing
            		// the dead object for us.
            	}
			}
			callbacks.finishBroadcast();
		}
	 
}
