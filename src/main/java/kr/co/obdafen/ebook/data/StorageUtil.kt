package kr.co.obdafen.ebook.data

/** The date helpers of [DataUtils] under the name the planner screen calls them. */
typealias StorageUtil = DataUtils
