/*
 * Backs a custom skin editor. It loads the custom skin's JSON detail and its stored record into
 * LiveData, and decodes a picked image into a bitmap for cropping. On save it writes two PNGs,
 * rewrites the theme colors in the JSON file, stamps preview colors and file Uris onto the Skin,
 * stores that Skin in the database and previews it. Each public entry point launches in
 * viewModelScope and awaits suspend helpers that move file work onto Dispatchers.IO, so LiveData
 * values are set back on the launching main context.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.view.View
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.base.utils.JsonUtils
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.common.skin.SkinDetail
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.SkinFileHelper
import com.galrifen.player.room.manager.DatabaseManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomSkinViewModel(context: Context) : AndroidViewModel(context) {

    companion object {
        /**
         * create a bitmap representation for the view
         */
        @JvmStatic
        fun createViewBitmap(view: View): Bitmap {
            // The bitmap takes the view's current size, so the view must already be laid out; a
            // zero width or height makes createBitmap throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

            view.draw(Canvas(bitmap))
            return bitmap
        }

        @JvmStatic
        fun isDark(color: Int): Boolean {
            // Luminance runs from 0 to 1, and anything under the midpoint counts as dark: black
            // (0) gives true, white (1.0) gives false.
            return ColorUtils.calculateLuminance(color) < 0.5
        }

    }

    val cropImageLiveData: MutableLiveData<Bitmap> by lazy {
        MutableLiveData<Bitmap>()
    }
    val skinDetailLiveData = MutableLiveData<SkinDetail>()
    /**
     * Nullable because the database lookup in getSkinDetail may find no row.
     */
    val skinLiveData = MutableLiveData<Skin?>()

    @WorkerThread
    suspend fun loadSkinDetail(): SkinDetail = withContext(Dispatchers.IO) {
        val customSkinFile = SkinFileHelper.getCustomSkinJsonFile(context)
        // Called before reading so the JSON file exists; if the read still returns null, the !!
        // throws into the launching coroutine.
        SkinFileHelper.ensureCustomSkinFile(context, customSkinFile)
        return@withContext SkinFileHelper.readSkinDetail(SkinFileHelper.getCustomSkinJsonFile(context))!!
    }

    @WorkerThread
    suspend fun getBitmapFromUri(uri: Uri?): Bitmap? = withContext(Dispatchers.IO) {
        // A null uri skips the block and returns null. An open failure is logged and also yields
        // null, as does data that BitmapFactory cannot decode.
        uri?.let {
            var bitmap: Bitmap? = null
            var parcelFileDescriptor: ParcelFileDescriptor? = null

            try {
                parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            } catch (exp: Exception) {
                com.didiglobal.booster.instrument.c.logError("CustomSkinViewModel", "open file error $exp")
            }

            if (parcelFileDescriptor != null) {
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                parcelFileDescriptor.close()
            }
            return@withContext bitmap
        }
        return@withContext null
    }


    @WorkerThread
    suspend fun handleUpdateSkinData(
        cropImageBitmap: Bitmap,
        cropImageBackgroundBitmap: Bitmap,
        backgroundFile: File,
        cropImageFile: File,
        skinDetail: SkinDetail,
        color: Int
    ): Boolean = withContext(Dispatchers.IO) {
        // Both images are written before the JSON is updated. The result is always true, and any
        // IO exception propagates instead.
        saveBitmap(cropImageBitmap, cropImageFile)
        saveBitmap(cropImageBackgroundBitmap, backgroundFile)

        updateSkinDetail(skinDetail, color)

        return@withContext true
    }


    fun handleCropPhoto(uri: Uri?) {
        uri ?: return
        viewModelScope.launch {
            val cropImageBitmap = getBitmapFromUri(uri)
            // A null bitmap is posted as well, so observers must handle it.
            cropImageLiveData.value = cropImageBitmap
        }
    }

    fun updateSkinData(
        skinBitmap: Bitmap,
        previewBitmap: Bitmap,
        cropImageFile: File,
        skinImageFile: File,
        skin: Skin,
        skinDetail: SkinDetail,
        color: Int,
        startPreviewColor: Int,
        endPreviewColor: Int
    ) {
        viewModelScope.launch {
            val backgroundImageDir = SkinFileHelper.getCustomSkinDir(context)
            // previewBitmap is written here, while skinBitmap goes to skinImageFile. This same
            // file then becomes the skin's background image in updateSkin.
            val crop = File(backgroundImageDir, "preview_img_page_background.png")
            handleUpdateSkinData(
                skinBitmap,
                previewBitmap,
                crop,
                skinImageFile,
                skinDetail,
                color
            )
            val updatedSkin = updateSkin(
                skin,
                startPreviewColor,
                endPreviewColor,
                cropImageFile,
                crop
            )

            // Runs only after updateSkin returns, so the stored record and the preview carry the
            // new colors and Uris.
            DatabaseManager.getInstance().getSkinDao().insert(updatedSkin)
            SkinManager.getInstance().previewSkin(updatedSkin)
        }
    }


    fun getSkinDetail() {
        viewModelScope.launch {
            val skinDetail = loadSkinDetail()
            skinDetailLiveData.value = skinDetail

            // The custom skin's record is found by its fixed real name.
            val skin = DatabaseManager.getInstance().getSkinDao().getSkinByRealName("custom_skin")
            skinLiveData.value = skin
        }
    }

    /**
     * copy the crop image and fill in the skin's preview colors and urls
     */
    @WorkerThread
    suspend fun updateSkin(
        skin: Skin,
        startPreviewColor: Int,
        endPreviewColor: Int,
        cropImage: File,
        backgroundImage: File
    ): Skin = withContext(Dispatchers.IO) {
        // A value of -1 for either color means no change, and the skin comes back untouched.
        // toHexString does not zero-pad: 0xFF3366CC becomes "#ff3366cc", but 0x00FF0000 becomes
        // "#ff0000".
        if (startPreviewColor != -1 && endPreviewColor != -1) {
            val hexStartPreviewColor = "#" + Integer.toHexString(startPreviewColor)
            val hexEndPreviewColor = "#" + Integer.toHexString(endPreviewColor)
            val cropImageOutTemp =
                SkinFileHelper.getOriginImageBackgroundFile(context)
            // The crop image is moved into the origin background file (copied, then deleted). If
            // it is missing, the Uri points at whatever that file already holds.
            if (cropImage.exists()) {
                FileInputStream(cropImage).use {
                    SkinFileHelper.run { it.copyStreamToFile(cropImageOutTemp) }
                }
                cropImage.delete()
            }

            val cropUri =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".swof_provider",
                        cropImageOutTemp
                    )
                else
                    Uri.fromFile(cropImageOutTemp)


            val backgroundImageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".swof_provider",
                    backgroundImage
                )
            else Uri.fromFile(backgroundImage)

            val cropImageUriString = cropUri.toString()
            val backgroundImageUriString = backgroundImageUri.toString()
            // Mutates the passed-in skin in place, and the same object is returned.
            skin.previewStartColor = hexStartPreviewColor
            skin.previewEndColor = hexEndPreviewColor
            skin.smallPreviewUrl = cropImageUriString
            skin.previewUrl = backgroundImageUriString

        }
        return@withContext skin
    }

    @WorkerThread
    fun saveBitmap(bitmap: Bitmap, out: File) {
        ByteArrayOutputStream().use { byteArrayOutputStream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            // Opening the stream truncates any existing file, so it is overwritten.
            FileOutputStream(out).use { fileOutputStream ->
                fileOutputStream.write(byteArray)
                fileOutputStream.flush()
            }
        }
    }

    /**
     * update the theme colors and write them to the custom skin configuration file
     */
    @WorkerThread
    fun updateSkinDetail(skinDetail: SkinDetail?, color: Int) {
        // A null detail or a color of -1 leaves the JSON file unwritten.
        if (skinDetail != null && color != -1) {

            val hexColor = "#" + Integer.toHexString(color)

            skinDetail.colors.forEach {
                // Entries without a name are skipped.
                val name = it.name ?: return@forEach

                // All four primary and accent entries get the same color; every other entry keeps
                // its value.
                if (
                    name == "colorPrimaryDark" ||
                    name == "colorPrimaryLight" ||
                    name == "colorAccent" ||
                    name == "colorPrimary"
                ) {
                    it.color = hexColor
                }
            }
            // The whole detail is serialized again, and it replaces the file's previous contents.
            val skinDetailContent = JsonUtils.toJson(skinDetail)
            val skinFile = SkinFileHelper.getCustomSkinJsonFile(context)
            FileOutputStream(skinFile).use { output ->
                OutputStreamWriter(output).use {
                    it.append(skinDetailContent)
                    output.flush()
                }
            }
        }

    }
}
