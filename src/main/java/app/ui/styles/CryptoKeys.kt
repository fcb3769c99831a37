/*
 * Gathers the attribute-id arrays that view, material and navigation code can read styled XML
 * attributes with, plus a few stand-alone static helpers and four marker symbols. It also provides
 * an instance type whose interface methods do nothing or return empty results. The companion keeps
 * no state between calls, apart from the public mutable scratchBuffer. The file-level suppressions
 * let it construct kotlinx.coroutines' internal Symbol class and expose it through public fields.
 * The secondary constructor is the only place that sets anything on another object: it configures
 * a SwipeDismissBehavior once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")

package app.ui.styles

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.gson.internal.ObjectConstructor
import com.samsung.sdraw.StrokeSprite
import com.samsung.sdraw.StrokeRenderer as m1_2
import java.io.Flushable as j0_2
import java.math.BigInteger
import java.util.ArrayDeque
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.internal.Symbol
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import points.PointTarget

/**
 * 뷰 스타일 속성 배열과 여러 공용 유틸리티를 모아 둔 클래스입니다.
 */
open class CryptoKeys : StrokeRenderer, ObjectConstructor<Any>, m1_2, j0_2, CookieJar {
    companion object {

        /**
         * Starts as null and is a public mutable static, so any code can replace or clear it at
         * any time. Readers must check for null and must not assume the buffer keeps a given size
         * or content between calls.
         */
        @JvmField
        var scratchBuffer: ByteArray? = null

        /** mask가 1이면 source의 값을, 0이면 target의 값을 남깁니다 (하위 32비트 기준). */
        @JvmStatic
        fun selectLongs(target: LongArray, source: LongArray, mask: Int) {
            // Turns the 0/1 flag into a 32-bit mask without branching. For mask 1 the result is -1
            // (all bits set), and for mask 0 it is 0. Any other mask value gives a mixed bit
            // pattern, so the result would mix bits of both arrays.
            val negMask = -mask
            // The element count is fixed at ten. Both arrays need at least ten entries or an
            // ArrayIndexOutOfBoundsException is thrown, and entries from index 10 onward are never
            // touched.
            for (index in 0 until 10) {
                // This is xor-select: t xor ((t xor s) and m) gives s when m is all ones and t
                // when m is zero. For example, t=5, s=9, mask 1: 5 xor (12 and -1) = 9. Each side
                // is cut to its low 32 bits with toInt before the mix and sign-extended back by
                // toLong. So even with mask 0, a target entry such as 0x1_0000_0005 is rewritten
                // as 5.
                target[index] =  (target[index].toInt() xor ((target[index].toInt() xor source[index].toInt()) and negMask)).toLong()
            }
        }

        /** 값에 1000000을 곱합니다. 0 이하는 0, 넘치는 값은 Long.MAX_VALUE를 돌려줍니다. */
        @JvmStatic
        fun secondsToMicros(value: Long): Long =
            if (value <= 0) 0L
            else if (value >= 9223372036854L) Long.MAX_VALUE
            else value * 1000000

        /**
         * When passed to obtainStyledAttributes, an entry's position is the index read from the
         * resulting TypedArray. Here index 0 is the framework name attribute and indexes 1 to 4
         * are the app's action, data, dataPattern and targetPackage. Framework ids are listed
         * before app ids, as in every array below, and inserting or reordering entries shifts
         * every later index.
         */
        @JvmField
        val NavActionAttrs = intArrayOf(android.R.attr.name,
            kr.co.obdafen.ebook.R.attr.action,
            kr.co.obdafen.ebook.R.attr.data,
            kr.co.obdafen.ebook.R.attr.dataPattern,
            kr.co.obdafen.ebook.R.attr.targetPackage)

        /**
         * A one-entry array, so the navGraph value sits at TypedArray index 0.
         */
        @JvmField
        val NavGraphAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.navGraph)

