package com.syteza.camera.ui.mode

/**
 * One item of the mode bar ([ModeRecyclerView]). An item with [modeId] -1 is a blank spacer at an
 * end of the bar.
 */
class ModeBean {
    /** The module id of the mode, or -1 for a spacer. */
    var modeId: Int = ModeRecyclerView.INVALID_MODE_ID

    /** The mode's title (a string resource), or 0. */
    var titleTextId: Int = 0

    /** The title's colour (a colour resource), or 0 for the default. */
    var titleColorId: Int = 0

    /** The title's background (a drawable resource), or 0 for none. */
    var titleBackgroundId: Int = 0

    /** Whether this is the last real mode of the bar. */
    var lastMode: Boolean = false

    /** Whether the item is the single title shown for a mode of the "more" list. */
    var showInMoreMode: Boolean = false

    /** Whether the title fades along [gradientColorArray] (items at the ends of the pad bar). */
    var useGradient: Boolean = false
    var gradientColorArray: IntArray = IntArray(0)
}
