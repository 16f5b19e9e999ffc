package com.jaldeza.genericapp.classes;

/**
 * The drawer's profile entry: its label, a detail line, whether it shows ("show"), and its icon.
 */
public class ProfileInfo {
    private String label;
    private String detail;
    private String visibility;
    private int iconResId;

    public ProfileInfo(String label, String detail, String visibility, int iconResId) {
        this.label = label;
        this.detail = detail;
        this.visibility = visibility;
        this.iconResId = iconResId;
    }

    /**
     * Only the label can change after construction; detail, visibility and icon stay as given.
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
