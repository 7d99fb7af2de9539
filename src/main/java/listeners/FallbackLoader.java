package listeners;

/** Loads a replacement image where an item's own image fails (gallery/ImageGallery). */
public interface FallbackLoader {
}
