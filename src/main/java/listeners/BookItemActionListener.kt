/*
 * Callback for a click on a row of the main list.
 */
package listeners

import android.view.View
import models.MessageItem

/** Row clicks of the main list. */
interface BookItemActionListener {
    fun onItemClick(view: View, item: MessageItem)
}
