/*
 * Parcelable image description holding two image strings (img and img_big), a file size, a width
 * and height, and a ptype tag. writeToParcel and the Parcel constructor handle the fields in the
 * same order. CREATOR rebuilds instances through that constructor when Android unparcels them, and
 * newArray supplies typed arrays.
 */
package com.galrifen.bs.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {

    /**
     * Known ptype values. These statics are not final, so isAutoGif compares against whatever
     * P_TYPE_AUTO_GIF holds at the moment of the call.
     */
    public static String P_TYPE_PIC = "pic";
    public static String P_TYPE_GIF = "gif";
    public static String P_TYPE_AUTO_GIF = "auto-gif";

    private String img;
    private String img_big;
    private long filesize;
    private int width;
    private int height;
    private String ptype;


    public Image() {
    }

    /**
     * Reads img, img_big, filesize, width, height, ptype in exactly the order writeToParcel writes
     * them. Changing the order or the types on one side alone misreads every field after the
     * change.
     */
    public Image(Parcel source) {
        img = source.readString();
        img_big = source.readString();
        filesize = source.readLong();
        width = source.readInt();
        height = source.readInt();
        ptype = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.img);
        dest.writeString(this.img_big);
        dest.writeLong(this.filesize);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.ptype);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the parceled contents.
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public long getFilesize() {
        return filesize;
    }

    public int getHeight() {
        return height;
    }

    public String getImg() {
        return img;
    }

    public String getImg_big() {
        return img_big;
    }

    public String getPtype() {
        return ptype;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAutoGif() {
        // Calls equals on the constant, so a null ptype gives false instead of throwing.
        return P_TYPE_AUTO_GIF.equals(ptype);
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImg_big(String img_big) {
        this.img_big = img_big;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