        /**
         * A one-entry array holding the app-level graph attribute at index 0. It is kept apart
         * from NavGraphAttrs because the two arrays name different attributes.
         */
        @JvmField
        val NavHostGraphAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.graph)

        /**
         * There are eight entries. The first three are framework attributes (background,
         * touchscreenBlocksFocus, keyboardNavigationCluster), so the app's elevation is at index 3
         * and statusBarForeground is last at index 7.
         */
        @JvmField
        val AppBarLayoutAttrs = intArrayOf(android.R.attr.background,
            android.R.attr.touchscreenBlocksFocus,
            android.R.attr.keyboardNavigationCluster,
            kr.co.obdafen.ebook.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.expanded,
            kr.co.obdafen.ebook.R.attr.liftOnScroll,
            kr.co.obdafen.ebook.R.attr.liftOnScrollTargetViewId,
            kr.co.obdafen.ebook.R.attr.statusBarForeground)

        /**
         * These three layout_ attributes are read from a child's layout parameters rather than
         * from the container itself. They sit at indexes 0 (scrollEffect), 1 (scrollFlags) and 2
         * (scrollInterpolator).
         */
        @JvmField
        val AppBarLayoutBehaviorAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.layout_scrollEffect,
            kr.co.obdafen.ebook.R.attr.layout_scrollFlags,
            kr.co.obdafen.ebook.R.attr.layout_scrollInterpolator)

        /**
         * There are twelve app attributes and no framework ones, so indexes map directly from
         * backgroundColor at 0 through verticalOffsetWithText at 11.
         */
        @JvmField
        val BadgeAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.backgroundColor,
            kr.co.obdafen.ebook.R.attr.badgeGravity,
            kr.co.obdafen.ebook.R.attr.badgeRadius,
            kr.co.obdafen.ebook.R.attr.badgeTextColor,
            kr.co.obdafen.ebook.R.attr.badgeWidePadding,
            kr.co.obdafen.ebook.R.attr.badgeWithTextRadius,
            kr.co.obdafen.ebook.R.attr.horizontalOffset,
            kr.co.obdafen.ebook.R.attr.horizontalOffsetWithText,
            kr.co.obdafen.ebook.R.attr.maxCharacterCount,
            kr.co.obdafen.ebook.R.attr.number,
            kr.co.obdafen.ebook.R.attr.verticalOffset,
            kr.co.obdafen.ebook.R.attr.verticalOffsetWithText)

        /**
         * The framework indeterminate flag is at index 0, and the eight app attributes for
         * indicator timing, colors and track shape follow at indexes 1 to 8.
         */
        @JvmField
        val CircularProgressAttrs = intArrayOf(android.R.attr.indeterminate,
            kr.co.obdafen.ebook.R.attr.hideAnimationBehavior,
            kr.co.obdafen.ebook.R.attr.indicatorColor,
            kr.co.obdafen.ebook.R.attr.minHideDelay,
            kr.co.obdafen.ebook.R.attr.showAnimationBehavior,
            kr.co.obdafen.ebook.R.attr.showDelay,
            kr.co.obdafen.ebook.R.attr.trackColor,
            kr.co.obdafen.ebook.R.attr.trackCornerRadius,
            kr.co.obdafen.ebook.R.attr.trackThickness)

        /**
         * There are twelve app attributes. The three padding…SystemWindowInsets entries at the end
         * (indexes 9 to 11) are also repeated in other arrays in this file, but each array gives
         * them its own index.
         */
        @JvmField
        val BottomAppBarAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.backgroundTint,
            kr.co.obdafen.ebook.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.fabAlignmentMode,
            kr.co.obdafen.ebook.R.attr.fabAnimationMode,
            kr.co.obdafen.ebook.R.attr.fabCradleMargin,
            kr.co.obdafen.ebook.R.attr.fabCradleRoundedCornerRadius,
            kr.co.obdafen.ebook.R.attr.fabCradleVerticalOffset,
            kr.co.obdafen.ebook.R.attr.hideOnScroll,
            kr.co.obdafen.ebook.R.attr.navigationIconTint,
            kr.co.obdafen.ebook.R.attr.paddingBottomSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.paddingLeftSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.paddingRightSystemWindowInsets)

        /**
         * Framework minHeight is at index 0 and itemHorizontalTranslationEnabled is at index 1.
         */
        @JvmField
        val NavigationRailAttrs = intArrayOf(android.R.attr.minHeight,
            kr.co.obdafen.ebook.R.attr.itemHorizontalTranslationEnabled)

        /**
         * There are nineteen entries. Framework maxWidth, maxHeight and elevation take indexes 0
         * to 2, so the app backgroundTint starts at index 3. Framework elevation and the app-level
         * elevation used elsewhere are different ids, and only the framework one appears here.
         */
        @JvmField
        val BottomSheetAttrs = intArrayOf(android.R.attr.maxWidth,
            android.R.attr.maxHeight,
            android.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.backgroundTint,
            kr.co.obdafen.ebook.R.attr.behavior_draggable,
            kr.co.obdafen.ebook.R.attr.behavior_expandedOffset,
            kr.co.obdafen.ebook.R.attr.behavior_fitToContents,
            kr.co.obdafen.ebook.R.attr.behavior_halfExpandedRatio,
            kr.co.obdafen.ebook.R.attr.behavior_hideable,
            kr.co.obdafen.ebook.R.attr.behavior_peekHeight,
            kr.co.obdafen.ebook.R.attr.behavior_saveFlags,
            kr.co.obdafen.ebook.R.attr.behavior_skipCollapsed,
            kr.co.obdafen.ebook.R.attr.gestureInsetBottomIgnored,
            kr.co.obdafen.ebook.R.attr.paddingBottomSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.paddingLeftSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.paddingRightSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.paddingTopSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay)

        /**
         * There are thirteen entries: framework minWidth and minHeight at 0 and 1, then the card
         * attributes. The content is identical to CardViewCompatAttrs, but the two are separate
         * array objects.
         */
        @JvmField
        val CardViewAttrs = intArrayOf(android.R.attr.minWidth,
            android.R.attr.minHeight,
            kr.co.obdafen.ebook.R.attr.cardBackgroundColor,
            kr.co.obdafen.ebook.R.attr.cardCornerRadius,
            kr.co.obdafen.ebook.R.attr.cardElevation,
            kr.co.obdafen.ebook.R.attr.cardMaxElevation,
            kr.co.obdafen.ebook.R.attr.cardPreventCornerOverlap,
            kr.co.obdafen.ebook.R.attr.cardUseCompatPadding,
            kr.co.obdafen.ebook.R.attr.contentPadding,
            kr.co.obdafen.ebook.R.attr.contentPaddingBottom,
            kr.co.obdafen.ebook.R.attr.contentPaddingLeft,
            kr.co.obdafen.ebook.R.attr.contentPaddingRight,
            kr.co.obdafen.ebook.R.attr.contentPaddingTop)

        /**
         * There are forty-two entries. The seven framework text and checkable attributes fill
         * indexes 0 to 6, so the first app attribute, checkedIcon, is at index 7. Adding a
         * framework attribute here would move every chip, icon and close-icon index.
         */
        @JvmField
        val ChipAttrs = intArrayOf(android.R.attr.textAppearance,
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.ellipsize,
            android.R.attr.maxWidth,
            android.R.attr.text,
            android.R.attr.checkable,
            kr.co.obdafen.ebook.R.attr.checkedIcon,
            kr.co.obdafen.ebook.R.attr.checkedIconEnabled,
            kr.co.obdafen.ebook.R.attr.checkedIconTint,
            kr.co.obdafen.ebook.R.attr.checkedIconVisible,
            kr.co.obdafen.ebook.R.attr.chipBackgroundColor,
            kr.co.obdafen.ebook.R.attr.chipCornerRadius,
            kr.co.obdafen.ebook.R.attr.chipEndPadding,
            kr.co.obdafen.ebook.R.attr.chipIcon,
            kr.co.obdafen.ebook.R.attr.chipIconEnabled,
            kr.co.obdafen.ebook.R.attr.chipIconSize,
            kr.co.obdafen.ebook.R.attr.chipIconTint,
            kr.co.obdafen.ebook.R.attr.chipIconVisible,
            kr.co.obdafen.ebook.R.attr.chipMinHeight,
            kr.co.obdafen.ebook.R.attr.chipMinTouchTargetSize,
            kr.co.obdafen.ebook.R.attr.chipStartPadding,
            kr.co.obdafen.ebook.R.attr.chipStrokeColor,
            kr.co.obdafen.ebook.R.attr.chipStrokeWidth,
            kr.co.obdafen.ebook.R.attr.chipSurfaceColor,
            kr.co.obdafen.ebook.R.attr.closeIcon,
            kr.co.obdafen.ebook.R.attr.closeIconEnabled,
            kr.co.obdafen.ebook.R.attr.closeIconEndPadding,
            kr.co.obdafen.ebook.R.attr.closeIconSize,
            kr.co.obdafen.ebook.R.attr.closeIconStartPadding,
            kr.co.obdafen.ebook.R.attr.closeIconTint,
            kr.co.obdafen.ebook.R.attr.closeIconVisible,
            kr.co.obdafen.ebook.R.attr.ensureMinTouchTargetSize,
            kr.co.obdafen.ebook.R.attr.hideMotionSpec,
            kr.co.obdafen.ebook.R.attr.iconEndPadding,
            kr.co.obdafen.ebook.R.attr.iconStartPadding,
            kr.co.obdafen.ebook.R.attr.rippleColor,
            kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.showMotionSpec,
            kr.co.obdafen.ebook.R.attr.textEndPadding,
            kr.co.obdafen.ebook.R.attr.textStartPadding)

        /**
         * There are seven app attributes for chip spacing and selection rules. checkedChip is at
         * index 0 and singleSelection is last at 6.
         */
        @JvmField
        val ChipGroupAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.checkedChip,
            kr.co.obdafen.ebook.R.attr.chipSpacing,
            kr.co.obdafen.ebook.R.attr.chipSpacingHorizontal,
            kr.co.obdafen.ebook.R.attr.chipSpacingVertical,
            kr.co.obdafen.ebook.R.attr.selectionRequired,
            kr.co.obdafen.ebook.R.attr.singleLine,
            kr.co.obdafen.ebook.R.attr.singleSelection)

        /**
         * There are three entries: the circular direction, inset and size, at indexes 0, 1 and 2.
         */
        @JvmField
        val CircularIndicatorAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.indicatorDirectionCircular,
            kr.co.obdafen.ebook.R.attr.indicatorInset,
            kr.co.obdafen.ebook.R.attr.indicatorSize)

        /**
         * There are two color attributes: the face background at index 0 and the number text color
         * at index 1.
         */
        @JvmField
        val ClockFaceAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.clockFaceBackgroundColor,
            kr.co.obdafen.ebook.R.attr.clockNumberTextColor)

        /**
         * materialCircleRadius also appears in MaterialCircleAttrs, but there it is at index 0,
         * while here it is at index 1.
         */
        @JvmField
        val ClockHandAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.clockHandColor,
            kr.co.obdafen.ebook.R.attr.materialCircleRadius,
            kr.co.obdafen.ebook.R.attr.selectorSize)

        /**
         * There are twenty-three app attributes covering collapsed and expanded title styling,
         * scrims and the toolbar id. toolbarId is the last entry at index 22.
         */
        @JvmField
        val CollapsingToolbarAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.collapsedTitleGravity,
            kr.co.obdafen.ebook.R.attr.collapsedTitleTextAppearance,
            kr.co.obdafen.ebook.R.attr.collapsedTitleTextColor,
            kr.co.obdafen.ebook.R.attr.contentScrim,
            kr.co.obdafen.ebook.R.attr.expandedTitleGravity,
            kr.co.obdafen.ebook.R.attr.expandedTitleMargin,
            kr.co.obdafen.ebook.R.attr.expandedTitleMarginBottom,
            kr.co.obdafen.ebook.R.attr.expandedTitleMarginEnd,
            kr.co.obdafen.ebook.R.attr.expandedTitleMarginStart,
            kr.co.obdafen.ebook.R.attr.expandedTitleMarginTop,
            kr.co.obdafen.ebook.R.attr.expandedTitleTextAppearance,
            kr.co.obdafen.ebook.R.attr.expandedTitleTextColor,
            kr.co.obdafen.ebook.R.attr.extraMultilineHeightEnabled,
            kr.co.obdafen.ebook.R.attr.forceApplySystemWindowInsetTop,
            kr.co.obdafen.ebook.R.attr.maxLines,
            kr.co.obdafen.ebook.R.attr.scrimAnimationDuration,
            kr.co.obdafen.ebook.R.attr.scrimVisibleHeightTrigger,
            kr.co.obdafen.ebook.R.attr.statusBarScrim,
            kr.co.obdafen.ebook.R.attr.title,
            kr.co.obdafen.ebook.R.attr.titleCollapseMode,
            kr.co.obdafen.ebook.R.attr.titleEnabled,
            kr.co.obdafen.ebook.R.attr.titlePositionInterpolator,
            kr.co.obdafen.ebook.R.attr.toolbarId)

        /**
         * These layout_ attributes belong to children of the collapsing container: collapse mode
         * at index 0 and the parallax multiplier at index 1.
         */
        @JvmField
        val CollapsingChildAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.layout_collapseMode,
            kr.co.obdafen.ebook.R.attr.layout_collapseParallaxMultiplier)

        /**
         * There are six app attributes. elevation is at index 1, between collapsedSize and the
         * four motion-spec entries.
         */
        @JvmField
        val ExtendedFabAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.collapsedSize,
            kr.co.obdafen.ebook.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.extendMotionSpec,
            kr.co.obdafen.ebook.R.attr.hideMotionSpec,
            kr.co.obdafen.ebook.R.attr.showMotionSpec,
            kr.co.obdafen.ebook.R.attr.shrinkMotionSpec)

        /**
         * There are two behavior flags: autoHide at index 0 and autoShrink at index 1.
         */
        @JvmField
        val ExtendedFabBehaviorAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.behavior_autoHide,
            kr.co.obdafen.ebook.R.attr.behavior_autoShrink)

        /**
         * There are seventeen entries. Framework enabled is at index 0 and the sixteen app
         * attributes follow, ending with useCompatPadding at index 16.
         */
        @JvmField
        val FloatingActionButtonAttrs = intArrayOf(android.R.attr.enabled,
            kr.co.obdafen.ebook.R.attr.backgroundTint,
            kr.co.obdafen.ebook.R.attr.backgroundTintMode,
            kr.co.obdafen.ebook.R.attr.borderWidth,
            kr.co.obdafen.ebook.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.ensureMinTouchTargetSize,
            kr.co.obdafen.ebook.R.attr.fabCustomSize,
            kr.co.obdafen.ebook.R.attr.fabSize,
            kr.co.obdafen.ebook.R.attr.hideMotionSpec,
            kr.co.obdafen.ebook.R.attr.hoveredFocusedTranslationZ,
            kr.co.obdafen.ebook.R.attr.maxImageSize,
            kr.co.obdafen.ebook.R.attr.pressedTranslationZ,
            kr.co.obdafen.ebook.R.attr.rippleColor,
            kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.showMotionSpec,
            kr.co.obdafen.ebook.R.attr.useCompatPadding)

        /**
         * A one-entry array, so behavior_autoHide is at index 0 here. In ExtendedFabBehaviorAttrs
         * the same attribute also sits at index 0, next to autoShrink.
         */
        @JvmField
        val FabBehaviorAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.behavior_autoHide)

        /**
         * There are two spacing attributes: between items at index 0 and between lines at index 1.
         */
        @JvmField
        val FlowLayoutAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.itemSpacing,
            kr.co.obdafen.ebook.R.attr.lineSpacing)

        /**
         * Framework foreground and foregroundGravity are at indexes 0 and 1, and the app's
         * foregroundInsidePadding is at index 2.
         */
        @JvmField
        val ForegroundAttrs = intArrayOf(android.R.attr.foreground,
            android.R.attr.foregroundGravity,
            kr.co.obdafen.ebook.R.attr.foregroundInsidePadding)

        /**
         * There are four app inset flags in the order bottom, left, right, top. This is the same
         * order as their appearance at the end of BottomSheetAttrs.
         */
        @JvmField
        val FrameLayoutInsetsAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.paddingBottomSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.paddingLeftSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.paddingRightSystemWindowInsets,
            kr.co.obdafen.ebook.R.attr.paddingTopSystemWindowInsets)

        /**
         * There are two entries: the indeterminate animation type at index 0 and the linear
         * direction at index 1.
         */
        @JvmField
        val LinearProgressAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.indeterminateAnimationType,
            kr.co.obdafen.ebook.R.attr.indicatorDirectionLinear)

        /**
         * A single framework attribute, inputType, at index 0.
         */
        @JvmField
        val InputAttrs = intArrayOf(android.R.attr.inputType)

        /**
         * There are twenty-one entries. Six framework attributes (background, the four insets,
         * checkable) fill indexes 0 to 5, so the app's backgroundTint is at index 6 and
         * strokeWidth is last at 20.
         */
        @JvmField
        val MaterialButtonAttrs = intArrayOf(android.R.attr.background,
            android.R.attr.insetLeft,
            android.R.attr.insetRight,
            android.R.attr.insetTop,
            android.R.attr.insetBottom,
            android.R.attr.checkable,
            kr.co.obdafen.ebook.R.attr.backgroundTint,
            kr.co.obdafen.ebook.R.attr.backgroundTintMode,
            kr.co.obdafen.ebook.R.attr.cornerRadius,
            kr.co.obdafen.ebook.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.icon,
            kr.co.obdafen.ebook.R.attr.iconGravity,
            kr.co.obdafen.ebook.R.attr.iconPadding,
            kr.co.obdafen.ebook.R.attr.iconSize,
            kr.co.obdafen.ebook.R.attr.iconTint,
            kr.co.obdafen.ebook.R.attr.iconTintMode,
            kr.co.obdafen.ebook.R.attr.rippleColor,
            kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.strokeColor,
            kr.co.obdafen.ebook.R.attr.strokeWidth)

        /**
         * There are three app attributes: checkedButton at index 0, selectionRequired at 1 and
         * singleSelection at 2.
         */
        @JvmField
        val MaterialButtonToggleGroupAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.checkedButton,
            kr.co.obdafen.ebook.R.attr.selectionRequired,
            kr.co.obdafen.ebook.R.attr.singleSelection)

        /**
         * There are ten entries: framework windowFullscreen at index 0, then nine app day, year
         * and range styling attributes.
         */
        @JvmField
        val MaterialCalendarAttrs = intArrayOf(android.R.attr.windowFullscreen,
            kr.co.obdafen.ebook.R.attr.dayInvalidStyle,
            kr.co.obdafen.ebook.R.attr.daySelectedStyle,
            kr.co.obdafen.ebook.R.attr.dayStyle,
            kr.co.obdafen.ebook.R.attr.dayTodayStyle,
            kr.co.obdafen.ebook.R.attr.nestedScrollable,
            kr.co.obdafen.ebook.R.attr.rangeFillColor,
            kr.co.obdafen.ebook.R.attr.yearSelectedStyle,
            kr.co.obdafen.ebook.R.attr.yearStyle,
            kr.co.obdafen.ebook.R.attr.yearTodayStyle)

        /**
         * There are ten entries. The four framework insets (left, right, top, bottom) take indexes
         * 0 to 3, and six app item styling attributes follow from index 4.
         */
        @JvmField
        val NavigationMenuItemAttrs = intArrayOf(android.R.attr.insetLeft,
            android.R.attr.insetRight,
            android.R.attr.insetTop,
            android.R.attr.insetBottom,
            kr.co.obdafen.ebook.R.attr.itemFillColor,
            kr.co.obdafen.ebook.R.attr.itemShapeAppearance,
            kr.co.obdafen.ebook.R.attr.itemShapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.itemStrokeColor,
            kr.co.obdafen.ebook.R.attr.itemStrokeWidth,
            kr.co.obdafen.ebook.R.attr.itemTextColor)

        /**
         * There are twelve entries: framework checkable at index 0, then eleven app attributes
         * including state_dragged at index 9.
         */
        @JvmField
        val MaterialCardAttrs = intArrayOf(android.R.attr.checkable,
            kr.co.obdafen.ebook.R.attr.cardForegroundColor,
            kr.co.obdafen.ebook.R.attr.checkedIcon,
            kr.co.obdafen.ebook.R.attr.checkedIconMargin,
            kr.co.obdafen.ebook.R.attr.checkedIconSize,
            kr.co.obdafen.ebook.R.attr.checkedIconTint,
            kr.co.obdafen.ebook.R.attr.rippleColor,
            kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.state_dragged,
            kr.co.obdafen.ebook.R.attr.strokeColor,
            kr.co.obdafen.ebook.R.attr.strokeWidth)

        /**
         * Same two attributes as MaterialRadioButtonAttrs, at the same indexes: buttonTint at 0
         * and useMaterialThemeColors at 1.
         */
        @JvmField
        val MaterialCheckBoxAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.buttonTint,
            kr.co.obdafen.ebook.R.attr.useMaterialThemeColors)

        /**
         * There are four app attributes: color at index 0, end inset at 1, start inset at 2 and
         * thickness at 3.
         */
        @JvmField
        val MaterialDividerAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.dividerColor,
            kr.co.obdafen.ebook.R.attr.dividerInsetEnd,
            kr.co.obdafen.ebook.R.attr.dividerInsetStart,
            kr.co.obdafen.ebook.R.attr.dividerThickness)

        /**
         * Same content as MaterialCheckBoxAttrs, held in its own array object.
         */
        @JvmField
        val MaterialRadioButtonAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.buttonTint,
            kr.co.obdafen.ebook.R.attr.useMaterialThemeColors)

        /**
         * There are two entries: shapeAppearance at index 0 and its overlay at index 1.
         */
        @JvmField
        val ShapeOverlayAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay)

        /**
         * This array holds both the framework lineHeight at index 1 and the app-level lineHeight
         * at index 2. These are distinct ids, so each one is read at its own index.
         */
        @JvmField
        val LetterSpacingLineAttrs = intArrayOf(android.R.attr.letterSpacing,
            android.R.attr.lineHeight,
            kr.co.obdafen.ebook.R.attr.lineHeight)

        /**
         * This has the same lineHeight pair as LetterSpacingLineAttrs, but framework
         * textAppearance takes index 0 instead of letterSpacing.
         */
        @JvmField
        val TextAppearanceLineAttrs = intArrayOf(android.R.attr.textAppearance,
            android.R.attr.lineHeight,
            kr.co.obdafen.ebook.R.attr.lineHeight)

        /**
         * There are three app attributes: navigation icon tint at index 0, then the subtitle and
         * title centering flags at indexes 1 and 2.
         */
        @JvmField
        val MaterialToolbarAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.navigationIconTint,
            kr.co.obdafen.ebook.R.attr.subtitleCentered,
            kr.co.obdafen.ebook.R.attr.titleCentered)

        /**
         * There are five entries. Framework height, width and color take indexes 0 to 2, followed
         * by marginHorizontal and shapeAppearance.
         */
        @JvmField
        val MaterialShapeDividerAttrs = intArrayOf(android.R.attr.height,
            android.R.attr.width,
            android.R.attr.color,
            kr.co.obdafen.ebook.R.attr.marginHorizontal,
            kr.co.obdafen.ebook.R.attr.shapeAppearance)

        /**
         * There are fourteen app attributes for item icons, padding, text appearance and the menu
         * resource. menu is last at index 13.
         */
        @JvmField
        val BottomNavigationAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.backgroundTint,
            kr.co.obdafen.ebook.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.itemActiveIndicatorStyle,
            kr.co.obdafen.ebook.R.attr.itemBackground,
            kr.co.obdafen.ebook.R.attr.itemIconSize,
            kr.co.obdafen.ebook.R.attr.itemIconTint,
            kr.co.obdafen.ebook.R.attr.itemPaddingBottom,
            kr.co.obdafen.ebook.R.attr.itemPaddingTop,
            kr.co.obdafen.ebook.R.attr.itemRippleColor,
            kr.co.obdafen.ebook.R.attr.itemTextAppearanceActive,
            kr.co.obdafen.ebook.R.attr.itemTextAppearanceInactive,
            kr.co.obdafen.ebook.R.attr.itemTextColor,
            kr.co.obdafen.ebook.R.attr.labelVisibilityMode,
            kr.co.obdafen.ebook.R.attr.menu)

        /**
         * There are three app attributes: headerLayout at index 0, itemMinHeight at 1 and
         * menuGravity at 2.
         */
        @JvmField
        val NavigationHeaderAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.headerLayout,
            kr.co.obdafen.ebook.R.attr.itemMinHeight,
            kr.co.obdafen.ebook.R.attr.menuGravity)

        /**
         * There are thirty-four entries. Four framework attributes (layout_gravity, background,
         * fitsSystemWindows, maxWidth) take indexes 0 to 3, so bottomInsetScrimEnabled starts the
         * app block at index 4 and topInsetScrimEnabled ends it at 33.
         */
        @JvmField
        val NavigationViewAttrs = intArrayOf(android.R.attr.layout_gravity,
            android.R.attr.background,
            android.R.attr.fitsSystemWindows,
            android.R.attr.maxWidth,
            kr.co.obdafen.ebook.R.attr.bottomInsetScrimEnabled,
            kr.co.obdafen.ebook.R.attr.dividerInsetEnd,
            kr.co.obdafen.ebook.R.attr.dividerInsetStart,
            kr.co.obdafen.ebook.R.attr.drawerLayoutCornerSize,
            kr.co.obdafen.ebook.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.headerLayout,
            kr.co.obdafen.ebook.R.attr.itemBackground,
            kr.co.obdafen.ebook.R.attr.itemHorizontalPadding,
            kr.co.obdafen.ebook.R.attr.itemIconPadding,
            kr.co.obdafen.ebook.R.attr.itemIconSize,
            kr.co.obdafen.ebook.R.attr.itemIconTint,
            kr.co.obdafen.ebook.R.attr.itemMaxLines,
            kr.co.obdafen.ebook.R.attr.itemShapeAppearance,
            kr.co.obdafen.ebook.R.attr.itemShapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.itemShapeFillColor,
            kr.co.obdafen.ebook.R.attr.itemShapeInsetBottom,
            kr.co.obdafen.ebook.R.attr.itemShapeInsetEnd,
            kr.co.obdafen.ebook.R.attr.itemShapeInsetStart,
            kr.co.obdafen.ebook.R.attr.itemShapeInsetTop,
            kr.co.obdafen.ebook.R.attr.itemTextAppearance,
            kr.co.obdafen.ebook.R.attr.itemTextColor,
            kr.co.obdafen.ebook.R.attr.itemVerticalPadding,
            kr.co.obdafen.ebook.R.attr.menu,
            kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.subheaderColor,
            kr.co.obdafen.ebook.R.attr.subheaderInsetEnd,
            kr.co.obdafen.ebook.R.attr.subheaderInsetStart,
            kr.co.obdafen.ebook.R.attr.subheaderTextAppearance,
            kr.co.obdafen.ebook.R.attr.topInsetScrimEnabled)

        /**
         * A single entry, so the radius is at index 0.
         */
        @JvmField
        val MaterialCircleAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.materialCircleRadius)

        /**
         * There are two entries: minSeparation at index 0 and the values array attribute at index
         * 1.
         */
        @JvmField
        val RangeSliderAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.minSeparation,
            kr.co.obdafen.ebook.R.attr.values)

        /**
         * A single entry: insetForeground at index 0.
         */
        @JvmField
        val InsetScrimAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.insetForeground)

        /**
         * A single entry: behavior_overlapTop at index 0.
         */
        @JvmField
        val HideOverlapAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.behavior_overlapTop)

        /**
         * There are ten app attributes: the shared cornerFamily at index 0, four per-corner
         * families, the shared cornerSize at index 5, then four per-corner sizes.
         */
        @JvmField
        val ShapeCornerAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.cornerFamily,
            kr.co.obdafen.ebook.R.attr.cornerFamilyBottomLeft,
            kr.co.obdafen.ebook.R.attr.cornerFamilyBottomRight,
            kr.co.obdafen.ebook.R.attr.cornerFamilyTopLeft,
            kr.co.obdafen.ebook.R.attr.cornerFamilyTopRight,
            kr.co.obdafen.ebook.R.attr.cornerSize,
            kr.co.obdafen.ebook.R.attr.cornerSizeBottomLeft,
            kr.co.obdafen.ebook.R.attr.cornerSizeBottomRight,
            kr.co.obdafen.ebook.R.attr.cornerSizeTopLeft,
            kr.co.obdafen.ebook.R.attr.cornerSizeTopRight)

        /**
         * There are eleven app attributes. Both left/right and start/end content paddings are
         * listed, so a reader can tell which one was set: contentPaddingEnd at index 2 and
         * contentPaddingStart at index 5.
         */
        @JvmField
        val MaterialShapeAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.contentPadding,
            kr.co.obdafen.ebook.R.attr.contentPaddingBottom,
            kr.co.obdafen.ebook.R.attr.contentPaddingEnd,
            kr.co.obdafen.ebook.R.attr.contentPaddingLeft,
            kr.co.obdafen.ebook.R.attr.contentPaddingRight,
            kr.co.obdafen.ebook.R.attr.contentPaddingStart,
            kr.co.obdafen.ebook.R.attr.contentPaddingTop,
            kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.strokeColor,
            kr.co.obdafen.ebook.R.attr.strokeWidth)

        /**
         * There are twenty-two entries. Framework enabled, value, stepSize, valueFrom and valueTo
         * fill indexes 0 to 4, and the seventeen app halo, label, thumb, tick and track attributes
         * follow.
         */
        @JvmField
        val SliderAttrs = intArrayOf(android.R.attr.enabled,
            android.R.attr.value,
            android.R.attr.stepSize,
            android.R.attr.valueFrom,
            android.R.attr.valueTo,
            kr.co.obdafen.ebook.R.attr.haloColor,
            kr.co.obdafen.ebook.R.attr.haloRadius,
            kr.co.obdafen.ebook.R.attr.labelBehavior,
            kr.co.obdafen.ebook.R.attr.labelStyle,
            kr.co.obdafen.ebook.R.attr.thumbColor,
            kr.co.obdafen.ebook.R.attr.thumbElevation,
            kr.co.obdafen.ebook.R.attr.thumbRadius,
            kr.co.obdafen.ebook.R.attr.thumbStrokeColor,
            kr.co.obdafen.ebook.R.attr.thumbStrokeWidth,
            kr.co.obdafen.ebook.R.attr.tickColor,
            kr.co.obdafen.ebook.R.attr.tickColorActive,
            kr.co.obdafen.ebook.R.attr.tickColorInactive,
            kr.co.obdafen.ebook.R.attr.tickVisible,
            kr.co.obdafen.ebook.R.attr.trackColor,
            kr.co.obdafen.ebook.R.attr.trackColorActive,
            kr.co.obdafen.ebook.R.attr.trackColorInactive,
            kr.co.obdafen.ebook.R.attr.trackHeight)

        /**
         * There are eight entries: framework maxWidth at index 0, then seven app attributes ending
         * with maxActionInlineWidth at index 7.
         */
        @JvmField
        val SnackbarAttrs = intArrayOf(android.R.attr.maxWidth,
            kr.co.obdafen.ebook.R.attr.actionTextColorAlpha,
            kr.co.obdafen.ebook.R.attr.animationMode,
            kr.co.obdafen.ebook.R.attr.backgroundOverlayColorAlpha,
            kr.co.obdafen.ebook.R.attr.backgroundTint,
            kr.co.obdafen.ebook.R.attr.backgroundTintMode,
            kr.co.obdafen.ebook.R.attr.elevation,
            kr.co.obdafen.ebook.R.attr.maxActionInlineWidth)

        /**
         * A single entry: useMaterialThemeColors at index 0.
         */
        @JvmField
        val SwitchMaterialAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.useMaterialThemeColors)

        /**
         * Only framework attributes: icon at index 0, layout at 1 and text at 2.
         */
        @JvmField
        val TabItemAttrs = intArrayOf(android.R.attr.icon,
            android.R.attr.layout,
            android.R.attr.text)

        /**
         * There are twenty-six app tab attributes covering background, indicator, padding, ripple
         * and text. tabUnboundedRipple is last at index 25.
         */
        @JvmField
        val TabLayoutAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.tabBackground,
            kr.co.obdafen.ebook.R.attr.tabContentStart,
            kr.co.obdafen.ebook.R.attr.tabGravity,
            kr.co.obdafen.ebook.R.attr.tabIconTint,
            kr.co.obdafen.ebook.R.attr.tabIconTintMode,
            kr.co.obdafen.ebook.R.attr.tabIndicator,
            kr.co.obdafen.ebook.R.attr.tabIndicatorAnimationDuration,
            kr.co.obdafen.ebook.R.attr.tabIndicatorAnimationMode,
            kr.co.obdafen.ebook.R.attr.tabIndicatorColor,
            kr.co.obdafen.ebook.R.attr.tabIndicatorFullWidth,
            kr.co.obdafen.ebook.R.attr.tabIndicatorGravity,
            kr.co.obdafen.ebook.R.attr.tabIndicatorHeight,
            kr.co.obdafen.ebook.R.attr.tabInlineLabel,
            kr.co.obdafen.ebook.R.attr.tabMaxWidth,
            kr.co.obdafen.ebook.R.attr.tabMinWidth,
            kr.co.obdafen.ebook.R.attr.tabMode,
            kr.co.obdafen.ebook.R.attr.tabPadding,
            kr.co.obdafen.ebook.R.attr.tabPaddingBottom,
            kr.co.obdafen.ebook.R.attr.tabPaddingEnd,
            kr.co.obdafen.ebook.R.attr.tabPaddingStart,
            kr.co.obdafen.ebook.R.attr.tabPaddingTop,
            kr.co.obdafen.ebook.R.attr.tabRippleColor,
            kr.co.obdafen.ebook.R.attr.tabSelectedTextColor,
            kr.co.obdafen.ebook.R.attr.tabTextAppearance,
            kr.co.obdafen.ebook.R.attr.tabTextColor,
            kr.co.obdafen.ebook.R.attr.tabUnboundedRipple)

        /**
         * There are sixteen entries. Twelve framework text attributes come first, so the app
         * fontFamily is at index 12, separate from the framework fontFamily at index 10.
         * fontVariationSettings, textAllCaps and textLocale follow it.
         */
        @JvmField
        val TextAppearanceAttrs = intArrayOf(android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.textColorHint,
            android.R.attr.textColorLink,
            android.R.attr.shadowColor,
            android.R.attr.shadowDx,
            android.R.attr.shadowDy,
            android.R.attr.shadowRadius,
            android.R.attr.fontFamily,
            android.R.attr.textFontWeight,
            kr.co.obdafen.ebook.R.attr.fontFamily,
            kr.co.obdafen.ebook.R.attr.fontVariationSettings,
            kr.co.obdafen.ebook.R.attr.textAllCaps,
            kr.co.obdafen.ebook.R.attr.textLocale)

        /**
         * A single entry: the focused-rect flag at index 0.
         */
        @JvmField
        val TextInputFocusAttrs = intArrayOf(kr.co.obdafen.ebook.R.attr.textInputLayoutFocusedRectEnabled)

        /**
         * Framework enabled, textColorHint, maxWidth, minWidth and hint take indexes 0 to 4. The
         * long run of app attributes for box, counter, end/start icons, error, helper, hint,
         * password toggle, placeholder, prefix, shape and suffix begins at index 5 with
         * boxBackgroundColor.
         */
        @JvmField
        val TextInputLayoutAttrs = intArrayOf(android.R.attr.enabled,
            android.R.attr.textColorHint,
            android.R.attr.maxWidth,
            android.R.attr.minWidth,
            android.R.attr.hint,
            kr.co.obdafen.ebook.R.attr.boxBackgroundColor,
            kr.co.obdafen.ebook.R.attr.boxBackgroundMode,
            kr.co.obdafen.ebook.R.attr.boxCollapsedPaddingTop,
            kr.co.obdafen.ebook.R.attr.boxCornerRadiusBottomEnd,
            kr.co.obdafen.ebook.R.attr.boxCornerRadiusBottomStart,
            kr.co.obdafen.ebook.R.attr.boxCornerRadiusTopEnd,
            kr.co.obdafen.ebook.R.attr.boxCornerRadiusTopStart,
            kr.co.obdafen.ebook.R.attr.boxStrokeColor,
            kr.co.obdafen.ebook.R.attr.boxStrokeErrorColor,
            kr.co.obdafen.ebook.R.attr.boxStrokeWidth,
            kr.co.obdafen.ebook.R.attr.boxStrokeWidthFocused,
            kr.co.obdafen.ebook.R.attr.counterEnabled,
            kr.co.obdafen.ebook.R.attr.counterMaxLength,
            kr.co.obdafen.ebook.R.attr.counterOverflowTextAppearance,
            kr.co.obdafen.ebook.R.attr.counterOverflowTextColor,
            kr.co.obdafen.ebook.R.attr.counterTextAppearance,
            kr.co.obdafen.ebook.R.attr.counterTextColor,
            kr.co.obdafen.ebook.R.attr.endIconCheckable,
            kr.co.obdafen.ebook.R.attr.endIconContentDescription,
            kr.co.obdafen.ebook.R.attr.endIconDrawable,
            kr.co.obdafen.ebook.R.attr.endIconMode,
            kr.co.obdafen.ebook.R.attr.endIconTint,
            kr.co.obdafen.ebook.R.attr.endIconTintMode,
            kr.co.obdafen.ebook.R.attr.errorContentDescription,
            kr.co.obdafen.ebook.R.attr.errorEnabled,
            kr.co.obdafen.ebook.R.attr.errorIconDrawable,
            kr.co.obdafen.ebook.R.attr.errorIconTint,
            kr.co.obdafen.ebook.R.attr.errorIconTintMode,
            kr.co.obdafen.ebook.R.attr.errorTextAppearance,
            kr.co.obdafen.ebook.R.attr.errorTextColor,
            kr.co.obdafen.ebook.R.attr.expandedHintEnabled,
            kr.co.obdafen.ebook.R.attr.helperText,
            kr.co.obdafen.ebook.R.attr.helperTextEnabled,
            kr.co.obdafen.ebook.R.attr.helperTextTextAppearance,
            kr.co.obdafen.ebook.R.attr.helperTextTextColor,
            kr.co.obdafen.ebook.R.attr.hintAnimationEnabled,
            kr.co.obdafen.ebook.R.attr.hintEnabled,
            kr.co.obdafen.ebook.R.attr.hintTextAppearance,
            kr.co.obdafen.ebook.R.attr.hintTextColor,
            kr.co.obdafen.ebook.R.attr.passwordToggleContentDescription,
            kr.co.obdafen.ebook.R.attr.passwordToggleDrawable,
            kr.co.obdafen.ebook.R.attr.passwordToggleEnabled,
            kr.co.obdafen.ebook.R.attr.passwordToggleTint,
            kr.co.obdafen.ebook.R.attr.passwordToggleTintMode,
            kr.co.obdafen.ebook.R.attr.placeholderText,
            kr.co.obdafen.ebook.R.attr.placeholderTextAppearance,
            kr.co.obdafen.ebook.R.attr.placeholderTextColor,
            kr.co.obdafen.ebook.R.attr.prefixText,
            kr.co.obdafen.ebook.R.attr.prefixTextAppearance,
            kr.co.obdafen.ebook.R.attr.prefixTextColor,
            kr.co.obdafen.ebook.R.attr.shapeAppearance,
            kr.co.obdafen.ebook.R.attr.shapeAppearanceOverlay,
            kr.co.obdafen.ebook.R.attr.startIconCheckable,
            kr.co.obdafen.ebook.R.attr.startIconContentDescription,
            kr.co.obdafen.ebook.R.attr.startIconDrawable,
            kr.co.obdafen.ebook.R.attr.startIconTint,
            kr.co.obdafen.ebook.R.attr.startIconTintMode,
            kr.co.obdafen.ebook.R.attr.suffixText,
            kr.co.obdafen.ebook.R.attr.suffixTextAppearance,
            kr.co.obdafen.ebook.R.attr.suffixTextColor)

        /**
         * There are three entries: framework textAppearance at index 0, then the two enforce flags
         * at indexes 1 and 2.
         */
        @JvmField
        val TextAppearanceMaterialAttrs = intArrayOf(android.R.attr.textAppearance,
            kr.co.obdafen.ebook.R.attr.enforceMaterialTheme,
            kr.co.obdafen.ebook.R.attr.enforceTextAppearance)

        /**
         * There are eight entries: seven framework attributes at indexes 0 to 6 and the app
         * backgroundTint last at index 7.
         */
        @JvmField
        val ViewAttrs = intArrayOf(android.R.attr.textAppearance,
            android.R.attr.textColor,
            android.R.attr.padding,
            android.R.attr.layout_margin,
            android.R.attr.minWidth,
            android.R.attr.minHeight,
            android.R.attr.text,
            kr.co.obdafen.ebook.R.attr.backgroundTint)

        /**
         * Each Symbol is a distinct object, so code comparing against these markers by reference
         * tells them apart even if two were given the same name. The name string only labels the
         * marker.
         */
        @JvmField
        val RemovedTaskMarker = Symbol("REMOVED_TASK")

        /**
         * A separate marker instance from the others. A value is only recognised as this marker by
         * comparing against this exact field.
         */
        @JvmField
        val ClosedEmptyMarker = Symbol("CLOSED_EMPTY")

        @JvmField
        val NoDecisionMarker = Symbol("NO_DECISION")

        /**
         * The last of the four markers. Like the others it is created once, when the companion is
         * first initialised, and is shared by all readers.
         */
        @JvmField
        val RetryAtomicMarker = Symbol("RETRY_ATOMIC")
        /**
         * Entry for entry the same thirteen ids, in the same order, as CardViewAttrs. Indexes read
         * through either array match, but editing one does not change the other.
         */
        @JvmField
        val CardViewCompatAttrs = intArrayOf(android.R.attr.minWidth,
            android.R.attr.minHeight,
            kr.co.obdafen.ebook.R.attr.cardBackgroundColor,
            kr.co.obdafen.ebook.R.attr.cardCornerRadius,
            kr.co.obdafen.ebook.R.attr.cardElevation,
            kr.co.obdafen.ebook.R.attr.cardMaxElevation,
            kr.co.obdafen.ebook.R.attr.cardPreventCornerOverlap,
            kr.co.obdafen.ebook.R.attr.cardUseCompatPadding,
            kr.co.obdafen.ebook.R.attr.contentPadding,
            kr.co.obdafen.ebook.R.attr.contentPaddingBottom,
            kr.co.obdafen.ebook.R.attr.contentPaddingLeft,
            kr.co.obdafen.ebook.R.attr.contentPaddingRight,
            kr.co.obdafen.ebook.R.attr.contentPaddingTop)

        /**
         * A single entry: the app-level elevation at index 0, not the framework elevation.
         */
        @JvmField
        val ElevationAttrs = intArrayOf(
            kr.co.obdafen.ebook.R.attr.elevation
        )

        /**
         * Same single framework name attribute as FragmentNameAttrs, in a separate array.
         */
        @JvmField
        val NavigatorNameAttrs = intArrayOf(
            android.R.attr.name
        )
        /**
         * Holds only framework name at index 0, like NavigatorNameAttrs.
         */
        @JvmField
        val FragmentNameAttrs = intArrayOf(
            android.R.attr.name
        )
        /**
         * A single app boolean attribute at index 0.
         */
        @JvmField
        val DefaultNavHostAttrs = intArrayOf(
            kr.co.obdafen.ebook.R.attr.defaultNavHost
        )
        /**
         * There are twelve entries. Framework orientation, clipToPadding and
         * descendantFocusability take indexes 0 to 2, so fastScrollEnabled is at index 3,
         * layoutManager at 8 and stackFromEnd last at 11.
         */
        @JvmField
        val RecyclerViewAttrs = intArrayOf(
            android.R.attr.orientation,
            android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability,
            kr.co.obdafen.ebook.R.attr.fastScrollEnabled,
            kr.co.obdafen.ebook.R.attr.fastScrollHorizontalThumbDrawable,
            kr.co.obdafen.ebook.R.attr.fastScrollHorizontalTrackDrawable,
            kr.co.obdafen.ebook.R.attr.fastScrollVerticalThumbDrawable,
            kr.co.obdafen.ebook.R.attr.fastScrollVerticalTrackDrawable,
            kr.co.obdafen.ebook.R.attr.layoutManager,
            kr.co.obdafen.ebook.R.attr.reverseLayout,
            kr.co.obdafen.ebook.R.attr.spanCount,
            kr.co.obdafen.ebook.R.attr.stackFromEnd
        )



        /** destination 자신이나 그 상위 그래프 중 하나의 id가 idFragment와 같은지 확인합니다. */
        @JvmStatic
        fun containsDestinationId(destination: NavDestination, idFragment: Int)
                = destination.hierarchy.any { it.id == idFragment }


        /** BigInteger를 앞을 자르거나 0으로 채워 정확히 length 바이트로 만듭니다. */
        @JvmStatic
        fun toFixedLengthBytes(integer: BigInteger, length: Int): ByteArray {
            // toByteArray gives big-endian two's-complement bytes with at least one sign bit, so
            // 255 becomes two bytes 00 FF and 0 becomes the single byte 00.
            val bytes = integer.toByteArray()
            // When the requested length is shorter, only the low-order tail is kept. For 256 (01
            // 00) with length 1, the result is the single byte 00. A negative length also takes
            // this branch, and ByteArray then throws NegativeArraySizeException.
            return if (length < bytes.size) {
                val result = ByteArray(length)
                // The copy starts bytes.size - length into the source, so the most significant
                // bytes, including any leading sign byte, are dropped.
                System.arraycopy(bytes, bytes.size - length, result, 0, length)
                result
            } else if (length > bytes.size) {
                // A new ByteArray is filled with zeros, which become the leading padding.
                val result = ByteArray(length)
                // The source lands at offset length - bytes.size. For 255 with length 4, the two
                // bytes 00 FF go to indexes 2 and 3, giving 00 00 00 FF.
                System.arraycopy(bytes, 0, result, length - bytes.size, bytes.size)
                // When the lengths already match, the unnamed else branch returns the array from
                // toByteArray itself without copying.
                result
            } else bytes
        }

    }

    /**
     * Creates an instance without touching any behavior. The interface methods below keep no
     * state, so this instance behaves the same as one built with the other constructor.
     */
    constructor()

    /**
     * Configures the given behavior once at construction and keeps no reference to it, so later
     * changes to the behavior do not involve this object.
     */
    constructor(behavior: SwipeDismissBehavior<*>) {
        // min(max(0, x), 1) clamps x into 0..1. Here 0.1 is already inside that range and passes
        // through unchanged.
        behavior.setStartAlphaSwipeDistance(min(max(0.0f, 0.1f), 1.0f))
        // The same clamp applied to 0.6 leaves 0.6. The end distance therefore stays above the
        // start distance of 0.1.
        behavior.setEndAlphaSwipeDistance(min(max(0.0f, 0.6f), 1.0f))
        // Passes swipe direction 0 straight to the behavior, with no clamping or mapping.
        behavior.setSwipeDirection(0)
    }

    // 항상 NullPointerException을 던집니다.
    fun dispatchPoint(x: Float, y: Float, target: PointTarget): Unit
            = throw NullPointerException()

    /**
     * There is no state to clear, so resetting has no effect and can be called any number of
     * times.
     */
    override fun reset() { }

    /**
     * Returns a new, empty Path on each call. A caller that adds segments to it does not affect
     * the result of later calls.
     */
    override fun getPath(): Path = Path()

    /**
     * Always false. This matches getPath and getBounds, which only ever return empty objects.
     */
    override val hasContent: Boolean
        get() = false

    /**
     * The flag is ignored. The result is a new RectF with all four edges at 0, which is an empty
     * rectangle.
     */
    override fun getBounds(flag: Boolean): RectF = RectF()

    /**
     * The sprite is dropped and not stored, so nothing later in this object can draw with it.
     */
    override fun setSprite(sprite: StrokeSprite) { }

    /**
     * No cookies are ever attached to a request, whatever the url.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> = emptyList()

    /**
     * Cookies received in responses are discarded. Because loadForRequest also returns nothing, no
     * cookie carries over from one request to the next.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) { }

    /**
     * Nothing is buffered, so flushing has no effect.
     */
    override fun flush() { }

    /**
     * Each call returns a fresh, empty ArrayDeque typed as Any. Instances built through this
     * constructor never share one collection.
     */
    override fun construct(): Any = ArrayDeque<Any>()

    /**
     * Draws nothing: the canvas is left exactly as it was passed in.
     */
    override fun draw(canvas: Canvas) { }

}
