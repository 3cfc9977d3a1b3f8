/*
 * Shows an AppCompat alert dialog whose whole content is described by the fragment's arguments
 * Bundle. Builder collects the title, message, icon, theme, button labels, item list and an opaque
 * data Bundle under string keys, and create() attaches them as arguments. onCreateDialog later
 * reads the same keys back through createBuilder. Every button press, item pick and cancel is
 * forwarded to the host activity, together with the caller-chosen id and the data Bundle.
 */
package ru.belnotra.atlas.android.controller

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

open class AlertDialogFragmentCompat : AppCompatDialogFragment() {

    private val TAG = "AlertDialogFragCompat"

    /**
     * When createBuilder returns null, because the fragment is detached or has no arguments, the
     * base class supplies a plain Dialog instead.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        createBuilder()?.create() ?: super.onCreateDialog(savedInstanceState)

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        val arguments = arguments
        // An id of -1 means setId was never called; the !! below needs the arguments that create()
        // attaches.
        val id = arguments?.getInt("id", -1)
        val data = arguments?.getBundle(Builder.ARGS_DATA)
        // The cast throws ClassCastException unless the host activity implements
        // DialogOnClickListener, and the same rule holds for every callback below.
        val dlf = activity as DialogOnClickListener
        dlf.onCancel(dialog, id!!, data)
    }

    /**
     * Integer keys read as 0 when absent, so each resource is applied only when its id is
     * positive. Subclasses may override this and extend the builder returned by super.
     */
    protected open fun createBuilder(): AlertDialog.Builder? {
        val activity = activity ?: return null
        val arguments = arguments ?: return null

        val themeResId = arguments.getInt("themeResId")
        val builder = if (themeResId != 0) AlertDialog.Builder(activity, themeResId) else AlertDialog.Builder(activity)

        val iconId = arguments.getInt("iconId")
        val id = arguments.getInt("id", -1)
        val titleId = arguments.getInt("titleId")
        val title = arguments.getCharSequence("title")
        val messageId = arguments.getInt("messageId")
        val message = arguments.getCharSequence("message")
        val positiveButtonTextId = arguments.getInt("positiveButtonTextId")
        val negativeButtonTextId = arguments.getInt("negativeButtonTextId")
        val neutralButtonTextId = arguments.getInt("neutralButtonTextId")
        val cancelable = arguments.getBoolean("cancelable", true)
        val itemsResId = arguments.getInt("itemsResId")
        val itemsLayoutResId = arguments.getInt("itemsLayoutResId")
        val layoutResId = arguments.getInt("layoutResId")

        val data = arguments.getBundle("data")
        if (iconId > 0) builder.setIcon(iconId)
        if (titleId > 0) builder.setTitle(titleId)
        // A literal title set after titleId replaces it, so a CharSequence title wins when both
        // are given; the same holds for the message.
        if (title != null) builder.setTitle(title)
        if (messageId > 0) builder.setMessage(messageId)
        if (message != null) builder.setMessage(message)
        // The custom items layout below also calls setView, which replaces this layout when both
        // are set.
        if (layoutResId > 0) builder.setView(layoutResId)
        if (itemsResId > 0) {
            // The custom layout must contain a ListView with id android.R.id.list, or findViewById
            // returns null and the adapter assignment fails. Its rows use simple_list_item_1 and
            // the texts of itemsResId.
            if (itemsLayoutResId > 0) {
                val inflater = LayoutInflater.from(activity)
                val view = inflater.inflate(itemsLayoutResId, null)
                val listView = view.findViewById<ListView>(android.R.id.list)
                val arrayAdapter = ArrayAdapter<CharSequence>(activity, android.R.layout.simple_list_item_1, activity.resources.getTextArray(itemsResId))
                listView.adapter = arrayAdapter
                listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                        val dialog = dialog
                        // A click inside a custom view does not close an AlertDialog, so it is
                        // dismissed here; the listener then gets the row position as which.
                        dismiss()
                        val dlf = this@AlertDialogFragmentCompat.activity as DialogOnClickListener
                        dlf.onClick(dialog, position, id, data)
                    }
                })

