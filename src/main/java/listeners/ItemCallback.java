package listeners;

/** Told when a gallery item is picked (gallery/ImageGallery). */
public interface ItemCallback {
}
