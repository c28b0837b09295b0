/*
 * Callback run when a shown gallery image is tapped; it carries no position.
 */
package fensatec.myxteam.chat.gallery

interface OnClickImage {
    fun onClicked()
}
