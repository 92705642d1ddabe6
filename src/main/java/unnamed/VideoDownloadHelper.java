/*
 * Turns a video id into downloadable stream formats and starts a download, and also runs a
 * promotional APK upgrade flow and a download-folder picker. downloadVideo checks its
 * preconditions and starts ResolveVideoTask. That task fetches and parses the video page in the
 * background. On the UI thread it then either calls startDownload directly (mp4 and mp3 modes) or
 * shows a quality list, built from a custom layout or from a generated AlertDialog. The upgrade
 * dialog sends a handler message that starts ApkDownloadTask, whose listener drives the progress
 * bar and finally launches the package installer. One shared instance holds the dialogs, fonts,
 * animations, save directory and current format mode, so initResources must run before any dialog
 * uses the typefaces or animations.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import yt.sdk.access.YTSDK;

/**
 * Registers itself as listener for the four slide animations. Its one instance comes from
 * getInstance, so the fields below are shared by every caller.
 */
public class VideoDownloadHelper implements AnimationListener {
	
	/**
	 * Created lazily by getInstance with the first Activity passed in. Later calls reuse it and
	 * ignore their argument.
	 */
	private static VideoDownloadHelper sharedInstance;
	/**
	 * Requires an "sdCard" entry in the storage map, because that path is read before the external
	 * entry is checked for null.
	 */
	private VideoDownloadHelper(final Activity context) {
		Map<String, File> externalLocations = ExternalStorage.getStorageDirs();
		File internalDir= externalLocations.get("sdCard");
		File externalDir = externalLocations.get("externalSdCard");
		
		String basePath = internalDir.getAbsolutePath();
		// A removable card, when present, wins over the primary storage as the place upgrade APKs
		// are saved.
		if(externalDir != null){
			basePath = externalDir.getAbsolutePath();
		}
		
		
		File dir = new File(basePath + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing slash matters because APK file names are concatenated directly onto
        // saveDirectory in downloadUpgrade, installApk and the upgrade dialog.
        saveDirectory = basePath +"/";
		// Callbacks for ApkDownloadTask. onProgress needs progressBar, which only the upgrade
		// button handler assigns. onDownloaded needs downloadDialog, which is created in that same
		// handler.
		progressListener = new ProgressListener() {
			
			@Override
			public void onPreDownload() {
				Log.i("FileDownloadActivity", "preDownload");
			}
			
			@Override
			public void onProgress(ApkDownloadTask apkDownloadTask) {
				updateProgress(apkDownloadTask);
				
			}
			
			@Override
			public void onDownloaded(Context value) {
				// Closes the progress dialog before handing the finished APK to the installer, so
				// the dialog does not stay on screen behind the installer.
				getDownloadDialog(VideoDownloadHelper.this).dismiss();
				installApk(value);
				
			}
			
			@Override
			public void onError() {
				Log.i("FileDownloadActivity", "errorDownload");
				
			}
		};
		
		// Message code 1 starts the APK download and code 5 installs it, and obj must be an
		// Activity in both cases. The no-argument Handler binds to the constructing thread's
		// Looper, so getInstance must first be called on a thread that has one, normally the main
		// thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					downloadUpgrade((Activity)msg.obj);
					break;
				
				case 5:
					installApk((Activity)msg.obj);
					break;
					
				}

			}

		};
		
		// Loads the fonts and animations once. The leftInAnim null check inside initResources
		// makes the later call from downloadVideo a no-op.
		initResources(context);
	}
	
	/**
	 * Static accessor used by the anonymous progress listener to reach the private downloadDialog
	 * field.
	 */
	public static Dialog getDownloadDialog(VideoDownloadHelper helper){
		return helper.downloadDialog;
	}
	
	/**
	 * Copies a raw resource to a temporary file under external storage, because
	 * Typeface.createFromFile needs a file path. Returns null if the directory cannot be created
	 * or an IOException occurs.
	 */
	private static final Typeface loadFontFromStorage(Activity activity, int resource){
		InputStream input = activity.getResources().openRawResource(resource);
		
		// Always the same directory and file name, so each call overwrites the previous temporary
		// copy.
		String tmpDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gmg_underground_tmp"; 			
		File directory = new File(tmpDir);
		if(!directory.exists()){
			if(!directory.mkdirs()){
				return null;
			}
		}
		
		String file = tmpDir + "/tmp.raw";
		try {
			byte []buffer;
			// The buffer is sized from available(). The loop below keeps reading into it until
			// read returns 0 (an empty buffer) or -1 (end of stream).
			buffer = new byte[input.available()];
			int size = 0;
			
			BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
			
			while((size = input.read(buffer)) > 0){
				output.write(buffer, 0, size);
			}
			
			output.close();
			input.close();
			
			Typeface typeface = Typeface.createFromFile(file);
			
			File tmpfile = new File(file);
			// The temporary file is removed once the Typeface has been built from it.
			tmpfile.delete();
			
			return typeface;
		} 
		catch (IOException e) {
		}
		return null;
	}
	
	/**
	 * Builds the download directory as the external storage root plus YtManager's relative path,
	 * creating it if needed, and caches it in downloadDir. For example, root "/sdcard" and path
	 * "/Movies/app" give "/sdcard/Movies/app".
	 */
	private String getDownloadPath() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + YtManager.getDownloadPath()); 		
		
		downloadDir = dir.toString();
		
		if (!dir.exists()) {
			dir.mkdirs();
			downloadDir = dir.toString();
		}
		return downloadDir;
	}
	
	private String downloadDir;
	
	/**
	 * Not synchronized. Whichever Activity reaches it first builds the instance, along with its
	 * handler and save directory.
	 */
	public static VideoDownloadHelper getInstance(Activity currentContext) {
		if(sharedInstance == null) {
			sharedInstance = new VideoDownloadHelper(currentContext);
		}
		return sharedInstance;
	}
	
	/**
	 * Static entry that starts one download for the chosen format. A null format only shows the
	 * failure alert. The shared DownloadController is created on first use and gets the current
	 * activity on every call. Its system services are looked up only once.
	 */
	static void startDownload(Activity activity, StreamFormat m, VideoInfo videoInfo) {
		Logger.log(VideoDownloadHelper.class, "clickOnDownloadFormat");
		if (m == null) {
			AlertHelper.showAlert(AdSdkHelper.getResourceId(activity, "string", "yt_download_failed_title"),
					AdSdkHelper.getResourceId(activity, "string", "yt_download_failed_msg"), activity);
			return;
		}

		// These fields must be copied before prepareFile, which derives fileName from title and
		// quality.
		videoInfo.format =  m.formatLabel;
		videoInfo.url = m.url;
		videoInfo.quality = m.shortName;

		if (DownloadController.instance == null) {
			DownloadController.instance = new DownloadController();
		}

		DownloadController ctrl = DownloadController.instance;
		ctrl.activity = activity;

		if (ctrl.downloadManager == null) {
			ctrl.downloadManager = (DownloadManager) ctrl.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		}

		if (ctrl.notificationManager == null) {
			ctrl.notificationManager = (NotificationManager) ctrl.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		// The receiver is registered on the application context so that completion and
		// notification clicks reach it after the activity is gone.
		ctrl.activity.getApplicationContext().registerReceiver(ctrl.receiver, filter);

		videoInfo.prepareFile(videoInfo.title, videoInfo.quality);

		// The listener hears about the download before the task starts, using the file name
		// prepareFile just produced.
		YtManager.getListener().downloadStart(videoInfo.videoId, videoInfo.title, videoInfo.fileName, videoInfo.format);

		// DownloadTask is an inner class of the controller, hence ctrl.new. Its arguments are
		// title, url, fileName and quality, in that order.
		ctrl.new DownloadTask().execute(videoInfo.title, videoInfo.url, videoInfo.fileName, videoInfo.quality);
		// Added to pendingDownloads only after the task has been started.
		ctrl.pendingDownloads.add(videoInfo);
		AdManager.getInstance(activity).onAppAction(activity);

	}

	// Prefers itag 18, then itag 17, else the first format.
	StreamFormat findPreviewFormat(int index, List<StreamFormat> formats) {
		for (int i = 0; i < formats.size(); i++) {
			StreamFormat m = formats.get(i);
			if (m.itag == 18) {
				return m;
			}
		}
		for (int i = 0; i < formats.size(); i++) {
			StreamFormat m = formats.get(i);
			if (m.itag == 17) {
				return m;
			}
		}
		// Reached when neither preferred itag exists. The list must be non-empty, since get(0) on
		// an empty list throws IndexOutOfBoundsException. The index parameter is not read.
		return formats.get(0);
	}

	/**
	 * Runs ShowListTask on the UI thread, so the list can be handed over from a background thread.
	 */
	void postListToUi(Activity activity, List list) {
		activity.runOnUiThread(new ShowListTask(activity, list));
	}
	
	/**
	 * Either typeface may be null when loading failed. setTypeface(null) then falls back to the
	 * default face.
	 */
	private Typeface titleTypeface;
	private Typeface subtitleTypeface;
	
	/**
	 * Compared by identity in onAnimationEnd, so each must stay the single instance loaded in
	 * initResources.
	 */
	private Animation leftInAnim;
	private Animation rightInAnim;

	private Animation leftOutAnim;
	private Animation rightOutAnim;

	/**
	 * All four animations get this object as their listener. The two fonts are read from drawable
	 * resources named font_title and font_subtitle.
	 */
	private void initResources(Activity activity){
		if(leftInAnim == null){
			leftInAnim = AnimationUtils.loadAnimation(activity, 
					AdSdkHelper.getResourceId(activity, "anim", "yt_left_in"));
			rightInAnim = AnimationUtils.loadAnimation(activity, 
					AdSdkHelper.getResourceId(activity, "anim", "yt_right_in"));
			leftOutAnim = AnimationUtils.loadAnimation(activity, 
					AdSdkHelper.getResourceId(activity, "anim", "yt_left_out"));
			rightOutAnim = AnimationUtils.loadAnimation(activity, 
					AdSdkHelper.getResourceId(activity, "anim", "yt_right_out"));
			
			leftInAnim.setAnimationListener(this);
			rightInAnim.setAnimationListener(this);
			
			leftOutAnim.setAnimationListener(this);
			rightOutAnim.setAnimationListener(this);
			
			// The title font goes through external storage and the subtitle font through the app
			// cache directory. The null checks keep an already loaded face.
			if(titleTypeface == null)
				titleTypeface = loadFontFromStorage(activity, AdSdkHelper.getResourceId(activity, "drawable", "font_title"));

			if(subtitleTypeface == null)
				subtitleTypeface = loadFontFromCache(activity, AdSdkHelper.getResourceId(activity, "drawable", "font_subtitle"));
		}
	}
	
	/**
	 * Holds the manifest application theme once downloadVideo has read it, or -1 when that lookup
	 * failed. The fallback quality AlertDialog wraps its context with this value.
	 */
	private static int appThemeId = -1;

	ProgressDialog progressDialog;
	AlertDialog alertDialog;
	
	private static String downloadSubdir = "/downloads/";
	
	Dialog qualityDialog;

	private ProgressBar progressBar;
	/**
	 * Set by each downloadVideo call and read when ResolveVideoTask finishes. A later call made
	 * before an earlier task finishes changes which branch that earlier task takes.
	 */
	YTSDK.DownloadFormat downloadFormat = YTSDK.DownloadFormat.downloadmp4;
	
	/**
	 * The checks run in order: network, null id, YtUrlBuilder enabled, AdManager prerequisites.
	 * Each of the first three shows an alert and stops. A failed prerequisite check just ends the
	 * call.
	 */
	public final void downloadVideo(Activity activity, String videoId, YTSDK.DownloadFormat downloadFormatType){
		initResources(activity);

		downloadFormat = downloadFormatType;
		// Tracking is sent before any validation, so failed calls are counted too.
		AdSdkHelper.sendTracking(activity, 6);
		if(activity == null){
			Logger.log(VideoDownloadHelper.class, "Error: Activity Cannot be NULL");
			return;
		}
		
		if(!AdSdkHelper.isNetworkAvailable(activity)){
			AlertHelper.showAlert(AdSdkHelper.getResourceId(activity, "string", "yt_connection_error_title"), 
					AdSdkHelper.getResourceId(activity, "string", "yt_connection_error_msg"), activity);
			return;
		}
		
		if(videoId == null){
			AlertHelper.showAlert(AdSdkHelper.getResourceId(activity, "string", "yt_videoID_null_msg"), 
					AdSdkHelper.getResourceId(activity, "string", "yt_videoID_null_msg"), activity);
			return;
		}
		else if(!YtUrlBuilder.isEnabled()){
			AlertHelper.showAlert(AdSdkHelper.getResourceId(activity, "string", "yt_server_auth_failed_title"), 
					AdSdkHelper.getResourceId(activity, "string", "yt_server_auth_failed_msg"), activity);
			AdManager.getInstance(activity).showInstallDialog(activity);
			return;
		}
		
		if(AdManager.checkPrerequisites(activity)) 
		{
			File dir = new File(Environment.getExternalStorageDirectory() + downloadSubdir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
            try {
            	String packageName = activity.getPackageName();
            	// Reads the application theme from the package's manifest info. Any failure is
            	// printed and leaves -1.
            	ApplicationInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo;
            	appThemeId = info.theme;
			} 
            catch (Exception e) {
            	e.printStackTrace();
			    appThemeId = -1;
            }

			// Resolution runs off the UI thread. Everything after it continues in
			// ResolveVideoTask.onPostExecute.
			new ResolveVideoTask(activity).execute(videoId);
		}
	}

	/**
	 * Fetches and parses the video page in doInBackground, then picks a format or builds a
	 * selection dialog in onPostExecute.
	 */
	public final class ResolveVideoTask extends AsyncTask<String, Void, VideoInfo> {
		private Activity hostActivity;

		private ResolveVideoTask(Activity hostActivity) {
			this.hostActivity = hostActivity;
		}

		protected VideoInfo doInBackground(String... params) {
			String videoId = params[0];
			
			String url = "http://www.youtube.com/watch?v=" + videoId;
			final VideoPageParser parser = new VideoPageParser(hostActivity);

			VideoInfo videoInfo = new VideoInfo();
			// Downloads the page body, which every pattern below is matched against.
			String data = new HttpFetcher(parser.context).fetch(url);
			
			data.equals("e");
			
			Pattern.compile("rtmpe=yes|conn=rtmpe").matcher(data).find();
			Pattern.compile("restrictions:age").matcher(data).find();
			
			// Takes the page title, strips a trailing "- YouTube" and its surrounding spaces, and
			// decodes HTML entities. For example, "Cat &amp; Dog - YouTube" becomes "Cat & Dog".
			String vidTitleTxt = VideoPageParser.extractGroup(data, "<title>(.*?)</title>");
			if (!AdSdkHelper.isEmpty(vidTitleTxt)) {
				vidTitleTxt = vidTitleTxt.replaceAll("\\s*-\\s*YouTube", "");
				vidTitleTxt = Html.fromHtml(vidTitleTxt).toString();
				parser.title = vidTitleTxt;
				parser.title.replaceAll("\\W", "_");
			}
			
			String js;
			js = VideoPageParser.extractGroup(data, "\"js\":\\s*\"([^\"]+)\"");
			if (AdSdkHelper.isEmpty(js)) {
				parser.jsUrl = "e";
			} else {
				if(js.indexOf("//") != 0) js = "http:" + js;
				parser.jsUrl = js.replaceAll("\\\\", "");
			}
			
			String adaptiveMap, streamMap;
			// The two stream maps are extracted separately and joined with a comma, so
			// parseStreams reads them as one list.
			streamMap = VideoPageParser.extractGroup(data, "url_encoded_fmt_stream_map\":\\s*\"([^\"]+)"); 
			
			adaptiveMap = VideoPageParser.extractGroup(data, "adaptive_fmts\\\":\\s*\\\"([^\\\"]+)");
		
			parser.parseStreams(streamMap + "," + adaptiveMap);

			// The status comes from the plain stream map alone. Title and formats are filled only
			// on "ok", and onPostExecute treats missing or empty formats as a failure.
			String status = parser.getStatus(streamMap);
			if ("ok".equals(status)) {
				videoInfo.title = parser.title;
				videoInfo.formats = parser.getStreams();
			}
			
			// The id is always set, because the preview thumbnail URL is built from it.
			videoInfo.videoId = videoId;
			return videoInfo;
		}

		protected void onPostExecute(VideoInfo videoInfo) {
			// Closes the progress dialog opened through onPreExecute. The progressDialog field
			// must be set by then.
			progressDialog.dismiss();
			
			List<StreamFormat> formats = videoInfo.formats;
			if (formats == null || formats.size() == 0) {
				AlertHelper.showAlert(AdSdkHelper.getResourceId(hostActivity, "string", "yt_download_failed_title"),
						AdSdkHelper.getResourceId(hostActivity, "string", "yt_download_failed_msg"), hostActivity);
				return;
			}
			
			// The mp4 mode scans from the end and takes the last format whose label contains
			// "MP4". Labels [MP4 360p, WebM, MP4 720p] pick "MP4 720p". If none match, m stays
			// null and startDownload shows the failure alert.
			if(downloadFormat == YTSDK.DownloadFormat.downloadmp4){
				StreamFormat m = null;
				for(int i = formats.size() - 1; i >= 0; --i){
					m = formats.get(i);
					if(m.formatLabel.contains("MP4")) 
						break;
					m = null;
				}
				
				startDownload(hostActivity, m, videoInfo);
				
				return;
			}
			
			// Finds the last format with itag 17, 18, 34 or 36. A copy of it with itag 500 and
			// resolver-supplied labels is appended to formats, so the quality lists below include
			// it. If none match, nothing is appended and m is null.
			StreamFormat m = null;
			for(int i = formats.size() - 1; i >= 0; --i){
				m = formats.get(i);
				if(m.itag == 17 || m.itag == 18 || m.itag == 34 || m.itag == 36){
					break;
				}
				m = null;
			}
			
			if(m != null){
				StreamFormat n = new StreamFormat();
	        	n.itag = 500;
	        	n.url = m.url;
	        	n.title = m.title;
	        	n.formatLabel = FormatNameResolver.getName(n.itag, hostActivity);
	        	n.shortName = FormatNameResolver.getShortName(n.itag);
	            formats.add(n);
	            m = n;
			}
			
			// The mp3 mode downloads that derived itag 500 entry, or shows the failure alert when
			// no source format was found.
			if(downloadFormat == YTSDK.DownloadFormat.downloadmp3){
				startDownload(hostActivity, m, videoInfo);
				return;
			}
			
			
			//CUSTOM DIALOG FOR LIST VIEW WILL BE SHOWN HERE..
			if(YtManager.getDialogLayoutId() >= 0){
			
				qualityDialog = new Dialog(hostActivity, AdSdkHelper.getResourceId(hostActivity, "style", "yt_DownloadSecDialog"));
				qualityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				qualityDialog.setCanceledOnTouchOutside(true);
	
				ViewGroup viewGroup = (ViewGroup) hostActivity.getLayoutInflater().inflate(YtManager.getDialogLayoutId(), null);
				qualityDialog.setContentView(viewGroup);
				qualityDialog.setTitle(null);
	
				qualityDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	
				//get the title
				String title = formats.get(0).title;
				
				ImageView closeImage = (ImageView) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_cancel_dialog"));
	
				RelativeLayout previewLayout = (RelativeLayout) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_previewLayout"));
	
				RelativeLayout downloadLayout = (RelativeLayout) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_download_layout"));
				TextView downloadTitleTv = (TextView) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_download_title_Tv"));
				downloadTitleTv.setText(title);
				downloadTitleTv.setTypeface(titleTypeface);
	
				ImageView previewImage = (ImageView) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_preview_Iv"));
	
				Button cancelButton = (Button) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_cancel"));
				cancelButton.setTypeface(titleTypeface);
				
				LinearLayout downloadPathSettingLayout = (LinearLayout) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_download_pathsetting_layout"));
				
				LinearLayout selectSettingLayout = (LinearLayout) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_Change_default_download_path_layout"));
				
				TextView downloadPathTv = (TextView) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_setting_TV"));
				downloadPathTv.setTypeface(titleTypeface);
				
				TextView selectPathHeaderTv = (TextView) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_default_header_path_Tv"));
				selectPathHeaderTv.setTypeface(titleTypeface);
				
				defaultPathView = (TextView) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_change_default_absolutepath_Tv"));
				// defaultPathView is assigned only here. showFolderDialog's confirm button writes
				// to it, so the folder dialog must be opened after this dialog has been built.
				defaultPathView.setText(getDownloadPath());
				defaultPathView.setTypeface(subtitleTypeface);
				
				if(YtManager.isAutoDownload()){
					previewLayout.setVisibility(View.VISIBLE);
					previewLayout.startAnimation(leftInAnim);
						
					try{
						// The thumbnail URL is built from the video id. Any failure while loading
						// it or attaching the click listener is swallowed, and the dialog still
						// opens.
						String imgUrl = "http://i.ytimg.com/vi/" + videoInfo.videoId + "/mqdefault.jpg";
						ImageLoader.getInstance(hostActivity).display(imgUrl, previewImage);
						previewImage.setOnClickListener(new PreviewClickListener(VideoDownloadHelper.this, hostActivity, formats));
					}
					catch(Exception e){
					}
					
				}
				else {
					previewLayout.setVisibility(View.GONE);
					downloadTitleTv.setText(title);
					downloadTitleTv.setTypeface(titleTypeface);
				}
	
				downloadLayout.setVisibility(View.VISIBLE);
				downloadLayout.startAnimation(rightInAnim);
	
				// The path settings section is shown and animated only when a settings layout id
				// is configured. Otherwise it is hidden and slides out.
				if(YtManager.getSettingsLayoutId() > 0){
					downloadPathSettingLayout.setVisibility(View.VISIBLE);
					
					downloadPathSettingLayout.startAnimation(leftInAnim);
	
				}
				else {
					downloadPathSettingLayout.setVisibility(View.GONE);
					downloadPathSettingLayout.startAnimation(leftOutAnim);
				}
	
				LinearLayout listLayout = (LinearLayout) qualityDialog.findViewById(AdSdkHelper.getResourceId(hostActivity, "id", "yt_list"));
	
				// If the layout has no yt_list container, a bare LinearLayout is appended to the
				// root view instead.
				if(listLayout == null){
					listLayout = new LinearLayout(hostActivity);
					viewGroup.addView(listLayout);
				}
				ArrayAdapter<String> arrayAdapter;
				// With a custom item layout, its root view must be a TextView, because each row
				// built below is cast to TextView.
				if(YtManager.getListItemLayoutId() > 0){
					arrayAdapter = new ArrayAdapter<String>(hostActivity, YtManager.getListItemLayoutId());
				}
				else{
					arrayAdapter = new ArrayAdapter<String>(hostActivity, android.R.layout.simple_list_item_1);
				}

				for (StreamFormat m1 : formats) {
					arrayAdapter.add(FormatNameResolver.getName(m1.itag, hostActivity));
				}
	
				// One clickable row per format, including any appended itag 500 entry. Each row's
				// view id and the index passed to FormatClickListener equal its position in
				// formats, since the adapter was filled in list order.
				final int size = arrayAdapter.getCount();
				for (int i = 0; i < size; i++) { 
					TextView tv = (TextView) arrayAdapter.getView(i, null, null);
					
					tv.setId(i);
						
					tv.setClickable(true);
					tv.setTypeface(titleTypeface);
					tv.setOnClickListener(new FormatClickListener(VideoDownloadHelper.this, hostActivity, formats, i, videoInfo));
					listLayout.addView(tv);
	
				}
					
				closeImage.setOnClickListener(new CloseClickListener(VideoDownloadHelper.this));
	
				cancelButton.setOnClickListener(new CloseClickListener(VideoDownloadHelper.this));
					
				selectSettingLayout.setOnClickListener(new FolderClickListener(VideoDownloadHelper.this, hostActivity));
	
				qualityDialog.show();
				
				return;
			}
			
			
			// The fallback dialog uses the app theme read in downloadVideo, or -1 when that lookup
			// failed.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(hostActivity, appThemeId));
			String dialogTitle = hostActivity.getResources().getString(AdSdkHelper.getResourceId(hostActivity, "string", "yt_download_dialog_title"));
			// A title of one character or less is treated as absent.
			if (dialogTitle != null && dialogTitle.length() > 1) {
				builder.setTitle(dialogTitle);
			} else {
				builder.setTitle(null);
			}

			RelativeLayout layout = new RelativeLayout(hostActivity);
			layout.setPadding(15, 15, 15, 15);
			layout.setBackgroundResource(AdSdkHelper.getResourceId(hostActivity, "color", "yt_dialog_bg"));

			int width = LayoutParams.WRAP_CONTENT;
			int height = LayoutParams.WRAP_CONTENT;

			LayoutParams params = new LayoutParams(width, height);
			// The list sits below view id 9001, the preview image added only in auto-download
			// mode. Without it the rule has no anchor, and the list starts at the top.
			params.addRule(RelativeLayout.BELOW, 9001);

			VideoQualityAdapter qualityAdapter = new VideoQualityAdapter(hostActivity, formats);

			ListView formatListView = new ListView(hostActivity);
			formatListView.setAdapter(qualityAdapter);

			formatListView.setBackgroundResource(AdSdkHelper.getResourceId(hostActivity, "color", "yt_list_bg"));
			int divColor = hostActivity.getResources().getColor(AdSdkHelper.getResourceId(hostActivity, "color", "yt_list_divider"));
			// The divider fades from transparent to the configured color and back across the row,
			// and is drawn 2 pixels high.
			GradientDrawable divColorDraw =
					new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.TRANSPARENT,
							divColor, Color.TRANSPARENT});
			formatListView.setDivider(divColorDraw);
			formatListView.setDividerHeight(2);

			formatListView.setPadding(0, 10, 0, 10);
			layout.addView(formatListView, params);

			builder.setView(layout);

			formatListView.setOnItemClickListener(new FormatItemClickListener(VideoDownloadHelper.this, hostActivity, formats, videoInfo));
			// When the preview is shown it replaces the dialog title.
			if(YtManager.isAutoDownload()){
				builder.setTitle(null);
				try{
					String imgUrl = "http://i.ytimg.com/vi/" + videoInfo.videoId + "/mqdefault.jpg";
					ImageView previewImage = new ImageView(hostActivity);
					previewImage.setId(9001);
					previewImage.setPadding(0, 0, 0, 5);
					previewImage.setScaleType(ScaleType.FIT_XY);
					ImageLoader.getInstance(hostActivity).display(imgUrl, previewImage);
					previewImage.setOnClickListener(new PreviewClickListener(VideoDownloadHelper.this, hostActivity, formats));
	
					DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();
					float density = metrics.density;
					// Converts 150 dp to pixels with rounding. A density of 2.0 gives 300.5, which
					// becomes 300.
					int maxPreviewSize = (int) (150 * density + 0.5f);
	
					RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, maxPreviewSize);
					playParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					playParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layout.addView(previewImage, playParams);
	
					ImageView playOverlay = new ImageView(hostActivity);
					playOverlay.setId(9002);
					playOverlay.setImageResource(AdSdkHelper.getResourceId(hostActivity, "drawable", "yt_play_trailer"));
					RelativeLayout.LayoutParams playoverlayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					playoverlayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					playoverlayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					// The play overlay is centred 35 dp down, over the thumbnail.
					playoverlayParams.topMargin = (int) (35 * density + 0.5f);
					layout.addView(playOverlay, playoverlayParams);
	
					TextView tv = new TextView(hostActivity);
					tv.setText(AdSdkHelper.getResourceId(hostActivity, "string", "yt_watch_preview"));
					tv.setTextColor(hostActivity.getResources().getColor(AdSdkHelper.getResourceId(hostActivity, "color", "yt_watch_preview_text_color")));
					tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
					RelativeLayout.LayoutParams previewTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, maxPreviewSize);
					// The preview caption is placed below the overlay (id 9002).
					previewTextParams.addRule(RelativeLayout.BELOW, 9002);
					previewTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layout.addView(tv, previewTextParams);
				}
				catch(Exception e){
					//simply catch any exception thrown due to this code..
				}
			}

			builder.setNegativeButton(AdSdkHelper.getResourceId(hostActivity, "string", "yt_button_cancel"), new DismissClickListener());

			// The shown dialog is kept in alertDialog so other code can dismiss it.
			alertDialog = builder.show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hostActivity.runOnUiThread(new ShowProgressTask(VideoDownloadHelper.this, hostActivity));
		}
	}

	/**
	 * Builds a new centred TextView for every row without reusing contentView. getItem and
	 * getItemId return placeholders, so clicks are resolved by position.
	 */
	final class VideoQualityAdapter extends BaseAdapter {
		private Activity activity;

		private List<StreamFormat> formats;

		VideoQualityAdapter(Activity ctx, List<StreamFormat> ms) {
			formats = ms;
			activity = ctx;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of a NullPointerException.
			return null != formats ? formats.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			TextView tv = new TextView(activity);
			tv.setText(FormatNameResolver.getName(formats.get(position).itag, activity));
			tv.setTextColor(activity.getResources().getColor(AdSdkHelper.getResourceId(activity, "color", "yt_list_text_color")));
			// The integer resource is passed to setTextSize(float), so it is read as scaled
			// pixels.
			tv.setTextSize(activity.getResources().getInteger(AdSdkHelper.getResourceId(activity, "integer", "yt_listview_text_size")));
			tv.setPadding(10, 10, 10, 10);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}
	}
	
	/**
	 * Replaced by promo.url each time showUpgradeDialog runs. downloadUpgrade, installApk and the
	 * dialog text derive the local file name from it.
	 */
	private String apkUrl = "http://updates.example/apk/app.apk";
	private String saveDirectory;
	private ProgressListener progressListener;
	private ApkDownloadTask apkDownloadTask;
	private Handler handler;

	private Dialog downloadDialog;
	private Dialog upgradeDialog;
	private Dialog folderDialog;
	
	private TextView defaultPathView;
	/**
	 * Any exception while building the dialog is swallowed, so a missing view or resource just
	 * means no dialog appears.
	 */
	public final void showUpgradeDialog(final Activity activity,final AdInfo promo) {
		try{
			apkUrl = promo.url;
			upgradeDialog = new Dialog(activity, AdSdkHelper.getResourceId(activity, "style", "yt_BaseAppDialog"));
			upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			upgradeDialog.setCanceledOnTouchOutside(false);
	
			ViewGroup viewGroup = (ViewGroup) activity.getLayoutInflater().inflate(AdSdkHelper.getResourceId(activity, "layout", "yt_dailog_download"), null);
			upgradeDialog.setContentView(viewGroup);
			upgradeDialog.setTitle(null);
			
			ImageView appIcon = (ImageView) upgradeDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "appicon"));
			ImageLoader.getInstance(activity).display(promo.iconUrl, appIcon);
	
			TextView appNameTv = (TextView) upgradeDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "appName"));
			appNameTv.setTypeface(titleTypeface);
			appNameTv.setText(promo.appName);
			
			TextView upgradeDescTv= (TextView) upgradeDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "upgradeDesc"));
			upgradeDescTv.setTypeface(titleTypeface);
			upgradeDescTv.setText(Html.fromHtml(promo.description));
			
			
			final Button skipButton = (Button) upgradeDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_skip_Btn"));
			skipButton.setTypeface(titleTypeface);
			skipButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					upgradeDialog.dismiss();
				}
			});
			
			final Button upgradeButton = (Button) upgradeDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_upgrade_Btn"));
			upgradeButton.setTypeface(titleTypeface);
			upgradeButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					upgradeDialog.dismiss();
					
					// The promo's trackId is saved when the user accepts, before the
					// browser-or-download choice below.
					new AutoInstallStore().save(promo.trackId);
					
					// An openInBrowser value of "Y", in any case, opens the promo URL in a browser
					// instead of downloading the APK.
					if("Y".equalsIgnoreCase(promo.openInBrowser)){
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	                	browserIntent.setData(Uri.parse(promo.url));
	                	activity.startActivity(browserIntent);
	                	return;
					}
					
					downloadDialog = new Dialog(activity, AdSdkHelper.getResourceId(activity, "style", "yt_BaseAppDialog"));
					downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					downloadDialog.setCanceledOnTouchOutside(false);
			
					ViewGroup viewGroup = (ViewGroup) activity.getLayoutInflater().inflate(AdSdkHelper.getResourceId(activity, "layout", "yt_dailog_download_progress"), null);
					downloadDialog.setContentView(viewGroup);
					downloadDialog.setTitle(null);
					
					String upgradeInfo = activity.getResources().getString(AdSdkHelper.getResourceId(activity, "string", "yt_upgrade_info"));
					File apkFile = new File(saveDirectory + AdSdkHelper.fileNameFromUrl(apkUrl));
					
			    	// Formats the APK's absolute target path into the yt_upgrade_info string shown
			    	// above the progress bar.
			    	upgradeInfo = String.format(upgradeInfo, apkFile.getAbsolutePath());
			    	
			    	TextView upgradeDescTv = (TextView) downloadDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "upgradeDesc"));
			    	upgradeDescTv.setTypeface(titleTypeface);
			    	upgradeDescTv.setText(Html.fromHtml(upgradeInfo));
			    	
			    	// Assigned here because updateProgress writes to progressBar on every progress
			    	// callback.
			    	progressBar = (ProgressBar) downloadDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "progressBar"));
					
					// Code 1 reaches downloadUpgrade through the handler. With the handler on this
					// same thread, the message runs only after this click handler returns, so
					// downloadDialog is already showing when the download starts.
					Message message = new Message();
		            message.what = 1;
		            message.obj = activity;
		            
		            handler.sendMessage(message);
		            downloadDialog.show();
					
				}
			});
			
			upgradeDialog.show();
		}
		catch(Exception e){
			//ignore any exception thrown during creation of this dialog..
		}
	}
	
	/**
	 * The task's progress value is truncated to int before being set on the bar.
	 */
	public final void updateProgress(ApkDownloadTask apkDownloadTask){
		progressBar.setProgress((int)apkDownloadTask.getProgress());
	}

	/**
	 * Synchronized on the shared instance so two start requests do not interleave. An existing
	 * file is deleted first, so only the new download is installed. A malformed URL is printed and
	 * nothing is downloaded.
	 */
	public final void downloadUpgrade(Activity context) {
		synchronized(this) {
			File apkFile = new File(saveDirectory + AdSdkHelper.fileNameFromUrl(apkUrl));
			if (apkFile.exists()) {
				apkFile.delete();
			}
			
			try {
				// The task gets the application context, so the Context later passed to
				// onDownloaded and installApk may be a non-Activity one.
				apkDownloadTask = new ApkDownloadTask(context.getApplicationContext(), apkUrl, saveDirectory,
						progressListener);
			} 
			catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			apkDownloadTask.execute();
		}
	}
	
	public final void installApk(Context context) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(saveDirectory + AdSdkHelper.fileNameFromUrl(apkUrl))),
					"application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
			// context, such as the application context the download task holds.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Targets the package installer component explicitly. startActivity throws
			// ActivityNotFoundException if that component is absent.
			intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
			
			context.startActivity(intent);
	}
	
	/**
	 * Opens a full-screen folder picker rooted at the current download path. Selections update the
	 * label, and confirm stores the new path in YtManager.
	 */
	public final void showFolderDialog(final Activity activity) {
		folderDialog = new Dialog(activity, AdSdkHelper.getResourceId(activity, "style", "yt_BaseAppDialog"));
		folderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		folderDialog.setCanceledOnTouchOutside(true);

		ViewGroup viewGroup = (ViewGroup) activity.getLayoutInflater().inflate(YtManager.getSettingsLayoutId(), null);
		
		
		folderDialog.setContentView(viewGroup);
		folderDialog.setTitle(null);

		folderDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		ImageView closeImage = (ImageView) folderDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_cancel_dialog"));
		TextView selectFolderTv = (TextView) folderDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_selectfolder_tv"));
		selectFolderTv.setTypeface(titleTypeface);
		
		pathTextView = (TextView) folderDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_downloadAbs_path_Tv"));
		pathTextView.setText(getDownloadPath());
		pathTextView.setTypeface(subtitleTypeface);
		
		final Button cancelButton = (Button) folderDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_cancel_Btn"));
		cancelButton.setTypeface(titleTypeface);
		
		final Button confirmButton = (Button) folderDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_confirm_Btn"));
		confirmButton.setTypeface(titleTypeface);
		
		final ImageButton backButton = (ImageButton) folderDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_back_Ib"));
		
		ListView folderListView;
		// A failed lookup or cast is treated like a missing list, and a new ListView is appended
		// to the root view.
		try{
			folderListView = (ListView) folderDialog.findViewById(AdSdkHelper.getResourceId(activity, "id", "yt_otherfolder_list"));
		}
		catch(Exception e){
			folderListView = null;
		}
		
		if(folderListView == null){
			folderListView = new ListView(activity);
			viewGroup.addView(folderListView);
		}
		
		final FolderAdapter folderAdapter;
		// The adapter starts at the current download directory and uses the custom item layout
		// when one is configured.
		if(YtManager.getListItemLayoutId() > 0)
			folderAdapter = new FolderAdapter(activity, YtManager.getListItemLayoutId(), getDownloadPath(), titleTypeface);
		else
			folderAdapter = new FolderAdapter(activity, android.R.layout.select_dialog_item, getDownloadPath(), titleTypeface);
		
		folderListView.setAdapter(folderAdapter);

		folderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a row moves the adapter's selection, and the label shows the resulting
				// path.
				folderAdapter.select(position);
				pathTextView.setText(folderAdapter.getSelectedPath());
				pathTextView.setTypeface(subtitleTypeface);
			}
		});
		
		
		closeImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				folderDialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				folderDialog.dismiss();
			}
		});
		
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				defaultPathView.setText(folderAdapter.getSelectedPath());
				defaultPathView.setTypeface(subtitleTypeface);
				
				File file = new File(folderAdapter.getSelectedPath());
		        // Stores the chosen folder relative to the external storage root with a leading
		        // slash, which getDownloadPath later appends back onto the root. For example, root
		        // "/sdcard/" and selection "/sdcard/Movies/x/" give "/Movies/x/".
		        String downloadPath = Environment.getExternalStorageDirectory().toURI().relativize(file.toURI()).getPath();
		        
		        YtManager.getInstance(activity).setDownloadPath("/" + downloadPath);
		        
		        folderDialog.dismiss();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves the adapter up one level and shows the new selected path.
				folderAdapter.goUp();
				pathTextView.setText(folderAdapter.getSelectedPath());
				pathTextView.setTypeface(subtitleTypeface);	
			}
		});
		

		folderDialog.show();
	}
	
	private TextView pathTextView;
	
	/**
	 * Like loadFontFromStorage, but it writes to the app cache directory and returns null when the
	 * resource id is not found.
	 */
	private static Typeface loadFontFromCache(Activity activity, int resource){
		InputStream input;
		try {
			input = activity.getResources().openRawResource(resource);
		}
		catch (NotFoundException e) {
			input = null;
		}
		if (input == null) {
			return null;
		}
		
		// The timestamp in the name gives each call its own temporary file.
		String file = activity.getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";
		
		byte []buffer;
		int size = 0;
		try {
			buffer = new byte[input.available()];
			BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
			
			while((size = input.read(buffer)) > 0){
				output.write(buffer, 0, size);
			}
			
			output.close();
			input.close();
			
			Typeface typeface = Typeface.createFromFile(file);
			// The temporary file is deleted once the Typeface has been created from it.
			new File(file).delete();
			
			return typeface;
		} 
		catch (IOException e) {
			return null;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == leftInAnim || animation == rightInAnim){
		}

		if(animation == leftOutAnim){
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
