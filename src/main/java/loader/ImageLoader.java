package loader;

/** Loads the images of a gallery's items of type T (gallery/ImageGallery). */
public interface ImageLoader<T> {
}
