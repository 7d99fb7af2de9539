/*
 * Shows a panel of three rotating image views and drops discovered contacts' avatars around them
 * one at a time. When the view is created, the three endlessly repeating rotation animators are
 * built and started. A caller then passes a contact list to scheduleAvatarLoads, which posts
 * delayed showAvatar calls on a handler and returns how long the sequence takes. Each avatar is
 * sized, given a random angle and added to the avatars container relative to the container's
 * center. onDestroyView cancels the pending posts and the animators together, so no delayed avatar
 * lands after the view is gone.
 */
package app.contactdetail

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.resources.ViewIds
import com.crowdcompass.appOgVXiMBaV6.R
import com.tapcrowd.app.utils.DimensionUtils
import com.tapcrowd.app.utils.ImageLoader
import com.tapcrowd.app.utils.Record
import com.tapcrowd.app.utils.StringUtils
import com.tapcrowd.app.views.RoundedImageView

class ContactAvatarsFragment : Fragment() {

    /**
     * Built in setupProgressAnimators from the view's three progress bars. These are lateinit, so
     * start and stop must not run before setup.
     */
    private lateinit var progressBarAnimator1: ObjectAnimator
    private lateinit var progressBarAnimator2: ObjectAnimator
    private lateinit var progressBarAnimator3: ObjectAnimator
    /**
     * Created on each scheduleAvatarLoads call and null until then, which is why stop uses a safe
     * call.
     */
    private var mHandler: Handler? = null

    companion object {
        /**
         * Delay in milliseconds between consecutive avatars, also added once more to the returned
         * total.
         */
        private const val AVATAR_APPEARANCE_INTERVAL = 500L

        fun newInstance() = ContactAvatarsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.loopd_fragment_discover_panel, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also drops the queued avatar posts, so showAvatar does not run against a destroyed view.
        stopProgresHanAnimators()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initProgresHanAnimations(view)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Setup has to come first because start reads the lateinit animators.
     */
    fun initProgresHanAnimations(view: View) {
        setupProgressAnimators(view)
        startProgresHanAnimators()
    }

    /**
     * Dynamically add contact avatar based on their image url.
     * Schedule when avatar will appear on the screen with 500 ms interval.
     *
     * @param contactList the discovered contacts
     */
    fun scheduleAvatarLoads(contactList: List<Record>): Long {
        // This is the running delay, and each contact that is present pushes its post one interval
        // further out. Example: three contacts post at 500, 1000 and 1500 ms, and the method
        // returns 2000. An empty list posts nothing and returns 500. Only the first four contacts
        // are ever scheduled.
        var duration: Long = 0
        mHandler = Handler()

        if (contactList.size>=1) {
            duration += AVATAR_APPEARANCE_INTERVAL
            mHandler?.postDelayed({ showAvatar(0, contactList[0].get("imageurl", "")) }, duration)
        }
        if (contactList.size>=2) {
            duration += AVATAR_APPEARANCE_INTERVAL
            mHandler?.postDelayed({ showAvatar(1, contactList[1].get("imageurl", "")) }, duration)
        }
        if (contactList.size>=3) {
            duration += AVATAR_APPEARANCE_INTERVAL
            mHandler?.postDelayed({ showAvatar(2, contactList[2].get("imageurl", "")) }, duration)
        }
        if (contactList.size>=4) {
            duration += AVATAR_APPEARANCE_INTERVAL
            mHandler?.postDelayed({ showAvatar(2, contactList[3].get("imageurl", "")) }, duration)
        }

        // The total covers the last avatar's delay plus one more interval.
        return duration + AVATAR_APPEARANCE_INTERVAL
    }

    private fun showAvatar(position: Int, imageUrl: String) {
        // Posts can fire after the fragment is detached, so this returns early because resources
        // and the view would not be available.
        if (!isAdded) return

        // Placeholder used when the contact has no image URL.
        val avatarBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_no_profile_picture)
        val context = context ?: return
        val fragmentView = view ?: return
        // The position picks which progress bar the avatar is placed around, and every avatar is
        // 35 dp square. Any position above 1 falls through to the third bar.
        when (position) {
            0 -> {
                val avatarSize = DimensionUtils.dpToPx(35f, context).toInt()
                val progressBar1 = fragmentView.findViewById<ImageView>(ViewIds.progressBar1)
                placeAvatar(progressBar1, imageUrl, avatarBitmap, avatarSize, avatarSize)
            }
            1 -> {
                val avatarSize = DimensionUtils.dpToPx(35f, context).toInt()
                val progressBar2 = fragmentView.findViewById<ImageView>(ViewIds.progressBar2)
                placeAvatar(progressBar2, imageUrl, avatarBitmap, avatarSize, avatarSize)
            }
            else -> {
                val avatarSize = DimensionUtils.dpToPx(35f, context).toInt()
                val progressBar3 = fragmentView.findViewById<ImageView>(ViewIds.progressBar3)
                placeAvatar(progressBar3, imageUrl, avatarBitmap, avatarSize, avatarSize)
            }
        }
    }

