/*
 * Shows a saved list of license-plate strings, lets the user add one through a full-screen popup,
 * and lets them delete one from each row. The fragment loads the list from shared preferences as
 * Gson JSON and hands that same ArrayList object to MyListAdapter. Both sides change that one list
 * and rewrite the whole list under the same preference key, so the screen and storage stay in
 * step. An added entry is the chosen state's short id followed by the trimmed, upper-cased input.
 */
package app.trucker.notifications.ui.viewlp

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.trucker.notifications.R

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class viewlp : Fragment() {
    /**
     * Once onCreateView runs, this list is shared by reference with the adapter's listdata, so
     * adding here and deleting in the adapter both change the same list.
     */
    var lplist: ArrayList<String> = ArrayList()
    private var adapter: MyListAdapter? = null

    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_viewlp, container, false)
        val addlp = root.findViewById<ImageView>(R.id.addscaclp)
        val lprecycle = root.findViewById<RecyclerView>(R.id.lprecycle)
        // Must be loaded before the adapter is built, because the adapter keeps this exact list
        // rather than a copy.
        lplist=getList()
        lprecycle.layoutManager = LinearLayoutManager(requireContext())
        adapter = MyListAdapter(lplist,requireContext())
        lprecycle.adapter = adapter
        addlp.setOnClickListener {
            showaddlpdialog()
        }
        return root
    }
    /**
     * Reads the JSON array stored under the license-list key; when nothing is stored yet it
     * returns an empty list, so a first launch shows no rows.
     */
    private fun getList(): ArrayList<String> {
        val gson = Gson()
        val userpref = requireContext().getSharedPreferences(
            resources.getString(R.string.preference),
            Context.MODE_PRIVATE
        )
        lateinit var arrayList: ArrayList<String>
        val json = userpref.getString(resources.getString(R.string.pre_drilicenselist), null)
        val type = object : TypeToken<ArrayList<String>>() {}.type
        if (json == null) {
            arrayList = ArrayList()
        } else {
            arrayList = gson.fromJson(json, type)
        }

        return arrayList
    }
/**
 * Serialises the whole list and overwrites the stored value; commit writes synchronously on the
 * calling thread, and its result is ignored.
 */
fun setLists(list:ArrayList<String>){
    val gson = Gson()
    val json = gson.toJson(list)
    val userpref = requireContext().getSharedPreferences(
        resources.getString(R.string.preference),
        Context.MODE_PRIVATE
    )
    val editor = userpref.edit()
    editor.putString(resources.getString(R.string.pre_drilicenselist), json)
    editor.commit()
}
    /**
     * Builds a focusable full-screen popup so the EditText can take input. The spinner shows names
     * from statelist, while a selection reads the same index from stateidlist, so the two arrays
     * must line up entry for entry.
     */
    fun showaddlpdialog(){
        val dialogView: View = LayoutInflater.from(context ).inflate(R.layout.addlpdialog, null)
        val dialog = PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        val edlp = dialogView.findViewById<EditText>(R.id.edlp)
        val addbtn = dialogView.findViewById<Button>(R.id.lpaddbtn)
        val statespin = dialogView.findViewById<Spinner>(R.id.statespin)
        val statelist=resources.getStringArray(R.array.statelist)
        val stateshortlist=resources.getStringArray(R.array.stateidlist)


        // Starts at the first id so a value exists even before any selection event fires.
        var selectedstate: String = stateshortlist[0]
        statespin.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item, statelist
        )
        //handle spinner selection event
        statespin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                selectedstate = stateshortlist.get(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }


        // The checks run in order: a state id equal to "state" shows an alert, then input shorter
        // than 3 characters after trimming sets a field error, and only otherwise is the entry
        // saved and the popup closed. For example, id "TX" with input " ab12 " gives "TXAB12",
        // while " ab " trims to "AB" and is rejected.
        addbtn.setOnClickListener {
            var lp=edlp.text.toString()
            lp=lp.trim().uppercase()
            keyboardclose()
            if(selectedstate.equals("state")){
                showalert(R.string.drilicensestateerr)
            }else if(lp.length < 3){
                edlp.error="Enter Valid LP"
            }else{
                val lpnumber=selectedstate+lp
                lplist.add(lpnumber)
                setLists(lplist)
                // The adapter was assigned in onCreateView, before this listener can exist.
                adapter!!.notifyDataSetChanged()
               dialog.dismiss()
            }
        }
        // Anchored on the fragment's root view, with the y offset of 100 applied alongside
        // vertical centring.
        dialog.showAtLocation((view), Gravity.CENTER_VERTICAL, 0, 100)
    }
    /**
     * Shows a one-button alert titled with the app name, with its message taken from the given
     * string resource.
     */
    fun showalert(msg:Int){
        val builder= AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        builder.setPositiveButton(
            "Ok",
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        builder.show()
    }
    /**
     * Hides the soft keyboard through the fragment view's window token; requireView throws if the
     * fragment currently has no view.
     */
    fun keyboardclose(){
        val imm: InputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
    }
    /**
     * Binds each string to a row; listdata is the fragment's own list, so removals here also show
     * up in the fragment's lplist.
     */
    class MyListAdapter(val listdata: ArrayList<String>, private var mcontext: Context) : RecyclerView.Adapter<MyListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lpitem, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return listdata.size

        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            var text=listdata[position]
            holder.textView.text=text
            holder.imageView.setOnClickListener {
                // Removes the first string equal to this row's text, so with duplicates only one
                // copy goes; notifyDataSetChanged then rebinds every row, so each later click uses
                // a fresh position.
                listdata.remove(listdata[position])
                setLists(listdata)
                notifyDataSetChanged()
            }
        }
        /**
         * Uses the same key and JSON format as the fragment's setLists, but goes through the
         * application context, so it does not need the fragment.
         */
        fun setLists(list:ArrayList<String>){
            val gson = Gson()
            val json = gson.toJson(list)
            val userpref = mcontext.applicationContext.getSharedPreferences(
                mcontext.resources.getString(R.string.preference),
                Context.MODE_PRIVATE
            )
            val editor = userpref.edit()
            editor.putString(mcontext.resources.getString(R.string.pre_drilicenselist), json)
            editor.commit()
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imageView: ImageView = itemView.findViewById(R.id.deletelpimg)
            var textView: TextView = itemView.findViewById(R.id.lptext)
        }
    }


}
