package lib.base.common.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads an image (a drawable resource or a URL) into an ImageView through Glide.
 */
object ImageLoader {

    @JvmStatic
    fun loadImage(context: Context?, resId: Int, imageView: ImageView) {
        // A null context, as from a detached fragment, makes the load do nothing.
        if (context == null) return
        // Glide.with ties the request to the lifecycle of that context.
        Glide.with(context).load(resId).into(imageView)
    }

    @JvmStatic
    fun loadImage(context: Context?, url: String?, imageView: ImageView, placeholder: Int, error: Int) {
        if (context == null) return
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView)
    }
}
