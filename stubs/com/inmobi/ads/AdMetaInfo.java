// Stands in for the InMobi SDK 9.x (com.inmobi.monetization; no registry serves that API): never fills.
package com.inmobi.ads;

public class AdMetaInfo {
}
