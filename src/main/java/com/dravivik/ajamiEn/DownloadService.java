/*
 * Downloads queued audio files one at a time into a folder on external storage chosen by the
 * current reader, with an ongoing notification and toasts to report progress. onStartCommand with
 * op 2 builds an item from the intent extras and queues it unless its target file already exists;
 * op 1 stores a Messenger. A worker thread started in onCreate waits on the static queue, takes
 * each item, makes it the current item, and calls download, which streams the file and updates the
 * item's percent. The queue's monitor guards the queue and current item shared with the list
 * screen, and a Handler carries UI work from the worker to the main thread.
 */
package com.dravivik.ajamiEn;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.Queue;

public class DownloadService extends Service {

	  
	/**
	 * Static so activities can read it directly. Every access shown is synchronized on this
	 * object, which is also the monitor the worker waits on and enqueuers notify.
	 */
	public static Queue<DownLoadItem> downloadQueue = new ArrayDeque<DownLoadItem>();
	/**
	 * Set by the worker under the queue lock and never cleared, so after a download ends it still
	 * refers to the last item until the next one replaces it.
	 */
	public static DownLoadItem currentItem = null;
	
	 @Override
     public IBinder onBind(Intent arg0)
     {
             // The service is only started, never bound.
             return null;
     }
	 
	 
	 
	 /**
	  * Assigned only by op 1 in onStartCommand.
	  */
	 Messenger msgr;
	 /**
	  * The queue's worker; onDestroy ends it, so a service created again has the only one.
	  */
	 Thread worker;
	 
