/*
 * Callbacks from a detail list's rows to their screen, which is handed the download button's text
 * and icon views to redraw.
 */
package listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import models.MessageItem

/** What a detail list's rows ask of their screen. */
interface ItemActionListener {
    fun onItemClick(view: View, item: MessageItem)

    fun onDownloadClick(view: View, textView: TextView, imageView: ImageView)

    fun onHandleShareAction(view: View)

    fun refreshDownloadButton(textView: TextView, imageView: ImageView)
}
