/*
 * Holds the items, loader and view state for a gallery. It has no behavior of its own, only fields
 * that other code reads and sets.
 */
package gallery

import android.view.View
import android.widget.ImageView

import listeners.FallbackLoader
import listeners.ItemCallback

import loader.ImageLoader

class ImageGallery<T>(images: List<T>, imageLoader: ImageLoader<T>){

    val images: List<T> = images

    val imageLoader: ImageLoader<T> = imageLoader

    /**
     * The getter returns null on every read.
     */
    val fallbackLoader: FallbackLoader?
        get() = null

    val backgroundColor: Int = 0xFF000000.toInt()

    var dimensions: IntArray = IntArray(4)

    val visible: Boolean = true

    var selectable: Boolean = true

    var enabled: Boolean = true

    var columnCount: Int = 0

    var currentIndex: Int = 0

    var itemView: View? = null

    var imageView: ImageView? = null

    var callback: ItemCallback? = null

}
