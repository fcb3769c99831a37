package kr.co.obdafen.ebook.ui.lrnnote

import kr.co.obdafen.ebook.common.BaseScreenFragment

/**
 * The 학습노트 탭 screen. The screens and the main activity tell it apart by its type only; it adds
 * nothing to BaseScreenFragment yet.
 */
open class LrnnoteFragment : BaseScreenFragment()
