package com.tapcrowd.app.views;

/** An image view for round pictures such as avatars. */
public class RoundedImageView {
}
