package kr.co.obdafen.ebook.ui.test

import kr.co.obdafen.ebook.common.BaseScreenFragment

/**
 * The 평가 탭 screen. The screens and the main activity tell it apart by its type only; it adds
 * nothing to BaseScreenFragment yet.
 */
open class TestFragment : BaseScreenFragment()
