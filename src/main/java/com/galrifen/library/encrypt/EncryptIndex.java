/*
 * Holds a flat, mutable metadata record: paths, section lengths, video and audio properties, app
 * details, a key and type byte, a thumbnail, and status flags. Callers fill it through setters and
 * read it through getters; no method validates or derives a value, so agreement between related
 * fields such as videoLen and encryptVideoLen rests with the callers. It is Serializable, so the
 * record can be stored or passed as bytes, except the decoded thumbnail Bitmap, which is
 * transient.
 */
package com.galrifen.library.encrypt;

import android.graphics.Bitmap;

import java.io.Serializable;

public class EncryptIndex implements Serializable {
    /**
     * Pinned so serialized data still reads after compatible edits; changing it makes reading
     * existing data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5662608186579004630L;

    /**
     * Any int is accepted and none is defined here; a new instance holds 0.
     */
    private int state;
    private String imgUrl;
    private String adPath;
    private String videoPath;
    private String audioPath;
    private String originalPath;
    /**
     * This and the other Len fields declared int hold at most 2147483647; videoLen and
     * currFileLength are the long ones.
     */
    private int adLen;
    private int adAddLen;
    private int thumbnailAddLen;
    private int indexAddLen;
    private int encryptVideoLen;
    /**
     * long while encryptVideoLen is int; no code here keeps the two in step.
     */
    private long videoLen;
    private int audioAddLen;
    private int thumbnailLen;
    private int videoDuration;
    private int audioDuration;
    private int videoWidth;
    private int videoHeight;
    private int videoDegree;
    private String metaData;
    private String videoMimeType;
    private String audioMimeType;
    /**
     * Plain int; this class compares it with nothing, and isDecryptVersionFit is set separately.
     */
    private int encryptVersion;
    private String appVersion;
    private String appChannel; // 渠道
    private String appName;
    private String videoSource;
    private String videoId;
    private String encryptTime;
    /**
     * Signed byte, -128 to 127; toString omits it, as it omits key.
     */
    private byte type;
    /**
     * Serialized with the record, unlike thumbnailBitmap; nothing here converts one into the
     * other.
     */
    private byte[] thumbnailByteArray;
    /**
     * After deserialization this is null even if it was set before writing, so the byte array is
     * the thumbnail copy that survives.
     */
    private transient Bitmap thumbnailBitmap;
    private long duration;  //时长
    private boolean modifyDuration; //是否修改播放时长
    private byte key;
    private int errorCode; // 错误码

    /**
     * Separate long length; no relation to videoLen or the section lengths is enforced here.
     */
    private long currFileLength;

    /**
     * Both flags start true, so a fresh record reports a verified, fitting version until a caller
     * sets false.
     */
    private boolean isVerifySuccess = true;
    private boolean isDecryptVersionFit = true;

    public int getAdAddLen() {
        return adAddLen;
    }

    public int getAdLen() {
        return adLen;
    }

