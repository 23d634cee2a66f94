/*
 * Holds one role's uid, image URL, code, alias and link, and moves them through an Android Parcel.
 * The only declared constructor reads from a Parcel, so CREATOR is the shown way to build
 * instances. UserEntity relies on CREATOR to rebuild its roles list.
 */
package com.galrifen.feature.base.host.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRoleEntity implements Parcelable {

	private String uid;
	private String image_url;
	private String code;
	private String alias;
	private String link;

	/**
	 * Reads five strings in the same order writeToParcel writes them. Any string may come back
	 * null.
	 */
	public UserRoleEntity(Parcel in) {
		uid = in.readString();
		image_url = in.readString();
		code = in.readString();
		alias = in.readString();
		link = in.readString();
	}

	/**
	 * UserEntity passes this to createTypedArrayList when it unparcels its roles.
	 */
	public static final Creator<UserRoleEntity> CREATOR = new Creator<UserRoleEntity>() {
		@Override
		public UserRoleEntity createFromParcel(Parcel in) {
			return new UserRoleEntity(in);
		}

		@Override
		public UserRoleEntity[] newArray(int size) {
			return new UserRoleEntity[size];
		}
	};

	public String getAlias() {
		return alias;
	}

	public String getCode() {
		return code;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getLink() {
		return link;
	}

	public String getUid() {
		return uid;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order uid, image_url, code, alias, link must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(image_url);
		dest.writeString(code);
		dest.writeString(alias);
		dest.writeString(link);
	}
}
