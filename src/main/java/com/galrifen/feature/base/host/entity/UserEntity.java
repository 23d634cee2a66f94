/*
 * Holds a user's profile fields, counters and role list, and moves them through an Android Parcel.
 * The Parcel constructor and writeToParcel must agree field by field. The roles list goes through
 * UserRoleEntity's own CREATOR. isEquals compares two users only by uid. The avatar helpers derive
 * sized image URLs by rewriting a path segment. Every field may stay null or zero, because the
 * no-argument constructor sets nothing.
 */
package com.galrifen.feature.base.host.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class UserEntity implements Parcelable {

	private String nickname;
	private String uid;
	private String identity_type;
	private String identifier;
	private String avatar;
	private int sexual;
	private int verified;
	private String verify_info;
	private int is_new;
	private int is_following;
	private int followers;
	private int following;
	private int all_post;
	private String recall_desc;
	private String profile;
	private List<UserRoleEntity> roles;

	public UserEntity() {
	}

	/**
	 * The read order mirrors writeToParcel: five strings, two ints, verify_info, five ints, two
	 * strings, then roles. Adding a field means inserting it at the same spot on both sides.
	 */
	public UserEntity(Parcel in) {
		nickname = in.readString();
		uid = in.readString();
		identity_type = in.readString();
		identifier = in.readString();
		avatar = in.readString();
		sexual = in.readInt();
		verified = in.readInt();
		verify_info = in.readString();
		is_new = in.readInt();
		is_following = in.readInt();
		followers = in.readInt();
		following = in.readInt();
		all_post = in.readInt();
		recall_desc = in.readString();
		profile = in.readString();
		// A list written as null comes back null here. Otherwise each element is rebuilt through
		// UserRoleEntity.CREATOR.
		roles = in.createTypedArrayList(UserRoleEntity.CREATOR);
	}

	/**
	 * Returns true for the same reference, including two nulls. Returns false if only one is null,
	 * or if the first uid is null, even when the second uid is also null. Otherwise it compares
	 * the uid strings with equals. For example, two distinct objects with uid "42" give true.
	 */
	public static boolean isEquals(UserEntity first, UserEntity second) {
		if (first == second) {
			return true;
		}
		if (first == null || second == null) {
			return false;
		}
		if (first.getUid() == null) {
			return false;
		}
		return first.getUid().equals(second.getUid());
	}

	public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
		@Override
		public UserEntity createFromParcel(Parcel in) {
			return new UserEntity(in);
		}

		@Override
		public UserEntity[] newArray(int size) {
			return new UserEntity[size];
		}
	};

	public int getAll_post() {
		return all_post;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getFollowers() {
		return followers;
	}

	public int getFollowing() {
		return following;
	}

	/**
	 * A null or empty avatar gives "" rather than null. Otherwise each "style/s" is replaced, so
	 * "a/style/s" becomes "a/style/hq".
	 */
	public String getHqAvatar() {
		if (TextUtils.isEmpty(avatar)) {
			return "";
		}
		return avatar.replace("style/s", "style/hq");
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getIdentity_type() {
		return identity_type;
	}

	public int getIs_following() {
		return is_following;
	}

	public int getIs_new() {
		return is_new;
	}

	/**
	 * Same as getHqAvatar, but "a/style/s" becomes "a/style/d".
	 */
	public String getMidAvatar() {
		if (TextUtils.isEmpty(avatar)) {
			return "";
		}
		return avatar.replace("style/s", "style/d");
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfile() {
		return profile;
	}

	public String getRecall_desc() {
		return recall_desc;
	}

	public List<UserRoleEntity> getRoles() {
		return roles;
	}

	public int getSexual() {
		return sexual;
	}

	public String getUid() {
		return uid;
	}

	public int getVerified() {
		return verified;
	}

	public String getVerify_info() {
		return verify_info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setAll_post(int all_post) {
		this.all_post = all_post;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setIdentity_type(String identity_type) {
		this.identity_type = identity_type;
	}

	public void setIs_following(int is_following) {
		this.is_following = is_following;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setRecall_desc(String recall_desc) {
		this.recall_desc = recall_desc;
	}

	public void setRoles(List<UserRoleEntity> roles) {
		this.roles = roles;
	}

	public void setSexual(int sexual) {
		this.sexual = sexual;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	public void setVerify_info(String verify_info) {
		this.verify_info = verify_info;
	}

	/**
	 * Writes in the order the Parcel constructor reads. writeTypedList writes roles with its
	 * length, and a null list is written as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		dest.writeString(uid);
		dest.writeString(identity_type);
		dest.writeString(identifier);
		dest.writeString(avatar);
		dest.writeInt(sexual);
		dest.writeInt(verified);
		dest.writeString(verify_info);
		dest.writeInt(is_new);
		dest.writeInt(is_following);
		dest.writeInt(followers);
		dest.writeInt(following);
		dest.writeInt(all_post);
		dest.writeString(recall_desc);
		dest.writeString(profile);
		dest.writeTypedList(roles);
	}
}
