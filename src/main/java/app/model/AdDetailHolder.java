package app.model;

public class AdDetailHolder {
    /**
     * Created eagerly, so detail is non-null unless later reassigned.
     */
    public AdConfig2 detail = new AdConfig2();
}
