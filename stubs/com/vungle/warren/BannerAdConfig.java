// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): a load answers one plain ad.
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
}
