/*
 * Implements the reader toolbar's eraser popup. It is a view inflated from its layout. Once bind
 * runs, its buttons, highlight-only check box and stroke width bar become actions on an
 * EbookViewReactor, and eraser settings pushed through the reactor's state are shown back in those
 * widgets. User edits go into the AnnotEraserInfo held in info and are announced with an
 * UpdateToolbarInfoResIdAction carrying this view's id. bind must come first, because reactor is
 * lateinit and clickDisposables stays null until then.
 */
package kr.co.obdafen.ebook.common

import com.jakewharton.rxbinding4.view.clicks
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarStopChangeEvent
import com.jakewharton.rxbinding4.widget.changeEvents
import com.jakewharton.rxbinding4.widget.checkedChanges
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.annot.AnnotEraserInfo

class BaseToolbarPopupViewEraser : RelativeLayout {
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    inflate(getContext(), R.layout.base_toolbar_popup_view_eraser, this)
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
    context, attrs, defStyle
  ) {
    inflate(getContext(), R.layout.base_toolbar_popup_view_eraser, this)
  }

  /**
   * Assigned in bind; because it is lateinit, reading it before bind throws.
   */
  lateinit var reactor: EbookViewReactor

  /**
   * Eraser settings shared with the toolbar state; null until ToolbarInfoConsumer fills it, and
   * until then width and highlight edits are dropped.
   */
  var info: AnnotEraserInfo? = null

  private var clickDisposables: CompositeDisposable? = null

  /**
   * Commits the bar's progress as strokeWidth only for the stroke width bar and only when it
   * differs; releasing at 7 over a stored 7 sends no update.
   */
  private fun setStorkData(bar: SeekBar) {
    val progress = bar.progress
    when(bar.id) {
      R.id.base_toolbar_popup_view_eraser_stroke_width -> {
        info?.apply {
          if (strokeWidth != progress) {
            strokeWidth = progress
            notifyInfoChanged()
          }
        }
      }
    }
  }

  /**
   * Shows the live progress in the width label while dragging, without touching info.
   */
  private fun setStorkDataText(bar: SeekBar) {
    val progress = bar.progress
    val textView = findViewById<TextView>(R.id.base_toolbar_popup_view_eraser_stroke_width_text)
    textView.text = progress.toString()
  }

  /**
   * Reports that the toolbar info for this view's id changed; state whose update id matches this
   * id passes ToolbarTargetFilter.
   */
  fun notifyInfoChanged() {
    if (reactor != null && info != null) {
      reactor.action.accept(EbookViewReactor.EbookViewAction.UpdateToolbarInfoResIdAction(this.id))
    }
  }

  /**
   * Subscribes to clicks on the child with id rid if it exists, keeping the first click of each
   * 500 ms window and passing rid to onToolbarClick.
   */
  fun setEventClick(rid: Int) {
    findViewById<View>(rid)?.also {
      // The click subscription only holds this view weakly
      val weakthis by WeakReferenceDelegate(this)
      val d = it.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
        weakthis?.let { eraser -> onToolbarClick(eraser, rid) }
      }
      clickDisposables?.add(d)
    }
  }

  companion object {
    /**
     * Shared by direct clicks and by click events routed through the state via
     * ToolbarClickConsumer; erase-all also needs info loaded, and other ids are ignored.
     */
    fun onToolbarClick(eraser: BaseToolbarPopupViewEraser, rid: Int) {
      eraser.apply {
        when (rid) {
          R.id.base_toolbar_popup_view_erase_all -> {
            if (reactor != null && info != null) {
              reactor.action.accept(EbookViewReactor.EbookViewAction.EraseAllAction())
            }
          }
          R.id.base_toolbar_popup_view_erase_close -> {
            if (reactor != null) {
              reactor.action.accept(EbookViewReactor.EbookViewAction.EventClosePopupViewAction())
            }
          }
          else -> Unit
        }
      }
    }

    fun onSeekBarChange(eraser: BaseToolbarPopupViewEraser, e: SeekBarChangeEvent) {
      eraser.apply {
        val bar = e.view
        // A stop (release) event commits the width to info; every other event only refreshes the label.
        when (e) {
          is SeekBarStopChangeEvent -> {
            setStorkData(bar)
          }
          else -> {
            setStorkDataText(bar)
          }
        }
      }
    }
  }

  /**
   * Connects the popup to the reader's reactor: erase-all and close, the highlight-only box, the
   * width bar, the click events addressed to it and the toolbar info meant for it.
   */
  fun bind(reactor: EbookViewReactor, disposables: CompositeDisposable) {
    this.reactor = reactor
    val holder = WeakReferenceDelegate(this)
    // Must be set before setEventClick, which adds its subscriptions only to a non-null
    // clickDisposables.
    this.clickDisposables = disposables
    setEventClick(R.id.base_toolbar_popup_view_erase_all)
    setEventClick(R.id.base_toolbar_popup_view_erase_close)
    disposables.add(findViewById<CheckBox>(R.id.base_toolbar_popup_view_eraser_hightlight).checkedChanges()
      .subscribe(HighlightChangeConsumer(holder)))
    disposables.add(findViewById<SeekBar>(R.id.base_toolbar_popup_view_eraser_stroke_width).changeEvents()
      .subscribe(SeekBarChangeConsumer(holder)))
    // Only pairs carrying this view's hashCode and a non-zero event id reach onToolbarClick, and
    // distinctUntilChanged stops the same pair from firing twice in a row.
    disposables.add(reactor.state.map(EventHashIdMapper).distinctUntilChanged()
      .filter(ThisEventFilter(this)).subscribe(ToolbarClickConsumer(holder)))
    // Toolbar info is applied when its update id is 0 or equals this view's id.
    disposables.add(reactor.state.map(ToolbarInfoPairMapper).distinctUntilChanged()
      .filter(ToolbarTargetFilter(this)).subscribe(ToolbarInfoConsumer(holder)))
  }
}
