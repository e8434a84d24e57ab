package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A button showing an icon beside its label
 */
open class GBButtonIcon : LinearLayout {

    val iconView = ImageView(context).apply { adjustViewBounds = true }
    val textView = TextView(context)

    var text: CharSequence
        get() = textView.text
        set(value) {
            textView.text = value
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        gravity = Gravity.CENTER
        addView(iconView)
        addView(textView)
    }

    /**
     * Shows the drawable in the icon, tinted with the color that is also given to the label
     */
    fun styleButtonContent(drawableRes: Int, color: Int) {
        iconView.setImageResource(drawableRes)
        iconView.setColorFilter(color)
        textView.setTextColor(color)
    }
}
