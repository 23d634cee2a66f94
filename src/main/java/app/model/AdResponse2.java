package app.model;

import com.google.gson.annotations.SerializedName;

public class AdResponse2 {
    /**
     * Gson reads this from JSON key "Ad"; the default stays only when absent.
     */
    @SerializedName("Ad") public AdWrapper ad = new AdWrapper();
}
