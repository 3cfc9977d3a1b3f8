package ru.belnotra.atlas.android.activities.freecell

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.support.annotation.StyleRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.activities.ActivityTools
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.preference.BasePreferenceFrag

open class FCNewGameDialogFrag : AlertDialogFragmentCompat() {
	
	companion object {
		private const val TAG = "FCNewGameDialogFrag"
		
		@JvmStatic
		fun show(activity: AppCompatActivity, @StyleRes themeResId: Int) {
			// Id 0 and the tag "0" identify this dialog; the same number is used as the fragment
			// tag so a second show can find it.
			val builder = FCNewGameDialogFrag.Builder()
			builder.setId(0).setPositiveButton(R.string.menu_new_game).setNegativeButton(R.string.menu_restart)
				.setNeutralButton(R.string.dialog_exit).setTheme(themeResId)
			val dialog = builder.create()
			ActivityTools.showDialogFragment(activity.supportFragmentManager, dialog, 0.toString())
		}
	}
	
	class Builder : AlertDialogFragmentCompat.Builder() {
		override fun create(): FCNewGameDialogFrag {
			val dialog = FCNewGameDialogFrag()
			dialog.arguments = args
			return dialog
		}
		
	}
	
	open fun getLayoutResId(): Int = R.layout.freecell_new_game
	
	@SuppressLint("InflateParams")
	override fun createBuilder(): AlertDialog.Builder? {
		val builder = super.createBuilder()
		
		// When the options fragment is declared in the layout it is removed first and the layout
		// is not inflated again, which avoids a duplicate fragment id.
		if (!removeGameOptionsFrag()) {
			val view = LayoutInflater.from(context).inflate(getLayoutResId(), null)
			val gameOptions = view.findViewById<View>(R.id.gameOptions)
			view.findViewById<TextView>(R.id.collapseButton).run {
				val button = this
				setOnClickListener(object : View.OnClickListener {
					override fun onClick(v: View?) {
						// Each click toggles the options panel between VISIBLE and GONE and swaps
						// the icon to match the new state.
						val visible = gameOptions.visibility == View.VISIBLE
						gameOptions.visibility = if (visible) View.GONE else View.VISIBLE
						val c = this@FCNewGameDialogFrag.context
						if (c != null) {
							val ta = c.obtainStyledAttributes(R.styleable.Theme)
							// Theme attribute indices of the expand / collapse icons
							val i = if (visible) 19 else 21
							button.setCompoundDrawablesWithIntrinsicBounds(ta.getResourceId(i, 0), 0, 0, 0)
							// The styled attribute array must be recycled after reading the icon
							// resource.
							ta.recycle()
						}
					}
				})
			}
			builder?.setView(view)
		}
		
		return builder
	}
	
	private fun removeGameOptionsFrag(): Boolean {
		// Only a fragment inflated from a layout is removed, and commitAllowingStateLoss lets this
		// run after the state has been saved.
		val frag = fragmentManager?.findFragmentById(R.id.gameOptionsFragment)
		return (frag != null && frag.isInLayout).also {
			if (it)
				fragmentManager?.beginTransaction()?.remove(frag!!)?.commitAllowingStateLoss()
		}
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		// Removing the embedded options fragment here keeps it from outliving the dialog view and
		// clashing on the next inflate.
		removeGameOptionsFrag()
	}
	
	override fun onCancel(dialog: DialogInterface) {
		super.onCancel(dialog)
		val frag = fragmentManager?.findFragmentById(R.id.gameOptionsFragment)
		if (frag is BasePreferenceFrag)
			// Cancelling is forwarded to the embedded preference fragment with this dialog's id
			// and arguments.
			frag.onCancel(dialog, id, arguments)
	}
	
}
