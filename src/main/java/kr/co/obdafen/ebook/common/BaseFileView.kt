package kr.co.obdafen.ebook.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.kotlin.addTo
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView

/**
 * The list of the books (NORMAL) or study notes (NOTE) kept in storage, from a FileListReactor2.
 * A tap on a row selects that book; in edit mode a tap checks or unchecks the row instead. A NOTE
 * list starts with a row for a new note, so there row n is the book files[n - 1].
 */
class BaseFileView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), ReactorView<FileListReactor2> {

    enum class FILE_MODE { NORMAL, NOTE }

    companion object {
        /** The files' list look: one row per book, top to bottom. */
        fun applyListStyle(view: BaseFileView) {
            view.list.layoutManager = LinearLayoutManager(view.context)
        }
    }

    private val list = RecyclerView(context)
    private val listAdapter = FileAdapter()
    var fileMode = FILE_MODE.NORMAL
    private var isEditMode = false
    /** The rows checked in edit mode. */
    val checkedItem = ArrayList<EbookInfo>()

    init {
        orientation = VERTICAL
        applyListStyle(this)
        list.adapter = listAdapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        createReactor(FileListReactor2())
    }

    override fun bind(reactor: FileListReactor2) {
        // A new listing or a re-sorted one (reload) redraws the rows.
        reactor.state.filter { it.reload || it.files !== listAdapter.files }
            .subscribe { listAdapter.files = it.files; refreshListView() }
            .addTo(disposables)
    }

    /** NOTE lists the study notes, NORMAL the books. */
    fun setEditBtnsMode(mode: FILE_MODE) {
        fileMode = mode
    }

    fun setEditMode(edit: Boolean) {
        isEditMode = edit
        if (!edit) checkedItem.clear()
        refreshListView()
    }

    fun refreshListView() {
        listAdapter.notifyDataSetChanged()
    }

    /** Reads the storage folder of this list again. */
    fun reloadList(reload: Boolean) {
        if (!reload) return
        reactor.action.accept(FileListReactor2.Action2.files(if (fileMode == FILE_MODE.NOTE) StorageDir.NOTE else StorageDir.EBOOK))
    }

    private inner class FileAdapter : RecyclerView.Adapter<FileAdapter.Row>() {
        var files: ArrayList<EbookInfo> = arrayListOf()

        inner class Row(val check: CheckBox, val name: TextView, root: LinearLayout) : RecyclerView.ViewHolder(root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row {
            val root = LinearLayout(parent.context)
            val check = CheckBox(parent.context).apply { isClickable = false }
            val name = TextView(parent.context)
            root.addView(check)
            root.addView(name)
            root.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            return Row(check, name, root)
        }

        /** A NOTE list starts with the row that makes a new note; its book rows follow from 1. */
        private val lead get() = if (fileMode == FILE_MODE.NOTE) 1 else 0

        override fun getItemCount() = files.size + lead

        override fun onBindViewHolder(holder: Row, position: Int) {
            if (position < lead) {
                holder.name.setText(R.string.base_file_view_new_note)
                holder.check.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    if (!isEditMode) reactor.action.accept(FileListReactor2.Action2.selectdItem(0))
                }
                return
            }
            val item = files[position - lead]
            holder.name.text = item.cntntsNm
            holder.check.visibility = if (isEditMode) View.VISIBLE else View.GONE
            holder.check.isChecked = checkedItem.contains(item)
            holder.itemView.setOnClickListener {
                val index = holder.bindingAdapterPosition
                if (index < 0) return@setOnClickListener
                if (isEditMode) {
                    if (!checkedItem.remove(item)) checkedItem.add(item)
                    notifyItemChanged(index)
                    reactor.action.accept(FileListReactor2.Action2.checkedItem(index - lead))
                } else {
                    reactor.action.accept(FileListReactor2.Action2.selectdItem(index))
                }
            }
        }
    }
}
