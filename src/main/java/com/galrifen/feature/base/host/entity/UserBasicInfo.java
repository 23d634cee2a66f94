/*
 * Holds basic user fields and can be written to and read from an Android Parcel. The uid, nickname
 * and avatar URL may be null after the no-argument constructor or after unparcelling. The setters
 * are annotated non-null, but nothing enforces that. CREATOR builds instances and arrays for the
 * Parcelable framework.
 */
package com.galrifen.feature.base.host.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserBasicInfo implements Parcelable {
	private int sexual;
	private int verified;
	@Nullable private String uid;
	@Nullable private String nickname;
	@Nullable private String avatar_url;

	public UserBasicInfo() {
	}

	/**
	 * Reads in the exact order that writeToParcel writes: three strings, then sexual and verified.
	 * Reordering either side alone would shift every later field.
	 */
	public UserBasicInfo(Parcel in) {
		uid = in.readString();
		nickname = in.readString();
		avatar_url = in.readString();
		sexual = in.readInt();
		verified = in.readInt();
	}

	public static final Creator<UserBasicInfo> CREATOR = new Creator<UserBasicInfo>() {
		@Override
		public UserBasicInfo createFromParcel(Parcel in) {
			return new UserBasicInfo(in);
		}

		@Override
		public UserBasicInfo[] newArray(int size) {
			return new UserBasicInfo[size];
		}
	};

	@Nullable
	public String getAvatarUrl() {
		return avatar_url;
	}

	@Nullable
	public String getNickName() {
		return nickname;
	}

	public int getSexual() {
		return sexual;
	}

	@Nullable
	public String getUid() {
		return uid;
	}

	public int getVerified() {
		return verified;
	}

	public void setAvatarUrl(@NonNull String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setNickName(@NonNull String nickname) {
		this.nickname = nickname;
	}

	public void setSexual(int sexual) {
		this.sexual = sexual;
	}

	public void setUid(@NonNull String uid) {
		this.uid = uid;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(nickname);
		dest.writeString(avatar_url);
		dest.writeInt(sexual);
		dest.writeInt(verified);
	}
}