    private fun placeAvatar(progressBar: View, imageUrl: String, placeHolderBitmap: Bitmap, width: Int, height: Int) {
        val context = context ?: return
        val fragmentView = view ?: return

        // Random value from 0 up to 360, passed to positionAvatar as the angle.
        val randomX = Math.random() * 360
        // The radius is half the bar's current width, so the bar must already be laid out or the
        // radius is 0.
        val radius = (progressBar.width / 2).toDouble()
        val avatarImg = createAvatarView(context, width, height, imageUrl, placeHolderBitmap)
        val avatarLayout = fragmentView.findViewById<RelativeLayout>(ViewIds.avatarsContainer)
        positionAvatar(avatarLayout, avatarImg, radius, randomX)
    }

    /**
     * Position the avatar
     */
    private fun positionAvatar(layout: ViewGroup, imageView: View, radius: Double, degree: Double) {
        // Center of the container. Measured sizes are 0 until the container has been measured,
        // which would put every avatar near the top-left corner.
        val layoutWidth = (layout.measuredWidth / 2).toDouble()
        val layoutHeight = (layout.measuredHeight / 2).toDouble()

        val shiftX = (Math.cos(degree) * radius)
        // createAvatarView stored the width in x, so this is half the avatar width, and the same
        // holds for y and height below. Example: with a container 400 px wide, radius 50, an angle
        // whose cosine is 1 and a 35 px avatar, x = 200 + 50 - 17.5 = 232.5.
        val halfWidth = (imageView.x / 2).toDouble()
        val right = layoutWidth + shiftX - halfWidth

        val shiftY = radius * Math.sin(degree)
        val halfHeight = (imageView.y / 2).toDouble()
        val top = layoutHeight + shiftY - halfHeight

        imageView.x = right.toFloat()
        imageView.y = top.toFloat()
        // Each call adds a new child, and nothing here removes earlier avatars.
        layout.addView(imageView)
    }

    private fun createAvatarView(context: Context, width: Int, height: Int, imageUrl: String, placeHolderBitmap: Bitmap): ImageView {
        val roundedImageView = RoundedImageView(context)
        // An empty URL shows the decoded placeholder directly. Otherwise the loader fills the view
        // and uses the same drawable as its fallback.
        if (StringUtils.isEmpty(imageUrl)) {
            roundedImageView.setImageBitmap(placeHolderBitmap)
        }
        else {
            ImageLoader.loadImage(roundedImageView, imageUrl, R.drawable.ic_no_profile_picture)
        }
        // x and y hold the size only for now, so that positionAvatar can read it back before
        // overwriting both with the real position.
        roundedImageView.x = width.toFloat()
        roundedImageView.y = height.toFloat()
        roundedImageView.layoutParams = ViewGroup.LayoutParams(width, height)
        return roundedImageView
    }

    private fun setupProgressAnimators(view: View) {
        progressBarAnimator1 = ObjectAnimator.ofFloat(
            view.findViewById<ImageView>(ViewIds.progressBar1),
            "rotation",
            0f, 360f
        )
        // Rotates the opposite way to the other two bars.
        progressBarAnimator2 = ObjectAnimator.ofFloat(
            view.findViewById<ImageView>(ViewIds.progressBar2),
            "rotation",
            0f, -360f
        )
        progressBarAnimator3 = ObjectAnimator.ofFloat(
            view.findViewById<ImageView>(ViewIds.progressBar3),
            "rotation",
            0f, 360f
        )

        // One full turn every 2 seconds at constant speed, repeating until cancelled.
        val rotationDuration = 2000L
        progressBarAnimator1.repeatCount = ObjectAnimator.INFINITE
        progressBarAnimator1.interpolator = LinearInterpolator()
        progressBarAnimator1.duration = rotationDuration
        progressBarAnimator2.repeatCount = ObjectAnimator.INFINITE
        progressBarAnimator2.interpolator = LinearInterpolator()
        progressBarAnimator2.duration = rotationDuration
        progressBarAnimator3.repeatCount = ObjectAnimator.INFINITE
        progressBarAnimator3.interpolator = LinearInterpolator()
        progressBarAnimator3.duration = rotationDuration
    }

    fun startProgresHanAnimators() {
        progressBarAnimator1.start()
        progressBarAnimator2.start()
        progressBarAnimator3.start()
    }

    fun stopProgresHanAnimators() {
        // Passing null removes every pending callback on this handler, which means every scheduled
        // avatar.
        mHandler?.removeCallbacksAndMessages(null)
        progressBarAnimator1.cancel()
        progressBarAnimator2.cancel()
        progressBarAnimator3.cancel()
    }
}
