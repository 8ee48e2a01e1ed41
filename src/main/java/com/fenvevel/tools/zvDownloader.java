package com.fenvevel.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;
import com.ixroza.zvGrandeGuerre.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class zvDownloader {

	private Context m_context;
	// Filled by the loader thread, read and cleared by the caller's.
	private Map<String, File> downloads= Collections.synchronizedMap(new HashMap<String, File>());
	ItemsQueue itemsQueue=new ItemsQueue();
	private File downloadsDir;
	

	public zvDownloader(Context c){
		//init des variables du downloader
		m_context=c;
		// Runs just below normal priority so downloads yield to the UI thread.
		itemLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
		
		// Files go to external storage when mounted, otherwise to the app cache dir.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			//repertoire de cache sur le stockage externe si disponible
			downloadsDir=new File(android.os.Environment.getExternalStorageDirectory(),m_context.getString(R.string.repertoire_cache));
		else
			downloadsDir=c.getCacheDir();

		if(!downloadsDir.exists())
			downloadsDir.mkdirs();
		}

	public void DownloadCircuit(zvCircuit circuit) throws IOException{
		
		//download de l'image principale du circuit
		Log.d("MyLogs","DowloadFrom:"+circuit.image);
		// The cached name keeps the URL's text from its last dot. For example, ".../a.jpg" with id
		// 12 gives zvCircuitImg_12.jpg. A URL with no dot makes substring throw.
		Log.d("MyLogs","DowloadTo:"+"zvCircuitImg_"+circuit.id+circuit.image.substring(circuit.image.lastIndexOf(".")));
		DownloadItem(circuit.image,"zvCircuitImg_"+circuit.id+circuit.image.substring(circuit.image.lastIndexOf(".")));
		
		//recup des etapes du circuit
		zvCircuitsBdd circuitBDD=new zvCircuitsBdd(m_context);
		circuitBDD.open();
		// Replaces circuit.etapes with the steps stored in the database for this circuit id.
		circuit.etapes=circuitBDD.getEtapes(circuit.id);
		circuitBDD.close();
		
		for( zvEtape etape : circuit.etapes){
			//download des medias de l'etape
			Log.d("MyLogs","DowloadFrom:"+etape.image);

			Log.d("MyLogs","DowloadTo:"+"zvEtapeImg_"+etape.id+etape.image.substring(etape.image.lastIndexOf(".")));
			DownloadItem(etape.image,"zvEtapeImg_"+etape.id+etape.image.substring(etape.image.lastIndexOf(".")));
			Log.d("MyLogs","DowloadFrom:"+etape.lienplayer);
			Log.d("MyLogs","DowloadTo:"+"zvEtapeMedia_"+etape.id+etape.lienplayer.substring(etape.lienplayer.lastIndexOf(".")));
			// The media name includes the langue string, so each language gets its own cached
			// file.
			DownloadItem(etape.lienplayer,"zvEtapeMedia_"+m_context.getString(R.string.langue)+"_"+etape.id+etape.lienplayer.substring(etape.lienplayer.lastIndexOf(".")));
		}
	}
	
	
	public void DownloadItem(String url, String itemFileName) {
			//met l'element en file s'il n'a pas deja ete telecharge
			if(!downloads.containsKey(url))
				queueItem(url,itemFileName);
	}

	private void queueItem(String url,String itemFileName) {
		//clean d'abord la queue quand les elements n'ont plus rien a faire dans celle ci.
		itemsQueue.Clean(itemFileName);
		//empilement de la demande
		ItemToLoad p=new ItemToLoad(url,itemFileName);
		synchronized(itemsQueue.itemsToLoad){
			// Stack order means the last request queued is downloaded first.
			itemsQueue.itemsToLoad.push(p);
			itemsQueue.itemsToLoad.notifyAll();
		}
		//start thread si un ne tourne pas ...
		if(itemLoaderThread.getState()==Thread.State.NEW)
			itemLoaderThread.start();
	}

	private void copyStream(InputStream is, OutputStream os) throws IOException{
			final int buffer_size=1024;
			byte[] bytes=new byte[buffer_size];
			for(;;){
				int count=is.read(bytes, 0, buffer_size);
				if(count<=0)
					break;
				os.write(bytes, 0, count);
			}
			os.flush();
			os.close();
			is.close();
	}

	private File getFile(String url,String itemFileName){
			File f=new File(downloadsDir,itemFileName);
			Log.d("MyLogs","FILE:"+f.getName());
			//regarde si le fichier existe deja dans le dossier de cache, sinon on le telecharge
			if(f.exists())
				Log.d("MyLogs","FILE1:"+f.getName());
			else{
				try{
					//on va chercher ... (les flux sont fermés aussi en cas d'erreur)
					try (InputStream is=new URL(url).openStream(); OutputStream os=new FileOutputStream(f)) {
						copyStream(is, os);
					}
					Log.d("MyLogs","FILE2:"+f.getName());
				}catch(Exception ex){
					Log.d("MyLogs","FILE:EXCEPTION");
					ex.printStackTrace();
					// On any failure the loader still stores this null under the URL, so that URL
					// is skipped until clearDownloads.
					f= null;
				}
			}
			return f;
	}
	
	public void stopThread(){
		itemLoaderThread.interrupt();
	}

	public void clearDownloads(){
		downloads.clear();
		//suppression de tous les fichiers du dossier de cache
		File[] files=downloadsDir.listFiles();
		// Only deletes entries directly in the cache dir. Non-empty subdirectories stay.
		for(File f:files)
			f.delete();
	}

	private class ItemToLoad{
		public String url;
		public String itemFileName;
		
		public ItemToLoad(String u, String name) 
		{
			url=u;
			this.itemFileName=name;
		}
	}
	
	//stack des demande de download
	class ItemsQueue{
		private Stack<ItemToLoad> itemsToLoad=new Stack<ItemToLoad>() ;
	
		public void Clean(String itemFileName) {
			synchronized(itemsToLoad){
			for(int j=0 ;j<itemsToLoad.size();){
				String queuedName=itemsToLoad.get(j).itemFileName;
				// The reference check lets two null names match before equals is tried.
				if(queuedName==itemFileName || (queuedName!=null && queuedName.equals(itemFileName)))
					itemsToLoad.remove(j);
				else ++j;
			}
			}
		}
	}
	
	//thread de download
	ItemsLoader itemLoaderThread=new ItemsLoader();
	
	//classe qui permet de pop les items telecharger dans la queue.
	class ItemsLoader extends Thread{
			public void run(){
					try {
						while(true)
						{
						//attente tant que la liste est vide
						if(itemsQueue.itemsToLoad.size()==0)
							synchronized(itemsQueue.itemsToLoad){
								// Woken by notifyAll in queueItem; checked again under the lock
								// so a push made since is not missed. An interrupt while waiting
								// throws InterruptedException and ends the thread.
								if(itemsQueue.itemsToLoad.size()==0)
									itemsQueue.itemsToLoad.wait();
							}
						else if(itemsQueue.itemsToLoad.size()!=0){
							//recup du premier element de la stack
							ItemToLoad itemtoload;
							synchronized(itemsQueue.itemsToLoad){
								itemtoload=itemsQueue.itemsToLoad.pop();
							}
							//obtention du fichier
							File f=getFile(itemtoload.url, itemtoload.itemFileName);
							//ajout du fichier dans le cache
							downloads.put(itemtoload.url,f);

						}
						//reponse à l'interruption pour arreter le thread
						if(Thread.interrupted())
							break;
						}
					} catch (InterruptedException e) {
					}
			}	
	}	
	
}
