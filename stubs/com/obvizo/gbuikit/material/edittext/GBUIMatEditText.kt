package com.obvizo.gbuikit.material.edittext

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Stand-in for the maker's UI kit material edit text, which is not published:
 * a hint label above an edit text, with only the members that the app uses.
 */
open class GBUIMatEditText : LinearLayout {

    val hintView = TextView(context)
    val editText = EditText(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        orientation = VERTICAL
        addView(hintView)
        addView(editText)
    }
}
