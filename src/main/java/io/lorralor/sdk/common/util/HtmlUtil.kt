/*
 * Shows possibly null HTML text in a TextView with clickable links. On API 24 and later the text
 * is first rewritten by TagHandler.getFormattedHTML and then parsed in compact mode with a
 * TagHandler; older versions use the deprecated one-argument fromHtml with no custom tag handling.
 */
package io.lorralor.sdk.common.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView

object HtmlUtil {

    //getHTMLTextFromText - 텍스트를 HTML 형식으로 변환 한다.
    fun getHTMLTextFromText(text : String?) : Spanned? {
        return if(text != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val formattedHTML : String = TagHandler.getFormattedHTML(text)

                Html.fromHtml(formattedHTML, Html.FROM_HTML_MODE_COMPACT, null, TagHandler())
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text)
            }

        } else {
            null
        }
    }

    fun setHTMLString(view : TextView?, text : String?, linkColor: Int?=null) {

        view ?: return

        with(view) {

            // Without LinkMovementMethod, URL spans display but do not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            isLinksClickable = true
            setText(getHTMLTextFromText(text))

            // With a null linkColor the view keeps its current link color.
            linkColor?.let { setLinkTextColor(it) }
        }

    }
}
