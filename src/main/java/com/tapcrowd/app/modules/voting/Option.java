package com.tapcrowd.app.modules.voting;

import com.google.gson.annotations.SerializedName;

/** An answer option of a poll question (a text or an image) and its share of the votes. */
public class Option {

    @SerializedName("id")
    private String id;

    /** "text", or the kind of image the option shows. */
    @SerializedName("type")
    private String type;

    @SerializedName("text")
    private String text;

    @SerializedName("imageurl")
    private String imageUrl;

    /** Its share of the question's votes, such as "40%". */
    @SerializedName("percentage")
    private String percentage;

    /** The colour of its result bar, such as "#1565C0". */
    @SerializedName("color")
    private String color;

    /** Whether the user has picked it on the screen. */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