    public String getAdPath() {
        return adPath;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAudioAddLen() {
        return audioAddLen;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public String getAudioMimeType() {
        return audioMimeType;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public long getCurrFileLength() {
        return currFileLength;
    }

    public long getDuration() {
        return duration;
    }

    public String getEncryptTime() {
        return encryptTime;
    }

    public int getEncryptVersion() {
        return encryptVersion;
    }

    public int getEncryptVideoLen() {
        return encryptVideoLen;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIndexAddLen() {
        return indexAddLen;
    }

    /**
     * Signed: a stored 0xFF reads back as -1, so use getKey() & 0xFF for the 0 to 255 view.
     */
    public byte getKey() {
        return key;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public int getState() {
        return state;
    }

    public int getThumbnailAddLen() {
        return thumbnailAddLen;
    }

    /**
     * null on a deserialized record until setThumbnailBitmap runs again.
     */
    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    /**
     * Returns the stored array itself, so writing into it changes this record.
     */
    public byte[] getThumbnailByteArray() {
        return thumbnailByteArray;
    }

    public int getThumbnailLen() {
        return thumbnailLen;
    }

    public byte getType() {
        return type;
    }

    public int getVideoDegree() {
        return videoDegree;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getVideoId() {
        return videoId;
    }

    public long getVideoLen() {
        return videoLen;
    }

    public String getVideoMimeType() {
        return videoMimeType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isDecryptVersionFit() {
        return isDecryptVersionFit;
    }

    public boolean isModifyDuration() {
        return modifyDuration;
    }

    public boolean isVerifySuccess() {
        return isVerifySuccess;
    }

    /**
     * Setters store values as given with no range or null check, so negative lengths or null paths
     * pass through unchanged.
     */
    public void setAdAddLen(int adAddLen) {
        this.adAddLen = adAddLen;
    }

    public void setAdLen(int adLen) {
        this.adLen = adLen;
    }

    public void setAdPath(String adPath) {
        this.adPath = adPath;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAudioAddLen(int audioAddLen) {
        this.audioAddLen = audioAddLen;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setAudioMimeType(String audioMimeType) {
        this.audioMimeType = audioMimeType;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setCurrFileLength(long currFileLength) {
        this.currFileLength = currFileLength;
    }

    /**
     * Only writes the flag; nothing in this class reads it except the getter and toString.
     */
    public void setDecryptVersionFit(boolean decryptVersionFit) {
        isDecryptVersionFit = decryptVersionFit;
    }

    /**
     * Independent of videoDuration and audioDuration, and setModifyDuration changes none of them;
     * each must be set on its own.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEncryptTime(String encryptTime) {
        this.encryptTime = encryptTime;
    }

    public void setEncryptVersion(int encryptVersion) {
        this.encryptVersion = encryptVersion;
    }

    public void setEncryptVideoLen(int encryptVideoLen) {
        this.encryptVideoLen = encryptVideoLen;
    }

    /**
     * Does not touch isVerifySuccess, isDecryptVersionFit or state.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIndexAddLen(int indexAddLen) {
        this.indexAddLen = indexAddLen;
    }

    public void setKey(byte key) {
        this.key = key;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setModifyDuration(boolean modifyDuration) {
        this.modifyDuration = modifyDuration;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setThumbnailAddLen(int thumbnailAddLen) {
        this.thumbnailAddLen = thumbnailAddLen;
    }

    /**
     * Kept only in memory; the value is dropped when the record is serialized, since the field is
     * transient.
     */
    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    /**
     * Keeps the caller's reference without copying, so later changes to that array show through;
     * null is accepted.
     */
    public void setThumbnailByteArray(byte[] thumbnailByteArray) {
        this.thumbnailByteArray = thumbnailByteArray;
    }

    public void setThumbnailLen(int thumbnailLen) {
        this.thumbnailLen = thumbnailLen;
    }

    /**
     * Takes a byte, so an int needs a cast: (byte) 200 stores -56.
     */
    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Like setDecryptVersionFit, a plain write with no link to errorCode or state.
     */
    public void setVerifySuccess(boolean verifySuccess) {
        isVerifySuccess = verifySuccess;
    }

    public void setVideoDegree(int videoDegree) {
        this.videoDegree = videoDegree;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Values above 2147483647 fit here but not in the int length fields such as encryptVideoLen.
     */
    public void setVideoLen(long videoLen) {
        this.videoLen = videoLen;
    }

    public void setVideoMimeType(String videoMimeType) {
        this.videoMimeType = videoMimeType;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * Builds a bracketed dump with one field per line, null strings printed as null. The entry
     * labelled audioLen carries audioAddLen, and type, key, thumbnailByteArray and thumbnailBitmap
     * are left out. A fresh record begins [state=0 and shows isVerifySuccess=true.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("[state=").append(state)
                .append("\nimgUrl=").append(imgUrl)
                .append("\nadPath=").append(adPath)
                .append("\nvideoPath=").append(videoPath)
                .append("\naudioPath=").append(audioPath)
                .append("\noriginalPath=").append(originalPath)
                .append("\nencryptVideoLen=").append(encryptVideoLen)
                .append("\nvideoLen=").append(videoLen)
                .append("\naudioLen=").append(audioAddLen)
                .append("\nthumbnailLen=").append(thumbnailLen)
                .append("\nadLen=").append(adLen)
                .append("\nadAddLen=").append(adAddLen)
                .append("\nthumbnailAddLen=").append(thumbnailAddLen)
                .append("\nvideoDuration=").append(videoDuration)
                .append("\naudioDuration=").append(audioDuration)
                .append("\nvideoWidth=").append(videoWidth)
                .append("\nvideoHeight=").append(videoHeight)
                .append("\nvideoDegree=").append(videoDegree)
                .append("\nmetaData=").append(metaData)
                .append("\nindexAddLen=").append(indexAddLen)
                .append("\nvideoMimeType=").append(videoMimeType)
                .append("\naudioMimeType=").append(audioMimeType)
                .append("\nencryptVersion=").append(encryptVersion)
                .append("\nappVersion=").append(appVersion)
                .append("\nappChannel=").append(appChannel)
                .append("\nappName=").append(appName)
                .append("\nvideoSource=").append(videoSource)
                .append("\nvideoId=").append(videoId)
                .append("\nencryptTime=").append(encryptTime)
                .append("\nisVerifySuccess=").append(isVerifySuccess)
                .append("\nisDecryptVersionFit=").append(isDecryptVersionFit)
                .append("\nduration=").append(duration)
                .append("\nmodifyDuration=").append(modifyDuration)
                .append("\ncurrFileLength=").append(currFileLength)
                .append("\nerrorCode=").append(errorCode)
                .append("\n]")
                .toString();
    }
}
