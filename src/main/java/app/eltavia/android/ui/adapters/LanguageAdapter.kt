/*
 * Shows a list of languages, each row with a name, a title and a radio button. The buttons act as
 * a single choice. A tap marks only the tapped name as checked in the shared array, passes the
 * chosen model to the caller and redraws every row. Each bind reads the check state from the
 * model, so that state lives in the array and not in the views.
 */
package app.eltavia.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.eltavia.android.R
import app.eltavia.android.network.models.CustomerLanguageModel

import kotlin.Unit

class LanguageAdapter(
    private val itemList: Array<CustomerLanguageModel>,
    var context: Context,
    private val onItemClicked: (CustomerLanguageModel) -> Unit,
) : RecyclerView.Adapter<LanguageAdapter.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.language_recycler_background, parent, false)
        return CustomViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.languageText.text = itemList[position].name
        holder.translationText.text = itemList[position].title
        // Recycled rows take their checked state from the model, so a stale radio state never
        // carries over.
        holder.btnRadio.isChecked = itemList[position].isChecked
        holder.btnRadio.setOnClickListener {
            // The check flags are updated before the callback runs, so the caller sees the array
            // with only one language checked.
            removeOtherChecks(itemList[position].name)
            onItemClicked(itemList[position])
            // All rows are redrawn so the button that was checked before turns off.
            notifyDataSetChanged()
        }
    }

    // Keeps only the selected language checked
    private fun removeOtherChecks(selectedLanguage: String) {
        itemList.forEach {
            // Matching is by name, so every entry that shares the tapped name ends up checked.
            it.isChecked = it.name == selectedLanguage
        }

    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val languageText: TextView = view.findViewById(R.id.txt_language)
        val translationText: TextView = view.findViewById(R.id.translationText)
        val btnRadio = itemView.findViewById(R.id.btn_radio) as RadioButton

    }
}