                builder.setView(view)
            } else builder.setItems(itemsResId) { dialog, which ->
                val dlf = activity as DialogOnClickListener
                // The builder's own items list closes the dialog by itself, and which is the index
                // of the tapped item.
                dlf.onClick(dialog, which, id, data)
            }
        }
        // For buttons, which is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or
        // BUTTON_NEUTRAL, all negative, so one listener can tell buttons from list rows, whose
        // which is 0 or more.
        if (positiveButtonTextId > 0) builder.setPositiveButton(positiveButtonTextId) { dialog, which ->
            val dlf = activity as DialogOnClickListener
            dlf.onClick(dialog, which, id, data)
        }
        if (negativeButtonTextId > 0) builder.setNegativeButton(negativeButtonTextId) { dialog, which ->
            val dlf = activity as DialogOnClickListener
            dlf.onClick(dialog, which, id, data)
        }
        if (neutralButtonTextId > 0) builder.setNeutralButton(neutralButtonTextId) { dialog, which ->
            val dlf = activity as DialogOnClickListener
            dlf.onClick(dialog, which, id, data)
        }
        builder.setCancelable(cancelable)
        // DialogFragment applies its own cancelable flag to the dialog it shows, so the value is
        // set on the fragment as well as on the builder.
        setCancelable(cancelable)

        return builder
    }

    /**
     * Each setter stores one value under the key that createBuilder reads and returns this for
     * chaining, so a second call with the same key keeps only the last value. Values never set
     * fall back to createBuilder's defaults.
     */
    open class Builder {

        /**
         * The Bundle is public and mutable, so a caller may add keys or replace it before
         * create().
         */
        var args: Bundle = Bundle()

        fun setView(layoutResId: Int): Builder {
            args.putInt("layoutResId", layoutResId)
            return this
        }

        fun setTheme(@StyleRes themeResId: Int): Builder {
            args.putInt("themeResId", themeResId)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            args.putBoolean("cancelable", cancelable)
            return this
        }

        fun setIcon(iconId: Int): Builder {
            args.putInt("iconId", iconId)
            return this
        }

        fun setId(id: Int): Builder {
            args.putInt("id", id)
            return this
        }

        fun setTitle(titleId: Int): Builder {
            args.putInt("titleId", titleId)
            return this
        }

        fun setTitle(title: CharSequence): Builder {
            args.putCharSequence("title", title)
            return this
        }

        fun setMessage(messageId: Int): Builder {
            args.putInt("messageId", messageId)
            return this
        }

        fun setMessage(message: CharSequence): Builder {
            args.putCharSequence("message", message)
            return this
        }

        fun setItems(itemsResId: Int): Builder {
            args.putInt("itemsResId", itemsResId)
            return this
        }

        fun setItemsLayoutResId(resId: Int): Builder {
            args.putInt("itemsLayoutResId", resId)
            return this
        }

        fun setPositiveButton(textId: Int): Builder {
            args.putInt("positiveButtonTextId", textId)
            return this
        }

        fun setNegativeButton(textId: Int): Builder {
            args.putInt("negativeButtonTextId", textId)
            return this
        }

        fun setNeutralButton(textId: Int): Builder {
            args.putInt("neutralButtonTextId", textId)
            return this
        }

        fun setData(value: Bundle): Builder {
            args.putBundle(ARGS_DATA, value)
            return this
        }

        /**
         * Because create() is open, a Builder subclass can return a fragment subclass that
         * overrides createBuilder.
         */
        open fun create(): AlertDialogFragmentCompat = AlertDialogFragmentCompat().apply { arguments = args }

        companion object {

            /**
             * createBuilder reads the literal "data" while onCancel uses this constant, so the two
             * must stay equal.
             */
            const val ARGS_DATA = "data"

            const val ARGS_PLAYER = "player"
        }
    }
}
