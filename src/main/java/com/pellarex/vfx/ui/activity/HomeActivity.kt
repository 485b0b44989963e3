/*
 * Serves as the app's home screen: it lists saved drafts, routes the user to choosing, recording
 * or trimming a video, and offers the VIP upgrade screen. On creation it hands the remote video-ad
 * config to VideoAdManager and starts the AppLovin SDK with MAX mediation. Storage permissions are
 * requested before choosing (request code 2) or recording (request code 1), and the grant
 * callbacks then carry out the action the button would have taken. Opening the chooser, an editor,
 * the trimmer or the VIP screen from a button sets the shouldRateInHomeActivity flag, which
 * onStart reads to decide whether to show the rate dialog on return.
 */
package com.pellarex.vfx.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import ads.video.AppLovinInitListener
import ads.video.VideoAdManager
import app.core.prefs.SharedPrefsStore
import app.storage.StoragePaths
import app.core.tracking.TrackerHolder
import app.effects.ui.DraftListAdapter
import app.ui.callbacks.RateDialogActivity
import app.editor.core.utils.ext.askPermissions
import app.editor.core.utils.ext.handlePermissionResult
import app.editor.core.utils.ext.hasPermissions
import app.media.isFirstLaunch
import app.media.isVip
import app.media.shouldRateInHomeActivity
import app.editor.core.utils.ext.showToast
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.blankj.utilcode.util.FileUtils
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.models.DraftModel
import com.pellarex.vfx.models.DraftRepository
import kotlinx.android.synthetic.main.activity_home.*
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

/**
 * 加载 video_ad_config
 * 以及初始化 AppLovin
 */
class HomeActivity : RateDialogActivity(), EasyPermissions.PermissionCallbacks {

    override fun getLayoutResId() = R.layout.activity_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recording in progress keeps its path across a recreation.
        mVideoPath = savedInstanceState?.getString("video_path")
        // The safe-call chain yields null when the app config or its ad section is absent, and
        // that null is passed on as is; it is stored on VideoAdManager before init so both hold
        // the same value.
        val config = AppConfigManager.appConfigBean?.video_ad_config
        VideoAdManager.config = config
        VideoAdManager.init(config)

