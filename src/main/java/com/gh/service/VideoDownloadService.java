/*
 * Downloads videos one at a time in a started service. Insert or "xiazaimp4" intents build a
 * VideoDownloadTask kept in mTaskMap under its URL, while the static isDownloading flag turns
 * other requests away. Finished tasks are saved through OfflineVideoDao and shown on a running
 * download manager screen; an empty map stops the service.
 */
package com.gh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.gh.db.OfflineVideoDao;
import com.gh.models.OfflineVideo;
import com.gh.ui.DownLoadManagerActivity;
import com.gh.utils.Constants;
import com.gh.utils.PublicUtils;

import java.util.HashMap;

/**
 * 视频下载服务
 * 
 */
public class VideoDownloadService extends Service
{
	
	static final String TAG = "VideoDownloadService";

	/**
	 * Static counter giving each new task a distinct id; it keeps counting across service
	 * instances in the same process.
	 */
	static int sTaskId = 0;
	/**
	 * Active tasks keyed by download URL; an empty map is what lets the service stop itself.
	 */
	HashMap<String, VideoDownloadTask> mTaskMap = new HashMap<String, VideoDownloadTask>();
	//是否在下载
	public static boolean isDownloading =false;
	
    private OfflineVideoDao videoDao;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	
		videoDao=new OfflineVideoDao(VideoDownloadService.this);
		
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			final String url = intent.getStringExtra("murl");
			final String videotitle = intent.getStringExtra("videotitle");
			final String sid = intent.getStringExtra("sid");
			// Both download actions are accepted only while no download is running; anything else
			// but a delete falls through to the waiting message.
			if(Intent.ACTION_INSERT.equals(action) && isDownloading == false )
			{
				VideoDownloadTask task = mTaskMap.get(url);
				if(task == null)
				{
					System.out.println("调用了task为空");
					task = new VideoDownloadTask(this,sTaskId++, url,videotitle,sid)
					{
			           
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							System.out.println("VideoDownloadService=OnPostExecute");
							PublicUtils.showToastMsg(VideoDownloadService.this, "下载完成，请到个人中心查看。", Toast.LENGTH_LONG);
							// Playback URL on port 12345 of the loopback address, with the
							// playlist path under Constants.SDPATH; for sid "7" it ends in
							// uplookVideo/7/movie.m3u8.
							String murl = "http://127.0.0.1:12345"+Constants.SDPATH+"uplookVideo/"+sid+"/movie.m3u8";
							System.out.println("视频大小：" + mDownloadedSize);
							String size =  String.valueOf(mDownloadedSize);
							videoDao.addOfflineVideo(new OfflineVideo(videotitle, murl,sid,size));
							mTaskMap.remove(url);
							isDownloading = false;
							mDownloadedSize = 0;
							// The screen is reached through its static fields only while isRuning
							// is set, and its list is re-read from the DAO.
							if(DownLoadManagerActivity.isRuning){
								System.out.println("初始化了"+DownLoadManagerActivity.isRuning);
								DownLoadManagerActivity.list = videoDao.queryOfflineVideo();
								DownLoadManagerActivity.d_iv.setVisibility(View.GONE);
								DownLoadManagerActivity.videoAdapter.notifyDataSetChanged();
							}
							stopOrContinue();
						};
						@Override
						protected void onCancelled(Object result) {
							super.onCancelled(result);
							mTaskMap.remove(url);
							stopOrContinue();
						}
					};
					isDownloading = true;
					mTaskMap.put(url, task);
					task.execute();
				}
			}else if("xiazaimp4".equals(action)  && isDownloading == false){
				VideoDownloadTask task = mTaskMap.get(url);
				if(task == null)
				{
					System.out.println("调用了task为空");
					task = new VideoDownloadTask(this,sTaskId++, url,videotitle,sid)
					{
			           
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							PublicUtils.showToastMsg(VideoDownloadService.this, "下载完成，请到个人中心查看。", Toast.LENGTH_LONG);
							// MP4 downloads are stored by title rather than sid; for title "a" the
							// path is SDPATH + uplookVideo/a/a.mp4, with no loopback prefix.
							String murl = Constants.SDPATH+"uplookVideo/"+videotitle+"/"+videotitle+".mp4";
							String size =  String.valueOf(mDownloadedSize);
							videoDao.addOfflineVideo(new OfflineVideo(videotitle, murl,sid,size));
							mTaskMap.remove(url);
							System.out.println("VideoDownloadService=成功调用");
							if(DownLoadManagerActivity.isRuning){
								System.out.println("初始化了"+DownLoadManagerActivity.isRuning);
								DownLoadManagerActivity.list = videoDao.queryOfflineVideo();
								DownLoadManagerActivity.d_iv.setVisibility(View.GONE);
								DownLoadManagerActivity.videoAdapter.notifyDataSetChanged();
							}
							isDownloading = false;
							mDownloadedSize = 0;
							stopOrContinue();
							
						};
						@Override
						protected void onCancelled(Object result) {
							super.onCancelled(result);
							mTaskMap.remove(url);
							stopOrContinue();
						}
					};
					isDownloading = true;
					mTaskMap.put(url, task);
					task.execute();
				}
			}else  if(Intent.ACTION_DELETE.equals(action))
			{
				//停止一个任务
				VideoDownloadTask task = mTaskMap.get(intent.getStringExtra("url"));
				// Looked up by the "url" extra; when no task matches, the intent is ignored.
				if(task != null)
				{
					// Passing true lets the running task be interrupted; isDownloading is cleared
					// here so the next request is accepted.
					task.cancel(true);
					mTaskMap.remove(intent.getStringExtra("url"));
					isDownloading = false;
					PublicUtils.showToastMsg(this, "取消成功", Toast.LENGTH_LONG);
				}
				
			}else{
				System.out.println("等待上一个下载完吧！");
			}
		}
		// Runs for every intent, so a request that starts no task lets an idle service stop at
		// once.
		stopOrContinue();
		
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stops the service only when no task is tracked, after each start request and each finished
	 * or cancelled task.
	 */
	void stopOrContinue() {
		if (mTaskMap.size() == 0) {
			stopSelf();
		}
	}

	

}