	 @Override
	 public void onCreate(){
		 
		 // onCreate runs on the main thread, so this Handler's posts run there; the worker uses it
		 // for every toast and notification call.
		 final Handler h = new Handler();
		 worker = new Thread(){
			 @Override
			 public void run(){
				 
				
				 
				 // Runs until the service is destroyed and handles one item at a time, so
				 // downloads are strictly sequential in queue order.
				 while(!isInterrupted()){
					 final DownLoadItem item;
					 
					 
					 
					 synchronized (downloadQueue) {
						 // The wait has a one-second timeout, and the loop re-tests emptiness
						 // after each wake-up, so timeouts and spurious wake-ups just wait again.
						 // An interrupt during the wait ends the thread through the return.
						 while(downloadQueue.isEmpty()){
							 
							 try {
								 downloadQueue.wait(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						 }
						 
						 // poll cannot return null here because the queue was just seen non-empty
						 // while holding the lock.
						 item = downloadQueue.poll();
						 currentItem = item;
					}
					 
					 final String name = item.getName();
					 String url = item.getUrl();
					 // The builder is shared with download's progress posts. Start, progress and
					 // cancel all use notification id 22115, so each update replaces the single
					 // notification.
					 final NotificationCompat.Builder b = new NotificationCompat.Builder(DownloadService.this);
					 b.setContentTitle(getString(R.string.downloading_));
					 b.setContentText(name);
					 b.setSmallIcon( R.drawable.download);
					  
					 
					 // Tapping the notification opens the queue screen. FLAG_UPDATE_CURRENT makes
					 // a matching existing PendingIntent take this intent's extras.
					 b.setContentIntent(PendingIntent.getActivity(DownloadService.this, 0, new Intent(DownloadService.this, DownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
					 
					 	b.setOngoing(true);
					 
					    // A determinate bar with max 100 that starts at 0, matching the percent
					    // that download writes.
					    b.setProgress(100,0,false);
					  
					    
					 
					 
					 
					 // The worker is not a UI thread, so the toast and the notify call are posted
					 // to the main thread.
					 h.post(new Runnable() {
						 @Override
						    public void run() {
					 
					 Toast.makeText(DownloadService.this,  getString(R.string.start_downloadingg)+name , Toast.LENGTH_LONG).show();
					 NotificationManager mNotifyManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					
					mNotifyManager.notify(22115, b.build()); 
					
					 	 
					} });
					 
					 // Blocks this thread until the file is fully written or the download fails;
					 // a failed download leaves no file, so the notice below tells the two apart.
					 download(item.getUrl(),item.filename,h,b);
					 // Rebuilds the path download writes: the external storage root, then Quranex,
					 // the current reader, and the last URL segment. For example, a URL ending in
					 // a/b/002.mp3 gives 002.mp3.
					 String[] temp = url.split("/");
					 final boolean saved = new File(Environment.getExternalStorageDirectory() +"/Quranex/"+ AndroidBuildingMusicPlayerActivity.creader+"/"+temp[temp.length-1]).exists();
					      
					      
					      
					      
					      h.post(new Runnable() {
						        @Override
						        public void run() {
						    		Toast.makeText(DownloadService.this,  (saved ? getString(R.string.downlaod_completedd) : "Download failed ")+name, Toast.LENGTH_LONG).show();
						    		 
						    		 
						    		 NotificationManager mNotifyManager =
						    		            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						    		    // Removes the ongoing notification after each item,
						    		    // whether or not it succeeded.
						    		    mNotifyManager.cancel(22115);
						    		 
						      }
						    });
					      
				 }
				}
		 };
		 worker.start();
	 }

	 @Override
	 public void onDestroy(){
		 // Ends the worker at once if it is waiting, or at the next loop test if it is in the
		 // middle of a download.
		 worker.interrupt();
		 super.onDestroy();
	 }
	 
	 
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	       
		 // A null intent is ignored and the service asks not to be restarted.
		 if(intent == null)
			 return START_NOT_STICKY;
		 // A missing op reads as -1 and, like any unknown op, matches no case, so nothing happens.
		 int op = intent.getIntExtra("op",-1);
		 switch(op){
		 case 2:
			 
			 String url = intent.getStringExtra("url");
			 String filename = intent.getStringExtra("filename");
			 String name = intent.getStringExtra("name");
			 DownLoadItem item = new DownLoadItem();
			 item.setUrl(url);
			 item.setFilename(filename);
			 item.setName(name);
			 String[] temp;
			 // Uses the same last-URL-segment rule as the worker and download, so this check looks
			 // at the same file.
			 temp = url.split("/");
				String filenam = temp[temp.length-1];
				File file = new File(Environment.getExternalStorageDirectory() +"/Quranex/"+ AndroidBuildingMusicPlayerActivity.creader+"/"+filenam);
			 
				
				// A file already on disk is reported with a toast, the notification is cleared,
				// and the item is not queued.
				if(file.exists()){
					Toast.makeText(this,"\u0637\u06be\u0638\u2026 \u0637\u00a7\u0638\u201e\u0637\u061b\u0637\u00a7\u0637\u060c \u0637\u00a7\u0638\u201e\u0637\u06be\u0637\u00ad\u0638\u2026\u0638\u0679\u0638\u201e \u0637\u00a8\u0637\u00b3\u0637\u00a8\u0637\u00a8 \u0638\u02c6\u0637\u00ac\u0638\u02c6\u0637\u00af \u0638\u2021\u0637\u00b0\u0638\u2021 \u0637\u00a7\u0638\u201e\u0637\u00b3\u0638\u02c6\u0637\u00b1\u0637\u00a9 \u0637\u00a8\u0637\u00a7\u0638\u201e\u0638\u2026\u00ef\u061f\u00bd?\u0637\u00a7\u0637\u06be \u0637\u00a7\u0638\u201e\u0638\u2026\u0637\u00ad\u0638\u2026\u0638\u201e\u0637\u00a9 "+name , Toast.LENGTH_LONG).show();
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(22115);
					break;
					
				}
			 
			 
			 
			 // Adding and notifying under the lock wakes the worker at once; without the notify it
			 // would still find the item within the one-second wait timeout.
			 synchronized (downloadQueue) {
				 downloadQueue.add(item);
				 downloadQueue.notify();
				
			}
			 
			 break;
			 
		 case 1:
			 msgr = (Messenger)intent.getExtras().get("msgr");
			 break;
			 
		 }

        return START_NOT_STICKY;
    }
	 
	 
	 /**
	  * Plain holder for one queued download. progress is written by the download thread and read
	  * by the main thread for the list and the notification.
	  */
	 public static class DownLoadItem {
		 String name;
		 String url;
		 int progress;
		 String filename;
		 
		 
		public int getProgress() {
			return progress;
		}
		public void setProgress(int progress) {
			this.progress = progress;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getFilename() {
			return filename;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		};
		 
	 }
	 
	 /**
	  * Streams the URL into the reader's folder and, for each chunk read, updates the current
	  * item's percent and posts a notification update. Errors are printed and swallowed, and it
	  * returns normally either way, so the caller checks whether the file exists to tell success
	  * from failure.
	  */
	 public void download(String urlstring, String path,Handler h ,final NotificationCompat.Builder notBuilder) {
		 URL url;
		 try {
				// A malformed URL returns before any folder or file is touched.
				url = new URL(urlstring);
			} catch (Exception e2) {
				e2.printStackTrace();
				
				return;
			}
		 // Declared here so that a failed download can close them and delete its partial file.
		 InputStream inputStream = null;
		 FileOutputStream fileOutput = null;
		 File partial = null;
		 
		try {
			
			
	            int downloadedSize = 0;
	          
	            // The body is read later through url.openStream, which is a separate connection
	            // object; this one supplies the content length.
	            URLConnection urlConnection = url.openConnection();
	            urlConnection.connect();
	          
	            
	            
	            
	            
	    		File folder = new File(Environment.getExternalStorageDirectory() +"/Quranex/");

	    		if (!folder.exists()) {
	    			// mkdir creates only one level, so the Quranex folder is made before the
	    			// reader folder inside it.
	    			folder.mkdir();
	    		}

	    		File folderin = new File(Environment.getExternalStorageDirectory() +"/Quranex/"+ AndroidBuildingMusicPlayerActivity.creader);

	    		if (!folderin.exists()) {
	    			folderin.mkdir();
	    		}
	    		
	    		String[] temp;
	    		
	    	
	    		temp = url.toString().split("/");
	    		String filename = temp[temp.length-1];
	    		
	    		
	    	
	    		
	    		final File file = new File(Environment.getExternalStorageDirectory() +"/Quranex/"+ AndroidBuildingMusicPlayerActivity.creader+"/"+filename);
	    		
	    		// If the file already exists, nothing is written: the dialog's negative button
	    		// deletes the file, the positive one just closes the dialog.
	    		if(file.exists()){
					AndroidBuildingMusicPlayerActivity.isdownload=false;

					new AlertDialog.Builder(this)
					.setTitle("\u0637\u00a7\u0638\u201e\u0637\u00b3\u0638\u02c6\u0637\u00b1\u0637\u00a9 \u0638\u2026\u0637\u00ad\u0638\u2026\u0638\u201e\u0637\u00a9")
					.setMessage("\u0638\u2021\u0637\u00b0\u0638\u2021 \u0637\u00a7\u0638\u201e\u0637\u00b3\u0638\u02c6\u0637\u00b1\u0637\u00a9 \u0638\u2026\u0637\u00ad\u0638\u2026\u0638\u201e\u0637\u00a9 \u0638\u2021\u0638\u201e \u0637\u06be\u0637\u00b1\u0638\u0679\u0637\u00af \u0637\u00ad\u0637\u00b0\u00ef\u061f\u00bd?\u0638\u2021\u0637\u00a7\u0637\u06ba")
					.setPositiveButton("\u0637\u00a7\u0638\u201e\u0637\u061b\u0637\u00a7\u0637\u060c", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							dialog.cancel();

						}
					})
					.setNegativeButton("\u0637\u00ae\u0637\u00b1\u0638\u02c6\u0637\u00ac", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							file.delete();


						}
					})
					.show();
					
					
					return;
					
				}

	      
	         
	            
	            
	            // partial is set only once writing is about to begin, so a failure before this
	            // point deletes no file.
	            partial = file;
	            fileOutput = new FileOutputStream(Environment.getExternalStorageDirectory() +"/Quranex/"+  AndroidBuildingMusicPlayerActivity.creader+"/"+filename);

	          
	            
	            inputStream = new BufferedInputStream(url.openStream());
	            // getContentLength returns -1 when the server sends no length, which the progress
	            // guard below treats as unknown.
	            int totalSize = urlConnection.getContentLength();
	            byte[] buffer = new byte[1024];
	            int bufferLength = 0;
	          
	          
	            // Each read returns up to 1024 bytes, and -1 at end of stream.
	            while ( (bufferLength = inputStream.read(buffer)) != -1 ) {
	                fileOutput.write(buffer, 0, bufferLength);
	                downloadedSize += bufferLength;
	                
	               
	        	 	
	                // Locks the item object itself, which is the one the worker set as currentItem
	                // for this download.
	                synchronized (currentItem) {
                		 // The product is done in long so it cannot overflow int for files over
                		 // about 21 MB; for example 512000 of 1024000 bytes gives 50. With no
                		 // length from the server it stays 0.
                		 if (totalSize > 0)
                			 currentItem.progress = (int) ((long) downloadedSize * 100 / totalSize);
                	 }
	                
	                // One notification update is posted for each chunk read.
	                h.post(new Runnable() {
	      	    	  @Override
					  public void run() {
	      	    		 NotificationManager  mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	      		    	
	      	    		 notBuilder.setProgress(100,currentItem.progress,false);
	      		    	mNotifyManager.notify(22115,notBuilder.build());
	      		    	  	     
	      	          }
	                });
	                
	            }

	            // The isdownload flag is cleared only on a complete download or an existing file,
	            // not in the failure path.
	            fileOutput.flush();
	            fileOutput.close();
	            inputStream.close();
 
	            AndroidBuildingMusicPlayerActivity.isdownload=false;

	          
	        } catch (Exception e) {
	            e.printStackTrace();
	            try {
	            	if (inputStream != null) inputStream.close();
	            	if (fileOutput != null) fileOutput.close();
	            } catch (Exception e3) {
	            	e3.printStackTrace();
	            }
	            // Removing the partial file makes the worker's existence check report the download
	            // as failed.
	            if (partial != null) partial.delete();
	        }
	  }
}
