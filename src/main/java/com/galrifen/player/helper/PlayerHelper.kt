/*
 * Builds player launch parameters from lists of VideoInfo and hands them to PlayerNavigationHelper
 * to open the video player. Entry points for download tasks, network URLs and local paths lead to
 * playVideoInfo, playVideoInList or playVideoSmart, which choose by the selected item whether to
 * treat it as YouTube, network or local media. playByNativePath resolves paths against
 * VideoDataManager on the IO dispatcher, then returns to the main thread. playVideoInfos checks
 * that the selected source is readable before routing through playVideoSmart, sometimes after a
 * MainActivity transition from a thumbnail view. Apart from currentVideoId written to
 * VideoHostAppImpl, all settings travel in the builder.
 */
package com.galrifen.player.helper

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.WebViewRequestHeaderHelper
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.feature.xscoped.fas.api.FasApi
import com.galrifen.feature.xscoped.fas.api.FileAPI
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.utils.isLocalPath
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.pl.ui.utils.isYouTubePath
import com.galrifen.pl.ui.utils.setHeader
import com.galrifen.pl.ui.utils.setPageUrl
import com.galrifen.pl.ui.utils.setParseFid
import com.galrifen.pl.ui.utils.setReferrer
import com.galrifen.pl.ui.utils.getYouTubeId
import com.galrifen.player.AppConstants
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.audiohost.VideoHostAppImpl
import com.galrifen.player.manager.VideoFolderClassifier
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.utils.PlayerNavigationHelper
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object PlayerHelper {

	/**
	 * Turns every UI feature on; gesture support and continuous play are read from the
	 * "sw_gesture_operation" and "sw_continues" preferences, with true passed as the default.
	 * Callers adjust fields on the returned builder before wrapping it in PlayerUiParams.
	 */
	fun buildPlayerParams(switchList : List<VideoInfo>, index: Int, from: String): PlayerUiParams.Builder {
		val builder = PlayerUiParams.Builder().apply {
			videoListIndex = index
			videoInfos = switchList
			isGestureSupport = AudioPreferences.getBoolean2("sw_gesture_operation", true)
			isImmersiveSupport = true
			isOrientationOpen = true
			isShowShare = true
			isShowCollection = true
			isShowFloatDialog = true
			isShowVideoList = true
			isShowMusic = true
			isHideFullScreen = true
			title = AppConstants.playerConfig.title
			isContinuousPlay = AudioPreferences.getBoolean2("sw_continues", true)
			this.from = from
		}
		return builder
	}


	/**
	 * index must be a valid position in playerVideoInfoList, because it is read directly when from
	 * is null. A "video_history_update" event is posted first only while a float player is
	 * showing.
	 */
	fun playVideoInList(context: Context, index: Int, playerVideoInfoList: List<VideoInfo>, subtitle: String? = null, from: String? = null, isLocalPlay: Boolean = false, originFrom: String = "",isShowMusic:Boolean = true) {
		if (FloatPlayer.isFloatShowing()) {
			EventBus.getDefault().post(EventMessage("video_history_update"))
		}
		var source = from
		if (source == null) {
			// The default source is "1_" plus the folder name of the selected path; a null path
			// passes an empty string to the classifier.
			source = "${'1'}_${VideoFolderClassifier.getFolderName(playerVideoInfoList[index].path ?: "")}"
		}
		val builder = buildPlayerParams(playerVideoInfoList.toList(), index, source).apply {
			this.subtitle = subtitle
			this.isLocalPlay = isLocalPlay
			this.isShowMusic = isShowMusic
		}
		PlayerNavigationHelper.getInstance().startVideoPlayer(context,
			PlayerUiParams(builder), originFrom)
	}
	fun playVideoSmart(
		context: Context,
		index: Int,
		playerVideoInfoList: List<VideoInfo>,
		subtitle: String? = null,
		source: String = "",
		from: String? = null,
		isLocalPlay: Boolean = false,
		originFrom: String = "",
		currentVideoId: String? = null
	) {
		// Written before branching, so the host gets the id, or null, for every kind of video.
		VideoHostAppImpl.currentVideoId = currentVideoId
		var info = playerVideoInfoList[index]
		// YouTube items post the history update even without a float player, and use "1_ytb" as
		// the source when from is null.
		if (info.isYouTube()) {
			EventBus.getDefault().post(EventMessage("video_history_update"))
			var source2 = from
			if(source2 == null) {
				val builder = StringBuilder().append("${1}_")
				builder.append("ytb")
				source2 = builder.toString()
			}
			val builder = buildPlayerParams(playerVideoInfoList.toList(), index, source2).apply {
				mediaSource = "youtube"
				playerType = 2000
				this.subtitle = subtitle
			}
			PlayerNavigationHelper.getInstance().startVideoPlayer(context, PlayerUiParams(builder), originFrom)
		} else {
			// Network videos go to playVideoInfo with source, where subtitle is not passed on;
			// other videos go to playVideoInList, where source is not used.
			if (info?.isNetworkVideo() == true) {
				playVideoInfo(context, index, playerVideoInfoList, source, from, isLocalPlay, originFrom)
			} else {
				playVideoInList(context, index, playerVideoInfoList, subtitle, from, isLocalPlay, originFrom)
			}
		}
	}
	fun playVideoInfo(context: Context, index: Int, playerVideoInfoList: List<VideoInfo>, source: String = "", from: String? = null, isLocalPlay: Boolean = false, originFrom: String = "") {
		var source2 = from
		val info = playerVideoInfoList[index]
		// The default is "1_" + source + URL host with no separator; for source "download_task"
		// and host h the result is "1_download_taskh". A malformed path gives "1_download_task".
		if (source2 == null) {
			val builder = StringBuilder().append("${1}_")
			builder.append(source)
			val host = try {
				val url = URL(info.path)
				url.host
			} catch (e: MalformedURLException) {
				""
			}
			source2 = builder.append(host).toString()
		}
		val builder = buildPlayerParams(playerVideoInfoList.toList(), index, source2).apply {
			// The switch list is hidden for this kind of playback, unlike the default from
			// buildPlayerParams.
			isShowVideoList = false
			this.isLocalPlay = isLocalPlay
		}
		PlayerNavigationHelper.getInstance().startVideoPlayer(context, PlayerUiParams(builder),
			originFrom)
	}

	fun playDownloadTask(context: Context, task: TaskInfo) {
		// Finished tasks play the file on disk. Any other state streams from the task URL,
		// carrying the referrer, page URL, parse id and serialized request headers from the task's
		// metadata.
		val videoInfo = if (task.state == "SUCCESS") {
			VideoInfo("").apply {
				path = File(task.fileDir, task.fileName).absolutePath
				title = task.fileName
			}
		} else {
			VideoInfo("").apply {
				val extInfo = task.extInfoMap
				path = task.url.url
				audioPath = com.didiglobal.booster.instrument.sharedpreferences.io.b.getAttachmentUrl(task.url)?.url
				thumbnailPath = extInfo?.get("cover")
				title = task.fileName
				setReferrer(task.referrer)
				setPageUrl(extInfo?.get("page_url"))
				setParseFid(extInfo?.get("parse_fid"))
				setHeader(task.url.requestHeader?.let { WebViewRequestHeaderHelper.serializeExtraHeader(it) })
			}
		}

		// Always a one-item list played at index 0.
		playVideoInfo(context, 0, listOf(videoInfo), "download_task")
	}

	fun playNetworkUrl(context: Context, netWorkUrl: String, title: String?, source: String?) {
		val videoInfo = VideoInfo("").apply {
			path = netWorkUrl
			// A null or empty title falls back to a file name guessed from the URL.
			val videOtnamename = if (title.isNullOrEmpty())
				URLUtil.guessFileName(netWorkUrl, "", "") ?: ""
			else
				title
			this.title = videOtnamename
		}

		playVideoInfo(context, 0, listOf(videoInfo), source ?: "")
	}

	fun playDownloadTasks(
		context: Context,
		taskInfo: List<TaskInfo>,
		index: Int,
		view: ImageView?,
		subtitle: String? = null,
		originFrom: String = "download_task"
	) {
		// Paths come from fileDir and fileName whatever the task state, and isLocalPlay is passed
		// as false.
		val paths = arrayListOf<String>()
		for (e in taskInfo) {
			paths.add(File(e.fileDir, e.fileName).absolutePath)
		}
		playByNativePath(context, paths, index, view, subtitle, false, originFrom)
	}

	fun playByNativePath(
		context: Context,
		paths: List<String>,
		index: Int,
		view: ImageView?,
		subtitle: String? = null,
		isLocalPlay: Boolean = false,
		originFrom: String = ""
	) {
		// Database lookups run on IO in GlobalScope, which is not tied to any lifecycle. Playback
		// then switches back to Main.
		GlobalScope.launch(Dispatchers.IO) {
			val videos = arrayListOf<VideoInfo>()
			for (p in paths) {
				val video = VideoDataManager.queryVideoInfoByPath(p)
				if (video != null) {
					videos.add(video)
				}
			}
			// Paths missing from the database are dropped, so videos can be shorter than paths and
			// the index is found again by matching path. Example: paths [a, b, c], index 2, b
			// unknown gives videos [a, c] and fixIndex 1. With duplicate paths, the last match
			// wins.
			var fixIndex = -1
			// index must be a valid position in paths, since it is read here before any bounds
			// check.
			val target = paths[index]
			for ((i, v) in videos.withIndex()) {
				if (v.path == target) {
					fixIndex = i
				}
			}
			withContext(Dispatchers.Main) {
				if (fixIndex >= 0) {
					playVideoInfos(context, videos, fixIndex, view, subtitle, isLocalPlay, originFrom)
				} else {
					// When the selected path has no database entry, it plays alone as a new
					// VideoInfo with its encryption flag computed from the file.
					if (index >= 0 && index < paths.size) {
						val videoInfo = VideoInfo("")
						videoInfo.path = paths[index]
						videoInfo.isEncrpypted =
							com.didiglobal.booster.instrument.sharedpreferences.io.b.isEncryptedVideo(paths[index], AppGlobals.context)
						playVideoInfos(
							context,
							listOf(videoInfo),
							0,
							view,
							subtitle,
							isLocalPlay,
							originFrom
						)
					}
				}
			}
		}
	}

	@SuppressLint("CheckResult")
	fun playVideoInfos(context: Context, datas: List<VideoInfo>, index: Int, view: ImageView? = null, subtitle: String? = null, isLocalPlay: Boolean = false, originFrom: String = "", currentVideoId: String? = null) {
		// index must be valid for datas; it is read before the size check further down.
		val cr = datas[index]
		var isSourceMissing = false
		val path = cr.path
		val flag = path != null && path.length != 0

		if (flag) {
			// Local non-YouTube paths skip the check, and the next condition also excludes YouTube
			// paths. Only other paths, such as document URIs, are tested.
			val skipFileCheck = !cr.path.isYouTubePath() && cr.path.isLocalPath()
			// Paths that are neither skipped nor YouTube must be readable through the scoped storage API
			if (!skipFileCheck && !cr.path.isYouTubePath()) {
				com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager fileApi")
				val filePath = cr.path!!
				// Document URIs go through SAFFileAPI. Plain files must exist and be readable to
				// use FileAPI.
				val fileApi: FasApi? = when {
					CommonUtils.isDocumentUri(filePath) -> SAFFileAPI
					File(filePath).run { exists() && canRead() } -> FileAPI
					else -> null
				}
				// The source counts as missing when no API applies or when the chosen API's
				// isLocal does not return true.
				if (fileApi?.isLocal(filePath) != true) {
					isSourceMissing = true
				}
			}
		} else {
			// A null or empty path always counts as missing.
			isSourceMissing = true
		}


		if (isSourceMissing) {
			val string = QuantumApplication.getApplication()!!.getString(R.string.video_not_exists)
			ToastUtils.show(string)
			// After the toast, the path is passed to saveVideoList only when the current activity
			// is a FragmentActivity. Either way, nothing plays.
			if (ActivityStack.getInstance().currentActivity is FragmentActivity) {
				CommonUtils.saveVideoList(VideoDataManager, listOf(cr.path ?: ""))
			}
			return
		}


		val videoList = ArrayList(datas)
		if (index >= videoList.size) return
		fun getVideo() = videoList[index]
		var vid: String? = null
		// While a float player shows, the transition is skipped and vid stays null. Non-native
		// videos pass currentVideoId. Native videos without a view also fall through with vid
		// null.
		if (!FloatPlayer.isFloatShowing()) {
			val source = getVideo()
			if (source.isNativeVideo()) {
				if (view != null) {
					// YouTube items use a thumbnail image URL built from their id. Other items use
					// their path as the image source for the transition.
					val url = if (source.isYouTube()) {
						"http://i4.ytimg.com/vi/${source.getYouTubeId()}/mqdefault.jpg"
					} else source.path ?: ""
					val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)
					// If the host is not a MainActivity, nothing plays, because the return below
					// still runs.
					if (activity is MainActivity) {
						activity.performStartVideoPlayer(view, url) {
							playVideoSmart(context, index, videoList, subtitle = subtitle, isLocalPlay = isLocalPlay, originFrom = originFrom, currentVideoId = currentVideoId)
						}
					}
					return
				}
			} else {
				vid = currentVideoId
			}
		}
		playVideoSmart(context, index, videoList, subtitle = subtitle, isLocalPlay = isLocalPlay, originFrom = originFrom, currentVideoId = vid)
	}

}
