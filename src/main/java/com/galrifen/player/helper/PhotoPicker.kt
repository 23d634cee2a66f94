/*
 * Lets a fragment pick a gallery image, have a crop activity write it at a set aspect ratio into a
 * fixed PNG, and publish that file's Uri through croppedUri. registerLaunchers must run before
 * pickImage or requestStoragePermission, because the launchers are lateinit and the Activity
 * Result API needs registration before the fragment starts. Control runs from pickImage to the
 * pick-result callback, which builds and launches the crop intent, and then to the crop-result
 * callback, which posts the output Uri. outputUri carries the crop target between those two
 * callbacks, and listeners hear of each stage.
 */
package com.galrifen.player.helper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import com.galrifen.pl.base.utils.ToastUtils
import java.io.File

class PhotoPicker(val fragment: Fragment) {
    /**
     * This is the Application, not the Activity, so it outlives the fragment; first access needs
     * the fragment attached, since requireActivity throws otherwise.
     */
    val context by lazy { fragment.requireActivity().application }
    /**
     * Built on first access, which also creates its folder; every crop targets this same file.
     */
    val backgroundFile by lazy {
        val skinFileDir = File(
            context.getExternalFilesDir("skin"),
            "play_it_custom_skin"
        )
        if (!skinFileDir.exists()) {
            skinFileDir.mkdirs()
        }
        File(skinFileDir, "crop_photo_img_page_background.png")
    }

    lateinit var selectImageLauncher: ActivityResultLauncher<Intent>
    lateinit var cropPhotoLauncher: ActivityResultLauncher<Intent>
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    /**
     * Cleared in pickImage, set just before the crop is launched, and read when the crop result
     * returns.
     */
    var outputUri: Uri? = null
    val croppedUri = MutableLiveData<Uri>()
    val listeners = mutableListOf<PickerListener>()
    /**
     * Aspect ratio sent to the crop activity, 3:4 by default; it is read when the pick result
     * arrives, so set it before then.
     */
    var aspectX = 3
    var aspectY = 4

    fun addListener(listener: PickerListener) {
        // Adding the same listener twice has no effect.
        if (listener !in listeners) {
            listeners += listener
        }
    }

    fun pickImage() {
        outputUri = null
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        photoPickerIntent.type = "image/*"
        // Launches only if some activity handles the pick and the fragment is at least CREATED;
        // otherwise a toast shows and no listener is called.
        if (photoPickerIntent.resolveActivity(context.packageManager) != null && isFragmentCreated()) {
            selectImageLauncher.launch(photoPickerIntent)
            listeners.forEach { it.onPickStarted() }
        } else {
            ToastUtils.showToast("not find intent choose image")
        }
    }

    fun isFragmentCreated(): Boolean {
        return fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
    }

    fun registerLaunchers() {
        selectImageLauncher = fragment.registerForActivityResult(StartActivityForResult()) {
            if (it == null) return@registerForActivityResult
            val data = it.data
            // A missing intent or any non-OK result counts as a cancelled pick.
            if (data != null && it.resultCode == Activity.RESULT_OK) {
                listeners.forEach { listener ->
                    listener.onImagePicked()
                }

                //打开相册时有时uri会带file://
                var sourceUri = data.data ?: return@registerForActivityResult
                sourceUri.let { uri ->
                    val uriString = uri.toString()
                    if (uriString.startsWith("file://")) {
                        val filePath = uri.path ?: uriString.substring(7)
                        val file = File(filePath)
                        if (file.exists()) {
                            sourceUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(
                                    context,
                                    context.packageName + ".swof_provider",
                                    file
                                )
                            } else {
                                file.toUri()
                            }
                        }
                    }
                }

                val file = backgroundFile
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".swof_provider",
                        file
                    )
                } else {
                    file.toUri()
                }
                outputUri = uri
                val intent = Intent("com.android.camera.action.CROP")
                intent.setDataAndType(sourceUri, "image/*")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The "output" extra names the Uri that the crop result should be written to.
                intent.putExtra("output", uri)
                intent.putExtra("aspectX", aspectX)
                intent.putExtra("aspectY", aspectY)
                // FLAG_GRANT_READ_URI_PERMISSION covers only the data Uri, so every activity that
                // can handle the crop is granted read and write on the output Uri explicitly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val resInfoList = context.packageManager.queryIntentActivities(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        context.grantUriPermission(
                            packageName,
                            uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                }
                // Same guard as in pickImage; on failure a toast shows instead of starting the
                // crop.
                if (intent.resolveActivity(context.packageManager) != null && isFragmentCreated()) {
                    cropPhotoLauncher.launch(intent)
                    listeners.forEach { listener ->
                        listener.onCropStarted()
                    }
                } else {
                    ToastUtils.showToast("not find intent crop photo")
                }
            } else {
                listeners.forEach { listener ->
                    listener.onPickCancelled()
                }
            }
        }

        cropPhotoLauncher = fragment.registerForActivityResult(StartActivityForResult()) {
            if (it == null) return@registerForActivityResult
            // onCropped fires before croppedUri changes, and croppedUri is set only when outputUri
            // is not null.
            if (it.resultCode == Activity.RESULT_OK) {
                listeners.forEach { listener ->
                    listener.onCropped()
                }

                outputUri?.let { uri ->
                    croppedUri.setValue(uri)
                }
            } else {
                listeners.forEach { listener ->
                    listener.onCropCancelled()
                }
            }
        }

        permissionLauncher = fragment.registerForActivityResult(RequestPermission()) {
            // A denial only shows a toast; a grant needs no further action here.
            if (it == false) {
                ToastUtils.showToast("request write sdcard permission fail")
            }
        }
    }

    fun requestStoragePermission() {
        val isStoragePermissionGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        // Nothing is requested when permission is already granted or the fragment is not yet
        // CREATED.
        if (!isStoragePermissionGranted && isFragmentCreated()) {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Callbacks come in pick order: onPickStarted, then onImagePicked or onPickCancelled, then
     * onCropStarted if a crop activity is found, then onCropped or onCropCancelled.
     */
    interface PickerListener {
        fun onPickStarted()
        fun onPickCancelled()
        fun onImagePicked()
        fun onCropStarted()
        fun onCropCancelled()
        fun onCropped()
    }

    /**
     * Gives no-op bodies for every callback except onCropped, which subclasses must still
     * implement.
     */
    abstract class EmptyPickerListener : PickerListener {
        override fun onPickStarted() {
        }

        override fun onPickCancelled() {
        }

        override fun onImagePicked() {
        }

        override fun onCropStarted() {
        }

        override fun onCropCancelled() {
        }
    }
}