        val appLovinSDK = AppLovinSdk.getInstance(this)
        // The mediation provider is set on the instance before initializeSdk, so the SDK starts
        // with MAX mediation.
        appLovinSDK.mediationProvider = AppLovinMediationProvider.MAX
        AppLovinSdk.initializeSdk(this, AppLovinInitListener(this))
    }

    override fun initListeners() {
        // The adapter is created here, and initViews attaches its callbacks through safe calls, so
        // those callbacks only take effect if this runs first.
        worksAdapter = DraftListAdapter()
        rv_works.adapter = worksAdapter
        // First launch opens the VIP screen with "FirstLaunch" as its source, but unlike the other
        // routes it does not set the rate flag.
        if (SharedPrefsStore.isFirstLaunch) {
            GetVipActivity.start(this, "FirstLaunch")
            TrackerHolder.tracker?.logEvent("FirstLaunch", HashMap())
        }
    }

    override fun initViews() {
        btn_edit.setOnClickListener {
            TrackerHolder.tracker?.logEvent("ClickEdit", HashMap())
            // Without read permission, the request goes out with code 2, and onPermissionsGranted
            // opens the chooser once access is granted.
            if (!hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                askPermissions(
                    this, getString(R.string.read_permission_tips),
                    2,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                )
            } else {
                ChooseVideoActivity.start(this)
                SharedPrefsStore.shouldRateInHomeActivity = true
            }

        }
        btn_camera.setOnClickListener {
            TrackerHolder.tracker?.logEvent("ClickCamera", HashMap())
            // Write access is checked because startRecording creates the output file before it
            // launches the camera app.
            if (hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startRecording()
            } else {
                askPermissions(
                    this, getString(R.string.read_permission_tips),
                    1,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                )
            }
        }

        ib_add.setOnClickListener {
            TrackerHolder.tracker?.logEvent("ClickAddFirstWork", HashMap())
            // Reuses the edit button's handler, so ClickEdit is logged as well and the same
            // permission check applies.
            btn_edit.callOnClick()
        }
        worksAdapter?.onItemClick = {
            MainActivity.start(this, it.videoPath, it.uniqueId)
            SharedPrefsStore.shouldRateInHomeActivity = true
        }
        worksAdapter?.onDeleteClick = {
            DraftRepository.deleteDraft(it.uniqueId)
            worksAdapter?.let { adapter ->
                updateEmptyState(adapter.list.size > 1)
            }
        }

        iv_vip.setOnClickListener {
            GetVipActivity.start(this, "crown")
            SharedPrefsStore.shouldRateInHomeActivity = true
        }

        btn_vip.setOnClickListener {
            GetVipActivity.start(this, "banner")
            SharedPrefsStore.shouldRateInHomeActivity = true
        }
        iv_close_vip.setOnClickListener {
            // Only view visibility changes, so the banner stays hidden for the life of this
            // activity instance.
            btn_vip.visibility = View.GONE
            iv_close_vip.visibility = View.GONE
        }
    }

    /**
     * Holds the file the camera app writes into; it is set by createVideoFile and saved in
     * onSaveInstanceState so onActivityResult can still find it.
     */
    var mVideoPath: String? = null
    fun createVideoFile(): File {
        // The file name is fixed, so each recording replaces the previous record.mp4 in the video
        // directory.
        val file = File(StoragePaths.getVideoDirectory() + "/record.mp4")
        mVideoPath = file.absolutePath
        mVideoPath?.let { FileUtils.createOrExistsFile(it) }
        return file
    }

    fun startRecording() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val authority = packageName + ".provider"
            uri = FileProvider.getUriForFile(
                this, authority, createVideoFile()
            )
        } else {
            uri = Uri.fromFile(createVideoFile())
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // 请求码 1：录制视频
        startActivityForResult(intent, 1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("video_path", mVideoPath)
    }

    var worksAdapter: DraftListAdapter? = null

    @SuppressLint("CheckResult")
    override fun onStart() {
        super.onStart()
        // Drafts are reloaded on every onStart so that ones saved or deleted on other screens show
        // on return.
        val drafts: ArrayList<DraftModel> = DraftRepository.getAllDrafts()
        worksAdapter?.apply {
            // clone gives the adapter its own shallow copy, so later changes to the repository's
            // list do not reach the adapter until the next onStart.
            this.list = drafts.clone() as ArrayList<DraftModel>
            notifyDataSetChanged()
        }
        updateEmptyState(drafts.size > 0)
        if (SharedPrefsStore.isVip) {
            btn_vip.visibility = View.GONE
            iv_close_vip.visibility = View.GONE
        }
        // The flag is set when leaving for another screen, so the dialog can appear when the user
        // comes back here.
        if (SharedPrefsStore.shouldRateInHomeActivity) {
            showRateDialog(HomeActivity::class.java.simpleName)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only reached after startRecording has set the path (kept across a
                    // recreation); if it is still null the result is ignored.
                    mVideoPath?.also {
                        TrimActivity.launch(this, it)
                        SharedPrefsStore.shouldRateInHomeActivity = true
                    }

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * show is true when drafts exist, and then the list takes the place of the add button and the
     * hint.
     */
    fun updateEmptyState(show: Boolean) {
        if (show) {
            ib_add.visibility = View.GONE
            tv_empty_tips.visibility = View.GONE
            rv_works.visibility = View.VISIBLE
        } else {
            ib_add.visibility = View.VISIBLE
            tv_empty_tips.visibility = View.VISIBLE
            rv_works.visibility = View.GONE
        }
    }

    // 请求码 1：写存储权限（录像），2：读存储权限（选择视频）
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Each code carries out what its button does once access is granted.
        when (requestCode) {
            1 -> {
                startRecording()
            }
            2 -> {
                startActivity(Intent(this, ChooseVideoActivity::class.java))
                SharedPrefsStore.shouldRateInHomeActivity = true
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A denial only shows a toast, and nothing retries the request.
        when (requestCode) {
            1 -> {
                showToast(this, R.string.record_permission_tips)
            }
            2 -> {
                showToast(this, R.string.edit_permission_tips)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result with this activity as the callbacks target, so the granted or denied
        // handlers above can run with the original request code.
        handlePermissionResult(
            requestCode, permissions,
            grantResults, this
        )
    }


    companion object {
        fun start(ctx: Context) {
            // Opens the home screen with no extras.
            val intent = Intent(ctx, HomeActivity::class.java)
            ctx.startActivity(intent)
        }
    }
}
