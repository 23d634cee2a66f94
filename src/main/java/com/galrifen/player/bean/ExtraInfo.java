/*
 * A Serializable set of origin details for a deep link: source, referrer, site, page URL, header,
 * extras, tag and where the link came from. Most fields also have setters, but extras and
 * deepLinkFrom have none here and are written through the public field.
 */
package com.galrifen.player.bean;

import com.galrifen.pl.ui.model.SiteInfo;

import java.io.Serializable;

public final class ExtraInfo implements Serializable {
   public String deepLinkFrom;
   public String extras;
   public String from;
   public String header;
   public String pageUrl;
   public String referrer;
   /**
    * SiteInfo must itself be serializable, or Java serialization throws NotSerializableException
    * whenever this field is non-null.
    */
   public SiteInfo siteInfo;
   public String source;
   public String tag;

   public final void setFrom(String from) {
      this.from = from;
   }

   public final void setHeader(String header) {
      this.header = header;
   }

   public final void setPageUrl(String pageUrl) {
      this.pageUrl = pageUrl;
   }

   public final void setReferrer(String referrer) {
      this.referrer = referrer;
   }

   public final void setSiteInfo(SiteInfo siteInfo) {
      this.siteInfo = siteInfo;
   }

   public final void setSource(String source) {
      this.source = source;
   }

   public final void setTag(String tag) {
      this.tag = tag;
   }

   /**
    * Lists every field except tag; siteInfo is printed through its own toString.
    */
   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ExtraInfo(source=");
      builder.append(this.source);
      builder.append(", referrer=");
      builder.append(this.referrer);
      builder.append(", siteInfo=");
      builder.append(this.siteInfo);
      builder.append(", pageUrl=");
      builder.append(this.pageUrl);
      builder.append(", header=");
      builder.append(this.header);
      builder.append(", extras=");
      builder.append(this.extras);
      builder.append(", deepLinkFrom=");
      builder.append(this.deepLinkFrom);
      builder.append(", from=");
      builder.append(this.from);
      builder.append(')');
      return builder.toString();
   }
}
